package com.qn.device.out;

import android.content.Context;
import android.text.TextUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import sdk.internal.core.common.SdkConfigHolder;
import sdk.internal.core.common.UnitConverter;
import ble.receiver.BleEventReceiver;
import sdk.internal.core.util.AlgorithmMatcher;
import sdk.internal.core.util.CoordinateUtils;
import sdk.internal.core.util.DeviceInfo;
import sdk.internal.core.util.SdkLogger;

/**
 * 蓝牙api
 */
public class QNBleApi implements QNUnit {

    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    static boolean sdkInitialized;
    private final Context context;      // 上下文
    private QNBleDevice currentDevice;// 当前设备
    private QNUser currentUser;

    private BleEventReceiver bleEventReceiver;// 蓝牙事件回调
    private DataEventReceiver dataEventReceiver;
    private OtaEventReceiver otaEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;// 秤事件回调
    private WSPWiFIInfo wifiInfo;

    /**
     * Validates the arguments, stores the device and user on this instance and the event
     * receivers, then starts the old or new WSP connection service; most rejections set lastStatus
     * and report through the callback.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, final QNResultCallback callback) {
        QNUser curUser;
        // With no callback nothing can be reported, so this only logs and leaves lastStatus
        // unchanged.
        if (callback == null) {
            SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--callback==null");
            return;
        }

        if (QNBleApi.sdkInitialized) {
            if (null == device || TextUtils.isEmpty(device.getMac())) {
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--device==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            if (null == config) {
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "QNWspConfig--config==null");
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // Only device type 140 is accepted; this rejection reports through the callback
            // without updating lastStatus.
            if (140 != device.getDeviceType()) {
                CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(status.getCode(), status.getMsg());
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
                return;
            }

            // A non-visitor config may not ask to change and register at once; for a visitor both
            // flags are ignored further down.
            if (!config.isVisitor() && config.isChange() && config.isRegist()) {
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }


            if (null == dataEventReceiver) {
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--mDataEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            if (null == scaleEventReceiver) {
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--mScaleEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // The OTA receiver is required only when an OTA config is given.
            QNBleOTAConfig otaConfig = config.getOtaConfig();
            if (otaConfig != null) {
                if (otaEventReceiver == null) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--mQNBleOTAEventReceiver==null");
                    lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            }

            // On false this method returns without a callback of its own.
            if (!checkBleEnvironment(callback)) {
                return;
            }

            BleUser bleUser;
            // 存在空指针的case，可能没有设置用户信息
            if (config.getCurUser() == null) {
                // With no user set, a placeholder with index -1, key -1 and today's birthday is
                // used; the index and secret checks further down are then skipped.
                bleUser = new BleUser();
                bleUser.setVisitorMode(false);
                bleUser.setNeedSyncUserInfo(false);
                bleUser.setUserIndex(-1);
                bleUser.setUserKey(-1);
                bleUser.setBirthday(new Date());

                curUser = new QNUser();
                curUser.fillFromBleUser(bleUser);

                SdkLogger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--未设置用户信息直接进行配网");
            } else {
                curUser = config.getCurUser();
                bleUser = curUser.toBleUser(curUser, device.isUserScale());
            }
            // 是否测量脂肪
            bleUser.setCloseMeasureBodyFat(!curUser.isMeasureFat());
            // 是否显示不稳定数据
            bleUser.setHideIndicator(!curUser.isIndicateDis());
            bleUser.setHideWeight(config.isHideWeight());
            bleUser.setCloseHeartRate(config.isCloseHeartRate());
            bleUser.setBleTransfer(config.isBleTransfer());

            if (device.supportsBow()) {
                String longitude = config.getLongitude();
                String latitude = config.getLatitude();
                // Coordinates are checked and reformatted only when both are present; otherwise
                // they pass through to the scale unchanged, even if only one is set.
                if (!(TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude))) {
                    if (!CoordinateUtils.isValidCoordinate(longitude) || !CoordinateUtils.isValidCoordinate(latitude)) {
                        SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                        lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                        return;
                    }
                    // The formatted values are written back into the caller's config, and the
                    // scale reads them from there further down.
                    config.setLongitude(CoordinateUtils.formatCoordinate(longitude));
                    config.setLatitude(CoordinateUtils.formatCoordinate(latitude));
                } else {
                    SdkLogger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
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
            QNConfig qnConfig = SdkConfigHolder.get().getConfig();
            // Without an SDK config, unit 0 is converted.
            int sdkUnit = qnConfig == null ? 0 : qnConfig.getUnit();
            int scaleUnit = UnitConverter.toScaleUnit(sdkUnit);

            // This writes the unit into the shared scale config held by ScaleConfigManager, not
            // into this scale.
            BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
            scaleConfig.setScaleUnit(scaleUnit);
            ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

            BleScale scale = new BleScale();

            // 匹配算法
            int shape = curUser.getUserShape();
            int goal = curUser.getUserGoal();

            int algorithmId = AlgorithmMatcher.matchAlgorithm(shape, goal);
            // -1 means the shape and goal pair has no algorithm.
            if (algorithmId == -1) {
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
                return;
            }
            // Order matters, because each later step overrides the one before: 0 or 10 falls back
            // to the device default, then a valid selfhood replaces that, and a device default of
            // 1 forces 1 whatever came before.
            if (algorithmId == 0 || algorithmId == 10) {
                algorithmId = device.getDefaultAlgorithm();// 设备支持的算法ID
            }

            if (curUser.isSelfhoodValid()) {
                algorithmId = curUser.getSelfhood();
            }
            if (device.getDefaultAlgorithm() == 1) {
                algorithmId = 1;
            }

            SdkLogger.debug("QNBleApi-qnsdkX-2.21.0", "selfhood:" + curUser.getSelfhood() + " fmf: " + DeviceInfo.fmf);

            scale.setAlgorithm(algorithmId);

            // 添加设备MAC
            scale.setMac(device.getMac());
            // 添加modeID
            scale.setModelId(device.getModeId());
            // 添加支持经纬度的秤
            scale.setSupportBow(device.supportsBow());
            // Exact, case-sensitive match on the Bluetooth name.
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

            SdkLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--秤类型:" + device.getDeviceType());
            SdkLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
            scale.setScaleCategory(device.getDecoderDeviceType());

            // 处理用户
            bleUser.setAlgorithm(AlgorithmMatcher.toWspAlgorithm(bleUser.getAthleteType(), algorithmId));
            SdkLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--" +
                    "使用算法:" + algorithmId + ", 转化后的wsp算法：" + bleUser.getAlgorithm());

            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }

            // getDeleteUsers() must not be null. The shared delete list is set only when this list
            // is non-empty, so an empty list leaves the earlier setting in place.
            if (!config.getDeleteUsers().isEmpty()) {
                List<VisitUser> visitUsers = new ArrayList<>();
                for (Integer u : config.getDeleteUsers()) {
                    VisitUser visitUser = new VisitUser();
                    visitUser.setUserIndex(u);
                    visitUsers.add(visitUser);
                }
                WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
            }

            // Visitor takes precedence over register, and register over change. Registering sends
            // index -1 and needs a secret in 1..9999. An existing non-visitor user needs an index
            // in 1..8, and only then does isChange request a user sync.
            if (null != config.getCurUser()) {
                if (config.isVisitor()) {
                    bleUser.setVisitorMode(true);
                    bleUser.setNeedSyncUserInfo(true);
                } else if (config.isRegist()) {
                    bleUser.setUserIndex(-1);
                    if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                        SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                } else if (!bleUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }

                    if (config.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }

            // Wi-Fi setup needs an SSID, a server URL (dataUrl fills in when serveUrl is empty),
            // an OTA URL and an encryption key of exactly 16 characters; the password is not
            // checked.
            if (null != config.getWifiConfig()) {
                if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-wifi 配置名称为null");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-dataUrl和ServeUrl 均为空");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                    SdkLogger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-将dataUrl赋值给ServeUrl");
                    // This also changes the caller's Wi-Fi config object.
                    config.getWifiConfig().setServeUrl(config.getDataUrl());
                }

                if (TextUtils.isEmpty(config.getOtaUrl())) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-otaUrl 为空");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }

                if (TextUtils.isEmpty(config.getEncryption())) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-encryption 为空");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                } else if (config.getEncryption().length() != 16) {
                    SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-encryption密钥长度错误，长度应该为16");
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
                SdkLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-设置的WiFi信息为：" + wifiInfo);

                scale.setWspWiFIInfo(wifiInfo);
            } else {
                // Clears any Wi-Fi info on the scale when no Wi-Fi config is given.
                scale.setWspWiFIInfo(null);
                SdkLogger.debug("QNBleApi-qnsdkX-2.21.0", "connectWspDevice-配网信息为空");
            }

            // Old and new WSP scales get the same flags but different services. A device that is
            // neither returns without a callback and leaves lastStatus as it was.
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.supportsVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                SdkLogger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.supportsVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                SdkLogger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--连接不支持的设备!");
                return;
            }

            // 连接回调
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            SdkLogger.warn("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
        } else {
            // Reached only when the SDK is not initialized; none of the argument checks run.
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            SdkLogger.error("QNBleApi-qnsdkX-2.21.0", "connectWspDevice--还未初始化就调用了此方法");
        }
    }

}
