package com.qn.device.constant;

/**
 * Weight unit codes of the SDK: the unit a QNConfig holds and the target unit that
 * QNBleApi.convertWeight takes. QNBleApi implements this interface, so an app can write
 * QNBleApi.WEIGHT_UNIT_LB.
 */
public interface QNUnit {
    /** Kilogram, the default. */
    int WEIGHT_UNIT_KG = 0;
    /** Pound. */
    int WEIGHT_UNIT_LB = 1;
    /** Jin (half a kilogram). */
    int WEIGHT_UNIT_JIN = 2;
    /** Stone, as a decimal number of stones. */
    int WEIGHT_UNIT_ST = 3;
    /** Stone and pound, shown as whole stones plus the pounds left over. */
    int WEIGHT_UNIT_ST_LB = 4;
}
