package com.qn.device.out;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.internal.core.common.AlgorithmMatcher;
import sdk.internal.core.common.DeviceInfo;
import sdk.internal.core.common.Logger;
import ble.receiver.RulerBleListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外核心API
 */
public class QNBleApi implements QNUnit {
    /**
     * Static, so the outcome of the last checked call is shared across all instances. It starts as
     * not-initialized.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    static boolean sdkInitialized;
    private final Context context;
    private QNBleDevice scaleDevice;  // 连接用户秤对象
    private QNBleKitchenDevice kitchenDevice;// 连接厨房秤实例
    private QNBleRulerDevice rulerDevice;// 连接卷尺
    private QNUser currentUser;  // 当前用户;
    private KitchenDataReceiver kitchenReceiver;// 广播数据接收器
    private RulerBleListener rulerListener;// 蓝牙协议的回调监听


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
        // Checked before unpacking, so nothing is parsed while impedance encryption is active.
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
            // optInt yields 0 when heart_rate is absent, so the caller must then pass 0 to match.
            int hHeartRate = object.optInt("heart_rate");
            // mac, category and user_scale_flag are optional and keep "", 0 and 0 when absent. The
            // required keys above throw JSONException if missing, and that returns null.
            if (object.has("mac"))
                mac = object.getString("mac");
            if (object.has("category"))
                category = object.getInt("category");
            if (object.has("user_scale_flag"))
                userFlag = QNUtils.getIntMaybeBoolean(object, "user_scale_flag");

            // A weight difference of exactly 0.5 is still accepted. Only a larger gap rejects the
            // data.
            if (Math.abs(hWeight - weight) > 0.5) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }
            String measureTime;
            // A string measure_time is compared as "yyyy-MM-dd HH:mm:ss" in the default time zone.
            // Any other type is compared as whole epoch seconds, so 1700000000123 ms becomes
            // "1700000000". measureDate must be non-null, since only JSONException is caught here.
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
            // The model id comparison is exact and case-sensitive.
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modelId)) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： "+modelId);
                return null;
            }
            if (hHeartRate != heartRate) {
                Logger.error("QNBleApi-qnsdkX-2.21.0", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }
            // Both sides are ints, so a tolerance of 0.5 means the values must be exactly equal.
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
        QNBleDevice device = new QNBleDevice().withMac(modelId,mac);
        storeData.setUser(user);
        storeData.setWeight(weight);
        // The bracelet-style readings are split into inner values. With resistance50=500 and
        // resistance500=400: left=750, inner50=1200-750=450 and inner500=750-400=350.
        double leftResistance = resistance50 * 1.5;
        // Going through String.valueOf lets HALF_UP round the double as printed. With
        // resistance50=301 and resistance500=400: left=451.5, so 1200-451.5=748.5 rounds to 749.
        // Negative halves round away from zero, so -0.5 becomes -1.
        BigDecimal subtract = new BigDecimal(String.valueOf(resistance500 * 3 - leftResistance));
        int realResistance = subtract.setScale(0, RoundingMode.HALF_UP).intValue();
        storeData.setInnerResistance50(realResistance);

        // Uses the same left value. With resistance50=301 and resistance500=400, 451.5-400=51.5
        // rounds to 52.
        BigDecimal subtract5002 = new BigDecimal(String.valueOf(leftResistance - resistance500));
        int realResistance5002= subtract5002.setScale(0, RoundingMode.HALF_UP).intValue();

        storeData.setInnerResistance500(realResistance5002);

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
        // The order decides which state is reported first: support, then permission, then adapter
        // power. The result is an ordinal, so reordering QNBLEState changes the returned codes.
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
        // Reached when getting or querying the adapter throws.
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
        // With no callback there is nowhere to report, so this case is only logged and does not
        // touch lastStatus.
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
        // The receiver is bound to the device before the connection is started.
        kitchenReceiver.bindDevice(kitchenDevice);
        // 连接BLE服务
        BleScale mScale = new BleScale();
        mScale.setMac(device.getMac());
        mScale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(mScale);

        // OK means the connection was started, not that the device is connected.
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
        KitchenConfigManager.getInstance().setConfig(config);
    }


    /**
     * 恢复出厂设置
     *
     * @param callback 结果回调
     */
    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        // Reset goes only through the WSP service. Any failure is reported as ERROR_DEVICE_TYPE,
        // and lastStatus is left unchanged.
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
        // No connected user scale is reported as ERROR_DEVICE_TYPE.
        if (scaleDevice == null) {
            CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(error.getCode(), error.getMsg());
            return;
        }
        // user must be non-null, and so must callback here and in the methods below. Neither is
        // checked.
        BleUser bleUser = user.toBleUser(user, scaleDevice.isUserScale());

        int selfhood = AlgorithmMatcher.matchShapeGoal(user.getUserShape(), user.getUserGoal());
        if (selfhood == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            CheckStatus error = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(error.getCode(), error.getMsg());
            return;
        }

