/*
 * Three modes with no fields, told apart by name and ordinal.
 */
package com.qn.device.constant;

/**
 * Buzzer setting sent to a user-management scale. DEFAULT leaves the scale's own setting alone.
 */
public enum QNBuzzerMode {
    DEFAULT,
    OPEN,
    CLOSE
}
