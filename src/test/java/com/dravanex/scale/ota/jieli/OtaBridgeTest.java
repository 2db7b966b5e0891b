/*
 * Tests JieLiOtaManager as the bridge that carries an OTA library's data over the VA scale link,
 * together with the static update state kept in OtaEventUtil. setUp saves OtaEventUtil's shared
 * context and listener, installs the test context and a listener that records start, progress,
 * fail and end as strings, and connects a scale through ScaleVAManagerService. tearDown stops the
 * link and restores the saved fields. OtaEventUtil's state is static, so setUp calls release() to
 * clear whatever a previous test left. The tests observe writes through the VA manager's
 * getOtaWrites list.
 */
package com.dravanex.scale.ota.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.jieli.jl_bt_ota.impl.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 28: JieLiOtaManager as the VA link's OTA bridge, and OtaEventUtil's update state. */
@RunWith(RobolectricTestRunner.class)
public class OtaBridgeTest {
    /**
     * onOtaStart and the in-OTA broadcast are expected to report this MAC.
     */
    private static final String MAC = "C0:00:00:00:00:28";

    private final List<String> events = new ArrayList<>();
    private Context context;
    private ScaleVAManagerService vaService;
    private Context savedCtx;
    private OtaListener savedListener;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // QNBleApi, a singleton, hands these over once; they are put back after the test.
        savedCtx = OtaEventUtil.ctx;
        savedListener = OtaEventUtil.otaListener;
        OtaEventUtil.ctx = context;
        // Resets the static update state before the recording listener is installed.
        OtaEventUtil.release();
        OtaEventUtil.otaListener = new OtaListener() {
            @Override
            public void onOtaStart(BleScale scale) {
                events.add("start " + scale.getMac());
            }

            @Override
            public void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step) {
                events.add(step + " " + progress);
            }

            @Override
            public void onOtaFail(BleScale scale, int errorCode) {
                events.add("fail " + errorCode);
            }

