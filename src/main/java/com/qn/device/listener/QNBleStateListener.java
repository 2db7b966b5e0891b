/*
 * One callback, passed a QNBLEState value each time the state is reported.
 */
package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * The phone's Bluetooth state: adapter on and off, or why Bluetooth can't be used.
 */
public interface QNBleStateListener {

    void onBleSystemState(QNBLEState state);
}
