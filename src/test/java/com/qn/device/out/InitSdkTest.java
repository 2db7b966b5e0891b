/*
 * Checks that initSdk reports each refusal through its callback as a CheckStatus code, collected
 * in a blocking queue. Argument and key-text checks answer at once, while a file path or URI is
 * read only when session.runBackground runs the queued task. The end checks that nothing
 * succeeded, that lastStatus holds the last refusal, and that the Bluetooth state receiver is
 * registered anyway.
 */
package com.qn.device.out;

import static com.qn.device.constant.CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
import static com.qn.device.constant.CheckStatus.ERROR_FIRST_DATA_FILE_URI;
import static com.qn.device.constant.CheckStatus.ERROR_ILLEGAL_ARGUMENT;
import static com.qn.device.constant.CheckStatus.ERROR_INIT_FILE;
import static com.qn.device.constant.CheckStatus.ERROR_INVALIDATE_APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.core.impl.receiver.BluetoothStateReceiver;

/** Job 1: initSdk by file path, file URI and key text, without the vendor's key. */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {
    /**
     * poll waits up to five seconds and gives null if no code came, which then fails the compare.
     */
    private final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
    private final QNResultCallback record = (code, msg) -> codes.add(code);

    private void expect(CheckStatus status) throws InterruptedException {
        Integer code = codes.poll(5, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(status.getCode()), code);
    }

    /** The file path and the URI are read on a background task. */
    private void expectFromTask(AppSession session, CheckStatus status) throws InterruptedException {
        session.runBackground();
        expect(status);
    }

    @Test
    public void eachRefusalReportsItsCauseAndTheReceiversAreRegistered() throws Exception {
        AppSession session = new AppSession();
        QNBleApi api = session.api;
        // sdkInitialized is static and may be left true by another test, so it is cleared to make
        // every check run.
        QNBleApi.sdkInitialized = false;

        // With no callback, nothing is reported and nothing throws.
        api.initSdk("appId", "/key", null);
        assertTrue(codes.isEmpty());

        api.initSdk(null, "/key", record);
        expect(ERROR_INVALIDATE_APP_ID);
        // A null path, a null URI, a URI that is not a file and empty key text are all illegal
        // arguments; text that is not a key gives ERROR_INIT_FILE at once.
        api.initSdk("appId", (String) null, record);
        expect(ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("appId", (URI) null, record);
        expect(ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("appId", new URI("http://host/key"), record);
        expect(ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("appId", "", false, record);
        expect(ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("appId", "not a packed key", false, record);
        expect(ERROR_INIT_FILE);

        // A missing file is reported only after the background task runs.
        api.initSdk("appId", "/no/such/key/file", record);
        expectFromTask(session, ERROR_FIRST_DATA_FILE_URI);
        File key = File.createTempFile("key", ".qn");
        Files.write(key.toPath(), "a file the vendor did not pack\n".getBytes());
        api.initSdk("appId", key.getAbsolutePath(), record);
        expectFromTask(session, ERROR_INIT_FILE);
        api.initSdk("appId", key.toURI(), record);
        expectFromTask(session, ERROR_INIT_FILE);

        // With Bluetooth LE absent, the refusal comes at once, before the file is read, even
        // though the same file failed above.
        shadowOf(session.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.initSdk("appId", key.getAbsolutePath(), record);
        expect(ERROR_BLUETOOTH_UNSUPPORTED);

        assertFalse(QNBleApi.sdkInitialized);
        assertEquals(ERROR_BLUETOOTH_UNSUPPORTED, QNBleApi.lastStatus);
        boolean stateReceiver = false;
        // The receiver is registered even though every init above was refused.
        for (ShadowApplication.Wrapper wrapper : shadowOf(session.app).getRegisteredReceivers()) {
            stateReceiver |= wrapper.getBroadcastReceiver() instanceof BluetoothStateReceiver;
        }
        assertTrue(stateReceiver);
    }
}
