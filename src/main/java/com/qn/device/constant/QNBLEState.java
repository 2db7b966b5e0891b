/*
 * Five states with no fields, so each is known only by its name and its ordinal, 0 to 4.
 */
package com.qn.device.constant;

/**
 * State of the phone's Bluetooth. QNBleApi.getCurSystemBleState returns the ordinal, so the order
 * of these values is part of the API.
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOn,
    PoweredOff
}
