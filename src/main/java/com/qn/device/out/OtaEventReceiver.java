/*
 * Dispatches OTA broadcasts for the bound MAC to the listener and tracks in inOta whether an
 * update is running. The start broadcast sets the flag; completion, failure or setDevice clear it.
 * The flag decides whether a generic ACTION_ERROR becomes onOTAFailed; outside an update that
 * error is ignored.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNBleOTAListener;

import ble.receiver.BleBroadcasts;

/**
 * Hands a WSP scale's firmware-update broadcasts to the OTA listener, for the device set on it
 * only. A link error while an update runs fails the update.
 */
public class OtaEventReceiver extends BroadcastReceiver {

    private final QNBleOTAListener listener;
    private QNBleDevice device;
    /**
     * True from an OTA start until its completion, its failure, the first link error or the next
     * setDevice.
     */
    private boolean inOta;

    public OtaEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
        // Clearing the flag means an error from the newly set device counts as a failed update
        // only after that device sends its own start.
        this.inOta = false;
    }

    /**
     * The listener is fixed at construction and can't be replaced.
     */
    public QNBleOTAListener getListener() {
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(BleBroadcasts.EXTRA_DEVICE_ADDRESS);
        if (listener == null || device == null || address == null || !address.equals(device.getMac())) {
            return;
        }
        switch (intent.getAction()) {
            case BleBroadcasts.ACTION_OTA_START:
                inOta = true;
                listener.onOTAStart(device);
                break;
            case BleBroadcasts.ACTION_OTA_UPGRADING:
                listener.onOTAUpgrading(device);
                break;
            case BleBroadcasts.ACTION_OTA_PROGRESS:
                listener.onOTAProgress(device, intent.getIntExtra(BleBroadcasts.EXTRA_PROGRESS, 0),
                        intent.getIntExtra(BleBroadcasts.EXTRA_OTA_STEP, 1));
                break;
            case BleBroadcasts.ACTION_OTA_COMPLETED:
                // Cleared so that a later link error is not reported as a second outcome.
                inOta = false;
                listener.onOTACompleted(device);
                break;
            case BleBroadcasts.ACTION_OTA_FAILED:
                inOta = false;
                listener.onOTAFailed(device, intent.getIntExtra(BleBroadcasts.EXTRA_ERROR_CODE, 0));
                break;
            case BleBroadcasts.ACTION_ERROR:
                // The flag is cleared before the callback, so start, error, error gives exactly
                // one onOTAFailed.
                if (inOta) {
                    inOta = false;
                    listener.onOTAFailed(device, intent.getIntExtra(BleBroadcasts.EXTRA_ERROR_CODE, 0));
                }
                break;
            default:
                break;
        }
    }
}
