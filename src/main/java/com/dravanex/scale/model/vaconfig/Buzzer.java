/*
 * A new VaScaleConfig starts at NO_SET.
 */
package com.dravanex.scale.model.vaconfig;

/**
 * The buzzer setting sent to a VA scale; NO_SET leaves the scale's own setting.
 */
public enum Buzzer {
    DISABLE, ENABLE, NO_SET
}
