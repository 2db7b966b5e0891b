/*
 * Runs the calls a host app makes against QNBleApi inside a Robolectric test, with no real phone
 * or scale. It takes the emulated application context, switches on the Bluetooth LE feature,
 * registers a measurement listener and a connection listener, then calls initSdk with a key file
 * written on the spot. It then waits for the initSdk callback. Control stays on the test thread:
 * the wait loop keeps running the main looper's queued work until the callback counts down the
 * latch. A weight conversion is printed last, after initSdk has answered.
 */
package com.qn.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What a caller app does, run under Robolectric (the Android host here):
 * {@code mvn -B -q test -Dtest=QuickStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickStart {

    @Test
    public void run() throws Exception {
        // The application object Robolectric creates for the test; getInstance below is handed
        // this context.
        Context context = RuntimeEnvironment.getApplication();
        // The emulated phone has Bluetooth LE, as a real one would.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The feature is set before this call so that any check the API makes from here on sees
        // Bluetooth LE.
        QNBleApi api = QNBleApi.getInstance(context);

        // Only full measurements and unsteady weights are printed; the other callbacks are left
        // empty.
        api.setDataListener(new QNScaleDataListener() {
            @Override public void onGetScaleData(QNBleDevice device, QNScaleData data) { System.out.println("measured: " + data); }
            @Override public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> list) { }
            @Override public void onGetUnsteadyWeight(QNBleDevice device, double weight) { System.out.println("weight: " + weight); }
            @Override public void onGetElectric(QNBleDevice device, int electric) { }
            @Override public void onScaleStateChange(QNBleDevice device, int state) { }
            @Override public void onScaleEventChange(QNBleDevice device, int eventCode) { }
            @Override public void onGetBleVer(QNBleDevice device, int bleVer) { }
            @Override public void readSnComplete(QNBleDevice device, String deviceSn) { }
        });
        // Only the connection itself is printed, with the device's MAC; both listeners are in
        // place before initSdk is called.
        api.setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            @Override public void onConnecting(QNBleDevice device) { }
            @Override public void onConnected(QNBleDevice device) { System.out.println("connected: " + device.getMac()); }
            @Override public void onServiceSearchComplete(QNBleDevice device) { }
            @Override public void onDisconnecting(QNBleDevice device) { }
            @Override public void onDisconnected(QNBleDevice device) { }
            @Override public void onConnectError(QNBleDevice device, int errorCode) { }
            @Override public void onStartInteracting(QNBleDevice device) { }
        });

        // The vendor's key file is needed here; without it initSdk reports why it refuses.
        File keyFile = File.createTempFile("qn-key", ".qn");
        // Plain text, not a key issued for this app id, so the callback shows the answer initSdk
        // gives for a file it does not accept.
        Files.write(keyFile.toPath(), "a key file the vendor did not pack".getBytes(StandardCharsets.UTF_8));
        // Counted down once, by the initSdk callback; the loop below waits on it.
        CountDownLatch done = new CountDownLatch(1);
        api.initSdk("my-app-id", keyFile.getAbsolutePath(), (code, msg) -> {
            System.out.println("initSdk: code=" + code + " msg=" + msg);
            done.countDown();
        });
        // The callback may be posted to the main looper, which under Robolectric runs queued work
        // only when idled; every 50 ms the loop idles it and checks again. There is no overall
        // timeout, so the test waits until the callback comes.
        while (!done.await(50, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The first argument is in kg and the unit names the target; by the standard factor of
        // about 2.2046 lb per kg, 72.5 kg is roughly 159.8 lb.
        System.out.println("72.5 kg in lb: " + api.convertWeight(72.5, QNUnit.WEIGHT_UNIT_LB));
    }
}
