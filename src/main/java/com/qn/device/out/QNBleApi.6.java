package com.qn.device.out;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dravanex.qnble.utils.BleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import java.util.Date;

import sdk.internal.core.common.SdkConfigHolder;
import sdk.internal.core.common.UnitConverter;
import ble.receiver.BleEventReceiver;
import sdk.internal.core.receiver.BleStateReceiver;
import sdk.internal.core.util.AlgorithmMatcher;
import sdk.internal.core.util.DateUtils;
import sdk.internal.core.util.QNLogger;
import sdk.internal.core.util.WeightConverter;

/**
 * Entry point for the scale SDK. sdkInitialized and lastStatus are static, so every instance
 * shares them.
 */
public class QNBleApi implements QNUnit {
    private static final String TAG = "QNBleApi-qnsdkX-2.21.0";
    private final Context context;
    private DataEventReceiver dataEventReceiver;
    private BleStateReceiver bleStateReceiver;
    private BleEventReceiver bleEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private QNBleDevice device;
    private QNUser user;
    private OtaEventReceiver otaEventReceiver;

    /**
     * SDK是否初始化
     */
    static boolean sdkInitialized = false;
    /**
     * Starts as not-initialized and is overwritten by each rejected call in this class, across all
     * instances.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    private KitchenDataReceiver kitchenDataReceiver;


    /**
     * 断开设备连接
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        // Callback is checked first because every later failure is reported through it; without a
        // callback the call only logs.
        if (callback == null) {
            QNLogger.error(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            QNLogger.error(TAG, "disconnectDevice--\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "disconnectDevice--\u8bbe\u7f6e\u65ad\u5f00\u7684\u8bbe\u5907\u4e3aNull");
            return;
        }
        disconnectByMac(device.getMac(), callback);
    }

    /**
     * Same checks as the device overload, except an empty MAC is rejected as well as null.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogger.error(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "disconnectDevice--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            return;
        }
        // TextUtils.isEmpty rejects both null and "" for the MAC.
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error(TAG, "\u8bbe\u7f6e\u65ad\u5f00\u7684\u8bbe\u5907mac\u4e3aNull");
            return;
        }
        disconnectByMac(mac, callback);
    }


    /**
     * 开启连接监听。
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setBleConnectionChangeListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        if (!sdkInitialized) {
            QNLogger.error(TAG, "setBleConnectionChangeListener--\u8fd8\u672a\u521d\u59cb\u5316\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            return;
        }
        if (listener == null) {
            QNLogger.error(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogger.info(TAG, "setBleConnectionChangeListener--\u8bbe\u7f6e\u8fde\u63a5\u72b6\u6001\u76d1\u542c");
        // Does nothing when bleEventReceiver is null. It also adds the current device field to the
        // receiver.
        if (bleEventReceiver != null) {
            bleEventReceiver.setListener(listener);
            bleEventReceiver.addDevice(device);
        }
    }

    /**
     * 开启蓝牙打开关闭状态监听，无BLE权限时回调未授权状态
     */
    public void setBleStateListener(QNBleStateListener listener) {
        // A non-null listener hears Unsupported or Unauthiorized immediately, and no listener is
        // attached in either case.
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setBleStateListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }

        if (!BleUtils.hasBlePermission(context)) {
            QNLogger.error(TAG, "setBleStateListener--\u624b\u673a\u672a\u6253\u5f00\u84dd\u7259\u6743\u9650");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        // Unsupported and unauthorized return before this check, so passing null in those states
        // leaves an existing receiver registered. The null listener detaches the receiver.
        if (listener == null) {
            QNLogger.error(TAG, "setBleStateListener--listener==null");
            if (bleStateReceiver != null) {
                // This receiver is unregistered from the Context, not from LocalBroadcastManager
                // like the others; Context.unregisterReceiver throws IllegalArgumentException if
                // the receiver is not registered there.
                context.unregisterReceiver(bleStateReceiver);
                bleStateReceiver = null;
            }
            return;
        }
        bleStateReceiver.setListener(listener);
    }

