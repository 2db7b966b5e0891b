/*
 * Seven callbacks, each naming the scale concerned, so one listener can follow several scales.
 * Only onConnectError carries extra data, a numeric code.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * Connection events of a connected scale, in the order a connection goes through them.
 */
public interface QNBleConnectionChangeListener {

    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    /**
     * @param errorCode the link's error code, or the connect-overtime CheckStatus code
     */
    void onConnectError(QNBleDevice device, int errorCode);

    void onStartInteracting(QNBleDevice device);
}
