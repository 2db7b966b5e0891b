package com.qn.device.out;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.io.File;
import java.net.URI;
import qn.sdk.core.config.SdkConfigHolder;
import ble.receiver.DiscoveryReceiver;
import qn.sdk.core.util.BaseAsyncTask;
import qn.sdk.core.util.DeviceInfo;
import qn.sdk.core.util.FileParser;
import qn.sdk.core.util.Logger;

public class QNBleApi implements QNUnit {

    private final ContextHandler handler;

    /**
     * Discovery refuses to start until this is set.
     */
    static boolean sdkInitialized;

    private String appId;

    /**
     * Starts as ERROR_NOT_INIT_SDK and holds the most recent status reported by any call.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    private DiscoveryReceiver discoveryReceiver;
    private QNBleDeviceDiscoveryListener discoveryListener;

    private QNResultCallback resultCallback;

    private QNBleDevice currentDevice;
    private QNBleKitchenDevice kitchenDevice;
    private QNBleRulerDevice rulerDevice;
    private BleScale otaBackUpBleScale;
    private BleUser otaBackUpUser;

    private final Context context;

    /**
     * 单例持有者
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {

        private static QNBleApi instance;

        /**
         * The instance is created only once. Later calls keep the first context.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }

    }

    /**
     * 配置Sdk
     *
     * @param file     第一次初始化SDK时的文件路径。
     * @param callback 初始化结果回调
     */
    public void initSdk(@NonNull String name, @NonNull String file, @NonNull QNResultCallback callback) {
        // A null callback leaves nobody to report to, so this is checked first and the call
        // returns silently.
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--callback为null");
            return;
        }
        if (name == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--appId为null");
            // Every result also goes into the static lastStatus, so the latest outcome can be read
            // later.
            callback.onResult((lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID).getCode(), lastStatus.getMsg());
            return;
        }
        if (file == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--firstDataFile为null");
            callback.onResult((lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            callback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = name;
        BleScaleData.NOW_APP_ID = name;
        try {
            resultCallback = callback;
            new InitTask(this).execute(new String[]{file});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("QNBleApi-qnsdkX-2.21.0", "读取文件数据异常：" + e);
            callback.onResult((lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(), lastStatus.getMsg());
        }
        registerBleReceivers();
    }

    public void initSdk(@NonNull String name, @NonNull URI url, @NonNull QNResultCallback callback) {
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--callback为null");
            return;
        }
        if (name == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--appId为null");
            callback.onResult((lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID).getCode(), lastStatus.getMsg());
            return;
        }
        if (url == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--uri为null");
            callback.onResult((lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            callback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = name;
        try {
            // new File(URI) throws IllegalArgumentException for a URI that is not an absolute file
            // URI. The catch below turns that into ERROR_ILLEGAL_ARGUMENT.
            String file_path = new File(url).getAbsolutePath();
            resultCallback = callback;
            new InitTask(this).execute(new String[]{file_path});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("QNBleApi-qnsdkX-2.21.0", "uri异常：" + e);
            callback.onResult((lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(), lastStatus.getMsg());
        }
        registerBleReceivers();
    }

    /**
     * 配置Sdk
     *
     * @param appId               QNAppId
     * @param encryptedFileString 文件流解析的字符串
     * @param useEncry            未使用
     * @param callback            初始化结果回调
     */
    public void initSdk(String appId, String encryptedFileString, boolean useEncry, QNResultCallback callback) {
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--appId为null");
            callback.onResult((lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID).getCode(), lastStatus.getMsg());
            return;
        }

        if (TextUtils.isEmpty(encryptedFileString)) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--fileContent为null");
            callback.onResult((lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(), lastStatus.getMsg());
            return;
        }

        if (!BleUtils.isSupportBLE(context)) {
            callback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        // Unlike the file and URI overloads, this one parses on the caller's thread and does not
        // use InitTask.
        this.appId = appId;
        this.resultCallback = callback;

        FileData fileData;
        // Line breaks are stripped and the text trimmed before unpacking, so content read line by
        // line from a file still unpacks.
        String replace1 = encryptedFileString.replaceAll("\\n", "");
        String decrypt = YLPacker.unpack(replace1.trim());
        Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData：" + decrypt);
        fileData = FileParser.parse(decrypt);
        // A null parse result means the unpacked text is not a usable init file, so nothing is
        // saved and ERROR_INIT_FILE is reported.
        if (fileData == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--解析出来的数据异常：" + decrypt);
            callback.onResult((lastStatus = CheckStatus.ERROR_INIT_FILE).getCode(), lastStatus.getMsg());
            return;
        }
        // The app id must match the one inside the file, compared case-insensitively, before any
        // device info is saved.
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--APPID异常：" + fileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // An empty package list puts no restriction on the app. Otherwise the check is a substring
        // test on that string, not an exact match against a list entry.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Device info is saved only after the parse, app id and package checks have all passed.
        DeviceInfo.save(fileData);

        checkPackageName(callback);
        registerBleReceivers();
    }

    /**
     * 搜索一定范围内的蓝牙Ble设备。
     *
     * @param callback 初始化结果回调
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "startBleDeviceDiscovery--callback为null");
            return;
        }
        // Checks run in this order: initialized, then listener and receiver both set, then the
        // Bluetooth environment. Each failure reports its own status and stops.
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (discoveryListener == null || discoveryReceiver == null) {
            callback.onResult((lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }
        if (!checkBleEnvironment(callback)) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        // The flag passed to startScan is true when the config disables the GPS check or when the
        // app runs in Android 12 mode.
        boolean needCheckGpsConfig = false;
        QNConfig config = SdkConfigHolder.getInstance().getConfig();
        if (null != config) {
            needCheckGpsConfig = config.isNotCheckGPS();
            // The enhanced broadcast is sent before the scan starts.
            if (config.isEnhanceBleBroadcast()) {
                //开启蓝牙安卓增强广播
                sendEnhancedBroadcast(config);
            }
        }

        if (BleUtils.isRunOnAndroid12Mode(context)) {
            needCheckGpsConfig = true;
        }
        BleScanService.startScan(context, "qn-sdk-scan", needCheckGpsConfig);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "startBleDeviceDiscovery--开始蓝牙扫描");
        // OK only means the scan was started, not that any device was found.
        callback.onResult((lastStatus = CheckStatus.OK).getCode(), lastStatus.getMsg());
    }

    /**
     * 在后台读取初始化文件
     */
    private static class InitTask extends BaseAsyncTask {

        public InitTask(QNBleApi activity) {
            super(activity);
        }

        protected void onPreExecute(QNBleApi activity) {
        }

        protected Void doInBackground(QNBleApi activity, String... strings) {
            String file_path = strings[0];
            // With an empty path or no callback, the task only logs and no result is reported to
            // anyone.
            if (!TextUtils.isEmpty(file_path) && activity.resultCallback != null) {
                activity.initSdk2(file_path, false, activity.resultCallback);
            } else {
                Logger.error("QNAsyncTask", "doInBackground中数据异常:" + file_path);
            }
            return null;
        }

        /**
         * The stored callback is dropped once the task finishes. A second initSdk call started
         * before then replaces the callback that this task uses.
         */
        protected void clearCallback(QNBleApi activity, Void unused) {
            activity.resultCallback = null;
        }

        @Override
        protected void onPostExecute(Object activity, Object result) {
            clearCallback((QNBleApi) activity, (Void) result);
        }

        @Override
        protected Object doInBackground(Object activity, Object[] params) {
            return doInBackground((QNBleApi) activity, (String[]) params);
        }

        @Override
        protected void onPreExecute(Object activity) {
            onPreExecute((QNBleApi) activity);
        }

    }

    /**
     * 停止蓝牙增强广播
     */
    private void stopAdvertise() {
        // BLE advertising needs API level 21 or later, so older devices skip the stop.
        if (Build.VERSION.SDK_INT >= 21) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                // The start callbacks are left empty because only stop is called here.
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).stop(context);
        }
    }

    /**
     * On a false return the failure has already been reported to the callback, so the caller only
     * needs to return.
     */
    private boolean checkBleEnvironment(@NonNull QNResultCallback callback) {
        //设备是否支持蓝牙BLE
        if (!BleUtils.isSupportBLE(context)) {
            callback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "checkBle--不支持蓝牙BLE");
            return false;
        }

        //蓝牙是否开启
        if (!BleUtils.isEnable(context)) {
            callback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "checkBle--没有开启蓝牙");
            return false;
        }

        boolean flag = false;
        QNConfig config = SdkConfigHolder.getInstance().getConfig();
        if (null != config) {
            flag = config.isNotCheckGPS();
        }

        //判断是否是安卓12或更高
        if (BleUtils.isRunOnAndroid12Mode(context)) { //开启安卓12及以上适配
            flag = true;
        }

        // Location permission is checked only when neither the config nor Android 12 mode skips
        // it.
        if (!flag) {
            if (!BleUtils.hasLocationPermission(context)) {
                callback.onResult((lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION).getCode(), lastStatus.getMsg());
                Logger.error("QNBleApi-qnsdkX-2.21.0", "checkBle--没有定位权限");
                return false;
            }
            // Location being off does not fail the check. It is only logged, since the scan may
            // then find no devices.
            if (!BleUtils.isLocationOpen(context)) { //未开启定位时可能扫描不到设备
                Logger.info("QNBleApi-qnsdkX-2.21.0", "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * 断开蓝牙连接。可断开厨房秤、围度尺或当前连接的设备，如果传了别的设备的mac则会返回失败。
     *
     * @param mac      设备mac。
     * @param callback 结果回调
     */
    private void disconnectDevice2(String mac, QNResultCallback callback) {
        // The kitchen scale is matched first, then the ruler, then the current device. A mac that
        // matches both the kitchen scale and the current device only disconnects the kitchen
        // scale.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            Logger.info("QNBleApi-qnsdkX-2.21.0", "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();//断开蓝牙厨房秤的连接
            // The field is cleared and OK reported 200 ms later on the handler, not at once. A
            // caller that reconnects right after this call still sees the old device until then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kitchenDevice = null;
                    callback.onResult((lastStatus = CheckStatus.OK).getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else if (rulerDevice != null && mac.equals(rulerDevice.getMac())) {
            Logger.info("QNBleApi-qnsdkX-2.21.0", "disconnectDevice--断开围度尺的连接");
            TapeBleService.stop(context);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rulerDevice = null;
                    callback.onResult((lastStatus = CheckStatus.OK).getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else if (currentDevice == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "disconnectDevice--还没有设置连接设备就调用断开连接");
            callback.onResult((lastStatus = CheckStatus.OK).getCode(), lastStatus.getMsg());
        } else if (!mac.equals(currentDevice.getMac())) {
            callback.onResult((lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT).getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "disconnectDevice--设置断开的设备不是当前连接的设备");
        } else {
            // Type 120 stops the broadcast service only when not one-to-one. A one-to-one device
            // of that type falls through to the final branch and stops all three services.
            if (currentDevice.getDeviceType() == 120 && !currentDevice.getOneToOne()) {
                ScaleBroadcastService.stop(context);
            } else if (currentDevice.getDeviceType() == 140) {
                // A type 140 device that is none of VA, old WSP or new WSP stops no service, but
                // is still cleared after the delay.
                if (currentDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(context).stopConnect();
                } else if (currentDevice.isOldWspScale()) {
                    ScaleWspBleService.stop(context);
                } else if (currentDevice.isNewWspScale()) { //新WSP体脂秤
                    ScaleNewWspService.stop(context);
                }
            } else if (currentDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(context);
            } else {
                ScaleBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();
            }
            Logger.info("QNBleApi-qnsdkX-2.21.0", "disconnectDevice方法调用");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentDevice = null;
                    callback.onResult((lastStatus = CheckStatus.OK).getCode(), lastStatus.getMsg());
                }
            }, 200);
        }
    }

    public BleScale getOtaBackUpBleScale() {
        return otaBackUpBleScale;
    }

    public BleUser getOtaBackUpUser() {
        return otaBackUpUser;
    }

}