    /**
     * 开启数据监听。
     *
     * @param listener 数据回调
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setDataListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        // Both receivers are always torn down first, so a second call replaces the old listener
        // rather than adding to it, and null only detaches.
        if (dataEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataEventReceiver);
            dataEventReceiver = null;
        }

        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        // Returns after the teardown above, so null leaves no data receivers registered.
        if (listener == null) {
            QNLogger.info(TAG, "setDataListener--listener==null");
            return;
        }
        QNLogger.info(TAG, "setDataListener--\u8bbe\u7f6e\u84dd\u7259\u6570\u636e\u76d1\u542c");
        // The receivers take the device and user fields as they are now; values assigned to those
        // fields later are not seen until this method is called again.
        dataEventReceiver = new DataEventReceiver(device, user, listener);
        registerScaleReceivers();

        QNLogger.info(TAG, "setDataListener--\u8bbe\u7f6e\u79e4\u4e8b\u4ef6\u76d1\u542c");
        scaleEventReceiver = new ScaleEventReceiver(device, user, listener);
        registerUserReceivers();
    }


    /**
     *设置厨房秤数据监听
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setKitchenDataListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        // Null only unregisters the existing kitchen receiver and clears it.
        if (listener == null) {
            QNLogger.info(TAG, "setKitchenDataListener--listener==null");
            if (kitchenDataReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenDataReceiver);
                kitchenDataReceiver = null;
            }
            return;
        }
        QNLogger.info(TAG, "setKitchenDataListener--\u8bbe\u7f6e\u84dd\u7259\u6570\u636e\u76d1\u542c");
        // The receiver listens for food-scale data and also for the shared connection-state and
        // error actions.
        kitchenDataReceiver = new KitchenDataReceiver(listener);
        IntentFilter intentFilter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenDataReceiver, intentFilter);
    }


    /**
     *设置OTA监听，监听设备升级数据
     */
    public void setQNBleOTAListener(QNBleOTAListener listener) {
        if (!BleUtils.isSupportBLE(context)) {
            QNLogger.error(TAG, "setQNBleOTAListener--\u624b\u673a\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259BLE");
            return;
        }
        // Null only unregisters the existing OTA receiver and clears it.
        if (listener == null) {
            QNLogger.info(TAG, "setQNBleOTAListener--listener==null");
            if (otaEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }
        QNLogger.info(TAG, "setQNBleOTAListener--\u8bbe\u7f6e\u84dd\u7259\u6570\u636e\u76d1\u542c");
        // The filter covers the OTA start, upgrading, completed, failed and progress actions, plus
        // the shared error action.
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
     * Never returns null. When the holder has no config, a new default QNConfig is returned, and
     * this code does not store it in the holder.
     */
    public QNConfig getConfig() {
        QNConfig config = SdkConfigHolder.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }


    /**
     * Returns formatted text; convertWeight below returns the numeric value for the same unit
     * code.
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double kg, int targetUnit) {
        return WeightConverter.formatWeight(kg, UnitConverter.fromCode(targetUnit));
    }

    /**
     * targetUnit is a unit code that UnitConverter.fromCode maps to a unit before conversion from
     * kilograms.
     */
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
        // Defaults to athleteType 0, SHAPE_NONE, GOAL_NONE, and clothesWeight, index and secret of
        // 0.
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
        // Same defaults as above, with the given athleteType.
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
        // athleteType defaults to 0; the shape and goal must still form a pair that matchAlgorithm
        // accepts.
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
        // clothesWeight, index and secret default to 0.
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
        // index and secret default to 0.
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
        // A null config is passed through unchanged to QNUser.init.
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
        // Checks run in a fixed order and the first failure alone is reported. The callback is
        // checked first because every other failure is reported through it; a null callback only
        // logs and returns null. A successful call reports OK from a local value and leaves
        // lastStatus unchanged.
        if (callback == null) {
            QNLogger.error(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogger.error(TAG, "buildUser--\u8fd8\u672a\u521d\u59cb\u5316SDK\u5c31\u8c03\u7528\u4e86\u6b64\u65b9\u6cd5");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (shape == null) {
            QNLogger.error(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (goal == null) {
            QNLogger.error(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Gender must be exactly "male" or "female"; the match is case-sensitive, so "Male" is
        // rejected.
        if (gender == null
                || !(gender.equals("male") || gender.equals("female"))) {
            QNLogger.error(TAG, "buildUser--\u8bbe\u7f6egender\u5f02\u5e38;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Only null is rejected; an empty userId is accepted. Height is not validated at all.
        if (userId == null) {
            QNLogger.error(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthDay == null) {
            QNLogger.error(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // calculateAge is negative only for a birthday after today, so a date in the future is
        // rejected while today's date passes.
        if (DateUtils.calculateAge(birthDay) < 0) {
            QNLogger.error(TAG, "buildUser--\u8bbe\u7f6ebirthDay\u5f02\u5e38;birthDay:" + DateUtils.format(birthDay));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // athleteType must be 0 or 1; any other value is rejected.
        if (!((athleteType == 0) || (athleteType == 1))) {
            QNLogger.error(TAG, "buildUser--\u6a21\u5f0f\u8bbe\u7f6e\u53c2\u6570\u5f02\u5e38");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The shape and goal must form a pair that AlgorithmMatcher accepts; -1 means no match.
        // The matched index is only used for this check and is not passed to the user.
        int matchArIndex = AlgorithmMatcher.matchAlgorithm(shape, goal);
        if (matchArIndex == -1) {
            QNLogger.error(TAG, "buildUser--\u7b97\u6cd5\u5339\u914d\u5931\u8d25:userShape:" + shape.getCode() + ";userGoal:" + goal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Zero is allowed for clothesWeight, index and secret, since only negative values are
        // rejected. The shorter overloads pass 0 for each.
        if (clothesWeight < 0) {
            QNLogger.error(TAG, "buildUser--clothesWeight\u5c0f\u4e8e0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (index < 0) {
            QNLogger.error(TAG, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (secret < 0) {
            QNLogger.error(TAG, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The callback fires synchronously before the user is returned, so the caller sees OK
        // before it has the object.
        final QNUser user = new QNUser().init(userId,
                height, gender, birthDay, athleteType, shape,
                goal, clothesWeight, index, secret, config);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return user;
    }

}
