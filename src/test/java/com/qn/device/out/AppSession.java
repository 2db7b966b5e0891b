/*
 * Sets up an app session around QNBleApi for Robolectric tests. The constructor turns BLE on,
 * grants permissions, resets the QNBleApi and LocalBroadcastManager singletons by reflection, runs
 * initSdk on a paused background executor and then marks the SDK initialised. recorder builds
 * proxy listeners that log each call and its arguments into calls. connect and connectWsp build a
 * device from a crafted advertisement and connect it. send and sendFor post local broadcasts in
 * the scale link's place and then drain the main looper, so receivers have run before the test
 * asserts.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ble.receiver.BleBroadcasts;

/**
 * An app's session with the SDK behind the licence: a phone with BLE on and the permissions
 * granted, the receivers registered by initSdk, listeners that write down every call, and
 * broadcasts sent in the scale link's place.
 */
final class AppSession {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    static final String OTHER_MAC = "11:22:33:44:55:66";

    final Application app = RuntimeEnvironment.getApplication();
    final QNBleApi api;
    final List<String> calls = new ArrayList<>();
    /** Runs the SDK's background tasks when the test says so. */
    final PausedExecutorService background = new PausedExecutorService();

    AppSession() {
        // This phone state is set before getInstance and initSdk below, which run against it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Each test is a fresh app: QNBleApi and LocalBroadcastManager are made anew for it.
        forget(QNBleApi.class.getName() + "$InstanceHolder", "instance");
        forget(LocalBroadcastManager.class.getName(), "mInstance");
        api = QNBleApi.getInstance(app);
        // The key can't be had: the file is refused, but the receivers are registered all the same.
        ShadowPausedAsyncTask.overrideExecutor(background);
        api.initSdk("appId", "/no/key/file", (code, msg) -> { });
        runBackground();
        // The flag is set by hand after the refused key file, so the rest of the session runs as
        // if initialisation had succeeded.
        QNBleApi.sdkInitialized = true;
    }

    static void forget(String className, String singleton) {
        try {
            // A missing class or field fails the test with an AssertionError instead of leaving
            // the old singleton in place.
            Field field = Class.forName(className).getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A listener of the given type that writes each call into calls as "method arg arg ...". */
    <T> T recorder(Class<T> type) {
        return recorder(type, calls);
    }

    static <T> T recorder(Class<T> type, List<String> calls) {
        // Object methods are answered without being recorded: equals by identity, hashCode as 0
        // and toString as a fixed text, so listeners can be stored and compared.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? 0 : "recorder";
            }
            StringBuilder call = new StringBuilder(m.getName());
            // A method with no arguments gets null args, so an empty array is used, and the entry
            // is just the method name.
            for (Object arg : args == null ? new Object[0] : args) {
                call.append(' ').append(describe(arg));
            }
            calls.add(call.toString());
            // Returning null suits only void or object-returning listener methods, since a
            // primitive return type fails when unboxing null.
            return null;
        }));
    }

    private static String describe(Object arg) {
        if (arg instanceof QNBleDevice) return ((QNBleDevice) arg).getMac();
        if (arg instanceof QNBleKitchenDevice) return ((QNBleKitchenDevice) arg).getMac();
        if (arg instanceof QNBleRulerDevice) return ((QNBleRulerDevice) arg).getMac();
        if (arg instanceof QNScaleData) return "weight=" + ((QNScaleData) arg).getWeight();
        // A list is logged by its size only, so three items give "size=3".
        if (arg instanceof List) return "size=" + ((List<?>) arg).size();
        return String.valueOf(arg);
    }

    BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** An advertisement in the layout ScaleBleUtils writes down: company 0xFFFF, then the layout. */
    static byte[] advert(int type, int decoder) {
        return advert(type, decoder, 0, 0);
    }

    /** The same with the scale's own algorithm and its capability flags (bit 0: one-to-one). */
    static byte[] advert(int type, int decoder, int algorithm, int flags) {
        // Length 10 covers the 0xFF type, the two 0xFF company bytes and seven layout bytes: type,
        // decoder, model 0 then 1, algorithm, and the two flag bytes, high byte first.
        return new byte[]{10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) type, (byte) decoder, 0, 1,
                (byte) algorithm, (byte) (flags >> 8), (byte) flags};
    }

    /** Connects the scale MAC advertises as (type, decoder); the data listener must be set. */
    QNBleDevice connect(int type, int decoder, QNUser user) {
        // buildDevice's callback is ignored, and the connect result is recorded as "connect" plus
        // its code.
        QNBleDevice scale = api.buildDevice(device(MAC), -50, advert(type, decoder), (c, m) -> { });
        api.connectDevice(scale, user, (c, m) -> calls.add("connect " + c));
        return scale;
    }

    /** Connects MAC as an old WSP scale through connectWspDevice, which binds the OTA receiver. */
    void connectWsp() {
        QNBleDevice scale = api.buildDevice(device(MAC), -50, advert(140, 131), (c, m) -> { });
        api.connectWspDevice(scale, new QNWspConfig(), (c, m) -> calls.add("connect " + c));
    }

    void send(String action, Object... extras) {
        sendFor(MAC, action, extras);
    }

    /** Sends a broadcast about mac in a scale link's place; extras come as name, value pairs. */
    void sendFor(String mac, String action, Object... extras) {
        Intent intent = new Intent(action).putExtra(BleBroadcasts.EXTRA_DEVICE_ADDRESS, mac);
        // Extras must come in name and value pairs; an odd count throws when extras[i + 1] is
        // read.
        for (int i = 0; i < extras.length; i += 2) {
            String name = (String) extras[i];
            Object value = extras[i + 1];
            // Integers and doubles are unboxed so that they are stored as primitive extras. Any
            // other value must be Serializable or the cast throws.
            if (value instanceof Integer) intent.putExtra(name, (int) (Integer) value);
            else if (value instanceof Double) intent.putExtra(name, (double) (Double) value);
            else if (value instanceof String) intent.putExtra(name, (String) value);
            else intent.putExtra(name, (Serializable) value);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // The looper is idled so that receivers have run by the time send returns.
        idle();
    }

    void runBackground() {
        // Queued background tasks run first, then the looper is idled because they may post to the
        // main thread.
        background.runAll();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
