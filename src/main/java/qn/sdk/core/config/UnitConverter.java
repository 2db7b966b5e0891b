/*
 * Two parallel switches translate one SDK unit code: toScaleUnit gives the scale's integer code
 * and fromCode gives a WeightConverter unit. Both handle the same four non-kilogram cases, so a
 * new unit must be added to each, or it quietly falls back to kilograms.
 */
package qn.sdk.core.config;

import com.qn.device.constant.QNUnit;

import sdk.internal.core.util.WeightConverter;

/**
 * Maps the SDK's unit codes ({@link QNUnit}) to the scale's own unit codes, which
 * BleScaleConfig.setScaleUnit takes, and to the units WeightConverter computes with. An unknown
 * SDK code means kilograms.
 */
public class UnitConverter {
    /** Scale-side weight unit codes. */
    public static final int SCALE_UNIT_KG = 1;
    /**
     * These values are what the scale receives, separate from the QNUnit numbering, so changing
     * one changes what the scale is told.
     */
    public static final int SCALE_UNIT_LB = 2;
    public static final int SCALE_UNIT_JIN = 3;
    public static final int SCALE_UNIT_ST = 4;
    public static final int SCALE_UNIT_ST_LB = 5;

    private UnitConverter() {
    }

    public static int toScaleUnit(int sdkUnit) {
        switch (sdkUnit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return SCALE_UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return SCALE_UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return SCALE_UNIT_ST;
            case QNUnit.WEIGHT_UNIT_ST_LB:
                return SCALE_UNIT_ST_LB;
            default:
                // Covers WEIGHT_UNIT_KG and any code without a case, so an unknown unit never
                // throws but shows as kilograms.
                return SCALE_UNIT_KG;
        }
    }

    public static WeightConverter.Unit fromCode(int sdkUnit) {
        switch (sdkUnit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return WeightConverter.Unit.LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return WeightConverter.Unit.JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return WeightConverter.Unit.ST;
            case QNUnit.WEIGHT_UNIT_ST_LB:
                return WeightConverter.Unit.ST_LB;
            default:
                // Same fallback as toScaleUnit, so the two mappings agree on unknown codes.
                return WeightConverter.Unit.KG;
        }
    }
}
