/*
 * Receives connection broadcasts for cached scale devices, matches each one to a device by its
 * address, and forwards the state change to one registered connection listener. Callers must
 * register the listener with setListener and the devices with addDevice before broadcasts arrive,
 * because every broadcast is dropped while the cache is empty. Disconnect handling reads the
 * static flags of the OTA helper: during an upgrade the disconnect callbacks are delayed, and a
 * reconnect with the backed-up scale and user can take their place. After a connect, the stored
 * Wi-Fi credentials are pushed to the decoder adapter two seconds later, on the main looper.
 */
package ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.ota.jieli.OtaEventUtil;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

import java.util.HashMap;
import java.util.Map;

import qn.sdk.core.util.Logger;

//接收蓝牙连接相关广播并回调给监听器
public class BleEventReceiver extends BroadcastReceiver {

    /**
     * Stays null until setListener is called, so every callback below checks it first.
     */
    private QNBleConnectionChangeListener listener;
    /**
     * Keyed by getMac(), so a device with the same MAC replaces the earlier one; the address extra
     * of a broadcast must equal this key or no callback fires.
     */
    private Map<String, QNBleDevice> devices;
    /**
     * Reset to 0 at the start of every onReceive and then set by the branch taken; delayed
     * runnables may overwrite it later.
     */
    private int connectionState;

