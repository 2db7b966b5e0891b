/*
 * Compares the broadcast's address extra with the bound device's MAC before dispatching on the
 * action to one of three listener calls. Until bindDevice is called the device is null, so every
 * broadcast is dropped.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleKitchenDataListener;

import ble.receiver.BleBroadcasts;

/**
 * Hands the bound kitchen scale's weight, connection state and link errors to the kitchen
 * listener. Broadcasts about any other device are left out.
 */
public class KitchenDataReceiver extends BroadcastReceiver {

    private final QNBleKitchenDataListener listener;
    private QNBleKitchenDevice device;

    public KitchenDataReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinding replaces the device, and later broadcasts are matched against the new MAC. Binding
     * null stops all callbacks.
     */
    public void bindDevice(QNBleKitchenDevice device) {
        this.device = device;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(BleBroadcasts.EXTRA_DEVICE_ADDRESS);
        // A null listener, a missing address or a different MAC each end the call before the
        // action is read.
        if (listener == null || device == null || address == null || !address.equals(device.getMac())) {
            return;
        }
        switch (intent.getAction()) {
            case BleBroadcasts.ACTION_FOOD_SCALE_DATA:
                // A missing extra reads as 0 for the weight, the state and the error code alike,
                // so a 0 passed to these callbacks can also mean the value was absent.
                listener.onGetBleKitchenWeight(device, intent.getDoubleExtra(BleBroadcasts.EXTRA_WEIGHT, 0));
                break;
            case BleBroadcasts.ACTION_CONNECTION_STATE:
                listener.onKitchenDeviceStateChange(device, intent.getIntExtra(BleBroadcasts.EXTRA_CONNECTION_STATE, 0));
                break;
            case BleBroadcasts.ACTION_ERROR:
                listener.onKitchenDeviceError(device, intent.getIntExtra(BleBroadcasts.EXTRA_ERROR_CODE, 0));
                break;
            default:
                break;
        }
    }
}
