/*
 * Exercises Wi-Fi setup, Wi-Fi registration and firmware update through QNBleApi on devices that
 * buildDevice makes from synthetic advertisements, with the scale services replaced by stubs that
 * keep what they were asked. Result codes gather in results, and OTA callbacks gather in otaEvents
 * through a proxy listener. Connection changes are faked with a local broadcast carrying the
 * device address, and delays are stepped by advancing the main looper.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Jobs 6 (connect with Wi-Fi, register a Wi-Fi scale) and 15 (firmware update of a VA scale). */
@RunWith(RobolectricTestRunner.class)
public class WiFiAndOtaConnectTest {
    private static final int OK = CheckStatus.OK.getCode();

    private final List<Integer> results = new ArrayList<>();
    private final QNResultCallback callback = (code, msg) -> results.add(code);
    private final List<String> otaEvents = new ArrayList<>();
    private AppSession session;
    private Context context;
    private QNBleApi api;

    @Before
    public void setUp() {
        session = new AppSession();
        context = session.app;
        api = session.api;
        api.setDataListener(session.recorder(QNScaleDataListener.class));
        results.clear();
    }

    @Test
    public void connectDeviceSetWiFiSendsTheNetworkTwoSecondsAfterTheScaleConnects() {
        // Decoder type 130 is the category for which the ScaleBleService stub installs a
        // DoubleDecoderAdapter; the plain scale has neither that type nor the Wi-Fi flag.
        QNBleDevice plain = device("C0:00:00:00:06:01", 100, 0, 0);
        QNBleDevice dual = device("C0:00:00:00:06:02", 100, 130, ScaleBleUtils.FLAG_WIFI);

        api.connectDeviceSetWiFi(plain, null, wifi("home", "password1"), callback);
        // Building the devices added nothing, since results holds only the three connect answers.
        // The five-letter password is refused and the nine-letter one accepted.
        api.connectDeviceSetWiFi(dual, null, wifi("home", "short"), callback);
        api.connectDeviceSetWiFi(dual, null, wifi("home", "password1"), callback);
        assertEquals(Arrays.asList(CheckStatus.ERROR_DEVICE_TYPE.getCode(),
                CheckStatus.ERROR_WIFI_PARAMS.getCode(), OK), results);

        // The adapter is read after connect, because connecting started the stub that installs it.
        DoubleDecoderAdapter adapter = DecoderAdapterManager.getInstance().getDoubleDecoderAdapter();
        LocalBroadcastManager.getInstance(context).sendBroadcast(connectionState(dual.getMac(), 1));
        // Nothing is sent 1999 ms after the connected broadcast, and the Wi-Fi info goes out at
        // 2000 ms; the two numbers after the password are compared as given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(adapter.getOperations().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Receivers left by earlier tests may send too, so only what was sent is compared.
        assertEquals(Collections.singleton("sendWIFIInfo home password1 3 4"), new HashSet<>(adapter.getOperations()));

        // An app that has not called initSdk is told so.
        AppSession.forget(QNBleApi.class.getName() + "$InstanceHolder", "instance");
        // Together with the cleared holder field, this makes getInstance below give an api that
        // has not been initialized.
        QNBleApi.sdkInitialized = false;
        results.clear();
        QNBleApi.getInstance(context).connectDeviceSetWiFi(dual, null, wifi("home", "password1"), callback);
        assertEquals(Arrays.asList(CheckStatus.ERROR_NOT_INIT_SDK.getCode()), results);
    }

    @Test
    public void registerWiFiBleDeviceRegistersADualModeScaleOnce() {
        QNBleDevice dual = device("C0:00:00:00:06:03", 100, 130, ScaleBleUtils.FLAG_WIFI);
        // The plain scale is refused at once; the dual one is answered only when the background
        // task runs, as results.get(1).
        api.registerWiFiBleDevice(device("C0:00:00:00:06:04", 100, 0, 0), callback);
        api.registerWiFiBleDevice(dual, callback);
        assertEquals(Arrays.asList(CheckStatus.ERROR_DEVICE_TYPE.getCode()), results);
        session.runBackground();
        assertEquals(OK, (int) results.get(1));

        // Registered now: answered at once, without asking the server again.
        api.registerWiFiBleDevice(dual, callback);
        // No background run is needed here, because the third answer is already present.
        assertEquals(3, results.size());
        assertEquals(OK, (int) results.get(2));
    }

