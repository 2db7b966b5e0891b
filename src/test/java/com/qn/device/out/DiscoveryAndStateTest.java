/*
 * Drives QNBleApi through an AppSession under Robolectric as an app would: scan results and
 * failures enter through the shadow scanner's callbacks, and Bluetooth state enters through system
 * broadcasts. Every listener callback and start result is recorded in order in s.calls. Posted
 * work runs only when s.idle() runs or the looper advances, so each step idles before asserting.
 * tearDown clears the discovery listener and advertisement ignoring so they do not reach the next
 * test.
 */
package com.qn.device.out;

import static com.qn.device.out.AppSession.MAC;
import static com.qn.device.out.AppSession.advert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleStateListener;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import qn.sdk.core.config.SdkConfigHolder;

/** Jobs 2, 11 and 20: scanning, the phone's Bluetooth state and the SDK log, as an app sees them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryAndStateTest {
    private AppSession s;

    @Before
    public void setUp() {
        s = new AppSession();
    }

    @After
    public void tearDown() {
        s.api.setBleDeviceDiscoveryListener(null);
        s.api.setIgnoreAdvertise(false);
    }

    /**
     * Copies the scanner's callbacks as they are now: index 0 is the SDK's running scan, and the
     * list is empty once scanning stops.
     */
    private List<ScanCallback> scans() {
        return List.copyOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    /**
     * The result has RSSI -60 and timestamp 0, and the raw bytes are parsed as the advertisement
     * record.
     */
    private ScanResult result(String mac, byte[] advert) {
        return new ScanResult(s.device(mac), ScanRecord.parseFromBytes(advert), -60, 0);
    }

    /** The phone's scanner hears an advertisement. */
    private void seen(String mac, byte[] advert) {
        scans().get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(mac, advert));
        s.idle();
    }

    private void start() {
        // The start result is recorded as "start <code>" in the same list as the listener
        // callbacks, so its place before onStartScan can be checked.
        s.api.startBleDeviceDiscovery((code, msg) -> s.calls.add("start " + code));
        s.idle();
    }

    @Test
    public void job2_scanReachesDiscoveryListener() {
        s.api.setBleDeviceDiscoveryListener(s.recorder(QNBleDeviceDiscoveryListener.class));
        // This host's scanner hands the results it holds to a scan inside startScan, in no set order.
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The two type-100 results and the type-170 one are expected as two scales and a ruler;
        // the fourth carries no SDK data and must give no callback.
        scanner.addScanResult(result(MAC, advert(100, 0)));
        scanner.addScanResult(result("AA:BB:CC:DD:EE:02", advert(100, 0)));
        scanner.addScanResult(result("AA:BB:CC:DD:EE:03", advert(170, 0)));
        scanner.addScanResult(result("AA:BB:CC:DD:EE:04", new byte[]{2, 1, 6}));
        start();
        s.api.stopBleDeviceDiscovery(null);
        s.idle();

        // Positions 2 to 4 are compared as a set because the scanner's order is not fixed; only
        // onStopScan may follow them.
        assertEquals(List.of("start 0", "onStartScan"), s.calls.subList(0, 2));
        assertEquals(Set.of("onDeviceDiscover " + MAC, "onDeviceDiscover AA:BB:CC:DD:EE:02",
                "onRulerDeviceDiscover AA:BB:CC:DD:EE:03"), Set.copyOf(s.calls.subList(2, 5)));
        assertEquals(List.of("onStopScan"), s.calls.subList(5, s.calls.size()));

        s.calls.clear();
        // The scanner still holds the results, so the same three discoveries fill positions 2 to 4
        // and the failure lands at 5; SCAN_FAILED_INTERNAL_ERROR is 3 and reaches onScanFail
        // unchanged.
        start();
        scans().get(0).onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        s.idle();
        assertEquals(List.of("start 0", "onStartScan"), s.calls.subList(0, 2));
        assertEquals(List.of("onScanFail 3"), s.calls.subList(5, s.calls.size()));
    }

    @Test
    public void discoveryRefusesWithoutListenerBluetoothOrLocation() {
        // The last start still has location denied yet reports Bluetooth closed, so Bluetooth is
        // checked first; refused starts give no onStartScan.
        start();
        s.api.setBleDeviceDiscoveryListener(s.recorder(QNBleDeviceDiscoveryListener.class));
        shadowOf(s.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start();

        assertEquals(List.of("start " + CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(),
                "start " + CheckStatus.ERROR_LOCATION_PERMISSION.getCode(),
                "start " + CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode()), s.calls);
    }

    @Test
    public void ignoredBroadcastScalesDurationAndNullListener() {
        s.api.setBleDeviceDiscoveryListener(s.recorder(QNBleDeviceDiscoveryListener.class));
        s.api.setIgnoreAdvertise(true);
        SdkConfigHolder.getInstance().getConfig().setDuration(1000);
        start();
        // With ignoring on, the type-120 advertisement is dropped and only the type-100 one is
        // reported.
        seen("AA:BB:CC:DD:EE:04", advert(120, 0));
        seen(MAC, advert(100, 0));
        // Resetting the duration to 0 after start does not cancel the stop: the 1000 taken at
        // start still ends the scan after one second of looper time.
        SdkConfigHolder.getInstance().getConfig().setDuration(0);
        // The configured duration runs out: the scan stops by itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        start();
        // A null listener stops the scan and hears nothing more, not even the stop.
        s.api.setBleDeviceDiscoveryListener(null);
        s.idle();
        assertTrue(scans().isEmpty());

        assertEquals(List.of("start 0", "onStartScan", "onDeviceDiscover " + MAC, "onStopScan", "start 0",
                "onStartScan"), s.calls);
    }

    @Test
    public void job11_bluetoothStateReachesStateListener() {
        // Setting the listener while Bluetooth is on adds no line; the list starts with the OFF
        // broadcast.
        QNBleStateListener listener = s.recorder(QNBleStateListener.class);
        s.api.setBleStateListener(listener);
        s.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        s.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        s.idle();
        assertEquals(QNBLEState.PoweredOn.ordinal(), s.api.getCurSystemBleState());
        // The OFF sent while the listener is null reaches no one, and only one PoweredOn follows
        // once the listener is set again.
        s.api.setBleStateListener(null);
        s.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        s.idle();
        s.api.setBleStateListener(listener);
        s.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        s.idle();
        // These two states come from setting the listener alone, with no broadcast sent.
        shadowOf(s.app).denyPermissions(Manifest.permission.BLUETOOTH);
        s.api.setBleStateListener(listener);
        shadowOf(s.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        s.api.setBleStateListener(listener);

        assertEquals(List.of("onBleSystemState PoweredOff", "onBleSystemState PoweredOn",
                "onBleSystemState PoweredOn", "onBleSystemState Unauthiorized", "onBleSystemState Unsupported"), s.calls);
    }

    @Test
    public void job20_logLinesReachLogListenerUntilNull() {
        // This list allows adds from other threads while the test reads it. The first check runs
        // without idling, so the line arrives within startBleDeviceDiscovery itself, even with a
        // null callback.
        List<String> lines = new CopyOnWriteArrayList<>();
        s.api.setLogListener(lines::add);
        s.api.startBleDeviceDiscovery(null);
        assertTrue(lines.stream().anyMatch(line -> line.contains("startBleDeviceDiscovery--callback")));

        s.api.setLogListener(null);
        lines.clear();
        s.api.startBleDeviceDiscovery(null);
        assertEquals(List.of(), lines);
    }
}
