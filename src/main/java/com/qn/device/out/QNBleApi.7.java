package com.qn.device.out;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sdk.core.impl.config.SdkConfigHolder;
import sdk.core.impl.config.UnitConverter;
import ble.receiver.BleEventReceiver;
import sdk.core.impl.util.AlgorithmMatcher;
import sdk.core.impl.util.BleLogger;
import sdk.core.impl.util.DeviceInfo;
import sdk.core.impl.util.ScanResultValidator;

/**
 * The public entry point of the SDK. Each builder validates its input, records the outcome in
 * lastStatus and reports it through the callback, returning null on any failure.
 */
public class QNBleApi implements QNUnit {
    private final Context context;
    /**
     * This is static, so it is shared by every instance. Most entry points overwrite it on each
     * outcome. The device-type and Wi-Fi-parameter rejections in registerWiFiBleDevice and
     * connectDeviceSetWiFi report a local status and leave it unchanged.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * This gates the build methods and setNotificationInfo. registerWiFiBleDevice,
     * connectDeviceSetWiFi and physiqueCalculation never read it.
     */
    static boolean sdkInitialized = false;
    private String notificationTitle = "";
    private String lastDeviceName = "";
    private String appId;
    private QNBleDevice currentDevice;
    private QNUser currentUser;
    private BleEventReceiver bleEventReceiver;
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;

    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback l) {

        // @NonNull is not enforced at runtime, so a null callback is still checked. It is logged
        // only, since there is nothing to report through.
        if (l == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildDevice--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Null from parseScanData means the advertisement did not describe a usable device. On
        // success this method returns without invoking the callback, unlike the other build
        // methods.
        QNBleDevice qnBleDevice = new QNBleDevice().parseScanData(device, rssi, scanRecord);
        if (qnBleDevice == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }
    @Deprecated
    public QNBleDevice buildFlutterDevice(String mac, String modelId) {
        return new QNBleDevice().init(mac, modelId);
    }

    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback l) {
        if (!sdkInitialized) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0",  "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        ScanRecord scanRecord_ = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, scanRecord_, rssi, null);
        int scale_type = ScaleBleUtils.checkScaleType(scanResult);
        // Validity is checked before the type, so an unrecognised or invalid advertisement reports
        // an illegal argument rather than a wrong device type.
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultValidator.isValid(scanResult)) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Only scale types 120 and 121 are accepted as broadcast scales.
        if (scale_type != 121 && scale_type != 120) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
        broadcastDevice.buildData(context, scanResult);
        lastStatus = CheckStatus.OK;
        l.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return broadcastDevice;
    }

    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback l) {
        if (!sdkInitialized) {
                lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                l.onResult(lastStatus.getCode(), lastStatus.getMsg());
                BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildKitchenDevice--还未初始化就调用了此方法");
                return null;
            }
            ScanRecord scanRecord_ = ScanRecord.parseFromBytes(scanRecord);
            ScanResult scanResult = new ScanResult(device, scanRecord_, rssi, null);
            int scale_type = ScaleBleUtils.checkScaleType(scanResult);
            if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultValidator.isValid(scanResult)) {
                BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildKitchenDevice--参数异常");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                l.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            // Types 123 and 101 both build a kitchen device. They differ only in the flag passed
            // to buildData.
            if (scale_type == 123) {
                QNBleKitchenDevice dataDevice = new QNBleKitchenDevice();
                dataDevice.buildData(scanResult, false);
                lastStatus = CheckStatus.OK;
                l.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return dataDevice;
            } else if (scale_type == 101){
                QNBleKitchenDevice dataDevice = new QNBleKitchenDevice();
                dataDevice.buildData(scanResult, true);
                lastStatus = CheckStatus.OK;
                l.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return dataDevice;
            }
            else {
                BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                l.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
    }

    /**
     * This list is handed to RegisterDeviceTask. A MAC found here makes registerWiFiBleDevice
     * report OK without starting a task.
     */
    private final List<String> scanList = new ArrayList<>();

    public void registerWiFiBleDevice(@NonNull QNBleDevice qnBleDevice, @NonNull QNResultCallback callback) {
        // Type 140 is rejected before the dual-mode check so it gets its own log line. Every other
        // device must be type 100 and support Wi-Fi.
        if (qnBleDevice.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }
        if (qnBleDevice.getDeviceType() != 100 || !qnBleDevice.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
            return;
        }
        // Devices already registered in this session are reported as OK without a new request
        if (scanList.size() > 0 && scanList.contains(qnBleDevice.getMac())) {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            try {
                // AsyncTask runs once per instance, so a new task is built for each request. The
                // catch only covers creating and starting the task, and later outcomes reach the
                // callback from the task.
                AsyncTask task = new RegisterDeviceTask(QNBleApi.this, callback, scanList);
                // The task receives its parameters in this order: app id, MAC, model id.
                task.execute(new String[]{appId, qnBleDevice.getMac(), qnBleDevice.getModeId()});
            } catch (Exception e) {
                e.printStackTrace();
                BleLogger.e("QNBleApi-qnsdkX-2.21.0", "registerWiFiBleDevice--注册请求异常：" + e);
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }

    }

    public void connectDeviceSetWiFi(QNBleDevice qnBleDevice, QNUser qnUser, QNWiFiConfig wiFiConfig, QNResultCallback callback) {
        if (qnBleDevice.getDeviceType() == 140 && wiFiConfig.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wiFiConfig.getServeUrl());
            return;
        }
        if (!qnBleDevice.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (!wiFiConfig.checkPWDVail() || !wiFiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--参数错误：" + status.getMsg());
            return;
        }
        // The Wi-Fi config must be on the receiver before connectDevice runs, because the
        // connection picks it up from there.
        bleEventReceiver.setWifiConfig(wiFiConfig);
        connectDevice(qnBleDevice, qnUser, callback);
    }

    public void setLogListener(QNLogListener listener) {
        // A wrapper is always installed, so passing null does not remove the external log
        // listener. It just drops every line.
        QNExternalLogManager.getInstance().setQnExternalLogListener(s -> {
            if (listener != null){
                listener.onLog(s);
            }
        });
    }

    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice qnBleDevice, QNUser user, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        BleLogger.d("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (qnBleDevice == null || TextUtils.isEmpty(qnBleDevice.getMac())) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (user == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (delegate == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (dataEventReceiver == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleEventReceiver == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A null result here is reported as a gender error, so the user's gender is checked before
        // the algorithm or receivers are touched.
        BleUser bleUser = user.toBleUser(user, qnBleDevice.isUserScale());
        if (bleUser == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The current device and user and both receivers are updated here, before the algorithm
        // check, so a later failure still leaves them pointing at this device and user.
        currentDevice = qnBleDevice;
        currentUser = user;
        if (dataEventReceiver != null) {
            dataEventReceiver.setDevice(qnBleDevice);
            dataEventReceiver.setUser(user);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(qnBleDevice);
            scaleEventReceiver.setUser(user);
        }
        QNConfig config = SdkConfigHolder.get().getQNConfig();
        // With no QNConfig, 0 is passed to the converter, as if that were the configured unit.
        int unit = UnitConverter.toScaleUnit(config == null ? 0 : config.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (config != null) {
            // Config height unit 0 maps to scale height unit 1, and 1 maps to 2. Any other value
            // keeps whatever height unit the shared config already holds.
            if (config.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == config.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        // The shared scale config is written before the algorithm check, so a failed match still
        // changes the unit settings seen by later handlers.
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        // A result of -1 rejects the user's shape and goal combination. A result of 0 or 10 is
        // replaced below.
        int algorithm = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        // 0 and 10 fall back to the device's own algorithm; a valid user selfhood overrides both
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnBleDevice.getAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        scale.setAlgorithm(algorithm);
        scale.setMac(qnBleDevice.getMac());
        scale.setScaleCategory(qnBleDevice.getScaleCategory());
        scale.setModelId(qnBleDevice.getModeId());
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(scale, bleUser, qnBleDevice, delegate, context);
    }

    public void setNotificationInfo(@NonNull String notificationTitle, @NonNull String lastDeviceName, @NonNull QNResultCallback l) {
        if (l == null) {
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "setNotificationInfo--callback==null");
            return;
        }
        // When uninitialised, this reports whatever lastStatus already holds and leaves it
        // unchanged.
        if (!sdkInitialized) {
            l.onResult(lastStatus.getCode(), lastStatus.getMsg());
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        this.notificationTitle = notificationTitle;
        this.lastDeviceName = lastDeviceName;
        lastStatus = CheckStatus.OK;
        l.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    public QNScaleData physiqueCalculation(QNUser user, int areaType,double weight,  Date measureTime){
        // This returns null without a callback when physique calculation is not supported by the
        // current configuration.
        if(!DeviceInfo.isPhysiqueSupported()){
            BleLogger.e("QNBleApi-qnsdkX-2.21.0", "当前配置不支持体质推算");
            return null;
        }else {
            BleUser bleUser = user.toBleUser(user, false);
            BleScaleData scaleData = new BleScaleData();
            scaleData.setWeight(weight);
            scaleData.setMeasureTime(measureTime);
            // The Asia area code maps to 8, and every other area type maps to 1.
            int areaType0 = 1;
            if (areaType == QNAreaType.AreaTypeAsia.getCode()) {
                areaType0 = 8;
            }
            scaleData.initWithSecAthlete(areaType0, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
            QNScaleData qnScaleData = new QNScaleData().convertDataWithPhysiqueCalculation(scaleData);
            return qnScaleData;
        }
    }

}
