package com.qn.device.out;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.ota.jieli.JieLiOtaStep;
import com.dravanex.scale.ota.jieli.OtaListener;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import sdk.core.impl.config.SdkConfigHolder;
import ble.receiver.BleEventReceiver;
import sdk.core.impl.receiver.BluetoothStateReceiver;
import ble.receiver.DiscoveryReceiver;
import ble.receiver.RulerBleListener;
import sdk.core.impl.util.DeviceInfo;
import sdk.core.impl.util.FileDataParser;
import sdk.core.impl.util.FileUtils;
import sdk.core.impl.util.HttpRequester;
import sdk.core.impl.util.LogUtils;
import sdk.core.impl.util.UpdateTimeStore;
import org.json.JSONObject;

/**
 * Single entry point that owns the SDK receivers, the current device, and the result of the appId
 * and package check, which is kept in the statics lastStatus and sdkInitialized.
 */
public class QNBleApi implements QNUnit {
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        /**
         * Only the first call creates the instance; the context passed on later calls is ignored.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Holds the context weakly, so a queued message does not keep it alive.
     */
    private static class ContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
        }
    }

    public static final String SCAN_ID = "qn-sdk-scan";
    private final Context context;
    private final ContextHandler handler;
    private final UpdateTimeStore fileStore;
    // 初始化检验的结果
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    private final List<String> scanList = new ArrayList<>();
    private final List<String> packageNames = new ArrayList<>();

    private String appId;
    static boolean sdkInitialized;

    private WSPWiFIInfo wifiInfo;
    private DiscoveryReceiver discoveryReceiver;
    private BleEventReceiver bleEventReceiver;
    private UserDataReceiver userReceiver;
    private DataEventReceiver dataEventReceiver;
    private OtaEventReceiver otaEventReceiver;
    private KitchenDataReceiver kitchenReceiver;
    private BluetoothStateReceiver bleStateReceiver;
    private QNBleDeviceDiscoveryListener discoveryListener;
    private RulerBleListener rulerListener;
    private QNResultCallback resultCallback;
    private QNBleKitchenDevice kitchenDevice;
    private QNBleRulerDevice rulerDevice;
    private QNBleDevice currentDevice;
    private QNUser user;
    private BleUser bleUser;
    private BleScale lastScale;
    /**
     * Each OTA callback reaches the OTA listener only when the reported scale has the same MAC as
     * currentDevice; events for any other scale are dropped.
     */
    private final OtaListener otaListener = new OtaListener() {
        @Override
        public void onOtaStart(BleScale scale) {
            if (currentDevice != null && scale != null && currentDevice.getMac().equals(scale.getMac())) {
                if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                    // Start is followed at once by upgrading, so listeners always see both, in
                    // that order.
                    otaEventReceiver.getListener().onOTAStart(currentDevice);
                    otaEventReceiver.getListener().onOTAUpgrading(currentDevice);
                }
            }
        }

        @Override
        public void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step) {
            if (currentDevice != null && scale != null && currentDevice.getMac().equals(scale.getMac())) {
                if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                    // FIRST is reported as step 1, and every other step as 2.
                    otaEventReceiver.getListener().onOTAProgress(currentDevice, progress, step == JieLiOtaStep.FIRST ? 1 : 2);
                }
            }
        }

        @Override
        public void onOtaFail(BleScale scale, int reason) {
            // The failing scale may be null. In that case the MAC of lastScale is matched instead,
            // and with neither available the MAC stays empty.
            String mac = "";
            if (scale != null) {
                mac = scale.getMac();
            } else {
                if (lastScale != null) {
                    mac = lastScale.getMac();
                }
            }
            if (currentDevice != null && currentDevice.getMac().equals(mac)) {
                if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                    otaEventReceiver.getListener().onOTAFailed(currentDevice, reason);
                }
            }
        }

        @Override
        public void onOtaEnd(BleScale scale) {
            if (currentDevice != null && scale != null && currentDevice.getMac().equals(scale.getMac())) {
                if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                    otaEventReceiver.getListener().onOTACompleted(currentDevice);
                }
            }
        }
    };
    private String pendingFilePath = "";
    private String lastDeviceName = "";


    private QNBleApi(Context context) {
        // Keeps only the application context, so the static singleton does not pin an Activity.
        this.context = context.getApplicationContext();
        this.handler = new ContextHandler(context.getApplicationContext());
        this.fileStore = UpdateTimeStore.create(context.getApplicationContext());
        SdkConfigHolder.getInstance().applyConfig(new QNConfig());
    }

    public static QNBleApi getInstance(Context context) {
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * The SDK's own events come through LocalBroadcastManager, which is in-process only. Adapter
     * on/off is a system broadcast, so it needs a normal Context registration.
     */
    private void registerBleReceivers() {
        bleEventReceiver = new BleEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");    //连接状态
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");    //错误
        filter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");    //服务发现
        filter.addAction("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");    //onStartInteracting
        filter.addAction("com.dravanex.ble.DEVICE_READY");    //deviceReady
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(context).registerReceiver(bleEventReceiver, filter);
        bleStateReceiver = new BluetoothStateReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bleStateReceiver, stateFilter);
    }

    private void registerScaleReceivers() {
        IntentFilter filter = new IntentFilter();
        // CONNECTION_STATE is also in the other filters, so every receiver sees connection
        // changes.
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");    //连接状态
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");    //实时体重
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");    //实时数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");    //秤端存储数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");    //电量数据
        filter.addAction("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL");    //身高测量失败
        // dataEventReceiver must be created before this is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(dataEventReceiver, filter);
    }

    private void registerUserReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");    //连接状态
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_SN");    //获取sn
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");    //注册用户返回数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");    //注册用户返回数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");    //删除单个用户
        filter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA");    //删除单个用户
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");    //自定义delete接口
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");    //customed Visit数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA");    //customed Visit数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");    //关于设备端用户数据操作回调
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");    //更改可识别重量
        filter.addAction("com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT");    //正常秤-测量体脂
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");    //设备支持功能
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_VA_SCALE_INFO");
        filter.addAction("com.dravanex.scale.constant.EVENT_SCALE_NOW_IN_OTA");    //通知秤在ota
        LocalBroadcastManager.getInstance(context).registerReceiver(userReceiver, filter);
    }

    private void sendEnhancedBroadcast(QNConfig config) {
        // 判断当前手机是否支持，Android api >= 21
        if (Build.VERSION.SDK_INT >= 21) {
            LogUtils.info("QNBleApi-qnsdkX-2.21.0", "发送增强广播");
            QNAdvertiseManager manage = QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            });
            // MAC and type are fixed, so only the unit taken from config changes what is
            // advertised.
            String mac = "00:00:00:00:00:00";
            String type = "0000";
            String unit = UnitTransform.bleToBroadcast(config.getUnit());
            manage.advertise(context, mac, type, unit);
        }
    }

    /*
     * 这个是读取本地的firstData文件
     *
     */
    private void initSdk2(@NonNull String firstDataFilePath, boolean isLocal, QNResultCallback resultCallback) {
        // Every failure path sets lastStatus before calling back, so later reads of lastStatus
        // match the code the callback received.
        if (!FileUtils.exists(context, firstDataFilePath)) {
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        String firstData = FileUtils.readFile(context, firstDataFilePath);
        // Line breaks are stripped and the text trimmed before unpacking, so a file saved with
        // newlines decodes the same.
        firstData = firstData.replaceAll("\\n", "").trim();
        LogUtils.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件读取数据:" + firstData + "；isLocal：" + isLocal);
        if (firstData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstData.isEmpty()) {
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // 解析数据
        decodeFileData(firstData, isLocal, resultCallback);
    }

    /**
     * Silent variant used after a server refresh: a missing or empty file just returns and leaves
     * lastStatus untouched.
     */
    private void loadLocalFileData(@NonNull String firstDataFilePath) {
        if (!FileUtils.exists(context, firstDataFilePath)) {
            return;
        }
        String firstData = FileUtils.readFile(context, firstDataFilePath);
        firstData = firstData.replaceAll("\\n", "").trim();
        if (firstData == null) {
            return;
        }
        if (firstData.isEmpty()) {
            return;
        }
        // 解析数据
        decodeFileDataNet(firstData);
    }

    /*
     * 这个地方是解析文件数据的
     *
     */
    private void decodeFileData(String firstData, boolean isLocal, QNResultCallback resultCallback) {
        // The file content is packed. It is unpacked first, and a null parse result ends with
        // ERROR_INIT_FILE.
        String firstDataNew = YLPacker.unpack(firstData);
        FileData fileData = FileDataParser.parse(firstDataNew);
        if (fileData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--解析出来的数据异常：" + firstDataNew);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        LogUtils.debug("QNBleApi-qnsdkX-2.21.0", "decodeFileData--fileData：" + fileData);
        if (isLocal) {
            // For a local file, a timestamp older than DeviceInfo.minUpdateTime or a different
            // appId means this file is ignored. The check then runs against the data already saved
            // in DeviceInfo.
            if (DeviceInfo.minUpdateTime > fileData.getUpdateTimeStamp() || !DeviceInfo.sdkAppId.equals(fileData.getAppId())) {
                //本地文件较旧或appId不一致时，直接用已保存的数据校验
                checkPackageName(resultCallback);
                return;
            }
        }
        // Compared ignoring case here, while checkAppId later compares exactly against
        // DeviceInfo.sdkAppId.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // A substring test on the raw comma-separated list. For example, the package "com.a"
        // passes against "com.ab", but then fails the exact per-name match in checkAppId.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        DeviceInfo.saveFileData(fileData);
        // The server is asked for a fresh file only when serverType is 0 and the file did not come
        // from local storage.
        boolean netCheck = (fileData.getServerType() == 0 && !isLocal);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            // A list like "com.a,com.b" becomes two entries; the entries are not trimmed, so
            // spaces after commas stay part of the name.
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        if (netCheck) {
            LogUtils.info("decodeFileData--联网检查配置文件合法性");
            // The callback gets the result for the file just read. The refresh that follows
            // updates lastStatus and sdkInitialized without calling back.
            checkPackageName(resultCallback);
            requestFileFromServer(appId);
        } else {
            checkPackageName(resultCallback);
            LogUtils.info("decodeFileData--离线检查配置文件合法性");
        }
    }

    private void decodeFileDataNet(String firstData) {
        LogUtils.debug("QNBleApi-qnsdkX-2.21.0", "decodeFileDataNet");
        String firstDataNew = YLPacker.unpack(firstData);
        FileData fileData = FileDataParser.parse(firstDataNew);
        if (fileData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--解析出来的数据异常：" + firstDataNew);
            return;
        }
        LogUtils.debug("QNBleApi-qnsdkX-2.21.0", "decodeFileData--fileData：" + fileData);

        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            return;
        }
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            return;
        }
        DeviceInfo.saveFileData(fileData);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        // No callback here: this path only refreshes the stored status.
        checkPackageName(null);
    }

    /**
     * The scan config is installed only when the check passes; a failure leaves the existing one
     * in place.
     */
    private void checkPackageName(QNResultCallback resultCallback) {
        checkAppId(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfig config = ScanConfig.builder()
                    .build();
            ScanConfigManager.getInstance().setConfig(config);
            sdkInitialized = true;
            if (resultCallback != null) {
                resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.info("QNBleApi-qnsdkX-2.21.0", "包名校验成功");
        } else {
            sdkInitialized = false;
            if (resultCallback != null) {
                resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    private void requestFileFromServer(String appId) {
        // Throttles requests to one per 30 minutes (1,800,000 ms). With no stored time the default
        // of 0 makes the gap equal the current time, so the first request always goes out.
        long lastUpdate = System.currentTimeMillis() - fileStore.getLastUpdate(appId, 0L);
        if (lastUpdate < 1000 * 60 * 30) {
            LogUtils.error("QNBleApi-qnsdkX-2.21.0", "距离上次更新不足 30min");
            loadLocalFileData(FileUtils.getDefaultFilePath(context));
            return;
        }
        try {
            String result = HttpRequester.request(appId);
            String content = YLPacker.unpack(result);
            LogUtils.debug("QNBleApi-qnsdkX-2.21.0", "请求结果:", content);
            JSONObject json = new JSONObject(content);
            String code = json.getString("code");
            // Marks the appId invalid and returns without saving the file or the time, so the next
            // call asks the server again.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            }
            // Nothing is recorded here either, so the next call after this reply retries
            // immediately.
            if (code.equalsIgnoreCase("20001")) {
                LogUtils.error("QNBleApi-qnsdkX-2.21.0", "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The time is stored before the write, so a failed write still blocks new requests for
            // 30 minutes.
            fileStore.setLastUpdate(appId, System.currentTimeMillis());
            if (FileUtils.writeFile(context, result)) {
                loadLocalFileData(FileUtils.getDefaultFilePath(context));
            } else {
                LogUtils.error("QNBleApi-qnsdkX-2.21.0", "写文件到本地时出错");
                // Thrown only to reach the catch below, which falls back to the file already on
                // disk.
                throw new Exception("写文件到本地时出错");
            }

        } catch (Exception ignore) {
            loadLocalFileData(FileUtils.getDefaultFilePath(context));
        }
    }

    private void checkAppId(String appId) {
        // Cleared first; checkPackageName sets it again from the outcome.
        sdkInitialized = false;
        String appId2 = DeviceInfo.sdkAppId;
        // do/while(false) lets each failed check break out with its own status.
        do {
            if (appId == null || !appId.equals(appId2)) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                break;
            }
            // An empty package list means any package name is accepted.
            if (packageNames.isEmpty()) {
                lastStatus = CheckStatus.OK;
                break;
            }
            String packageName = context.getPackageName();
            for (String name : packageNames) {
                // Exact, case-sensitive match against each listed name.
                if (name.equals(packageName)) {
                    lastStatus = CheckStatus.OK;
                    return;
                }
            }
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
        } while (false);
    }
}
