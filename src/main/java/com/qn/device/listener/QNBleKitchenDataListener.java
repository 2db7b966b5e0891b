/*
 * Three callbacks, each passed the kitchen device concerned. KitchenDataReceiver calls them when a
 * broadcast for its bound device carries a weight, a connection state or an error code.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

/**
 * Data and connection state of the kitchen scale connected through
 * QNBleApi.connectBleKitchenDevice.
 */
public interface QNBleKitchenDataListener {

    /**
     * @param weight the weight on the scale, in g
     */
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    /**
     * @param state the connection state, as BleEventReceiver reads it (0 disconnected, 1
     *              connected, 2 connecting, 3 or -1 disconnecting)
     */
    void onKitchenDeviceStateChange(QNBleKitchenDevice device, int state);

    void onKitchenDeviceError(QNBleKitchenDevice device, int errorCode);
}
