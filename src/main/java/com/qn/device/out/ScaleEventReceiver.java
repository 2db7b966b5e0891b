/*
 * A BroadcastReceiver bound to one device, one user and one listener. onReceive drops any intent
 * whose address extra differs from the device's MAC. It sends the serial number and Bluetooth
 * version through their own listener methods and maps every other known action to one event code
 * for onScaleEventChange. Several actions share a code; both register actions, for example, give
 * EVENT_USER_REGISTERED. Device and user can be swapped through the setters, but the listener is
 * fixed at construction.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNScaleDataListener;

import ble.receiver.BleBroadcasts;

/**
 * Hands the bound scale's events to the data listener: its serial number, its Bluetooth version,
 * the need-OTA notice and each user-scale result as an event code (BleBroadcasts.EVENT_*).
 * Broadcasts about any other device are left out.
 */
public class ScaleEventReceiver extends BroadcastReceiver {

    private final QNScaleDataListener listener;
    private QNBleDevice device;
    private QNUser user;

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    /**
     * Swapping the device changes which MAC later broadcasts must carry.
     */
    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(BleBroadcasts.EXTRA_DEVICE_ADDRESS);
        // A null listener or device silences every broadcast. The compare is case-sensitive, so
        // the MAC must be written the same way in the intent and on the device.
        if (listener == null || device == null || address == null || !address.equals(device.getMac())) {
            return;
        }
        int event;
        // A switch on a String needs a non-null action; a null one throws NullPointerException.
        switch (intent.getAction()) {
            case BleBroadcasts.ACTION_GET_SN:
                // These two cases return early, so they never reach onScaleEventChange.
                listener.readSnComplete(device, intent.getStringExtra(BleBroadcasts.EXTRA_SN));
                return;
            case BleBroadcasts.ACTION_VA_SCALE_INFO:
                // A missing version extra arrives as 0.
                listener.onGetBleVer(device, intent.getIntExtra(BleBroadcasts.EXTRA_BLE_VERSION, 0));
                return;
            case BleBroadcasts.ACTION_USER_REGISTER:
            case BleBroadcasts.ACTION_VA_USER_REGISTER:
                // The scale gives the registered user a slot; the app's user carries it from now on.
                if (user != null && intent.hasExtra(BleBroadcasts.EXTRA_USER_INDEX)) {
                    // Without the extra, or with no user, the index stays as it was, and the event
                    // is still sent.
                    user.setIndex(intent.getIntExtra(BleBroadcasts.EXTRA_USER_INDEX, 0));
                }
                event = BleBroadcasts.EVENT_USER_REGISTERED;
                break;
            case BleBroadcasts.ACTION_USER_DELETE:
            case BleBroadcasts.ACTION_VA_USER_DELETE:
            case BleBroadcasts.ACTION_USER_DEFINED_DELETE:
                // The three delete actions, the user-defined one included, share one code, so the
                // listener cannot tell them apart.
                event = BleBroadcasts.EVENT_USER_DELETED;
                break;
            case BleBroadcasts.ACTION_USER_VISIT:
            case BleBroadcasts.ACTION_VA_USER_VISIT:
                event = BleBroadcasts.EVENT_USER_VISITED;
                break;
            case BleBroadcasts.ACTION_SYNC_USER_INFO_COMPLETE:
                event = BleBroadcasts.EVENT_SYNC_USER_INFO_COMPLETE;
                break;
            case BleBroadcasts.ACTION_WSP_BOW_LOCATION:
                event = BleBroadcasts.EVENT_BOW_LOCATION;
                break;
            case BleBroadcasts.ACTION_WSP_BOW_SN:
                event = BleBroadcasts.EVENT_BOW_SN;
                break;
            case BleBroadcasts.ACTION_WSP_RESET_RESULT:
                event = BleBroadcasts.EVENT_RESET_RESULT;
                break;
            case BleBroadcasts.ACTION_UPDATE_IDENTIFY_WEIGHT_RESULT:
                event = BleBroadcasts.EVENT_IDENTIFY_WEIGHT_UPDATED;
                break;
            case BleBroadcasts.ACTION_SET_USER_SCALE_CONFIG_RESULT:
                event = BleBroadcasts.EVENT_USER_SCALE_CONFIG_SET;
                break;
            case BleBroadcasts.ACTION_SET_MEASURE_FAT_RESULT:
                event = BleBroadcasts.EVENT_MEASURE_FAT_SET;
                break;
            case BleBroadcasts.ACTION_DEVICE_SUPPORT_FUNCTION:
                event = BleBroadcasts.EVENT_SUPPORT_FUNCTION;
                break;
            case BleBroadcasts.ACTION_SCALE_NOW_IN_OTA:
                event = BleBroadcasts.EVENT_NEED_OTA;
                break;
            default:
                // The connection state is in this receiver's filter too; DataEventReceiver reports
                // it, once.
                return;
        }
        // Reached only through the mapped actions, once per broadcast.
        listener.onScaleEventChange(device, event);
    }
}
