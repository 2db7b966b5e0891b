/*
 * Declares the callbacks a scale listener implements: final and stored measurements, unsteady
 * weight, an electric value, state and event codes, BLE version and serial number, each tagged
 * with the device it came from.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

public interface QNScaleDataListener {

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetElectric(QNBleDevice device, int electric);

    void onScaleStateChange(QNBleDevice device, int state);

    void onScaleEventChange(QNBleDevice device, int eventCode);

    void onGetBleVer(QNBleDevice device, int bleVer);

    void readSnComplete(QNBleDevice device, String deviceSn);
}
