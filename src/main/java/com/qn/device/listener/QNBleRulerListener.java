package com.qn.device.listener;

import com.qn.device.out.QNBleRulerDevice;

/**
 * Readings of the tape ruler connected through QNBleApi.connectRulerDevice.
 */
public interface QNBleRulerListener {

    /**
     * @param length the length read off the tape, in cm
     */
    void onGetRulerLength(QNBleRulerDevice device, double length);
}
