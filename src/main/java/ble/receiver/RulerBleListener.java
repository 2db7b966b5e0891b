/*
 * Filters tape-ruler readings from the local broadcast bus down to one bound ruler and passes each
 * to QNBleRulerListener. register subscribes to the tape data action only. Both bindDevice and
 * setListener must have been called before any reading is passed on, and either can be replaced at
 * any time.
 */
package ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerDevice;

/**
 * Hands the bound tape ruler's readings to the ruler listener. Readings of any other ruler are
 * left out.
 */
public class RulerBleListener extends BroadcastReceiver {

    private QNBleRulerListener listener;
    /**
     * The ruler whose MAC a reading must match; until one is bound, every reading is dropped.
     */
    private QNBleRulerDevice device;

    public void setListener(QNBleRulerListener listener) {
        this.listener = listener;
    }

    public void bindDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(BleBroadcasts.ACTION_TAPE_DATA));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(BleBroadcasts.EXTRA_DEVICE_ADDRESS);
        // The match is an exact String.equals, so the address must have the same letter case as
        // the bound device's getMac().
        if (listener == null || device == null || address == null || !address.equals(device.getMac())) {
            return;
        }
        // A reading without a length extra is passed on as 0.
        listener.onGetRulerLength(device, intent.getDoubleExtra(BleBroadcasts.EXTRA_LENGTH, 0));
    }
}