    @Test
    public void vaScaleConnectedWithOtaConfigIsUpdatedInMtuSizedPieces() {
        QNBleDevice va = device("C0:00:00:00:15:01", 140, 128, 0);
        // Each byte holds its index mod 256, so lost, repeated or reordered pieces break the final
        // compare.
        byte[] firmware = new byte[600];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        api.setQNBleOTAListener(otaListener(va));
        api.connectUserScaleDevice(va, otaConfig(firmware), callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(OK), results);
        // Progress 0 comes before onOTAStart. The values 42 and 85 fit progress taken after every
        // 256 of the 600 bytes, rounded down: 256/600 is 42.7 percent and 512/600 is 85.3.
        assertEquals(Arrays.asList("onOTAProgress 0 1", "onOTAStart", "onOTAUpgrading", "onOTAProgress 42 1",
                "onOTAProgress 85 1", "onOTAProgress 100 1", "onOTACompleted"), otaEvents);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Every write is at most 20 bytes, and the writes joined in order equal the firmware
        // exactly.
        for (byte[] piece : ScaleVAManagerService.getInstance(context).getVAManager().getOtaWrites()) {
            assertTrue(piece.length <= 20);
            received.write(piece, 0, piece.length);
        }
        assertTrue(Arrays.equals(firmware, received.toByteArray()));
    }

    @Test
    public void failureReportedDuringAnUpdateReachesOnOTAFailed() {
        QNBleDevice va = device("C0:00:00:00:15:02", 140, 128, 0);
        api.setQNBleOTAListener(otaListener(va));
        api.connectUserScaleDevice(va, otaConfig(new byte[600]), callback);
        // The scale starts to disconnect while the update runs, then its link stops.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(connectionState(va.getMac(), -1));
        api.disconnectDevice(va, callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onOTAProgress 0 1", "onOTAStart", "onOTAUpgrading", "onOTAFailed 5006"), otaEvents);
    }

    /** A device built by the SDK from an advertisement in the layout ScaleBleUtils describes. */
    private QNBleDevice device(String mac, int type, int decoderType, int flags) {
        // The callback hears buildDevice too, but on success it adds nothing, as the first test's
        // result list shows.
        return api.buildDevice(session.device(mac), -60, AppSession.advert(type, decoderType, 0, flags), callback);
    }

    private static QNWiFiConfig wifi(String ssid, String pwd) {
        QNWiFiConfig config = new QNWiFiConfig();
        config.setSsid(ssid);
        config.setPwd(pwd);
        return config;
    }

    private static QNUserScaleConfig otaConfig(byte[] firmware) {
        QNBleOTAConfig ota = new QNBleOTAConfig();
        ota.setOTAData(firmware);
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setOtaConfig(ota);
        return config;
    }

    private static Intent connectionState(String mac, int state) {
        // The address chooses which scale the state applies to; the tests send 1 after connecting
        // and -1 during an update.
        return new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE")
                .putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state)
                .putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac);
    }

    /** Records each callback for the expected device, with its numbers. */
    private QNBleOTAListener otaListener(QNBleDevice expected) {
        return (QNBleOTAListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNBleOTAListener.class}, (proxy, method, args) -> {
                    // Methods called without arguments get null args and go unrecorded. The first
                    // argument is the device, compared by identity; the rest are appended after
                    // the method name, so "onOTAProgress 42 1" holds both numbers.
                    if (args == null) {
                        return null;
                    }
                    StringBuilder event = new StringBuilder(method.getName());
                    for (int i = 1; i < args.length; i++) {
                        event.append(' ').append(args[i]);
                    }
                    otaEvents.add(args[0] == expected ? event.toString() : "other device");
                    return null;
                });
    }
}
