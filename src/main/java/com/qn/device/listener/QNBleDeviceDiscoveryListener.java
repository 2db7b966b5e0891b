/*
 * Scales and tape rulers arrive through separate callbacks with their own device classes. There
 * are no default methods, so an implementation that wants only scales must still implement the
 * ruler and scan callbacks.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleRulerDevice;

/**
 * What a scan started by QNBleApi.startBleDeviceDiscovery reports.
 */
public interface QNBleDeviceDiscoveryListener {

    /**
     * A scale was seen; the device is built from its advertisement.
     */
    void onDeviceDiscover(QNBleDevice device);

    /**
     * A tape ruler was seen.
     */
    void onRulerDeviceDiscover(QNBleRulerDevice device);

    void onStartScan();

    void onStopScan();

    /**
     * @param code the scanner's failure code
     */
    void onScanFail(int code);
}
