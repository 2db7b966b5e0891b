/*
 * Checks the app's identity, holds the one connected device and user, and turns public calls into
 * starts and stops of the scale, kitchen-scale and ruler services. Initialisation unpacks a config
 * file, given as a path, a file URI or a string. It checks the file's appId and package list and
 * may refresh the file from a server. The verdict lands in the static lastStatus and
 * sdkInitialized, which many other calls read. Listener setters register local broadcast
 * receivers, and the scale connect methods copy the chosen device and user into those receivers
 * before starting a service, so the data listener must be set before a scale is connected. The
 * expected order is initSdk, then listeners, then discovery and connection.
 */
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
import com.dravanex.scale.ota.jieli.OtaEventUtil;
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
import qn.sdk.core.config.SdkConfigHolder;
import ble.receiver.BleEventReceiver;
import sdk.core.impl.receiver.BluetoothStateReceiver;
import ble.receiver.DiscoveryReceiver;
import ble.receiver.RulerBleListener;
import qn.sdk.core.util.DeviceInfo;
import sdk.core.impl.util.FileDataParser;
import sdk.core.impl.util.FileUtils;
import sdk.core.impl.util.HttpRequester;
import sdk.core.impl.util.UpdateTimeStore;
import org.json.JSONObject;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNScaleDataListener;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import qn.sdk.core.config.UnitConverter;
import qn.sdk.core.util.AlgorithmMatcher;
import qn.sdk.core.util.BaseAsyncTask;
import qn.sdk.core.util.Logger;
import sdk.core.impl.util.ScanResultValidator;
import sdk.internal.core.util.CoordinateUtils;
import sdk.internal.core.util.DateUtils;
import sdk.internal.core.util.WeightConverter;

/**
 * 体脂称SDK接口
 * Single entry point that owns the SDK receivers, the current device, and the result of the appId
 * and package check, which is kept in the statics lastStatus and sdkInitialized.
 * The public entry point of the SDK. Each builder validates its input, records the outcome in
 * lastStatus and reports it through the callback, returning null on any failure.
 */
public class QNBleApi implements QNUnit {
    /**
     * 单例持有者
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        /**
         * Created once by the first getInstance call and kept for the life of the process. It
         * holds only the application context, so the static reference does not pin an activity.
         */
        private static QNBleApi instance;

        /**
         * Only the first call builds the instance. The context of every later call is ignored, so
         * whatever the constructor derived from it stays fixed from then on.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Created in the constructor with the no-argument Handler constructor, so it posts to the
     * Looper of the thread that first called getInstance. disconnectByMac uses it for its delayed
     * results, and DiscoveryReceiver is given it. The context is held only weakly.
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

    /**
     * Some methods log with this constant while many others repeat the same text inline, so
     * changing it alters only the calls that reference TAG.
     */
    private static final String TAG = "QNBleApi-qnsdkX-2.21.0";
    /**
     * startBleDeviceDiscovery passes an inline string of the same value to BleScanService, so both
     * must change together to keep the scan id consistent.
     */
    public static final String SCAN_ID = "qn-sdk-scan";
    /**
     * 上下文{@linkplain android.content.Context Context}
     */
    private final Context context;
    /**
     * Runs the 200 ms delayed tasks in disconnectByMac, which clear the matching device field and
     * report OK only after that delay.
     */
    private final ContextHandler handler;
    /**
     * Keeps, per appId, the time of the last server fetch that got past the error codes.
     * requestFileFromServer reads it to skip fetches within 30 minutes.
     */
    private final UpdateTimeStore fileStore;
    // 初始化检验的结果
    /**
     * Starts as ERROR_NOT_INIT_SDK and holds the most recent status reported by any call.
     * This is static, so it is shared by every instance. Most entry points overwrite it on each
     * outcome. The device-type and Wi-Fi-parameter rejections in registerWiFiBleDevice and
     * connectDeviceSetWiFi report a local status and leave it unchanged.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    /**
     * Allowed package names, split from the config file's comma-separated list. checkAppId treats
     * an empty list as allow-all and otherwise needs an exact match with the app's package name.
     * Entries are not trimmed, so "a.b, c.d" yields " c.d".
     */
    private final List<String> packageNames = new ArrayList<>();

    /**
     * Set by each initSdk overload before the file is checked. decodeFileData compares it with the
     * file's appId ignoring case, while checkAppId compares it exactly with DeviceInfo.sdkAppId.
     */
    private String appId;
    /**
     * Discovery refuses to start until this is set.
     * This gates the build methods and setNotificationInfo. registerWiFiBleDevice,
     * connectDeviceSetWiFi and physiqueCalculation never read it.
     */
    static boolean sdkInitialized;

    /**
     * Rebuilt by connectWspDevice and connectUserScaleDevice whenever a Wi-Fi config is supplied,
     * then handed to the scale. A call without Wi-Fi passes null to the scale and leaves the
     * previous value in this field.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * 扫描接收处理类DiscoveryReceiver
     */
    private DiscoveryReceiver discoveryReceiver;
    /**
     * 蓝牙事件处理类BleEventReceiver
     */
    private BleEventReceiver bleEventReceiver;// 蓝牙事件回调
    /**
     * 体脂称接收处理类ScaleEventReceiver
     */
    private ScaleEventReceiver scaleEventReceiver;// 秤事件回调
    /**
     * 体脂称接收处理类DataEventReceiver
     */
    private DataEventReceiver dataEventReceiver;
    /**
     * Set by setQNBleOTAListener. Connect paths that carry an OTA config refuse to start without
     * it, and otaListener forwards firmware events through its listener.
     */
    private OtaEventReceiver otaEventReceiver;
    /**
     * Set by setKitchenDataListener and required by connectBleKitchenDevice, which binds the
     * kitchen device to it.
     */
    private KitchenDataReceiver kitchenReceiver;// 广播数据接收器
    /**
     * Created at init and reused by setBleStateListener. That method only attaches a listener when
     * this receiver exists and unregisters it when given null.
     */
    private BluetoothStateReceiver bleStateReceiver;
    /** 扫描体脂称的监听 */
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * 量尺蓝牙接收处理类RulerBleListener
     */
    private RulerBleListener rulerListener;// 蓝牙协议的回调监听
    /**
     * Callback of the pending file-based initSdk. InitTask takes its own copy when it is built, so
     * replacing this field does not redirect a task that is already running.
     */
    private QNResultCallback resultCallback;
    /**
     * Set by connectBleKitchenDevice. disconnectByMac checks it before the ruler and the current
     * scale, and clears it 200 ms after stopping the kitchen manager.
     */
    private QNBleKitchenDevice kitchenDevice;// 连接厨房秤实例
    /**
     * Set by connectRulerDevice and matched by mac in disconnectByMac, which clears it 200 ms
     * after stopping the tape service.
     */
    private QNBleRulerDevice rulerDevice;// 连接卷尺
    /** 当前连接体脂称的{@link QNBleDevice QNBleDevice} */
    private QNBleDevice currentDevice;// 当前设备
    /** 当前连接体脂称的{@link QNUser QNUser} */
    private QNUser currentUser;  // 当前用户;
    /**  当前VA设备连接的ble用户信息 */
    private BleUser lastUser;
    /**  当前VA设备连接的ble体脂称信息 */
    private BleScale lastScale;
    /**
     * Installed into OtaEventUtil by the constructor. Each callback is forwarded only when the
     * event's scale has the same mac as currentDevice and an OTA listener is set; events for any
     * other device are dropped.
     */
    private final OtaListener otaListener = new OtaListener() {
        @Override
        public void onOtaStart(BleScale scale) {
            // A single start event reaches the app as two calls, start and then upgrading, back to
            // back.
            if (currentDevice != null && scale != null && currentDevice.getMac().equals(scale.getMac())) {
                if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                    otaEventReceiver.getListener().onOTAStart(currentDevice);
                    otaEventReceiver.getListener().onOTAUpgrading(currentDevice);
                }
            }
        }

