/*
 * Filters each broadcast by comparing the device-address extra with the bound device's MAC, then
 * switches on the action to call exactly one QNScaleDataListener method. Device and user can be
 * changed through setDevice and setUser, so a receiver that stays registered can follow a new
 * scale or user. Each broadcast uses the device and user set at the moment it arrives, and
 * measurements and stored records are built for that user.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.listener.QNScaleDataListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ble.receiver.BleBroadcasts;

/**
 * Hands the bound scale's measurement broadcasts to the data listener: connection state,
 * unsteady weight, a measurement as QNScaleData for the user, the data stored on the scale,
 * battery and a failed height measurement (as an event code). Broadcasts about any other device
 * are left out.
 */
public class DataEventReceiver extends BroadcastReceiver {

    /**
     * Final and never checked at construction; a null listener makes every broadcast a no-op
     * through the guard in onReceive.
     */
    private final QNScaleDataListener listener;
    private QNBleDevice device;
    private QNUser user;

    public DataEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String address = intent.getStringExtra(BleBroadcasts.EXTRA_DEVICE_ADDRESS);
        // The address check runs before the action switch, so an intent without the address extra
        // is dropped whatever its action. Until a non-null device is set, nothing is delivered.
        if (listener == null || device == null || address == null || !address.equals(device.getMac())) {
            return;
        }
        switch (intent.getAction()) {
            case BleBroadcasts.ACTION_CONNECTION_STATE:
                // A missing extra reads as 0 here, as the weight and battery extras do below, so a
                // 0 from these callbacks can also mean the value was absent.
                listener.onScaleStateChange(device, intent.getIntExtra(BleBroadcasts.EXTRA_CONNECTION_STATE, 0));
                break;
            case BleBroadcasts.ACTION_REAL_TIME_WEIGHT:
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra(BleBroadcasts.EXTRA_WEIGHT, 0));
                break;
            case BleBroadcasts.ACTION_REAL_TIME_DATA: {
                Serializable data = intent.getSerializableExtra(BleBroadcasts.EXTRA_SCALE_DATA);
                // instanceof is false for null, so a broadcast with no BleScaleData payload
                // produces no callback at all.
                if (data instanceof BleScaleData) {
                    // A new QNScaleData is built for each broadcast. convertData receives the
                    // current user, which is null if the receiver was built or last set with null.
                    listener.onGetScaleData(device, new QNScaleData().convertData((BleScaleData) data, user));
                }
                break;
            }
            case BleBroadcasts.ACTION_STORE_DATA: {
                Serializable extra = intent.getSerializableExtra(BleBroadcasts.EXTRA_STORE_DATA);
                List<QNScaleStoreData> storedList = new ArrayList<>();
                // The listener is called even when the extra is missing or is not a List, and then
                // it gets an empty list. Items that are not BleScaleData are skipped, so the list
                // passed on can be shorter than the one broadcast.
                if (extra instanceof List) {
                    for (Object item : (List<?>) extra) {
                        if (item instanceof BleScaleData) {
                            storedList.add(toStoreData((BleScaleData) item));
                        }
                    }
                }
                listener.onGetStoredScale(device, storedList);
                break;
            }
            case BleBroadcasts.ACTION_BATTERY_DATA:
                listener.onGetElectric(device, intent.getIntExtra(BleBroadcasts.EXTRA_BATTERY, 0));
                break;
            case BleBroadcasts.ACTION_MEASURE_HEIGHT_FAIL:
                // No extra is read; the fixed event code is passed on as it stands.
                listener.onScaleEventChange(device, BleBroadcasts.EVENT_HEIGHT_MEASURE_FAIL);
                break;
            // Any other action for this device is ignored.
            default:
                break;
        }
    }

    /**
     * A stored measurement, for the current user until the app hands it to another.
     */
    private QNScaleStoreData toStoreData(BleScaleData data) {
        // Only weight, measure time, the two resistances and heart rate are copied, and no other
        // BleScaleData getter is called. The resistances are stored unchanged in the
        // inner-resistance setters.
        QNScaleStoreData storeData = new QNScaleStoreData();
        storeData.setDevice(device);
        storeData.setUser(user);
        storeData.setWeight(data.getWeight());
        storeData.setMeasureTime(data.getMeasureTime());
        storeData.setInnerResistance50(data.getResistance50());
        storeData.setInnerResistance500(data.getResistance500());
        storeData.setHeartRate(data.getHeartRate());
        return storeData;
    }
}
