/*
 * Filters broadcasts down to adapter power changes and forwards only the two settled states to the
 * listener last set; the receiver registers nothing itself.
 */
package sdk.core.impl.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * Hands the adapter's on and off to the state listener. The turning-on and turning-off steps in
 * between are not reported.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * With no listener set, broadcasts are dropped, not queued; setting a new listener replaces
     * the old one.
     */
    private QNBleStateListener listener;

    public void setListener(QNBleStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as ERROR, which matches neither branch, so it is ignored like the
        // turning-on and turning-off states.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBleSystemState(QNBLEState.PoweredOff);
        }
    }
}
