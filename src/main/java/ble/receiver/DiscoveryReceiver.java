/*
 * Turns the scanner's local broadcasts into calls on QNBleDeviceDiscoveryListener and owns the
 * optional scan time limit. A start broadcast arms a one-shot timer on the given handler from the
 * SDK config's duration; stop broadcasts, failures and manual stop() disarm it. Each advertisement
 * is rebuilt into a ScanResult and tried first as a tape ruler, then as a scale, and reported at
 * most once. The class does not register itself, so it hears nothing until it is registered for
 * the scan actions.
 */
package ble.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleRulerDevice;
import com.qn.device.out.QNConfig;

import qn.sdk.core.config.SdkConfigHolder;

/**
 * Hands the scanner's broadcasts to the discovery listener: scan start, each QN scale or tape
 * ruler seen (built from its advertisement), stop and failure. A scan started with a duration in
 * the SDK config is stopped on the handler when it runs out.
 */
public class DiscoveryReceiver extends BroadcastReceiver {

    /**
     * May be null; onReceive then drops every broadcast, and the timer is never armed.
     */
    private final QNBleDeviceDiscoveryListener listener;
    /**
     * Runs the stop timer, so the timed stop happens on this handler's thread.
     */
    private final Handler handler;
    private final Context context;
    /**
     * One shared instance, so removeCallbacks can find and cancel the exact timer that postDelayed
     * armed.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public DiscoveryReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        // Only the application context is kept, so the receiver does not hold on to the Context it
        // was created with, such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Stops the SDK's scan; the scanner's stop broadcast then reaches the listener.
     */
    public void stop() {
        // The timer is cancelled first so it cannot call stop again later; a second stop finds no
        // scan under SCAN_ID and broadcasts nothing.
        handler.removeCallbacks(stopRunnable);
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case BleBroadcasts.ACTION_START_SCAN:
                QNConfig config = SdkConfigHolder.getInstance().getConfig();
                // Cancelled before rearming, so a restarted scan gets a full new period instead of
                // the old timer cutting it short. Example: a duration of 10000 stops the scan 10 s
                // after this broadcast; a duration of 0, or no config, arms no timer, and the scan
                // runs until stop().
                handler.removeCallbacks(stopRunnable);
                if (config != null && config.getDuration() > 0) {
                    handler.postDelayed(stopRunnable, config.getDuration());
                }
                listener.onStartScan();
                break;
            case BleBroadcasts.ACTION_DEVICE_APPEAR:
                onDeviceAppear(intent);
                break;
            case BleBroadcasts.ACTION_STOP_SCAN:
                handler.removeCallbacks(stopRunnable);
                listener.onStopScan();
                break;
            case BleBroadcasts.ACTION_SCAN_FAIL:
                handler.removeCallbacks(stopRunnable);
                // A missing code reads as 0.
                listener.onScanFail(intent.getIntExtra(BleBroadcasts.EXTRA_ERROR_CODE, 0));
                break;
            default:
                break;
        }
    }

    private void onDeviceAppear(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BleBroadcasts.EXTRA_DEVICE);
        byte[] scanRecord = intent.getByteArrayExtra(BleBroadcasts.EXTRA_SCAN_RECORD);
        int rssi = intent.getIntExtra(BleBroadcasts.EXTRA_RSSI, 0);
        // BleScanService sends an empty array rather than null when there was no record, so only
        // intents without these extras are dropped here.
        if (device == null || scanRecord == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, null);
        // The ruler check comes first; a result it accepts is never tried as a scale.
        QNBleRulerDevice ruler = new QNBleRulerDevice().buildData(result);
        if (ruler != null) {
            listener.onRulerDeviceDiscover(ruler);
            return;
        }
        int type = ScaleBleUtils.checkScaleType(result);
        // -1 from checkScaleType means the advertisement is not a known scale.
        if (type == -1) {
            return;
        }
        // Broadcast scales (120, 121, 123 and the one-to-one 124) only advertise; they are left
        // out while the app has asked to ignore them.
        if (BleUtils.isIgnoreAdvertise() && (type == 120 || type == 121 || type == 123 || type == 124)) {
            return;
        }
        // parseScanData can still reject the data by returning null; then nothing is reported.
        QNBleDevice qnBleDevice = new QNBleDevice().parseScanData(device, rssi, scanRecord);
        if (qnBleDevice != null) {
            listener.onDeviceDiscover(qnBleDevice);
        }
    }
}