    /**
     * Delay applied to disconnect handling only while an OTA is running and
     * shouldCheckIfNeedReconnect() is true; otherwise the runnable is posted with 0 ms.
     */
    private final long reconnectDelayMs = 2000;
    /**
     * Set to null after a reported disconnect, so it must be set again before each connection for
     * credentials to be sent.
     */
    private QNWiFiConfig wifiConfig;
    private WSPWiFIInfo wifiInfo;
    /**
     * Bound to the main looper, so every delayed runnable here runs on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public BleEventReceiver() {
        devices = new HashMap<>();
    }

    public void setListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    //把要监听的设备都缓存到内存中
    public void addDevice(QNBleDevice device) {
        // A null device is ignored instead of being stored under a null key.
        if (device != null) {
            devices.put(device.getMac(), device);
        }
    }

    //WiFi配置
    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // With no cached device no address lookup can succeed, so the broadcast is dropped.
        if (devices.isEmpty()) {
            Logger.warn("BleEventReceiver", "当前绑定的设备为null");
            return;
        }

        String address;
        connectionState = 0;
        // Actions not listed below fall through without effect.
        switch (intent.getAction()) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // A missing extra defaults to 0 and is handled as a disconnect.
                int status = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                Logger.error("bleState " + status + " otaNeedReconnect " + OtaEventUtil.otaNeedReconnect);
                //OTA需要重连时只处理断开相关的状态
                if (OtaEventUtil.otaNeedReconnect && status != 0 && status != 3 && status != -1) {
                    return;
                }
                switch (status) {
                    // Fails any running OTA and reports onDisconnecting rather than
                    // onDisconnected, then returns without posting delayed work or clearing the
                    // Wi-Fi data.
                    case -1:
                        if (OtaEventUtil.isInOta()) {
                            OtaEventUtil.onOtaFail(null);
                        }
                        connectionState = 0;
                        if (listener != null && devices.get(address) != null) {
                            listener.onDisconnecting(devices.get(address));
                        }
                        return;

                    case 0: {//连接断开
                        if (listener != null && devices.get(address) != null) {
                            // Example: during OTA with the check enabled, delayTime is 2000, so
                            // otaNeedReconnect is read two seconds later; in every other case the
                            // OTA is failed at once and the runnable is posted with a 0 ms delay.
                            long delayTime = 0;
                            //升级中，延迟后判断是否需要重连
                            if (OtaEventUtil.isInOta() && OtaEventUtil.shouldCheckIfNeedReconnect()) {
                                delayTime = reconnectDelayMs;
                            } else {
                                OtaEventUtil.onOtaFail(null);
                            }
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // When a reconnect is flagged, a new connection is started
                                    // with the scale and user backed up in QNBleApi, and the
                                    // disconnect is never reported to the listener.
                                    if (OtaEventUtil.otaNeedReconnect) {
                                        Logger.error("STATE_DISCONNECTED otaNeedReconnect");
                                        ScaleVAManagerService.getInstance(context).startConnect(context,
                                                QNBleApi.getInstance(context).getOtaBackUpBleScale(),
                                                QNBleApi.getInstance(context).getOtaBackUpUser());
                                        return;
                                    }
                                    connectionState = 0;
                                    listener.onDisconnected(devices.get(address));
                                    // The Wi-Fi data is cleared only on this reported-disconnect
                                    // path.
                                    wifiConfig = null;
                                    wifiInfo = null;
                                    Logger.info("BleEventReceiver", "已断开设备连接" + address);
                                }
                            }, delayTime);
                        }
                        break;
                    }

                    case 3:// 将要断开
                        // Uses the same delay rule as status 0 but never fails the OTA; the
                        // listener and device are checked when the runnable runs, not when it is
                        // posted.
                        long delayTime = 0;
                        //升级中
                        if (OtaEventUtil.isInOta() && OtaEventUtil.shouldCheckIfNeedReconnect()) {
                            delayTime = reconnectDelayMs;
                        }
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && devices.get(address) != null) {
                                    //断开中
                                    connectionState = 3;
                                    listener.onDisconnecting(devices.get(address));
                                    Logger.info("BleEventReceiver", "正在断开设备连接 " + address);
                                }
                            }
                        }, delayTime);
                        break;

                    case 1:
                        // 已连接
                        connectionState = 1;
                        if (listener != null && devices.get(address) != null) {
                            listener.onConnected(devices.get(address));
                        }
                        //俩秒后设置配网信息
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DoubleDecoderAdapter doubleDecoderAdapter = DecoderAdapterManager.getInstance().getDoubleDecoderAdapter();
                                //不适配配网的直接跳过
                                if (doubleDecoderAdapter != null && wifiConfig != null) {
                                    // Sent only when a double decoder adapter exists; adapters
                                    // that don't handle Wi-Fi setup return null here.
                                    doubleDecoderAdapter.sendWIFIInfo(wifiConfig.getSsid(), wifiConfig.getPwd(), 3, 4);
                                }
                            }
                        }, 2000);

                        Logger.info("BleEventReceiver", "设备已连接 " + address);
                        break;

                    case 2:
                        // 正在连接
                        connectionState = 2;
                        if (listener != null && devices.get(address) != null) {
                            listener.onConnecting(devices.get(address));
                        }
                        Logger.info("BleEventReceiver", "设备正在连接 " + address);
                        break;

                    default:
                        break;
                }
                break;

            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED":  //扫描服务搜索完成
                // Finishing service discovery records state 2, the same value used for connecting.
                connectionState = 2;
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(address) != null) {
                    listener.onServiceSearchComplete(devices.get(address));
                }
                Logger.info("BleEventReceiver", "启动扫描服务搜索完成");
                break;

            case "com.dravanex.ble.BROADCAST_ERROR"://错误
                connectionState = 3;
                // A missing error code defaults to 0 and is still passed to onConnectError.
                int errorCode = intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0);
                String errorMessage = intent.getStringExtra("com.dravanex.ble.EXTRA_ERROR_MESSAGE");
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                Logger.info("BleEventReceiver", "出现蓝牙错误: " + errorCode + ";msg:" + errorMessage);
                //把错误状态回调
                if (listener != null && devices.get(address) != null) {
                    listener.onConnectError(devices.get(address), errorCode);
                }
                break;

            case "com.dravanex.ble.DEVICE_READY":// 设备已就绪
                // Only records state 1; no listener callback fires for this action.
                connectionState = 1;
                break;

            // Adapter on/off changes are only logged and don't change any device state.
            case "android.bluetooth.adapter.action.STATE_CHANGED":// 蓝牙开关状态发生变化
                Logger.info("BleEventReceiver", "蓝牙开关状态发生变化");
                break;

            case "com.dravanex.ble.BROADCAST_ON_START_INTERACTING":// 设备开始交互
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(address) != null) {
                    listener.onStartInteracting(devices.get(address));
                }
                //获取设备支持的秤端特殊功能
                QNBleDevice interactingDevice = devices.get(address);
                if (interactingDevice != null) {
                    Logger.info("获取 isSupportControlFatMeasurement " + interactingDevice.isSupportControlFatMeasurement());
                    Logger.info("获取 isSupportIdentifyWeight " + interactingDevice.isSupportUpdateIdentifyWeight());
                }
                Logger.info("BleEventReceiver", "设备开始交互");
                break;

            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":  //连接超时
                Logger.info("BleEventReceiver", "出现连接超时错误");
                address = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                //把错误状态回调
                if (listener != null && devices.get(address) != null) {
                    // The timeout broadcast carries no error code, so the fixed overtime code from
                    // CheckStatus is reported.
                    listener.onConnectError(devices.get(address), CheckStatus.ERROR_BLE_CONNECT_OVERTIME.getCode());
                }
                break;
        }
    }
}