            @Override
            public void onOtaEnd(BleScale scale) {
                events.add("end");
            }
        };
        BleScale scale = new BleScale();
        scale.setMac(MAC);
        vaService = ScaleVAManagerService.getInstance(context);
        // The connection must exist first; after stopConnect, sends return false and the update
        // fails.
        vaService.startConnect(context, scale, new BleUser());
    }

    @After
    public void tearDown() {
        vaService.stopConnect();
        OtaEventUtil.ctx = savedCtx;
        OtaEventUtil.otaListener = savedListener;
    }

    @Test
    public void writesAreSplitToTheMtuInUse() {
        JieLiOtaManager manager = new JieLiOtaManager("test");
        // Before any MTU change, writes are cut into 20-byte pieces, so 45 bytes go as 20, 20 and
        // 5.
        assertTrue(manager.sendDataToDevice(manager.getConnectedDevice(), new byte[45]));
        // A successful change to MTU 30 gives pieces of 27, three bytes below the MTU, so 60 bytes
        // go as 27, 27 and 6.
        manager.notifyMtuChange(null, 30, BluetoothGatt.GATT_SUCCESS);
        manager.sendDataToDevice(manager.getConnectedDevice(), new byte[60]);
        // A failed MTU change drops back to 20-byte pieces: 21 bytes go as 20 and 1, not as one
        // piece that 27 would allow.
        manager.notifyMtuChange(null, 100, BluetoothGatt.GATT_FAILURE);
        manager.sendDataToDevice(manager.getConnectedDevice(), new byte[21]);

        List<Integer> sizes = new ArrayList<>();
        for (byte[] piece : vaService.getVAManager().getOtaWrites()) {
            sizes.add(piece.length);
        }
        assertEquals(Arrays.asList(20, 20, 5, 27, 27, 6, 20, 1), sizes);
        vaService.stopConnect();
        // With the link stopped there is no device, and the send returns false.
        assertFalse(manager.sendDataToDevice(null, new byte[1]));
    }

    @Test
    public void updateStartsOnceReportsItsStepsAndEndsReleased() {
        OtaEventUtil.otaData = new byte[300];
        JieLiOtaManager manager = new JieLiOtaManager("test");
        manager.realStartOTA();
        // The second call starts nothing new: the total written below is 300, not 600.
        manager.realStartOTA();
        // Runs the work posted to the main thread before writes and events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        int written = 0;
        for (byte[] piece : vaService.getVAManager().getOtaWrites()) {
            written += piece.length;
        }
        assertEquals(300, written);
        // Progress 0 of the first step comes before onOtaStart, and end follows 100 and leaves no
        // update in progress.
        assertEquals(Arrays.asList("FIRST 0", "start " + MAC, "FIRST 85", "FIRST 100", "end"), events);
        assertFalse(OtaEventUtil.isInOta());

        // With the scale's link stopped the update fails with the OTA library's code.
        events.clear();
        vaService.stopConnect();
        OtaEventUtil.otaData = new byte[300];
        manager.realStartOTA();
        // The code is ERROR_NO_DEVICE from the library's class d, and the failure also clears
        // otaData.
        assertEquals(Arrays.asList("fail " + d.ERROR_NO_DEVICE), events);
        assertNull(OtaEventUtil.otaData);
    }

    @Test
    public void stepsAndProgressThenFailAndEndRelease() {
        OtaEventUtil.otaData = new byte[1];
        // 99 in the first step counts as a point where a reconnect should be checked.
        OtaEventUtil.onOtaProgress(99, JieLiOtaStep.FIRST);
        assertTrue(OtaEventUtil.shouldCheckIfNeedReconnect());
        // Moving to the second step sets first-step progress to 100, and the reconnect check no
        // longer applies.
        OtaEventUtil.onOtaProgress(40, JieLiOtaStep.SECOND);
        assertEquals(100, OtaEventUtil.firstStepProgress);
        assertEquals(40, OtaEventUtil.secondStepProgress);
        assertFalse(OtaEventUtil.shouldCheckIfNeedReconnect());
        OtaEventUtil.onNeedReconnect();
        assertTrue(OtaEventUtil.otaNeedReconnect);

        // A null code is reported as 5006, and data, step, both progress values and the reconnect
        // flag are reset.
        OtaEventUtil.onOtaFail(null);
        assertNull(OtaEventUtil.otaData);
        assertEquals(JieLiOtaStep.NONE, OtaEventUtil.otaStep);
        assertEquals(0, OtaEventUtil.firstStepProgress + OtaEventUtil.secondStepProgress);
        assertFalse(OtaEventUtil.otaNeedReconnect);
        // Outside an update a failure is not reported again.
        OtaEventUtil.onOtaFail(7);

        OtaEventUtil.otaData = new byte[1];
        OtaEventUtil.onOtaProgress(10, JieLiOtaStep.SECOND);
        // onOtaEnd reports end, resets second-step progress and ends the update.
        OtaEventUtil.onOtaEnd();
        assertFalse(OtaEventUtil.isInOta());
        assertEquals(0, OtaEventUtil.secondStepProgress);
        assertEquals(Arrays.asList("FIRST 99", "SECOND 40", "fail 5006", "SECOND 10", "end"), events);
    }

    @Test
    public void needOtaNoticeIsSentOnceUntilReleased() {
        List<String> notices = new ArrayList<>();
        // The notice is a local broadcast whose extra carries the scale's address.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notices.add(intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS"));
            }
        }, new IntentFilter("com.dravanex.scale.constant.EVENT_SCALE_NOW_IN_OTA"));

        OtaEventUtil.noticeNeedOTAFile();
        // The repeat call before release sends nothing more.
        OtaEventUtil.noticeNeedOTAFile();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(MAC), notices);

        // release allows the notice to be sent again.
        OtaEventUtil.release();
        // A reconnect at 99% of the first step asks for nothing new.
        OtaEventUtil.onOtaProgress(99, JieLiOtaStep.FIRST);
        OtaEventUtil.noticeNeedOTAFile();
        OtaEventUtil.onOtaProgress(0, JieLiOtaStep.SECOND);
        OtaEventUtil.noticeNeedOTAFile();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one of the two calls after release adds a notice, as the total of two shows.
        assertEquals(Arrays.asList(MAC, MAC), notices);
    }
}