        // The order sets precedence, because each later rule overrides the ones before it. First
        // the matched value, with 0 or 10 replaced by the device subtype. Then a valid user
        // selfhood. A subtype of 1 always wins last.
        if (selfhood == 0 || selfhood == 10) {
            selfhood = scaleDevice.getSubType();
        }
        if (user.isSelfhoodValid()) {
            selfhood = user.getSelfhood();
        }
        // Compares the device subtype, not the current selfhood, so it applies even when the user
        // supplied a selfhood.
        if (scaleDevice.getSubType() == 1) {
            selfhood = 1;
        }
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "切换到用户 " + user);
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "fmf: " + DeviceInfo.deviceTag);
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "switchUserScaleUser--秤类型:" + scaleDevice.getDeviceType());
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "switchUserScaleUser--DecoderDeviceType:" + scaleDevice.getDecoderType());
        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), selfhood));
        Logger.debug("QNBleApi-qnsdkX-2.21.0", "switchUserScaleUser--使用算法:" + selfhood + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        // Eight-electrode scales always get algorithm 7, replacing the value just converted from
        // selfhood.
        if (scaleDevice.isSupportEightElectrodes()) {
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
        boolean deleteResult = false;
        if (scaleDevice != null) {
            // 按解码类型选择对应的秤服务
            switch (scaleDevice.getDecoderType()) {
                case 128:
                case 129:
                case 134:
                case 143:
                    // The list holds the users' storage positions on the scale, not user ids.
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
        // Both a current user and a device are required. The scale-kind checks run in order, and
        // the first one that matches is the only one used.
        if (currentUser != null && scaleDevice != null) {
            boolean identifyResult = false;
            if (scaleDevice.isVaScale()) {
                identifyResult = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
            } else if (scaleDevice.isOldWspScale()) {
                identifyResult = ScaleWspBleService.identifyWeight(context, weight);
            } else if (scaleDevice.isNewWspScale()) {
                identifyResult = ScaleNewWspService.identifyWeight(context, weight);
            }
            if (identifyResult) {
                CheckStatus ok = CheckStatus.OK;
                callback.onResult(ok.getCode(), ok.getMsg());
                return;
            }
        }
        // Every failure path, including missing user or device, reports the same
        // ERROR_DEVICE_TYPE.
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
        if (currentUser != null && scaleDevice != null) {
            boolean success = false;
            if (scaleDevice.isVaScale()) {
                success = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(enableBia, enablePregnancy);
            } else if (scaleDevice.isOldWspScale()) {
                success = ScaleWspBleService.setFatMeasurementSwitch(context, enableBia, enablePregnancy);
            } else if (scaleDevice.isNewWspScale()) {
            } else if (scaleDevice.isNormalPregnantScale()) {
                // This service takes only the BIA flag; enablePregnancy is not passed on.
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
        if (currentUser != null && scaleDevice != null) {
            boolean success = false ;
            // Only VA scales support this switch. Every other scale reports ERROR_DEVICE_TYPE.
            if (scaleDevice.isVaScale()) {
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
        BleUtils.setIgnoreAdvertise(ignore) ;
    }

    /**
     * 获取当前有权限设备型号列表,无需联网直接获取列表
     * @param callback 结果回调
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            CheckStatus status = CheckStatus.ERROR_NOT_INIT_SDK;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "readAuthDeviceInfoList 还未初始化就调用了此方法");
            callback.onResult(status.getCode(), status.getMsg());
            // The callback has already received the error before null is returned.
            return null;
        }
        String stamp = String.valueOf(DeviceInfo.updateTimeStamp);

        Map<String, String> map = new HashMap<>();

        // This key shares the map with model entries. An internal model with the same name, or a
        // repeated internal model, is overwritten by the later put.
        map.put("update_time_stamp",stamp);

        for (int i = 0; i < DeviceInfo.models.size(); i++){
            // Every element of DeviceInfo.models must be a ModelsBean, or this cast throws.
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
        if (rulerListener == null) {
            CheckStatus status = CheckStatus.ERROR_MISS_DATA_LISTENER;
            lastStatus = status;
            Logger.error("QNBleApi-qnsdkX-2.21.0", "connectRulerDevice--BleRulerListener==null");
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        // The listener holds this device before the tape service starts.
        this.rulerDevice = device;
        rulerListener.bindDevice(rulerDevice);


        TapeUser tapeUser = new TapeUser();
        // The tape user is created with an empty user id; only MAC, model and Bluetooth name
        // identify the ruler.
        tapeUser.setUserId("");
        tapeUser.setMac(device.getMac());
        tapeUser.setInternalModel(device.getModeId());
        tapeUser.setBluetoothName(device.getBluetoothName());
        TapeBleService.start(context, tapeUser);
        // OK means the tape service was started, not that the ruler is connected.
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
        // Only the MAC is used; the disconnect goes through the generic device path.
        disconnectDevice(device.getMac(), callback);
    }

}
