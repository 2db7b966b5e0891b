/*
 * Adapts the inherited OTA engine to a BLE link supplied by ScaleVAManagerService: the device and
 * GATT are looked up there, the connect and disconnect overrides do nothing, and outgoing OTA
 * bytes are written through the service's VA manager. A caller first passes MTU results to
 * notifyMtuChange, which sets the packet size and configuration and then signals the connection.
 * realStartOTA then starts the update with OtaEventUtil.otaData and turns each engine callback
 * into an OtaEventUtil event. Incoming notifications reach the engine through
 * onGetReceiveDeviceData.
 */
package com.dravanex.scale.ota.jieli;

import a.a.a.b.a_2;
import a.a.a.b.f;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.impl.RcspAuth;
import com.jieli.jl_bt_ota.impl.d;
import com.dravanex.scale.measure.ble.va.ScaleVAManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;

public class JieLiOtaManager extends d {
    /**
     * Java runs this initializer after the super constructor returns, so it captures the inherited
     * context field's value as set by that call.
     */
    private final Context mContext = context;
    /**
     * Payload bytes per write; it stays 0 until notifyMtuChange runs, and until then
     * sendDataToDevice falls back to 20.
     */
    private int usableMtu;

    private final QNOtaLogger otaLogger;

    public JieLiOtaManager(String logTag) {
        // OtaEventUtil.ctx must already be set, because it is passed up before any field here is
        // initialised.
        super(OtaEventUtil.ctx);
        otaLogger = new QNOtaLogger(logTag);
        registerBluetoothCallback(new a_2() {
            @Override
            public void onConnection(BluetoothDevice device, int status) {
                otaLogger.e("杰里SDK回调 onConnection " + status);
                super.onConnection(device, status);
            }
        });
    }


    /**
     * Looked up on every call, so writes go to whichever VA manager the service holds at that
     * moment.
     */
    private ScaleVAManager getJieLiBleOtaExecutor() {
        return ScaleVAManagerService.getInstance(mContext).getVAManager();
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return ScaleVAManagerService.getInstance(mContext).getTargetDevice();
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        return getJieLiBleOtaExecutor().getBluetoothGatt();
    }


    @Override
    public void connectBluetoothDevice(BluetoothDevice device) {
    }

    @Override
    public void disconnectBluetoothDevice(BluetoothDevice device) {
    }

    /**
     * Splits data into full chunks of the usable MTU plus one shorter tail, so 50 bytes with no
     * MTU set gives chunks of 20, 20 and 10. Returns true once every chunk is handed over, without
     * checking write results, and false only when there is no VA manager. Empty data writes
     * nothing but still returns true.
     */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        if (getJieLiBleOtaExecutor() != null) {
            int mtu = usableMtu > 0 ? usableMtu : 20;
            int packetCount = data.length / mtu;
            for (int packetNumber = 0; packetNumber < packetCount; packetNumber++) {
                byte[] packet = new byte[mtu];
                System.arraycopy(data, packetNumber * mtu, packet, 0, mtu);
                getJieLiBleOtaExecutor().writeOtaData(packet);
            }
            int surplusByteCount = data.length % mtu;
            if (surplusByteCount != 0) {
                byte[] packet = new byte[surplusByteCount];
                System.arraycopy(data, packetCount * mtu, packet, 0, surplusByteCount);
                getJieLiBleOtaExecutor().writeOtaData(packet);
            }
            return true;
        }
        return false;
    }

    public void onGetReceiveDeviceData(byte[] data) {
        onReceiveDeviceData(getConnectedDevice(), data);
    }

    public void notifyMtuChange(BluetoothGatt gatt, int mtu, int status) {
        // Three bytes are taken off for the ATT header, so a negotiated 247 gives 244; a failed
        // exchange falls back to 20.
        int useMtu = status == BluetoothGatt.GATT_SUCCESS ? mtu - 3 : 20;
        otaLogger.d("useMtu: " + useMtu);
        // Stored before the engine is told about the connection, so any write issued after this
        // point uses the new size.
        usableMtu = useMtu;
        setJieLiOtaConfig();
        onBtDeviceConnection(getConnectedDevice(), 1);
        onMtuChanged(gatt, useMtu, status);
    }

    public void realStartOTA() {
        otaLogger.e("JieLiOtaManager realStartOTA");
        // Repeated starts are ignored while the engine reports that an update is in progress.
        if (isOTA()) {
            otaLogger.e("JieLiOtaManager 已在流程，提前返回");
            return;
        }
        // The firmware bytes come from OtaEventUtil.otaData, so they must be assigned before this
        // call.
        getBluetoothOption().a(OtaEventUtil.otaData);
        startOTA(new f() {
            @Override
            public void onStartOTA() {
                otaLogger.e("杰里SDK回调 onStartOTA");
                OtaEventUtil.onOtaStart();
            }

            @Override
            public void onNeedReconnect(String reconnectAddress, boolean isNeedReconnectEdr) {
                otaLogger.e("杰里SDK回调 onNeedReconnect " + reconnectAddress + "  " + isNeedReconnectEdr);
                OtaEventUtil.onNeedReconnect();
            }

            @Override
            public void onProgress(int type, float progress) {
                otaLogger.e("杰里SDK回调 onProgress type" + type + "  progress " + progress);
                // Progress is truncated to an int, and the engine's type value is mapped to a
                // JieLiOtaStep.
                OtaEventUtil.onOtaProgress((int) progress, JieLiOtaStep.createByValue(type));
            }

            @Override
            public void onStopOTA() {
                otaLogger.e("杰里SDK回调 onStopOTA");
                OtaEventUtil.onOtaEnd();
            }

            @Override
            public void onCancelOTA() {
                otaLogger.e("杰里SDK回调 onCancelOTA");
                // No code is passed here, so OtaEventUtil reports 5006.
                OtaEventUtil.onOtaFail(null);
            }

            @Override
            public void onError(a.a.a.c.j.a_2 baseError) {
                otaLogger.e("杰里SDK回调 onError " + baseError);
                // Only this code is logged and dropped; any other is forwarded as a failure, which
                // also clears the shared OTA state.
                if (baseError.a() == 16401) {//杰里SDK的bug，报回连失败，不处理
                    otaLogger.e("杰里SDK回调 sdk bug,报回连失败 不处理");
                } else {
                    OtaEventUtil.onOtaFail(baseError.a());
                }

            }
        });

    }

    /**
     * Rebuilt and applied on every MTU change, and it also sets the RCSP auth timeout to 5000.
     */
    public void setJieLiOtaConfig() {
        a.a.a.c.b config = new a.a.a.c.b();
        config.c(0);
        config.d(true);
        config.b(true);
        config.c(false);
        configure(config);
        RcspAuth.setAuthTimeout(5000);
    }
}
