/*
 * Owns the phone's LE scans, one per scan id, and reports them only through local broadcasts that
 * DiscoveryReceiver turns into listener calls. startScan stops any scan under the same id, checks
 * the adapter and location permission, records the callback and then starts scanning; stopScan
 * removes the record and stops the scanner. All scan state lives in a static map guarded by the
 * class lock, which both methods and the failure callback take.
 */
package com.dravanex.qnble.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.BleUtils;
import com.qn.device.constant.CheckStatus;

import java.util.HashMap;
import java.util.Map;

import ble.receiver.BleBroadcasts;

/**
 * Scans with the phone's BluetoothLeScanner and broadcasts what it hears: scan start, every
 * device seen (device, rssi, advertisement bytes), stop and failure. Scans are kept by id, so a
 * second start with the same id replaces the first.
 */
@SuppressLint("MissingPermission")
public class BleScanService {

    /**
     * Maps a scan id to its running callback; read and changed only under the BleScanService class
     * lock, which the static synchronized methods and the failure callback both hold.
     */
    private static final Map<String, ScanCallback> scans = new HashMap<>();

    /**
     * @param skipLocationCheck true when the scan may run without location permission (the SDK
     *                          config turns the GPS check off, or the app runs in Android 12
     *                          mode, where scanning needs no location)
     */
    public static synchronized void startScan(Context context, String scanId, boolean skipLocationCheck) {
        // The callback below keeps this context for its broadcasts, so it must outlive any
        // Activity passed in.
        final Context appContext = context.getApplicationContext();
        // A running scan under this id is stopped and its stop broadcast sent before the new
        // start, so a listener sees stop then start; with no scan running, nothing is sent.
        stopScan(appContext, scanId);
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
        // An adapter that is off gives no scanner; the failure is broadcast and no scan is
        // recorded under this id.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            sendFail(appContext, CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode());
            return;
        }
        // Example: on a phone and app both at Android 12 the caller passes true and this check is
        // skipped; otherwise having neither fine nor coarse location ends the start here.
        if (!skipLocationCheck && !BleUtils.hasLocationPermission(appContext)) {
            sendFail(appContext, CheckStatus.ERROR_LOCATION_PERMISSION.getCode());
            return;
        }
        ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Intent intent = new Intent(BleBroadcasts.ACTION_DEVICE_APPEAR);
                intent.putExtra(BleBroadcasts.EXTRA_DEVICE, result.getDevice());
                intent.putExtra(BleBroadcasts.EXTRA_RSSI, result.getRssi());
                // An empty array replaces a missing scan record so that receivers which drop null
                // records still get the device.
                intent.putExtra(BleBroadcasts.EXTRA_SCAN_RECORD,
                        result.getScanRecord() == null ? new byte[0] : result.getScanRecord().getBytes());
                send(appContext, intent);
            }

            @Override
            public void onScanFailed(int errorCode) {
                synchronized (BleScanService.class) {
                    // Removes whichever entry holds this callback, whatever its id; a later
                    // stopScan for that id then finds nothing and sends no stop broadcast.
                    scans.values().remove(this);
                }
                sendFail(appContext, errorCode);
            }
        };
        // The mode is read from ScanConfigManager at every start, so a config set later applies
        // from the next scan on.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanConfigManager.getInstance().getConfig().getScanMode())
                .build();
        // Recorded and told before the scanner starts: a scanner may report results or a failure
        // from inside startScan, and those come after the start.
        scans.put(scanId, callback);
        send(appContext, new Intent(BleBroadcasts.ACTION_START_SCAN));
        // A null filter list asks for every advertisement; sorting devices out happens in
        // DiscoveryReceiver.
        scanner.startScan(null, settings, callback);
    }

    /**
     * Stops the scan started under this id, if one runs, and broadcasts the stop.
     */
    public static synchronized void stopScan(Context context, String scanId) {
        // An id with no running scan returns here without a broadcast.
        ScanCallback callback = scans.remove(scanId);
        if (callback == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(appContext);
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // With the adapter already off there is no scanner left to stop; the stop is still told.
        if (scanner != null && adapter.isEnabled()) {
            scanner.stopScan(callback);
        }
        send(appContext, new Intent(BleBroadcasts.ACTION_STOP_SCAN));
    }

    private static void sendFail(Context context, int code) {
        Intent intent = new Intent(BleBroadcasts.ACTION_SCAN_FAIL);
        intent.putExtra(BleBroadcasts.EXTRA_ERROR_CODE, code);
        send(context, intent);
    }

    /**
     * LocalBroadcastManager keeps these inside the app process and delivers them on the main
     * thread after this call returns.
     */
    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
