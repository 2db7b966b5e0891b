package com.qn.device.out;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNResultCallback;
import java.util.Calendar;

import qn.sdk.core.config.SdkConfigHolder;
import qn.sdk.core.config.UnitConverter;
import ble.receiver.BleEventReceiver;
import ble.receiver.DiscoveryReceiver;
import ble.receiver.RulerBleListener;
import qn.sdk.core.util.AlgorithmMatcher;
import qn.sdk.core.util.DeviceInfo;
import qn.sdk.core.util.Logger;

  /**
   * 体脂称SDK接口
   */
public class QNBleApi implements QNUnit {

  /**
   * 上下文{@linkplain android.content.Context Context}
   */
  private final Context context;
  private final ContextHandler handler;
  /**
   * 体脂称接收处理类DataEventReceiver
   */
  private DataEventReceiver dataEventReceiver;
  /**
   * 体脂称接收处理类ScaleEventReceiver
   */
  private ScaleEventReceiver scaleEventReceiver;
  /**
   * 蓝牙事件处理类BleEventReceiver
   */
  private BleEventReceiver bleEventReceiver;
  /**
   * 扫描接收处理类DiscoveryReceiver
   */
  private DiscoveryReceiver discoveryReceiver;
  /**
   * 量尺蓝牙接收处理类RulerBleListener
   */
  private RulerBleListener rulerBleListener;
  /** 当前连接体脂称的{@link QNBleDevice QNBleDevice} */
  private QNBleDevice device;
  /** 当前连接体脂称的{@link QNUser QNUser} */
  private QNUser qnUser;
  /**  当前VA设备连接的ble体脂称信息 */
  private BleScale lastBleScale;
  /**  当前VA设备连接的ble用户信息 */
  private BleUser lastBleUser;
  /** 扫描体脂称的监听 */
  private QNBleDeviceDiscoveryListener deviceDiscoveryListener;
  /** sdk是否初始化的标志位 */
  static boolean sdkInitialized = false;
  /** sdk执行上一次的错误状态 */
  static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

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
      Logger.info("QNBleApi-qnsdkX-2.21.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
      return;
    }
    // Unregister the previous receiver first so only one discovery receiver is registered at a
    // time.
    if (discoveryReceiver != null) {
      try {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(discoveryReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Kept so stopBleDeviceDiscovery can report onStopScan for broadcast scales.
    this.deviceDiscoveryListener = discoveryListener;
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
   * A non-null listener is applied only when none is registered; later non-null calls are ignored
   * until null is passed.
   */
  public void setBleRulerListener(QNBleRulerListener listener) {
    if (listener == null) {
      if (rulerBleListener != null) {
        rulerBleListener.setListener(null);
        rulerBleListener.unregister(context);
        rulerBleListener = null;
      }
    } else {
      if (rulerBleListener == null) {
        rulerBleListener = new RulerBleListener();
        rulerBleListener.setListener(listener);
        rulerBleListener.register(context);
      }
    }
  }

  public void stopBleDeviceDiscovery(QNResultCallback resultCallback) {
    Logger.info("QNBleApi-qnsdkX-2.21.0", "进入stopBleDeviceDiscovery");
    QNConfig config = SdkConfigHolder.getInstance().getConfig();
    if (config != null && config.isEnhanceBleBroadcast()) {
      stopAdvertise();
    }
    // For these broadcast device types the scan receiver is not stopped; only onStopScan is
    // reported, based on the last connected device.
    if (this.device != null && deviceDiscoveryListener != null
        && (this.device.getDeviceType() == 120
        || this.device.getDeviceType() == 121
        || this.device.getDeviceType() == 124
        || this.device.getDeviceType() == 123)) {
      deviceDiscoveryListener.onStopScan();
      if (resultCallback != null) {
        // The callback reports the status of the last operation, not a status produced by this
        // stop.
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
   * Checks run in a fixed order, and the first failure sets lastStatus, reports it and returns. A
   * null callback returns silently without touching lastStatus.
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
      // Default user: height 170, male, born exactly 30 years before now, with no shape or goal.
      qnUser = new QNUser();
      Calendar c = Calendar.getInstance();
      c.add(Calendar.YEAR, -30);
      qnUser = qnUser.create("123456789", 170, "male", c.getTime(), 0,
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
    boolean checkEnv = checkBleEnvironment(callback);
    if (!checkEnv) {
      return;
    }
    // A null result is treated as an invalid gender.
    BleUser bleUser = qnUser.toBleUser(qnUser, bleDevice.isUserScale());
    if (bleUser == null) {
      Logger.warn("QNUser", "connectDevice--qnUser中的性别设置异常");
      lastStatus = CheckStatus.ERROR_USER_GENDER;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      return;
    }
    // Device and user are stored and handed to the receivers before the algorithm check, so an
    // algorithm failure below leaves them set.
    this.device = bleDevice;
    this.qnUser = qnUser;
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
    int unit = config == null ? 0 : config.getUnit();
    unit = UnitConverter.convertUnit(unit);
    BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
    bleScaleConfig.setScaleUnit(unit);
    if (config != null) {
      // Height unit 0 maps to 1 and 1 maps to 2; any other value leaves the stored height unit
      // unchanged.
      if (config.getHeightUnit() == 0) {
        bleScaleConfig.setHeightUnit(1);
      } else if (1 == config.getHeightUnit()) {
        bleScaleConfig.setHeightUnit(2);
      }
    }
    ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);
    BleScale bleScale = new BleScale();
    // Algorithm precedence: -1 aborts; 0 or 10 defers to the device's algorithm type; a valid
    // selfhood then overrides; a device algorithm type of 1 overrides everything. Example: matcher
    // 0, device type 3, selfhood 5 gives 5, but device type 1 gives 1.
    int algorithm = AlgorithmMatcher.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
    if (algorithm == -1) {
      lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
      callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
      Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
      return;
    }
    if (algorithm == 0 || algorithm == 10) {
      algorithm = bleDevice.getAlgorithmType();
    }
    if (qnUser.isSelfhoodValid()) {
      algorithm = qnUser.getSelfhood();
    }
    if (bleDevice.getAlgorithmType() == 1) {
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
      boolean isNotCheckGPS = false;
      QNConfig broadcastConfig = SdkConfigHolder.getInstance().getConfig();
      if (broadcastConfig != null) {
        isNotCheckGPS = broadcastConfig.isNotCheckGPS();
        if (broadcastConfig.isEnhanceBleBroadcast()) {
          sendEnhancedBroadcast(broadcastConfig);
        }
        // The shared config's duration is reset to 0 only after any enhanced broadcast has been
        // sent with it.
        broadcastConfig.setDuration(0);
      }
      // In Android 12 mode the GPS check is always skipped, whatever the config says.
      if (BleUtils.isRunOnAndroid12Mode(context)) {
        isNotCheckGPS = true;
      }
      ScaleBroadcastService.start(context, bleScale, bleUser, isNotCheckGPS);
      Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启蓝牙广播秤连接服务");
    } else if (bleDevice.getDeviceType() == 140) {
      if (bleEventReceiver != null) {
        // Wi-Fi details are attached only when a receiver and a Wi-Fi config both exist. The OTA
        // URL and encryption key come from a newly built QNUserScaleConfig, not from the caller.
        QNWiFiConfig wifiConfig = bleEventReceiver.getWifiConfig();
        if (wifiConfig != null) {
          QNUserScaleConfig config1 = new QNUserScaleConfig();

          WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
          wifiInfo.setWifiName(wifiConfig.getSsid());
          wifiInfo.setWifiPassword((wifiConfig.getPwd()));
          wifiInfo.setServerUrl(wifiConfig.getServeUrl());
          wifiInfo.setFotaUrl(config1.getOtaUrl());
          wifiInfo.setEncryptionKey((config1.getEncryption()));
          bleScale.setWspWiFIInfo(wifiInfo);
        }
      }
      bleScale.setScaleCategory(bleDevice.getDecoderDeviceType());
      bleScale.setSupportWSPReadDeviceInfo(bleDevice.isSupportReadDeviceInfo());
      // The athlete algorithm is applied first, so the eight-electrode setting below wins with 7.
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
        // Kept so the VA connection's scale and user can be reused later.
        lastBleScale = bleScale;
        lastBleUser = bleUser;
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启va蓝牙体脂秤连接服务");
      } else if (bleDevice.isOldWspScale()) {
        bleScale.setSupportIdentifyWeight(bleDevice.isSupportUpdateIdentifyWeight());
        bleScale.setSupportVisitorResistanceAdjust(bleDevice.isSupportResistanceAdjust());
        // 开启wsp体脂称连接服务
        ScaleWspBleService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启wsp蓝牙体脂秤连接服务");
      } else if (bleDevice.isNewWspScale()) {
        bleScale.setSupportIdentifyWeight(bleDevice.isSupportUpdateIdentifyWeight());
        bleScale.setSupportVisitorResistanceAdjust(bleDevice.isSupportResistanceAdjust());
        // 开启新版wsp体脂称连接服务
        ScaleNewWspService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
      } else {
        // Returns without invoking the callback and without changing lastStatus.
        Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--连接不支持的设备!");
        return;
      }
    } else {
      if (bleDevice.isLefuScale()) {
        try {
          Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
        } catch (Exception e) {
          Logger.warn("QNBleApi-qnsdkX-2.21.0", "connectDevice--乐福秤连接服务不存在");
        }
      } else if (bleDevice.getDeviceType() == 160) {
        bleScale.setScaleCategory(bleDevice.getDecoderDeviceType());
        HeightScaleBleService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启身高一体机连接服务");
      } else {
        bleScale.setScaleCategory(bleDevice.getDecoderDeviceType());
        // Decoder type 127 forces algorithm 7 on both the scale and the user.
        if (bleDevice.getDecoderDeviceType() == 127) {
          bleScale.setAlgorithm(7);
          bleUser.setAlgorithm(7);
        }
        // 开启体脂称连接服务
        ScaleBleService.start(context, bleScale, bleUser);
        Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--开启蓝牙体脂秤连接服务");
      }
    }
    // OK means a connection service was asked to start, not that the device is connected.
    lastStatus = CheckStatus.OK;
    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    Logger.info("QNBleApi-qnsdkX-2.21.0", "connectDevice--蓝牙连接服务开启成功,开始连接");
  }
}
