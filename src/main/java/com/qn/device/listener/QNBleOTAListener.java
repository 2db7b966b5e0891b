/*
 * OtaEventReceiver calls these as the matching broadcasts arrive. It treats onOTACompleted and
 * onOTAFailed as the end of an update and clears its in-update flag before calling either one.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Firmware update of the connected scale.
 */
public interface QNBleOTAListener {

    void onOTAStart(QNBleDevice device);

    void onOTAUpgrading(QNBleDevice device);

    /**
     * @param progress percent of the current step
     * @param step     1 for the first step, 2 for the second
     */
    void onOTAProgress(QNBleDevice device, int progress, int step);

    void onOTACompleted(QNBleDevice device);

    void onOTAFailed(QNBleDevice device, int code);
}
