// Stand-in for the VA scale's Bluetooth link (the scale's own protocol can't be had here). It
// keeps the scale and user it was started with until stopped; each user operation answers true
// only while a scale is started and is then kept in getOperations(). Started with a scale whose
// WspOTAInfo carries OTA data, it puts the data in OtaEventUtil.otaData and starts its
// JieLiOtaManager. It broadcasts no scale events.
package com.dravanex.scale.measure.ble.va;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.ota.jieli.JieLiOtaManager;
import com.dravanex.scale.ota.jieli.OtaEventUtil;

import java.util.ArrayList;
import java.util.List;

public class ScaleVAManagerService {
    private static ScaleVAManagerService instance;

    private final List<String> operations = new ArrayList<>();
    private BleScale scale;
    private BleUser user;
    private BluetoothDevice targetDevice;
    private ScaleVAManager vaManager;
    private JieLiOtaManager otaManager;

    private ScaleVAManagerService() {
    }

    public static synchronized ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService();
        }
        return instance;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
        this.scale = scale;
        this.user = user;
        operations.clear();
        targetDevice = remoteDevice(context, scale.getMac());
        vaManager = new ScaleVAManager();
        WspOTAInfo otaInfo = scale.getWspOTAInfo();
        if (otaInfo != null && otaInfo.getOTAData() != null && otaInfo.getOTAData().length > 0) {
            OtaEventUtil.otaData = otaInfo.getOTAData();
            if (otaManager == null) {
                otaManager = new JieLiOtaManager("ScaleVAManagerService");
            }
            otaManager.realStartOTA();
        }
    }

    public void stopConnect() {
        scale = null;
        user = null;
        targetDevice = null;
        vaManager = null;
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }

    /**
     * The adapter's remote device for the started scale's MAC; null while none is started.
     */
    public BluetoothDevice getTargetDevice() {
        return targetDevice;
    }

    /**
     * The writer of the started scale; null while none is started.
     */
    public ScaleVAManager getVAManager() {
        return vaManager;
    }

    /**
     * The operations asked while a scale was started, since the last start.
     */
    public List<String> getOperations() {
        return new ArrayList<>(operations);
    }

    /**
     * The scale serves this user from now on.
     */
    public boolean switchUser(BleUser user) {
        if (!keep("switchUser")) {
            return false;
        }
        this.user = user;
        return true;
    }

    public boolean deleteUser(List<Integer> userIndexList) {
        return keep("deleteUser " + userIndexList);
    }

    public boolean identifyWeight(double weight) {
        return keep("identifyWeight " + weight);
    }

    public boolean setFatMeasurementSwitch(boolean enableBia, boolean enablePregnancy) {
        return keep("setFatMeasurementSwitch " + enableBia + " " + enablePregnancy);
    }

    public boolean setBabyCarryingModelSwitch(boolean enable) {
        return keep("setBabyCarryingModelSwitch " + enable);
    }

    private boolean keep(String operation) {
        if (scale == null) {
            return false;
        }
        operations.add(operation);
        return true;
    }

    private static BluetoothDevice remoteDevice(Context context, String mac) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }
}
