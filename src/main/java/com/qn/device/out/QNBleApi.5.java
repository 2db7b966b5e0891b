package com.qn.device.out;
import android.content.Context;
import android.text.TextUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import qn.sdk.core.config.SdkConfigHolder;
import qn.sdk.core.config.UnitConverter;
import ble.receiver.BleEventReceiver;
import qn.sdk.core.util.AlgorithmMatcher;
import qn.sdk.core.util.DeviceInfo;
import qn.sdk.core.util.QNLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class QNBleApi implements QNUnit {

    private final Context context;
    private QNBleDevice device;
    private BleEventReceiver bleEventReceiver;
    private OtaEventReceiver otaEventReceiver;
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    static boolean sdkInitialized = false;
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    private BleScale lastScale;
    private BleUser lastUser;
    private WSPWiFIInfo wifiInfo;
    private QNUser currentUser;

    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback resultCallback) {
        // Without a callback there is no way to report an error, so the call only logs and
        // returns.
        if (resultCallback == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            // lastStatus is static, so every instance shares the most recent status.
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // only the user-management scale type is accepted here
        if (device.getDeviceType() != 140) {
            resultCallback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--" + "设备异常，该方法只支持用户管理秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        // In visitor mode, isChange and isRegist may both be true; otherwise at most one of them
        // may be set. The visitor branch further down takes precedence over both flags.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }
        if (dataEventReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        // An OTA listener is required only when an OTA config is supplied.
        if (otaConfig != null && otaEventReceiver == null) {
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(resultCallback)) {
            return;
        }
        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        // Without a current user, a placeholder is built with index and key -1. It is neither a
        // visitor nor synced, and its birthday is set to now. This lets the connection proceed
        // without user data.
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());

            qnUser = new QNUser();
            qnUser.fromBleUser(bleUser);
            QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        // Device and user are handed to the receivers before the algorithm, secret, index and
        // Wi-Fi checks below, so those checks run after this state is set.
        this.device = device;
        this.currentUser = qnUser;
        if (bleEventReceiver != null) {
            bleEventReceiver.setDevice(device);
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
        // With no SDK config, unit code 0 is converted instead.
        int unitType = UnitConverter.toScaleUnit(sdkConfig == null ? 0 : sdkConfig.getUnit());
        // The unit is written into the shared scale config before any connection service starts,
        // so the services see it.
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unitType);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        // A result of -1 means the user's shape and goal could not be matched to an algorithm.
        int algorithm = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // The matched algorithm is overridden in order, and the last rule that applies wins. A
        // result of 0 or 10 falls back to the device's algorithm, a valid selfhood replaces
        // whatever came before, and a device algorithm of 1 forces 1. For example, matcher 10,
        // device 3 and selfhood 5 gives 5, but a device algorithm of 1 gives 1.
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDeviceAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        if (device.getDeviceAlgorithm() == 1) {
            algorithm = 1;
        }
        QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "传入的用户信息 " + qnUser);
        QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "fmf: " + DeviceInfo.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        // Only an exact, case-sensitive Bluetooth name marks the scale as a Qardio scale.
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
        QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());
        // The user-scale algorithm depends on both the athlete type and the resolved algorithm.
        // The eight-electrode branch below then replaces it with 7.
        bleUser.setAlgorithm(AlgorithmMatcher.toUserScaleAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            // eight-electrode algorithm
            bleUser.setAlgorithm(7);
        }
        // The free slots are derived from the registered users: every slot 1..8 that no user holds
        // is sent for deletion. Indexes [2, 5] give deletions 1, 3, 4, 6, 7, 8. An empty list
        // deletes all eight. Indexes outside 1..8 and duplicates do not change the result.
        if (config.getUserlist() != null) {
            List<Integer> indexList = new ArrayList<>();
            for (QNUser user : config.getUserlist()) {
                indexList.add(user.getIndex());
                QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "传入当前已注册用户坑位" + user.getIndex());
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
                QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "传入当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUserList);
        }
        // An explicit delete list replaces the one computed from the user list, because the later
        // setDeleteUser call is the one that stays. getDeleteUsers must not return null. If
        // neither list is given, WspUserDeleteConfig is not touched here.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUserList = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                visitUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUserList);
        }
        // These checks only run when the caller supplied a user, so the placeholder built above
        // skips them.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                bleUser.setUserIndex(-1);
                // A registration must carry a secret in 1..9999. Its slot index is reset to -1.
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    resultCallback.onResult(CheckStatus.ERROR_USER_SECRET.getCode(), CheckStatus.ERROR_USER_SECRET.getMsg());
                    return;
                }
            } else {
                // bleUser comes from toBleUser, so a user already in visitor mode skips the
                // slot-index check.
                if (!bleUser.isVisitorMode()) {
                    // An existing user must occupy a slot in 1..8, the same range as the deletion
                    // slots above.
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        resultCallback.onResult(CheckStatus.ERROR_USER_INDEX.getCode(), CheckStatus.ERROR_USER_INDEX.getMsg());
                        return;
                    }
                    if (config.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }
        // Wi-Fi setup requires non-empty SSID, server URL, OTA URL and encryption key, and the key
        // must be exactly 16 characters. The password is not checked. The OTA URL and key are read
        // from config, not from the Wi-Fi config.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-wifi 配置名称为null");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-dataUrl 为空");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-otaUrl 为空");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-encryption 为空");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (config.getEncryption().length() != 16) {
                QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            QNLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // Without a Wi-Fi config the scale gets a null Wi-Fi info, so no network setup is
            // sent.
            scale.setWspWiFIInfo(null);
            QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-配网信息为空");
        }

        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
        if (device.isSupportBuzzer()) {
            QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            // DEFAULT leaves the user's VA scale config unset. Any mode other than OPEN or CLOSE
            // maps to NO_SET.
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
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(config.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaCustomConfig);
            // Every area code other than Asia gets fat grade 2.
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                bleUser.setFatGrade(2);
            } else {
                bleUser.setFatGrade(1);
            }

            bleUser.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            // On VA scales visitor resistance adjustment is always enabled. On WSP scales it
            // follows the device.
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            // The last scale and user are kept only on the VA path.
            lastScale = scale;
            lastUser = bleUser;
            QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspCustomConfig);
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                QNLogger.error("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }
        // OK means a connection service was started, not that the scale is connected.
        lastStatus = CheckStatus.OK;
        resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogger.info("QNBleApi-qnsdkX-2.21.0", "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

}