        @Override
        public void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step) {
            if (currentDevice != null && scale != null && currentDevice.getMac().equals(scale.getMac())) {
                if (otaEventReceiver != null && otaEventReceiver.getListener() != null) {
                    // The step enum is reduced to a number: FIRST maps to 1 and every other step
                    // to 2. For example, 40 percent during FIRST is reported as progress 40, step
                    // 1.
                    otaEventReceiver.getListener().onOTAProgress(currentDevice, progress, step == JieLiOtaStep.FIRST ? 1 : 2);
                }
            }
        }

        @Override
        public void onOtaFail(BleScale scale, int reason) {
            // A failure may arrive without a scale. The mac then falls back to lastScale, which
            // only the VA connect paths set. If neither source gives a mac equal to
            // currentDevice's, the failure is not reported.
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
    private String notificationTitle = "";
    private String lastDeviceName = "";


    /**
     * Runs once per process. It applies a new default QNConfig to SdkConfigHolder and stores the
     * application context and otaListener in OtaEventUtil's static fields, so OTA events reach
     * this instance without any further call.
     */
    private QNBleApi(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new ContextHandler(context.getApplicationContext());
        this.fileStore = UpdateTimeStore.create(context.getApplicationContext());
        SdkConfigHolder.getInstance().applyConfig(new QNConfig());
        OtaEventUtil.ctx = this.context;
        OtaEventUtil.otaListener = otaListener;
    }

    /**
     * getApplicationContext is called on the argument every time, so the context must not be null
     * even after the instance exists.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * Called by each initSdk overload after its argument checks. The BLE event receiver listens
     * through LocalBroadcastManager for connection, error, service discovery, interaction start,
     * ready and timeout actions. The adapter state receiver is registered on the context because
     * that action is a system broadcast.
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

    /**
     * Registers dataEventReceiver, so that field must be assigned first, as setDataListener does.
     * The connection-state action appears here and in registerUserReceivers, so both receivers see
     * every connection change.
     */
    private void registerScaleReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");    //连接状态
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");    //实时体重
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");    //实时数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");    //秤端存储数据
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");    //电量数据
        filter.addAction("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL");    //身高测量失败
        LocalBroadcastManager.getInstance(context).registerReceiver(dataEventReceiver, filter);
    }

    /**
     * Registers scaleEventReceiver for the user-management, serial number, location, reset,
     * identify-weight, config, fat-switch, support-function, VA info and OTA-in-progress actions.
     * The field must be assigned before this call.
     */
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
        LocalBroadcastManager.getInstance(context).registerReceiver(scaleEventReceiver, filter);
    }

    /**
     * BLE advertising needs API 21, so older phones send nothing. The advertisement carries fixed
     * mac and type strings plus the configured weight unit converted by UnitTransform. The status
     * callbacks are empty, so a failed start is not reported anywhere.
     */
    private void sendEnhancedBroadcast(QNConfig config) {
        // 判断当前手机是否支持，Android api >= 21
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.info("QNBleApi-qnsdkX-2.21.0", "发送增强广播");
            QNAdvertiseManager manage = QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            });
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
        // Runs inside InitTask. A missing file, a null read or empty content each end with
        // ERROR_FIRST_DATA_FILE_URI through the callback; otherwise the content goes on to
        // decodeFileData.
        if (!FileUtils.exists(context, firstDataFilePath)) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        String firstData = FileUtils.readFile(context, firstDataFilePath);
        // Removes line breaks and trims, so content saved as "AB\nCD\n" becomes "ABCD" before it
        // is unpacked.
        firstData = firstData.replaceAll("\\n", "").trim();
        Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件读取数据:" + firstData + "；isLocal：" + isLocal);
        if (firstData == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstData.isEmpty()) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // 解析数据
        decodeFileData(firstData, isLocal, resultCallback);
    }

    /**
     * Silent twin of initSdk2, used after a server fetch. Any read problem just returns, leaving
     * lastStatus and sdkInitialized as they were.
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
        // Unpacks the text with YLPacker and parses it with FileDataParser. A null parse result is
        // reported as ERROR_INIT_FILE.
        String firstDataNew = YLPacker.unpack(firstData);
        FileData fileData = FileDataParser.parse(firstDataNew);
        if (fileData == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--解析出来的数据异常：" + firstDataNew);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "decodeFileData--fileData：" + fileData);
        // For a local file, a timestamp below DeviceInfo.minUpdateTime or an appId other than
        // DeviceInfo.sdkAppId means the file is ignored and the data already saved is checked
        // instead.
        if (isLocal) {
            if (DeviceInfo.minUpdateTime > fileData.getUpdateTimeStamp() || !DeviceInfo.sdkAppId.equals(fileData.getAppId())) {
                //本地文件较旧或appId不一致时，直接用已保存的数据校验
                checkPackageName(resultCallback);
                return;
            }
        }
        // This appId check ignores case. checkAppId later compares exactly, against
        // DeviceInfo.sdkAppId.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // This is a substring test on the raw list, so a list holding "com.a.app2" lets
        // "com.a.app" pass here. checkAppId later needs an exact match with one split entry, so
        // that case ends as ERROR_PACKAGE_NAME there.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The parsed file is saved to DeviceInfo before the package list is rebuilt and checked,
        // so a later failure in checkPackageName still leaves this file's data saved.
        DeviceInfo.saveFileData(fileData);
        // Only a file with server type 0 that was not loaded as local triggers a server refresh.
        // checkPackageName answers the callback before the fetch starts, so a server result only
        // changes lastStatus and sdkInitialized later, without any callback.
        boolean netCheck = (fileData.getServerType() == 0 && !isLocal);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        if (netCheck) {
            Logger.info("decodeFileData--联网检查配置文件合法性");
            checkPackageName(resultCallback);
            requestFileFromServer(appId);
        } else {
            checkPackageName(resultCallback);
            Logger.info("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * Runs the same appId and package checks as decodeFileData without a callback. Any failure
     * returns silently, and success re-runs checkPackageName with no callback.
     */
    private void decodeFileDataNet(String firstData) {
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "decodeFileDataNet");
        String firstDataNew = YLPacker.unpack(firstData);
        FileData fileData = FileDataParser.parse(firstDataNew);
        if (fileData == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--解析出来的数据异常：" + firstDataNew);
            return;
        }
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "decodeFileData--fileData：" + fileData);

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
        checkPackageName(null);
    }

    /**
     * Turns the checkAppId verdict into sdkInitialized and, on success, installs a default
     * ScanConfig. The callback is null when this runs after a server refresh.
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
            Logger.info("QNBleApi-qnsdkX-2.21.0", "包名校验成功");
        } else {
            sdkInitialized = false;
            if (resultCallback != null) {
                resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            Logger.error("QNBleApi-qnsdkX-2.21.0", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * Refreshes the config from the server at most once every 30 minutes per appId. Every exit
     * except the two server error codes ends by reloading the default local file, which a
     * successful fetch has just overwritten.
     */
    private void requestFileFromServer(String appId) {
        // Time since the last recorded fetch. With no record, the default 0 makes it the full
        // current time, so a first call fetches. Example: a fetch 10 minutes ago gives 600,000 ms,
        // which is below 1,800,000 (30 minutes), so the local file is reloaded instead.
        long lastUpdate = System.currentTimeMillis() - fileStore.getLastUpdate(appId, 0L);
        if (lastUpdate < 1000 * 60 * 30) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "距离上次更新不足 30min");
            loadLocalFileData(FileUtils.getDefaultFilePath(context));
            return;
        }
        try {
            String result = HttpRequester.request(appId);
            String content = YLPacker.unpack(result);
            Logger.debug("QNBleApi-qnsdkX-2.21.0", "请求结果:", content);
            JSONObject json = new JSONObject(content);
            String code = json.getString("code");
            // Code 50000 marks the appId invalid in lastStatus only; sdkInitialized, the timestamp
            // and the file are left as they were.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            }
            // Code 20001 returns before the timestamp is stored, so the next call tries the server
            // again.
            if (code.equalsIgnoreCase("20001")) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The time is stored before the write, so a failed write still delays the next fetch
            // by 30 minutes. The exception thrown on a failed write is caught below, and the old
            // local file is reloaded.
            fileStore.setLastUpdate(appId, System.currentTimeMillis());
            if (FileUtils.writeFile(context, result)) {
                loadLocalFileData(FileUtils.getDefaultFilePath(context));
            } else {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "写文件到本地时出错");
                throw new Exception("写文件到本地时出错");
            }

        } catch (Exception ignore) {
            loadLocalFileData(FileUtils.getDefaultFilePath(context));
        }
    }

    /**
     * First clears sdkInitialized; only checkPackageName sets it back. The do-while(false) serves
     * as a block that break can leave. Example: appId matches, packageNames is ["com.x"] and the
     * app is "com.y", so no entry matches and the result is ERROR_PACKAGE_NAME.
     */
    private void checkAppId(String appId) {
        sdkInitialized = false;
        String appId2 = DeviceInfo.sdkAppId;
        do {
            if (appId == null || !appId.equals(appId2)) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                break;
            }
            if (packageNames.isEmpty()) {
                lastStatus = CheckStatus.OK;
                break;
            }
            String packageName = context.getPackageName();
            for (String name : packageNames) {
                if (name.equals(packageName)) {
                    lastStatus = CheckStatus.OK;
                    return;
                }
            }
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
        } while (false);
    }

    /**
     * 配置Sdk
     *
     * @param file     第一次初始化SDK时的文件路径。
     * @param callback 初始化结果回调
     */
    public void initSdk(@NonNull String name, @NonNull String file, @NonNull QNResultCallback callback) {
        // Checks, in order, the callback, appId, path and BLE support, then reads the file through
        // InitTask, which reports through the callback. Of the three overloads, only this one also
        // stores the appId in BleScaleData.NOW_APP_ID. The BLE receivers are registered even if
        // starting the task threw.
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--callback为null");
            return;
        }
        if (name == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "initSdk--appId为null");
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

    /**
     * new File(URI) throws for a URI that is not an absolute, hierarchical file URI, and that is
     * reported as ERROR_ILLEGAL_ARGUMENT. The resolved path then takes the same InitTask route as
     * the path overload.
     */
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
        // Works synchronously on the given content and does not contact the server; useEncry is
        // not read. The checks match decodeFileData, except that the local-file branch and the
        // server refresh are absent.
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
        this.appId = appId;
        this.resultCallback = callback;

        FileData fileData;
        // Line breaks are removed before trimming and unpacking, as in initSdk2.
        String replace1 = encryptedFileString.replaceAll("\\n", "");
        String decrypt = YLPacker.unpack(replace1.trim());
        Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData：" + decrypt);
        fileData = FileDataParser.parse(decrypt);
        if (fileData == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--解析出来的数据异常：" + decrypt);
            callback.onResult((lastStatus = CheckStatus.ERROR_INIT_FILE).getCode(), lastStatus.getMsg());
            return;
        }
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--APPID异常：" + fileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        DeviceInfo.saveFileData(fileData);

        checkPackageName(callback);
        registerBleReceivers();
    }

    /**
     * 搜索一定范围内的蓝牙Ble设备。
     *
     * @param callback 初始化结果回调
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        // Refuses to scan before a successful init or before setBleDeviceDiscoveryListener, then
        // runs checkBleEnvironment. OK is reported as soon as the scan is requested; found devices
        // and scan failures arrive later through discoveryReceiver.
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "startBleDeviceDiscovery--callback为null");
            return;
        }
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

        // The flag given to BleScanService is true when the config says not to check GPS or when
        // the app runs in Android 12 mode. checkBleEnvironment uses the same rule to skip its
        // location checks.
        boolean needCheckGpsConfig = false;
        QNConfig config = SdkConfigHolder.getInstance().getConfig();
        if (null != config) {
            needCheckGpsConfig = config.isNotCheckGPS();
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
        callback.onResult((lastStatus = CheckStatus.OK).getCode(), lastStatus.getMsg());
    }

    /**
     * 在后台读取初始化文件
     */
    private static class InitTask extends BaseAsyncTask {

        /**
         * Captured when the task is built, so the task reports to the callback of the initSdk call
         * that created it.
         */
        private final QNResultCallback callback;

        public InitTask(QNBleApi activity) {
            super(activity);
            callback = activity.resultCallback;
        }

        protected void onPreExecute(QNBleApi activity) {
        }

        /**
         * An empty path or a missing callback only logs. Nothing is reported, and sdkInitialized
         * is unchanged.
         */
        protected Void doInBackground(QNBleApi activity, String... strings) {
            String file_path = strings[0];
            if (!TextUtils.isEmpty(file_path) && callback != null) {
                activity.initSdk2(file_path, false, callback);
            } else {
                Logger.error("QNAsyncTask", "doInBackground中数据异常:" + file_path);
            }
            return null;
        }

        /**
         * Each task reports to the callback of the initSdk call that made it. The stored callback
         * is dropped once its own task finishes, and kept when a later call replaced it.
         */
        protected void clearCallback(QNBleApi activity, Void unused) {
            if (activity.resultCallback == callback) {
                activity.resultCallback = null;
            }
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
        // Stops the advertising started by sendEnhancedBroadcast. Below API 21 nothing was
        // started, so nothing is stopped.
        if (Build.VERSION.SDK_INT >= 21) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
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
     * Checks run in order: BLE support, adapter on, then location permission, unless GPS checks
     * are skipped by config or Android 12 mode. A failing check reports its status and returns
     * false. Success returns true without a callback, leaving the report to the caller. A disabled
     * location service only logs.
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

        if (!flag) {
            if (!BleUtils.hasLocationPermission(context)) {
                callback.onResult((lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION).getCode(), lastStatus.getMsg());
                Logger.error("QNBleApi-qnsdkX-2.21.0", "checkBle--没有定位权限");
                return false;
            }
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
    private void disconnectByMac(String mac, QNResultCallback callback) {
        // mac must not be null. The kitchen scale is matched first, then the ruler, then the
        // current scale, and each match reports OK 200 ms later after clearing its field. With no
        // current scale, any other mac reports OK at once; with a current scale, a different mac
        // reports ERROR_ILLEGAL_ARGUMENT.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            Logger.info("QNBleApi-qnsdkX-2.21.0", "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();//断开蓝牙厨房秤的连接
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
            // The type picks the service to stop. Type 120 without one-to-one stops the broadcast
            // service, and type 140 stops the VA, old WSP or new WSP service. Type 160 stops the
            // height service, and anything else stops the plain scale, broadcast and kitchen
            // managers together.
            if (currentDevice.getDeviceType() == 120 && !currentDevice.getOneToOne()) {
                ScaleBroadcastService.stop(context);
            } else if (currentDevice.getDeviceType() == 140) {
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

    /**
     * The last scale description handed to the VA service by a connect call; null until a VA scale
     * has been connected.
     */
    public BleScale getOtaBackUpBleScale() {
        return lastScale;
    }

    /**
     * User counterpart of getOtaBackUpBleScale, set by the same VA connect paths.
     */
    public BleUser getOtaBackUpUser() {
        return lastUser;
    }


  /**
   * A null listener stops the receiver, unregisters it and drops both fields. A new listener
   * replaces the receiver, unregistering the old one without calling its stop. The new receiver
   * listens for device found, scan start, scan stop and scan failure.
   */
  public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener discoveryListener) {
    if (discoveryListener == null) {
      if (discoveryReceiver != null) {
        discoveryReceiver.stop();
        try {
          LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
          e.printStackTrace();
        }
        discoveryReceiver = null;
      }
      this.discoveryListener = null;
      Logger.info("QNBleApi-qnsdkX-2.21.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
      return;
    }
    if (discoveryReceiver != null) {
      try {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    this.discoveryListener = discoveryListener;
    discoveryReceiver = new DiscoveryReceiver(discoveryListener, handler, context);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_device_appear");
    intentFilter.addAction("action_start_scan");
    intentFilter.addAction("action_stop_scan");
    intentFilter.addAction("action_scan_fail");
    LocalBroadcastManager.getInstance(context).registerReceiver(discoveryReceiver, intentFilter);
    Logger.info("QNBleApi-qnsdkX-2.21.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
  }

  /**
   * A non-null listener takes effect only when no ruler listener is registered. To swap listeners,
   * pass null first; that detaches and unregisters the current one.
   */
  public void setBleRulerListener(QNBleRulerListener listener) {
    if (listener == null) {
      if (rulerListener != null) {
        rulerListener.setListener(null);
        rulerListener.unregister(context);
        rulerListener = null;
      }
    } else {
      if (rulerListener == null) {
        rulerListener = new RulerBleListener();
        rulerListener.setListener(listener);
        rulerListener.register(context);
      }
    }
  }

  /**
   * Stops the extra advertising first whenever the config enables it. The result reports the
   * stored lastStatus rather than OK, so after a failed call it repeats that failure; for example,
   * a previous ERROR_BLUETOOTH_CLOSED is reported again here.
   */
  public void stopBleDeviceDiscovery(QNResultCallback resultCallback) {
    Logger.info("QNBleApi-qnsdkX-2.21.0", "进入stopBleDeviceDiscovery");
    QNConfig config = SdkConfigHolder.getInstance().getConfig();
    if (config != null && config.isEnhanceBleBroadcast()) {
      stopAdvertise();
    }
    // When the current device has type 120, 121, 123 or 124 and a discovery listener exists, only
    // onStopScan is raised and the receiver is not stopped.
    if (this.currentDevice != null && discoveryListener != null
        && (this.currentDevice.getDeviceType() == 120
        || this.currentDevice.getDeviceType() == 121
        || this.currentDevice.getDeviceType() == 124
        || this.currentDevice.getDeviceType() == 123)) {
      discoveryListener.onStopScan();
      if (resultCallback != null) {
        resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      }
      Logger.info("QNBleApi-qnsdkX-2.21.0", "是广播秤 return");
      return;
    }
    if (discoveryReceiver != null) {
      discoveryReceiver.stop();
      Logger.info("QNBleApi-qnsdkX-2.21.0", "stopBleDeviceDiscovery--停止蓝牙扫描");
    }
    if (resultCallback == null) {
      Logger.info("QNBleApi-qnsdkX-2.21.0", "stopBleDeviceDiscovery--callback==null");
    } else {
      resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }
  }

  /**
   * Checks run in order: callback, init, device and mac, data and scale receivers, BLE environment
   * and user gender. A null user is replaced by a default one. The device and user become current
   * and are pushed into the receivers before the algorithm check, so a later rejection leaves them
   * set. The device type then picks which service starts.
   */
  public void connectDevice(@NonNull QNBleDevice bleDevice, QNUser qnUser,
      @NonNull QNResultCallback callback) {
    if (callback == null) {
      Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--callback==null");
      return;
    }
    if (!sdkInitialized) {
      lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice还未初始化就调用了此方法");
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--" + lastStatus.getMsg());
      return;
    }
    if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--device==null");
      lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      return;
    }
    if (qnUser == null) {
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--qnUser==null,构建默认user");
      qnUser = new QNUser();
      // The default user is 30 years old as of today, 170 tall and male, with no shape or goal, no
      // athlete type and no indicate config.
      Calendar c = Calendar.getInstance();
      c.add(Calendar.YEAR, -30);
      qnUser = qnUser.init("123456789", 170, "male", c.getTime(), 0,
          UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "构建用户:" + qnUser);
    }
    if (dataEventReceiver == null) {
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--mDataEventReceiver==null");
      lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      return;
    }
    if (scaleEventReceiver == null) {
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--mScaleEventReceiver==null");
      lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      return;
    }
    if (!checkBleEnvironment(callback)) {
      return;
    }
    // toBleUser returns null when the gender cannot be used, and that is reported as
    // ERROR_USER_GENDER.
    BleUser bleUser = qnUser.toBleUser(qnUser, bleDevice.isUserScale());
    if (bleUser == null) {
      Logger.warn("QNUser", "connectDevice--qnUser中的性别设置异常");
      lastStatus = CheckStatus.ERROR_USER_GENDER;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      return;
    }
    this.currentDevice = bleDevice;
    this.currentUser = qnUser;
    if (bleEventReceiver != null) {
      bleEventReceiver.addDevice(bleDevice);
    }
    if (dataEventReceiver != null) {
      dataEventReceiver.setDevice(bleDevice);
      dataEventReceiver.setUser(qnUser);
    }
    if (scaleEventReceiver != null) {
      scaleEventReceiver.setDevice(bleDevice);
      scaleEventReceiver.setUser(qnUser);
    }

    QNConfig config = SdkConfigHolder.getInstance().getConfig();
    // sdk和扫描都配置好unit
    int unit = config == null ? WEIGHT_UNIT_KG : config.getUnit();
    // With no SDK config the unit starts as kilograms, then it is converted to the scale's own
    // unit code.
    unit = UnitConverter.toScaleUnit(unit);
    BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
    bleScaleConfig.setScaleUnit(unit);
    if (config != null) {
      // Height unit 0 in the config becomes scale code 1, and 1 becomes 2. Any other value leaves
      // the stored scale config's height unit as it was.
      if (config.getHeightUnit() == 0) {
        bleScaleConfig.setHeightUnit(1);
      } else if (1 == config.getHeightUnit()) {
        bleScaleConfig.setHeightUnit(2);
      }
    }
    ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);
    BleScale bleScale = new BleScale();
    // Algorithm choice: NO_ALGORITHM rejects the user, and a match of 0 or 10 defers to the
    // device's algorithm. A valid selfhood on the user replaces either, and finally a device
    // algorithm of 1 forces 1. Example: match 10, device 3 and no selfhood give 3; the same with
    // device algorithm 1 gives 1.
    int algorithm = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
    if (algorithm == AlgorithmMatcher.NO_ALGORITHM) {
      lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
      return;
    }
    if (algorithm == 0 || algorithm == 10) {
      algorithm = bleDevice.getAlgorithm();
    }
    if (qnUser.isSelfhoodValid()) {
      algorithm = qnUser.getSelfhood();
    }
    if (bleDevice.getAlgorithm() == 1) {
      algorithm = 1;
    }
    Logger.debug("QNBleApi-qnsdkX-2.21.0", "传入的用户信息 " + qnUser);
    Logger.debug("QNBleApi-qnsdkX-2.21.0", "fmf: " + DeviceInfo.fmf);
    Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectDevice--使用算法:" + algorithm);
    bleScale.setAlgorithm(algorithm);
    bleScale.setMac(bleDevice.getMac());
    bleScale.setModelId(bleDevice.getModeId());
    Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectDevice--秤类型:" + bleDevice.getDeviceType());
    Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectDevice--DecoderDeviceType:" + bleDevice.getDecoderDeviceType());
    // 支持一对多
    if (bleDevice.getDeviceType() == 120 && !bleDevice.getOneToOne()) {
      // Category: type 120 without one-to-one gets 121 for the new protocol and 120 otherwise.
      // One-to-one gets 124, Wi-Fi capable 130 and the rest 100. Only the type-120 and one-to-one
      // cases keep it, because every later branch sets the decoder device type instead.
      int category = bleDevice.isNewProtocol() ? 121 : 120;
      bleScale.setScaleCategory(category);
    } else if (bleDevice.getOneToOne()) {
      bleScale.setScaleCategory(124);
    } else if (bleDevice.isSupportWifi()) {
      bleScale.setScaleCategory(130);
    } else {
      bleScale.setScaleCategory(100);
    }
    // 对蓝牙广播秤的单独处理
    if (bleDevice.getDeviceType() == 120 || bleDevice.getOneToOne()) {
      // Type 120 and one-to-one devices use the broadcast service. Extra advertising is sent if
      // enabled, and the duration is set to 0 on the shared config object, so that change persists
      // for later calls.
      boolean isNotCheckGPS = false;
      QNConfig broadcastConfig = SdkConfigHolder.getInstance().getConfig();
      if (broadcastConfig != null) {
        isNotCheckGPS = broadcastConfig.isNotCheckGPS();
        if (broadcastConfig.isEnhanceBleBroadcast()) {
          sendEnhancedBroadcast(broadcastConfig);
        }
        broadcastConfig.setDuration(0);
      }
      if (BleUtils.isRunOnAndroid12Mode(context)) {
        isNotCheckGPS = true;
      }
      // The flag passed here follows the same rule as discovery: set by the config or by Android
      // 12 mode.
      ScaleBroadcastService.start(context, bleScale, bleUser, isNotCheckGPS);
      Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启蓝牙广播秤连接服务");
    } else if (bleDevice.getDeviceType() == 140) {
      // Wi-Fi details come from the config stored by connectDeviceSetWiFi. The OTA url and
      // encryption key are read from a new QNUserScaleConfig, so they are that class's defaults.
      if (bleEventReceiver != null) {
        QNWiFiConfig wifiConfig = bleEventReceiver.getWifiConfig();
        if (wifiConfig != null) {
          QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();

          WSPWiFIInfo wspWifiInfo = new WSPWiFIInfo();
          wspWifiInfo.setWifiName(wifiConfig.getSsid());
          wspWifiInfo.setWifiPassword(wifiConfig.getPwd());
          wspWifiInfo.setServerUrl(wifiConfig.getServeUrl());
          wspWifiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
          wspWifiInfo.setEncryptionKey(userScaleConfig.getEncryption());
          bleScale.setWspWiFIInfo(wspWifiInfo);
        }
      }
      bleScale.setScaleCategory(bleDevice.getDecoderDeviceType());
      bleScale.setSupportWSPReadDeviceInfo(bleDevice.isSupportReadDeviceInfo());
      // The WSP algorithm is derived from the athlete type and the chosen algorithm. The user is
      // then put in visitor mode with sync, and an eight-electrode device overrides the algorithm
      // with 7.
      bleUser.setAlgorithm(
          AlgorithmMatcher.matchAthleteAlgorithm(bleUser.getAthleteType(), algorithm));
      ////wsp秤访客模式
      bleUser.setNeedSyncUserInfo(true);
      bleUser.setVisitorMode(true);
      ///wsp秤是否支持电阻加密
      bleScale.setUseResistanceEncrypt(bleDevice.isSupportEncryptRes());
      if (bleDevice.isSupportEightElectrodes()) {
        bleScale.setSupportWSPEight(true);
        bleUser.setAlgorithm(7);
      }
      if (bleDevice.isVaScale()) {
        bleScale.setSupportVisitorResistanceAdjust(true);
        bleUser.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
        bleScale.setSupportChangeScaleBodyAge(bleDevice.isSupportAdjustBodyAge());
        bleScale.setVaSupportBabyMeasure(bleDevice.isSupportBabyCarryingModel());
        bleScale.setVaSupportBuzzer(bleDevice.isSupportBuzzer());
        // 开启VA体脂称连接服务
        ScaleVAManagerService.getInstance(context).startConnect(context, bleScale, bleUser);
        // Kept so getOtaBackUpBleScale, getOtaBackUpUser and the OTA failure fallback can reach
        // the last VA connection.
        lastScale = bleScale;
        lastUser = bleUser;
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启va蓝牙体脂秤连接服务");
      } else if (bleDevice.isOldWspScale()) {
        bleScale.setSupportIdentifyWeight(bleDevice.isSupportUpdateIdentifyWeight());
        bleScale.setSupportVisitorResistanceAdjust(bleDevice.isSupportVisitorResistanceAdjust());
        // 开启wsp体脂称连接服务
        ScaleWspBleService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启wsp蓝牙体脂秤连接服务");
      } else if (bleDevice.isNewWspScale()) {
        bleScale.setSupportIdentifyWeight(bleDevice.isSupportUpdateIdentifyWeight());
        bleScale.setSupportVisitorResistanceAdjust(bleDevice.isSupportVisitorResistanceAdjust());
        // 开启新版wsp体脂称连接服务
        ScaleNewWspService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
      } else {
        // A type-140 device matching no subtype is refused here, after currentDevice and the
        // receivers were already updated.
        Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--连接不支持的设备!");
        lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return;
      }
    } else {
      if (bleDevice.isLefuScale()) {
        // Devices flagged by isLefuScale are refused with ERROR_DEVICE_TYPE; the try block only
        // logs.
        try {
          Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
        } catch (Exception e) {
          Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--乐福秤连接服务不存在");
        }
        lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return;
      } else if (bleDevice.getDeviceType() == 160) {
        bleScale.setScaleCategory(bleDevice.getDecoderDeviceType());
        // Type 160 uses the height service, with the decoder device type as category.
        HeightScaleBleService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启身高一体机连接服务");
      } else {
        bleScale.setScaleCategory(bleDevice.getDecoderDeviceType());
        // Decoder type 127 forces algorithm 7 on both the scale and the user, replacing the choice
        // made above.
        if (bleDevice.getDecoderDeviceType() == 127) {
          bleScale.setAlgorithm(7);
          bleUser.setAlgorithm(7);
        }
        // 开启体脂称连接服务
        ScaleBleService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启蓝牙体脂秤连接服务");
      }
    }
    // OK here means the service was started. The connection outcome arrives later through the
    // connection listener.
    lastStatus = CheckStatus.OK;
    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--蓝牙连接服务开启成功,开始连接");
  }

    /**
     * Connects a type-140 scale using a QNWspConfig that can carry user mode, deletions, Wi-Fi and
     * OTA data. Checks run in order: callback, init, device, config, type, flag combination,
     * receivers, an OTA receiver when OTA data is given, then the BLE environment. The device and
     * user become current before the algorithm, user-mode and Wi-Fi checks, so those rejections
     * leave them set.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, final QNResultCallback callback) {
        QNUser curUser;
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--callback==null");
            return;
        }

        // The whole body runs only after a successful init; otherwise the else at the end reports
        // ERROR_NOT_INIT_SDK.
        if (QNBleApi.sdkInitialized) {
            if (null == device || TextUtils.isEmpty(device.getMac())) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--device==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            if (null == config) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "QNWspConfig--config==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // This rejection and the flag check below report a local status and leave lastStatus
            // unchanged.
            if (140 != device.getDeviceType()) {
                CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(status.getCode(), status.getMsg());
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
                return;
            }

            // isChange and isRegist may not both be true unless visitor mode is on. Example:
            // visitor false, change true and regist true is rejected; visitor true with both flags
            // set passes.
            if (!config.isVisitor() && config.isChange() && config.isRegist()) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }


            if (null == dataEventReceiver) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--mDataEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            if (null == scaleEventReceiver) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--mScaleEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // OTA data can only be delivered with an OTA listener, so its absence is a
            // missing-listener error.
            QNBleOTAConfig otaConfig = config.getOtaConfig();
            if (otaConfig != null) {
                if (otaEventReceiver == null) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--mQNBleOTAEventReceiver==null");
                    lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            }

            if (!checkBleEnvironment(callback)) {
                return;
            }

            BleUser bleUser;
            // 存在空指针的case，可能没有设置用户信息
            if (config.getCurUser() == null) {
                // Without a user, a non-visitor BleUser with index and key -1 and today's birth
                // date is made. A QNUser is built from it so the code below can read shape, goal
                // and flags.
                bleUser = new BleUser();
                bleUser.setVisitorMode(false);
                bleUser.setNeedSyncUserInfo(false);
                bleUser.setUserIndex(-1);
                bleUser.setUserKey(-1);
                bleUser.setBirthday(new Date());

                curUser = new QNUser();
                curUser.fromBleUser(bleUser);

                Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--未设置用户信息直接进行配网");
            } else {
                curUser = config.getCurUser();
                bleUser = curUser.toBleUser(curUser, device.isUserScale());
            }
            // 是否测量脂肪
            bleUser.setCloseMeasureBodyFat(!curUser.isMeasureFat());
            // 是否显示不稳定数据
            bleUser.setHideIndicator(!curUser.isIndicateDis());
            // These three flags come from the config. The fat and indicator flags just above come
            // from the user and are inverted.
            bleUser.setHideWeight(config.isHideWeight());
            bleUser.setCloseHeartRate(config.isCloseHeartRate());
            bleUser.setBleTransfer(config.isBleTransfer());

            // Coordinates are checked only for devices that support them, and only when both are
            // set; they are then validated and reformatted in place on the config. If either is
            // empty, the call only warns and continues.
            if (device.isSupportBow()) {
                String longitude = config.getLongitude();
                String latitude = config.getLatitude();
                if (!(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))) {
                    if (!CoordinateUtils.isValidCoordinate(longitude) || !CoordinateUtils.isValidCoordinate(latitude)) {
                        Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                        lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                        return;
                    }
                    config.setLongitude(CoordinateUtils.formatCoordinate(longitude));
                    config.setLatitude(CoordinateUtils.formatCoordinate(latitude));
                } else {
                    Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
                }
            }
            // 保存添加的有效设备
            currentDevice = device;
            this.currentUser = curUser;

            // 配置设备列表
            if (null != bleEventReceiver) {
                bleEventReceiver.addDevice(currentDevice);
            }
            //更新数据
            if (null != dataEventReceiver) {
                dataEventReceiver.setDevice(device);
                dataEventReceiver.setUser(curUser);
            }

            if (null != scaleEventReceiver) {
                scaleEventReceiver.setDevice(device);
                scaleEventReceiver.setUser(curUser);
            }

            if (null != otaEventReceiver) {
                otaEventReceiver.setDevice(device);
            }

            // 设置秤的单位
            QNConfig qnConfig = SdkConfigHolder.getInstance().getConfig();
            // Unlike connectDevice, this path sets only the weight unit and leaves the height unit
            // unchanged.
            int sdkUnit = qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit();
            int scaleUnit = UnitConverter.toScaleUnit(sdkUnit);

            BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
            scaleConfig.setScaleUnit(scaleUnit);
            ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

            BleScale scale = new BleScale();

            // 匹配算法
            UserShape shape = curUser.getUserShape();
            UserGoal goal = curUser.getUserGoal();

            // Same selection rule as connectDevice: 0 or 10 defer to the device, a valid selfhood
            // overrides, and a device algorithm of 1 wins last.
            int algorithmId = AlgorithmMatcher.matchAlgorithm(shape, goal);
            if (algorithmId == AlgorithmMatcher.NO_ALGORITHM) {
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
                return;
            }
            if (algorithmId == 0 || algorithmId == 10) {
                algorithmId = device.getAlgorithm();// 设备支持的算法ID
            }

            if (curUser.isSelfhoodValid()) {
                algorithmId = curUser.getSelfhood();
            }
            if (device.getAlgorithm() == 1) {
                algorithmId = 1;
            }

            Logger.debug("QNBleApi-qnsdkX-2.21.0", "selfhood:" + curUser.getSelfhood() + " fmf: " + DeviceInfo.fmf);

            scale.setAlgorithm(algorithmId);

            // 添加设备MAC
            scale.setMac(device.getMac());
            // 添加modeID
            scale.setModelId(device.getModeId());
            // 添加支持经纬度的秤
            scale.setSupportBow(device.isSupportBow());
            // One exact Bluetooth name turns on a dedicated scale flag; any other name leaves it
            // unset.
            if ("QardioBase X".equals(device.getBluetoothName())) {//智能体脂秤
                scale.setQardioScale(true);
            }
            // 设置经纬度
            scale.setLongitude(config.getLongitude());
            scale.setLatitude(config.getLatitude());

            // 设置是否读取序列号
            scale.setReadSN(config.isReadSN());

            scale.setDelayScreenOff(config.isDelayScreenOff());

            scale.setSupportWSPReadSN(device.isSupportReadSN());

            if (otaConfig != null) {
                WspOTAInfo wspOTAInfo = new WspOTAInfo();
                wspOTAInfo.setOTAData(otaConfig.getOTAData());
                wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
                scale.setWspOTAInfo(wspOTAInfo);
            }

            scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

            Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--秤类型:" + device.getDeviceType());
            Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
            scale.setScaleCategory(device.getDecoderDeviceType());

            // 处理用户
            bleUser.setAlgorithm(AlgorithmMatcher.matchAthleteAlgorithm(bleUser.getAthleteType(), algorithmId));
            Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--" +
                    "使用算法:" + algorithmId + ", 转化后的wsp算法：" + bleUser.getAlgorithm());

            // An eight-electrode device replaces the athlete-derived algorithm with 7.
            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }

            // Indexes to delete go to the WspUserDeleteConfig singleton. An empty list leaves
            // whatever an earlier call stored there.
            if (!config.getDeleteUsers().isEmpty()) {
                List<VisitUser> visitUsers = new ArrayList<>();
                for (Integer u : config.getDeleteUsers()) {
                    VisitUser visitUser = new VisitUser();
                    visitUser.setUserIndex(u);
                    visitUsers.add(visitUser);
                }
                WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
            }

            // User-mode rules apply only when a user was given, and visitor mode wins.
            // Registration clears the index and needs a secret from 1 to 9999. Otherwise a
            // non-visitor user needs an index from 1 to 8, and isChange asks for a sync. Example:
            // secret 0 gives ERROR_WSP_USER_SECRET and index 9 gives ERROR_WSP_USER_INDEX; neither
            // updates lastStatus.
            if (null != config.getCurUser()) {
                if (config.isVisitor()) {
                    bleUser.setVisitorMode(true);
                    bleUser.setNeedSyncUserInfo(true);
                } else if (config.isRegist()) {
                    bleUser.setUserIndex(-1);
                    if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                        Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else if (!bleUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }

                    if (config.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }

            // A Wi-Fi config needs an SSID, a server url or a data url, an OTA url and an
            // encryption key of exactly 16 characters. Example: a 12-character key is rejected
            // with ERROR_ILLEGAL_ARGUMENT, which is not stored in lastStatus.
            if (null != config.getWifiConfig()) {
                if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-wifi 配置名称为null");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-dataUrl和ServeUrl 均为空");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                // An empty server url is filled from the data url on the caller's own Wi-Fi config
                // object.
                if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                    Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-将dataUrl赋值给ServeUrl");
                    config.getWifiConfig().setServeUrl(config.getDataUrl());
                }

                if (TextUtils.isEmpty(config.getOtaUrl())) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-otaUrl 为空");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                if (TextUtils.isEmpty(config.getEncryption())) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-encryption 为空");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                } else if (config.getEncryption().length() != 16) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                wifiInfo = new WSPWiFIInfo();
                wifiInfo.setEncryptionKey(config.getEncryption());
                wifiInfo.setFotaUrl(config.getOtaUrl());
                wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
                wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
                wifiInfo.setWifiName(config.getWifiConfig().getSsid());
                Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-设置的WiFi信息为：" + wifiInfo);

                scale.setWspWiFIInfo(wifiInfo);
            } else {
                // Without a Wi-Fi config the scale gets null, while the wifiInfo field keeps any
                // earlier value.
                scale.setWspWiFIInfo(null);
                Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-配网信息为空");
            }

            // Old and new WSP scales get the same flags but different services. A device that is
            // neither is refused as ERROR_DEVICE_TYPE.
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--连接不支持的设备!");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // 连接回调
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
        } else {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--还未初始化就调用了此方法");
        }
    }


    /**
     * Variant for type-140 user-management scales. Compared with connectWspDevice, it can derive
     * deletions from the registered user list, set the buzzer, and build VA or WSP custom configs,
     * and it needs a server url with no data-url fallback. The device and user become current
     * before the algorithm and user checks.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback resultCallback) {
        if (resultCallback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // only the user-management scale type is accepted here
        if (device.getDeviceType() != 140) {
            resultCallback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--" + "设备异常，该方法只支持用户管理秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        // Same isChange and isRegist rule as connectWspDevice. This check and the type rejection
        // leave lastStatus unchanged.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }
        if (dataEventReceiver == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        // OTA data is only usable with an OTA listener, so its absence is a missing-listener
        // error.
        if (otaConfig != null && otaEventReceiver == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(resultCallback)) {
            return;
        }
        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        // A missing user is handled as in connectWspDevice: a default non-visitor BleUser with
        // index and key -1, mirrored into a QNUser.
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());

            qnUser = new QNUser();
            qnUser.fromBleUser(bleUser);
            Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        this.currentDevice = device;
        this.currentUser = qnUser;
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(device);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.setDevice(device);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }
        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(device);
        }
        QNConfig sdkConfig = SdkConfigHolder.getInstance().getConfig();
        // Only the weight unit is configured; with no SDK config it starts from kilograms.
        int unitType = UnitConverter.toScaleUnit(sdkConfig == null ? WEIGHT_UNIT_KG : sdkConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unitType);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        // Same algorithm rule as connectDevice, ending with a device algorithm of 1 overriding
        // everything.
        int algorithm = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == AlgorithmMatcher.NO_ALGORITHM) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        if (device.getAlgorithm() == 1) {
            algorithm = 1;
        }
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "传入的用户信息 " + qnUser);
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "fmf: " + DeviceInfo.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }
        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());
        // The athlete type and the chosen algorithm give the user's algorithm, which
        // eight-electrode devices then replace with 7.
        bleUser.setAlgorithm(AlgorithmMatcher.matchAthleteAlgorithm(bleUser.getAthleteType(), algorithm));
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            // eight-electrode algorithm
            bleUser.setAlgorithm(7);
        }
        // With a user list, every slot from 1 to 8 not held by a listed user is queued for
        // deletion. Example: users at 2 and 5 delete slots 1, 3, 4, 6, 7 and 8; an empty list
        // deletes all eight.
        if (config.getUserlist() != null) {
            List<Integer> indexList = new ArrayList<>();
            for (QNUser user : config.getUserlist()) {
                indexList.add(user.getIndex());
                Logger.debug("QNBleApi-qnsdkX-2.21.0", "传入当前已注册用户坑位" + user.getIndex());
            }

            // every slot 1..8 not held by a registered user is deleted on the scale
            List<Integer> deleteIndex = new ArrayList<>();
            for (int num : Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8)) {
                if (!indexList.contains(num)) {
                    deleteIndex.add(num);
                }
            }
            List<VisitUser> deleteUserList = new ArrayList<>();
            for (int index : deleteIndex) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                deleteUserList.add(user);
                Logger.debug("QNBleApi-qnsdkX-2.21.0", "传入当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }
        // A non-empty explicit delete list replaces the list built from the user list rather than
        // adding to it.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUserList = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                visitUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUserList);
        }
        // Same visitor, registration and index rules as connectWspDevice, but failures report
        // ERROR_USER_SECRET or ERROR_USER_INDEX and leave lastStatus as it was.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                bleUser.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    resultCallback.onResult(CheckStatus.ERROR_USER_SECRET.getCode(), CheckStatus.ERROR_USER_SECRET.getMsg());
                    return;
                }
            } else {
                if (!bleUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        resultCallback.onResult(CheckStatus.ERROR_USER_INDEX.getCode(), CheckStatus.ERROR_USER_INDEX.getMsg());
                        return;
                    }
                    if (config.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-wifi 配置名称为null");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            // Here the server url is required as given; there is no fallback to a data url.
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-dataUrl 为空");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-otaUrl 为空");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-encryption 为空");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (config.getEncryption().length() != 16) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            Logger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-配网信息为空");
        }

        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
        // Buzzer settings apply only to devices that support a buzzer. DEFAULT sends no setting;
        // CLOSE maps to DISABLE, OPEN to ENABLE, and any other mode to NO_SET.
        if (device.isSupportBuzzer()) {
            Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            if (config.getBuzzerMode() != QNBuzzerMode.DEFAULT) {
                VaScaleConfig vaScaleConfig = new VaScaleConfig();
                Buzzer buzzer;
                if (config.getBuzzerMode() == QNBuzzerMode.CLOSE) {
                    buzzer = Buzzer.DISABLE;
                } else if (config.getBuzzerMode() == QNBuzzerMode.OPEN) {
                    buzzer = Buzzer.ENABLE;
                } else {
                    buzzer = Buzzer.NO_SET;
                }
                vaScaleConfig.setBuzzerSetting(buzzer);
                bleUser.setVaScaleConfig(vaScaleConfig);
            }
        }
        // VA scales get a custom config with the fat, long-duration and baby flags, plus a fat
        // grade: 1 for the Asia area code and 2 for any other.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(config.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaCustomConfig);
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                bleUser.setFatGrade(2);
            } else {
                bleUser.setFatGrade(1);
            }

            bleUser.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            // VA scales always enable visitor resistance adjustment, while the WSP branches copy
            // the device's flag.
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            lastScale = scale;
            lastUser = bleUser;
            Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            // Non-VA scales get a WSP custom config without the baby flag and then the old or new
            // WSP service; any other device is refused.
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspCustomConfig);
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--连接不支持的设备!");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        lastStatus = CheckStatus.OK;
        resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 断开设备连接
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        // Checks the callback, init and a non-null device, then matches by the device's mac.
        if (callback == null) {
            Logger.error(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            Logger.error(TAG, "disconnectDevice--\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error(TAG, "disconnectDevice--\u8bbe\u7f6e\u65ad\u5f00\u7684\u8bbe\u5907\u4e3aNull");
            return;
        }
        disconnectByMac(device.getMac(), callback);
    }

    /**
     * Mac form of disconnect. An empty mac is an illegal argument, and the kitchen scale, ruler
     * and current scale can all be reached by mac.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            Logger.error(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error(TAG, "disconnectDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error(TAG, "\u8bbe\u7f6e\u65ad\u5f00\u7684\u8bbe\u5907mac\u4e3aNull");
            return;
        }
        disconnectByMac(mac, callback);
    }


    /**
     * 开启连接监听。
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        // Needs BLE support and a successful init. A null listener only logs and leaves the old
        // one attached. The current device, which may be null, is also added to the receiver.
        if (!BleUtils.isSupportBLE(context)) {
            Logger.error(TAG, "setBleConnectionChangeListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        if (!sdkInitialized) {
            Logger.error(TAG, "setBleConnectionChangeListener--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            return;
        }
        if (listener == null) {
            Logger.error(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        Logger.info(TAG, "setBleConnectionChangeListener--\u8bbe\u7f6e\u8fde\u63a5\u72b6\u6001\u76d1\u542c");
        if (bleEventReceiver != null) {
            bleEventReceiver.setListener(listener);
            bleEventReceiver.addDevice(currentDevice);
        }
    }

    /**
     * 开启蓝牙打开关闭状态监听，无BLE权限时回调未授权状态
     */
    public void setBleStateListener(QNBleStateListener listener) {
        // Unsupported BLE and missing permission are reported once to the listener, and nothing is
        // registered. A null listener unregisters the state receiver; otherwise the receiver made
        // at init is reused, or a new one is registered.
        if (!BleUtils.isSupportBLE(context)) {
            Logger.error(TAG, "setBleStateListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }

        if (!BleUtils.hasBlePermission(context)) {
            Logger.error(TAG, "setBleStateListener--\u624b\u673a\u672a\u6253\u5f00\u84dd\u7259\u6743\u9650");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        if (listener == null) {
            Logger.error(TAG, "setBleStateListener--listener==null");
            if (bleStateReceiver != null) {
                context.unregisterReceiver(bleStateReceiver);
                bleStateReceiver = null;
            }
            return;
        }
        if (bleStateReceiver == null) {
            bleStateReceiver = new BluetoothStateReceiver();
            context.registerReceiver(bleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        bleStateReceiver.setListener(listener);
    }

    /**
     * 开启数据监听。
     *
     * @param listener 数据回调
     */
    public void setDataListener(QNScaleDataListener listener) {
        // Both data receivers are unregistered first, so a null listener simply removes them. New
        // receivers start from the current device and user, and each connect call updates them
        // later. Scale connect calls fail with ERROR_MISS_DATA_LISTENER until this has been called
        // with a listener.
        if (!BleUtils.isSupportBLE(context)) {
            Logger.error(TAG, "setDataListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        if (dataEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataEventReceiver);
            dataEventReceiver = null;
        }

        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        if (listener == null) {
            Logger.info(TAG, "setDataListener--listener==null");
            return;
        }
        Logger.info(TAG, "setDataListener--\u8bbe\u7f6e\u84dd\u7259\u6570\u636e\u76d1\u542c");
        dataEventReceiver = new DataEventReceiver(currentDevice, currentUser, listener);
        registerScaleReceivers();

        Logger.info(TAG, "setDataListener--\u8bbe\u7f6e\u79e4\u4e8b\u4ef6\u76d1\u542c");
        scaleEventReceiver = new ScaleEventReceiver(currentDevice, currentUser, listener);
        registerUserReceivers();
    }


    /**
     *设置厨房秤数据监听
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        // Null unregisters the kitchen receiver. Otherwise a new receiver listens for kitchen
        // data, connection state and error actions.
        if (!BleUtils.isSupportBLE(context)) {
            Logger.error(TAG, "setKitchenDataListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        if (listener == null) {
            Logger.info(TAG, "setKitchenDataListener--listener==null");
            if (kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
            return;
        }
        Logger.info(TAG, "setKitchenDataListener--\u8bbe\u7f6e\u84dd\u7259\u6570\u636e\u76d1\u542c");
        kitchenReceiver = new KitchenDataReceiver(listener);
        IntentFilter intentFilter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenReceiver, intentFilter);
    }


    /**
     *设置OTA监听，监听设备升级数据
     */
    public void setQNBleOTAListener(QNBleOTAListener listener) {
        // The OTA receiver listens for start, upgrading, completed, failed and progress actions
        // plus BLE errors. otaListener also reaches the app's listener through it.
        if (!BleUtils.isSupportBLE(context)) {
            Logger.error(TAG, "setQNBleOTAListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        if (listener == null) {
            Logger.info(TAG, "setQNBleOTAListener--listener==null");
            if (otaEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }
        Logger.info(TAG, "setQNBleOTAListener--\u8bbe\u7f6e\u84dd\u7259\u6570\u636e\u76d1\u542c");
        otaEventReceiver = new OtaEventReceiver(listener);
        IntentFilter intentFilter = new IntentFilter("action_ota_start");
        intentFilter.addAction("action_ota_upgrading");
        intentFilter.addAction("action_ota_completed");
        intentFilter.addAction("action_ota_failed");
        intentFilter.addAction("action_ota_progress");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(otaEventReceiver, intentFilter);
    }

    /**
     * A missing SDK config yields a new default object, which this method does not store in
     * SdkConfigHolder.
     */
    public QNConfig getConfig() {
        QNConfig config = SdkConfigHolder.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }


    @Deprecated
    public String convertWeightWithTargetUnit(double kg, int targetUnit) {
        return WeightConverter.formatWeight(kg, UnitConverter.fromCode(targetUnit));
    }

    public double convertWeight(double kg, int targetUnit) {
        return WeightConverter.convert(kg, UnitConverter.fromCode(targetUnit));
    }

    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull QNResultCallback callback) {
        // Defaults: athlete type 0, no shape or goal, clothes weight 0, index 0 and secret 0.
        return this.buildUser(userId, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull QNResultCallback callback) {
        // Same defaults as the shortest overload, except that the athlete type is passed through.
        return this.buildUser(userId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }


    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param shape              用户身体类型
     * @param goal               用户目标
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull UserShape shape, @NonNull UserGoal goal, @NonNull QNResultCallback callback) {
        // Shape and goal are passed through; athlete type, clothes weight, index and secret
        // default to 0.
        return this.buildUser(userId, height, gender, birthDay, 0, shape, goal, 0, 0, 0, callback);
    }

    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param shape              用户身体类型
     * @param goal               用户目标
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape shape, @NonNull UserGoal goal, @NonNull QNResultCallback callback) {
        return this.buildUser(userId, height, gender, birthDay, athleteType, shape, goal, 0, 0, 0, callback);
    }

    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param shape              用户身体类型
     * @param goal               用户目标
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape shape, @NonNull UserGoal goal, double clothesWeight, @NonNull QNResultCallback callback) {
        return this.buildUser(userId, height, gender, birthDay, athleteType, shape, goal, clothesWeight, 0, 0, callback);
    }

    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param shape              用户身体类型
     * @param goal               用户目标
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape shape, @NonNull UserGoal goal, double clothesWeight, int index, int secret, @NonNull QNResultCallback callback) {
        // Passes a null indicate config.
        return this.buildUser(userId, height, gender, birthDay, athleteType, shape, goal, clothesWeight, index, secret, null, callback);
    }

    /**
     * 创建一个用户
     *
     * @param userId             用户ID
     * @param height             身高
     * @param gender             性别，只能传递male或者female
     * @param birthDay           出生日期
     * @param shape              用户身体类型
     * @param goal               用户目标
     * @param callback           结果回调
     * @return 返回QNUser或者null，空值为失败
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape shape, @NonNull UserGoal goal, double clothesWeight, int index, int secret, QNIndicateConfig config, @NonNull QNResultCallback callback) {
        // Checks run in order, and the first failure is reported and returns null: callback, init,
        // shape, goal, gender, userId, birthday, age, athlete type, shape-goal pair, clothes
        // weight, index and secret. Success reports OK without storing it in lastStatus. Index and
        // secret are only checked to be non-negative here; the connect paths enforce 1 to 8 and 1
        // to 9999.
        if (callback == null) {
            Logger.error(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            Logger.error(TAG, "buildUser--\u8fd8\u672a\u521d\u59cb\u5316SDK\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (shape == null) {
            Logger.error(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (goal == null) {
            Logger.error(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Gender is case-sensitive: only the exact strings male and female pass, so "Male" is
        // rejected.
        if (gender == null
                || !(gender.equals("male") || gender.equals("female"))) {
            Logger.error(TAG, "buildUser--\u8bbe\u7f6egender\u5f02\u5e38;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userId == null) {
            Logger.error(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthDay == null) {
            Logger.error(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A birthday in the future gives a negative age and is rejected.
        if (DateUtils.calculateAge(birthDay) < 0) {
            Logger.error(TAG, "buildUser--\u8bbe\u7f6ebirthDay\u5f02\u5e38;birthDay:" + DateUtils.format(birthDay));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (!((athleteType == 0) || (athleteType == 1))) {
            Logger.error(TAG, "buildUser--\u6a21\u5f0f\u8bbe\u7f6e\u53c2\u6570\u5f02\u5e38");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The shape and goal must form a pair that AlgorithmMatcher accepts. The matched algorithm
        // is only used for this check and is not passed to the user.
        if (AlgorithmMatcher.matchAlgorithm(shape, goal) == AlgorithmMatcher.NO_ALGORITHM) {
            Logger.error(TAG, "buildUser--\u7b97\u6cd5\u5339\u914d\u5931\u8d25:userShape:" + shape.getCode() + ";userGoal:" + goal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            Logger.error(TAG, "buildUser--clothesWeight\u5c0f\u4e8e0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (index < 0) {
            Logger.error(TAG, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            Logger.error(TAG, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        final QNUser user = new QNUser().init(userId,
                height, gender, birthDay, athleteType, shape,
                goal, clothesWeight, index, secret, config);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return user;
    }


    /**
     * Parses the raw scan record into a device. Failures are reported through the callback;
     * success returns the device without calling it.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {

        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildDevice--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A null result means the advertisement was not recognised, and it is reported as an
        // illegal argument.
        QNBleDevice qnBleDevice = new QNBleDevice().parseScanData(device, rssi, scanRecord);
        if (qnBleDevice == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }
    @Deprecated
    public QNBleDevice buildFlutterDevice(String mac, String modelId) {
        return new QNBleDevice().init(mac, modelId);
    }

    /**
     * The record must come from a recognised scale and pass ScanResultValidator, and its scale
     * type must then be 120 or 121. The callback must not be null, since it is used without a
     * check.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            Logger.error("QNBleApi-qnsdkX-2.21.0",  "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The raw record is parsed into a ScanResult so the shared scale-type helpers can classify
        // it.
        ScanResult scanResult = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, null);
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultValidator.isValid(scanResult)) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleType != 121 && scaleType != 120) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
        broadcastDevice.buildData(context, scanResult);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return broadcastDevice;
    }

    /**
     * Scale types 123 and 101 both give a kitchen device, differing only in the flag passed to
     * buildData. Other types report ERROR_DEVICE_TYPE.
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice device, int rssi, @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
                lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                Logger.error("QNBleApi-qnsdkX-2.21.0", "buildKitchenDevice--还未初始化就调用了此方法");
                return null;
            }
            ScanResult scanResult = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, null);
            int scaleType = ScaleBleUtils.checkScaleType(scanResult);
            if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultValidator.isValid(scanResult)) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "buildKitchenDevice--参数异常");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            if (scaleType == 123) {
                QNBleKitchenDevice dataDevice = new QNBleKitchenDevice();
                dataDevice.buildData(scanResult, false);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return dataDevice;
            } else if (scaleType == 101){
                QNBleKitchenDevice dataDevice = new QNBleKitchenDevice();
                dataDevice.buildData(scanResult, true);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return dataDevice;
            }
            else {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
    }

    /**
     * Macs already registered in this process. The list is handed to RegisterDeviceTask and lives
     * only in memory.
     */
    private final List<String> scanList = new ArrayList<>();

    /**
     * Registers a Wi-Fi capable type-100 device with the appId, mac and model id through
     * RegisterDeviceTask. Type 140, any other type, or a device without Wi-Fi is refused with a
     * local ERROR_DEVICE_TYPE.
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice qnBleDevice, @NonNull QNResultCallback callback) {
        if (qnBleDevice.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }
        if (qnBleDevice.getDeviceType() != 100 || !qnBleDevice.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
            return;
        }
        // Devices already registered in this session are reported as OK without a new request
        if (scanList.size() > 0 && scanList.contains(qnBleDevice.getMac())) {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            try {
                // A failure to start the task is reported as ERROR_REGISTER_DEVICE and stored in
                // lastStatus.
                AsyncTask task = new RegisterDeviceTask(this, callback, scanList);
                task.execute(new String[]{appId, qnBleDevice.getMac(), qnBleDevice.getModeId()});
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("QNBleApi-qnsdkX-2.21.0", "registerWiFiBleDevice--注册请求异常：" + e);
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }

    }

    /**
     * Checks, in order, the server settings for type 140, Wi-Fi support, and password and SSID
     * validity. It then stores the Wi-Fi config in the BLE event receiver and hands over to
     * connectDevice, whose type-140 branch reads that stored config.
     */
    public void connectDeviceSetWiFi(QNBleDevice qnBleDevice, QNUser qnUser, QNWiFiConfig wiFiConfig, QNResultCallback callback) {
        if (qnBleDevice.getDeviceType() == 140 && !wiFiConfig.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wiFiConfig.getServeUrl());
            return;
        }
        if (!qnBleDevice.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (!wiFiConfig.checkPWDVail() || !wiFiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectDeviceSetWiFi--参数错误：" + status.getMsg());
            return;
        }
        // The config is stored before connectDevice runs its own checks, so it stays in the
        // receiver even when the connection is refused.
        if (bleEventReceiver != null) {
            bleEventReceiver.setWifiConfig(wiFiConfig);
        }
        connectDevice(qnBleDevice, qnUser, callback);
    }

    /**
     * Every external log line is passed to the listener; a null listener installs a wrapper that
     * discards them.
     */
    public void setLogListener(QNLogListener listener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(s -> {
            if (listener != null){
                listener.onLog(s);
            }
        });
    }

    /**
     * Builds a protocol handler after the same init, argument, receiver and gender checks as
     * connectDevice, but without the BLE environment check. The algorithm skips the
     * device-algorithm-1 rule and the athlete conversion used by the connect paths.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice qnBleDevice, QNUser user, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (qnBleDevice == null || TextUtils.isEmpty(qnBleDevice.getMac())) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (user == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (delegate == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (dataEventReceiver == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleEventReceiver == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        BleUser bleUser = user.toBleUser(user, qnBleDevice.isUserScale());
        if (bleUser == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The device and user become current and are pushed into the data receivers; the BLE event
        // receiver is not given this device.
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
        QNConfig config = SdkConfigHolder.getInstance().getConfig();
        int unit = UnitConverter.toScaleUnit(config == null ? WEIGHT_UNIT_KG : config.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        // Same height unit mapping as connectDevice: 0 becomes 1 and 1 becomes 2.
        if (config != null) {
            if (config.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == config.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == AlgorithmMatcher.NO_ALGORITHM) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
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
        scale.setScaleCategory(qnBleDevice.getDecoderDeviceType());
        scale.setModelId(qnBleDevice.getModeId());
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(scale, bleUser, qnBleDevice, delegate, context);
    }

    /**
     * Stores the title and device name. Before init it reports whatever lastStatus holds, which
     * may be an init failure, without changing it.
     */
    public void setNotificationInfo(@NonNull String notificationTitle, @NonNull String lastDeviceName, @NonNull QNResultCallback callback) {
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        this.notificationTitle = notificationTitle;
        this.lastDeviceName = lastDeviceName;
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Gated by DeviceInfo.isPhysiqueSupported. Returns null when that is off or when the user's
     * gender cannot be used. The area code is 8 for the Asia area and 1 otherwise; height, age,
     * gender and athlete type come from the converted user.
     */
    public QNScaleData physiqueCalculation(QNUser user, int areaType,double weight,  Date measureTime){
        if(!DeviceInfo.isPhysiqueSupported()){
            Logger.error("QNBleApi-qnsdkX-2.21.0", "当前配置不支持体质推算");
            return null;
        }else {
            BleUser bleUser = user.toBleUser(user, false);
            if (bleUser == null) {
                return null;
            }
            BleScaleData scaleData = new BleScaleData();
            scaleData.setWeight(weight);
            scaleData.setMeasureTime(measureTime);
            int scaleAreaType = 1;
            if (areaType == QNAreaType.AreaTypeAsia.getCode()) {
                scaleAreaType = 8;
            }
            scaleData.initWithSecAthlete(scaleAreaType, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
            QNScaleData qnScaleData = new QNScaleData().convertDataWithPhysiqueCalculation(scaleData);
            return qnScaleData;
        }
    }


    /**
     * 生成体脂数据model
     *
     * @param user          用户
     * @param modelId       设备型号
     * @param weight        体重
     * @param resistance50  阻抗值
     * @param resistance500 第二阻抗值
     * @param heartRate     心率
     * @param hmacData      加密数据
     * @param measureDate   测量时间
     * @return QNScaleData
     */
    public QNScaleData generateScaleData(@NonNull QNUser user,String modelId, double weight,
                                         int resistance50,int resistance500,
                                         int heartRate,
                                         String hmacData,
                                         Date measureDate) {
        // Rebuilds scale data from the caller's values only when they match the packed hmac
        // record: weight within 0.5, the same measure time, model id and heart rate, and the same
        // resistances. Any mismatch, an unreadable record or a JSON error returns null.
        if(DeviceInfo.isEncryptionBlocked()){
            Logger.error("QNBleApi-qnsdkX-2.21.0","启用阻抗加密时不能使用此方法!");
            return null;
        }
        String mac = "";
        int category = 0;
        int userFlag = 0 ;
        QNScaleStoreData storeData = new QNScaleStoreData();

        String decrypted = YLPacker.unpack(hmacData) ;
        if(decrypted == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0","hmac 不合法，无法进行解析");
            return null;
        }
        try {
            JSONObject object = new JSONObject(decrypted);
            String hModelId = object.getString("model_id");
            Double hWeight = object.getDouble("weight");
            Object hMeaureTime = object.get("measure_time");
            int hResistance50 = object.getInt("resistance_50");
            int hResistance500 = object.getInt("resistance_500");
            int hHeartRate = object.optInt("heart_rate");
            // Optional fields keep their defaults when absent: empty mac, category 0 and user flag
            // 0.
            if (object.has("mac"))
                mac = object.getString("mac");
            if (object.has("category"))
                category = object.getInt("category");
            if (object.has("user_scale_flag"))
                userFlag = QNUtils.getIntMaybeBoolean(object, "user_scale_flag");

            // Example: a weight of 60.0 against a record of 60.4 passes; against 60.6 it fails.
            if (Math.abs(hWeight - weight) > 0.5) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }
            String measureTime;
            // The type of the record's time decides the comparison. A string is matched against
            // measureDate formatted as yyyy-MM-dd HH:mm:ss in the default time zone; anything else
            // is matched against measureDate in whole seconds.
            if (hMeaureTime instanceof String) {
                SimpleDateFormat simpleDateFormat = new
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTime = simpleDateFormat.format(measureDate) ;
            } else {
                measureTime = String.valueOf(measureDate.getTime() / 1000);
            }

            if (!String.valueOf(hMeaureTime).equalsIgnoreCase(measureTime)) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "上传时间不一致,measureTime=" + measureTime + ",hMeaureTime=" + hMeaureTime);
                return null;
            }
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modelId)) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： "+modelId);
                return null;
            }
            if (hHeartRate != heartRate) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }
            // Both resistances are ints, so a difference above 0.5 means any difference at all.
            if (Math.abs(resistance50 - hResistance50) > 0.5 ||
                    Math.abs(resistance500 - hResistance500) > 0.5) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance50);
                Logger.error("QNBleApi-qnsdkX-2.21.0", "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hResistance500);
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("QNBleApi-qnsdkX-2.21.0", "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
        QNBleDevice device = new QNBleDevice().init(mac, modelId);
        storeData.setUser(user);
        storeData.setWeight(weight);
        // Inner resistances come from the two readings. left is resistance50 times 1.5; inner50 is
        // three times resistance500 minus left, and inner500 is left minus resistance500, both
        // rounded half up. Example: 500 and 400 give left 750, inner50 450 and inner500 350. 501
        // and 400 give 751.5, then 448.5 rounds to 449 and 351.5 to 352.
        double leftResistance = resistance50 * 1.5;
        // String.valueOf keeps the decimal text of the double, so BigDecimal sees 448.5 rather
        // than a binary expansion.
        BigDecimal inner50 = new BigDecimal(String.valueOf(resistance500 * 3 - leftResistance));
        int innerResistance50 = inner50.setScale(0, RoundingMode.HALF_UP).intValue();
        storeData.setInnerResistance50(innerResistance50);

        BigDecimal inner500 = new BigDecimal(String.valueOf(leftResistance - resistance500));
        int innerResistance500 = inner500.setScale(0, RoundingMode.HALF_UP).intValue();

        storeData.setInnerResistance500(innerResistance500);

        storeData.setHeartRate(heartRate);
        storeData.setCategory(category);
        storeData.setMeasureTime(measureDate);
        storeData.setUserScaleFlag(userFlag);
        storeData.setDevice(device);
        return storeData.generateScaleData();
    }



    /**
     * 获取当前蓝牙硬件状态
     *
     * @return 蓝牙硬件状态
     * {@link QNBLEState#Unknown}
     * {@link QNBLEState#Unsupported}
     * {@link QNBLEState#Unauthiorized}
     * {@link QNBLEState#PoweredOn}
     * {@link QNBLEState#PoweredOff}
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        // Returns the enum ordinal, so reordering QNBLEState changes the returned numbers. Checks
        // go support, then permission, then adapter state; an exception while reading the adapter
        // falls through to Unknown.
        if (!BleUtils.isSupportBLE(context)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(context)) {
            return QNBLEState.Unauthiorized.ordinal();
        }

        try {

            if (BleUtils.getBluetoothAdapter(context).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else if (!BleUtils.getBluetoothAdapter(context).isEnabled()) {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
        }
        return QNBLEState.Unknown.ordinal();

    }

    /************************************** 厨房秤相关 **************************************/

    /**
     * 开始连接厨房秤
     *
     * @param device   厨房秤
     * @param callback 结果回调
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice device, @NonNull QNResultCallback callback) {
        // Needs a callback, init, a device with a mac and a kitchen listener, then the BLE
        // environment. The device is bound to the kitchen receiver and connected as scale category
        // 101.
        if (callback == null) {
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            CheckStatus status = CheckStatus.ERROR_NOT_INIT_SDK;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectBleKitchenDevice");
            callback.onResult(status.getCode(), status.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectBleKitchenDevice--" + status.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectBleKitchenDevice--device==null");
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (kitchenReceiver == null) {
            CheckStatus status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectBleKitchenDevice--mKitchenEventReceiver==null");
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) return;
        this.kitchenDevice = device;
        kitchenReceiver.bindDevice(kitchenDevice);
        // 连接BLE服务
        BleScale scale = new BleScale();
        scale.setMac(device.getMac());
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(scale);

        CheckStatus ok = CheckStatus.OK;
        lastStatus = ok;
        callback.onResult(ok.getCode(), ok.getMsg());
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 设置厨房秤配置
     *
     * @param config 设置
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config) {
        // Passed straight to KitchenConfigManager with no checks.
        KitchenConfigManager.getInstance().setConfig(config);
    }


    /**
     * 恢复出厂设置
     *
     * @param callback 结果回调
     */
    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        // Only the old WSP service is asked to reset. A false result is reported as
        // ERROR_DEVICE_TYPE, and lastStatus is not changed.
        if (ScaleWspBleService.reset(context)) {
            CheckStatus ok = CheckStatus.OK;
            callback.onResult(ok.getCode(), ok.getMsg());
        } else {
            CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(error.getCode(), error.getMsg());
        }
    }




    /**
     * 切换用户
     *
     * @param user     切换的用户
     * @param callback 切换结果回调
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback callback) {
        // Needs a current device. The user's algorithm follows the same rule as the connect paths,
        // and the switch goes to the VA service, whose false result is reported as
        // ERROR_DEVICE_TYPE.
        if (currentDevice == null) {
            CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(error.getCode(), error.getMsg());
            return;
        }
        BleUser bleUser = user.toBleUser(user, currentDevice.isUserScale());

        int algorithm = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == AlgorithmMatcher.NO_ALGORITHM) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = currentDevice.getAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        // Compares the device subtype, not the current algorithm, so it applies even when the user
        // supplied a selfhood.
        if (currentDevice.getAlgorithm() == 1) {
            algorithm = 1;
        }
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "切换到用户 " + user);
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "fmf: " + DeviceInfo.fmf);
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "switchUserScaleUser--秤类型:" + currentDevice.getDeviceType());
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "switchUserScaleUser--DecoderDeviceType:" + currentDevice.getDecoderDeviceType());
        bleUser.setAlgorithm(AlgorithmMatcher.matchAthleteAlgorithm(bleUser.getAthleteType(), algorithm));
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        // Eight-electrode scales always get algorithm 7, replacing the value just converted.
        if (currentDevice.isSupportEightElectrodes()) {
            bleUser.setAlgorithm(7);
        }
        boolean switchResult = ScaleVAManagerService.getInstance(context).switchUser(bleUser);
        if (switchResult) {
            CheckStatus ok = CheckStatus.OK;
            callback.onResult(ok.getCode(), ok.getMsg());
        } else {
            CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(error.getCode(), error.getMsg());
        }
    }

    /**
     * 用户管理秤中删除用户
     * 删除用户可以是删除多个用户，删除多个用户时，userIndexList的值为需要删除的用户在秤本地存储的顺序值
     *
     * @param userIndexList 用户在秤中的顺序
     * @param callback      删除结果回调
     */

    public void deleteScaleUsers(List<Integer> userIndexList, QNResultCallback callback) {
        // The decoder device type picks the service: 128, 129, 134 and 143 use the VA service, 131
        // the old WSP service, and 132 the new one. No current device, another type or a failed
        // delete reports ERROR_DEVICE_TYPE.
        boolean deleteResult = false;
        if (currentDevice != null) {
            // 按解码类型选择对应的秤服务
            switch (currentDevice.getDecoderDeviceType()) {
                case 128:
                case 129:
                case 134:
                case 143:
                    deleteResult = ScaleVAManagerService.getInstance(context).deleteUser(userIndexList);
                    break;
                case 131:
                    deleteResult = ScaleWspBleService.deleteUser(context, userIndexList);
                    break;
                case 132:
                    deleteResult = ScaleNewWspService.deleteUser(context, userIndexList);
                    break;
                default:
                    break;
            }
        }
        if (deleteResult) {
            CheckStatus ok = CheckStatus.OK;
            callback.onResult(ok.getCode(), ok.getMsg());
        } else {
            CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(error.getCode(), error.getMsg());
        }
    }

    /**
     * 识别体重
     *
     * @param weight   识别体重
     * @param callback 结果回调
     */
    public void updateUserScaleIdentifyWeight(double weight, final QNResultCallback callback) {
        // Needs both a current user and a current device. The VA, old WSP or new WSP service is
        // asked, in that order of checks. Any other device or a false result reports
        // ERROR_DEVICE_TYPE.
        if (currentUser != null && currentDevice != null) {
            boolean identifyResult = false;
            if (currentDevice.isVaScale()) {
                identifyResult = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
            } else if (currentDevice.isOldWspScale()) {
                identifyResult = ScaleWspBleService.identifyWeight(context, weight);
            } else if (currentDevice.isNewWspScale()) {
                identifyResult = ScaleNewWspService.identifyWeight(context, weight);
            }
            if (identifyResult) {
                CheckStatus ok = CheckStatus.OK;
                callback.onResult(ok.getCode(), ok.getMsg());
                return;
            }
        }
        CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(error.getCode(), error.getMsg());

    }


    /**
     * 开关体脂测量
     *
     * @param enableBia     开关
     * @param enablePregnancy     孕程
     * @param callback 结果回调
     */
    public void setFatMeasurementSwitch(boolean enableBia, boolean enablePregnancy, final QNResultCallback callback) {
        // Needs a current user and a current device. The VA and old WSP services receive both
        // flags, while a normal pregnancy scale receives only enableBia. A false result or an
        // unhandled device reports ERROR_DEVICE_TYPE.
        if (currentUser != null && currentDevice != null) {
            boolean success = false;
            if (currentDevice.isVaScale()) {
                success = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(enableBia, enablePregnancy);
            } else if (currentDevice.isOldWspScale()) {
                success = ScaleWspBleService.setFatMeasurementSwitch(context, enableBia, enablePregnancy);
            } else if (currentDevice.isNewWspScale()) {
            } else if (currentDevice.isNormalPregnantScale()) {
                success = ScaleBleService.setMeasureFatMode(context, enableBia) ;
            }
            if (success) {
                CheckStatus ok = CheckStatus.OK;
                callback.onResult(ok.getCode(), ok.getMsg());
                return;
            }
        }
        CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(error.getCode(), error.getMsg());
    }
    /**
     * 开关襁褓模式测量
     *
     * @param enable    开关
     * @param callback 结果回调
     */
    public void setBabyCarryingModelSwitch(boolean enable, final QNResultCallback callback) {
        // Only VA scales are asked; anything else reports ERROR_DEVICE_TYPE.
        if (currentUser != null && currentDevice != null) {
            boolean success = false ;
            if (currentDevice.isVaScale()) {
                success = ScaleVAManagerService.getInstance(context).setBabyCarryingModelSwitch(enable);
            }

            if (success) {
                CheckStatus ok = CheckStatus.OK;
                callback.onResult(ok.getCode(), ok.getMsg());
                return;
            }
        }
        CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(error.getCode(), error.getMsg());
    }

    /**
     * 扫描时是否忽略广播
     * */
    public void setIgnoreAdvertise(boolean ignore) {
        // Passed straight to BleUtils, with no init check.
        BleUtils.setIgnoreAdvertise(ignore) ;
    }

    /**
     * 获取当前有权限设备型号列表,无需联网直接获取列表
     * @param callback 结果回调
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback callback) {
        // Builds the map from data saved at init: the update_time_stamp key holds the file
        // timestamp, and each model adds an entry from internal model to model name. A repeated
        // internal model keeps the last entry.
        if (!sdkInitialized) {
            CheckStatus status = CheckStatus.ERROR_NOT_INIT_SDK;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "readAuthDeviceInfoList 还未初始化就调用了此方法");
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        String stamp = String.valueOf(DeviceInfo.updateTimeStamp);

        Map<String, String> map = new HashMap<>();

        map.put("update_time_stamp",stamp);

        for (int i = 0; i < DeviceInfo.models.size(); i++){
            FileData.ModelsBean modelsBean = (FileData.ModelsBean) DeviceInfo.models.get(i);
            map.put(modelsBean.getInternalModel(),modelsBean.getModel());
        }
        CheckStatus ok = CheckStatus.OK;
        callback.onResult(ok.getCode(), ok.getMsg());

        return map ;
    }




    /**********************************************  卷尺相关  ************************************************************************/
    /**
     * 开始连接卷尺秤
     *
     * @param device   卷尺
     * @param callback 结果回调
     */
    public void connectRulerDevice(@NonNull QNBleRulerDevice device, @NonNull QNResultCallback callback) {
        // The only precondition checked is a ruler listener. The device is bound to it, and the
        // tape service is started with an empty user id.
        if (rulerListener == null) {
            CheckStatus status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectRulerDevice--BleRulerListener==null");
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        this.rulerDevice = device;
        rulerListener.bindDevice(rulerDevice);


        TapeUser tapeUser = new TapeUser();
        tapeUser.setUserId("");
        tapeUser.setMac(device.getMac());
        tapeUser.setInternalModel(device.getModeId());
        tapeUser.setBluetoothName(device.getBluetoothName());
        TapeBleService.start(context, tapeUser);
        CheckStatus ok = CheckStatus.OK;
        lastStatus = ok;
        callback.onResult(ok.getCode(), ok.getMsg());
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 断开卷尺连接
     *
     * @param device   卷尺
     * @param callback 断开结果回调
     */
    public void disconnectRulerDevice(@NonNull QNBleRulerDevice device, @NonNull QNResultCallback callback) {
        // Goes through disconnectDevice by mac, so it needs init and a non-empty mac.
        // disconnectByMac tries the kitchen scale before the ruler.
        disconnectDevice(device.getMac(), callback);
    }

}
