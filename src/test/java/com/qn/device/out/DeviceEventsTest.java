/*
 * Sends link broadcasts through AppSession and checks which QNBleApi listener methods they reach,
 * and in what order. Each recorder writes a call into s.calls as a string, and s.connect and
 * s.connectWsp add "connect 0" for the connect result. send posts a broadcast for MAC, and sendFor
 * posts one for another address. Broadcasts for OTHER_MAC must leave s.calls unchanged, which
 * shows that events are matched to the connected device's MAC.
 */
package com.qn.device.out;

import static ble.receiver.BleBroadcasts.*;
import static com.qn.device.out.AppSession.MAC;
import static com.qn.device.out.AppSession.OTHER_MAC;
import static com.qn.device.out.AppSession.advert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.ota.jieli.JieLiOtaStep;
import com.dravanex.scale.ota.jieli.OtaEventUtil;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 10, 12, 13 and 14: what the scale links broadcast reaches the app's listeners. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
    private static final String STATE = ACTION_CONNECTION_STATE;
    private AppSession s;
    /**
     * Holds the default data listener's calls apart from s.calls, so tests that don't watch scale
     * data still satisfy connectDevice's need for a data listener.
     */
    private final List<String> ignored = new ArrayList<>();

    @Before
    public void setUp() {
        s = new AppSession();
        s.api.setDataListener(AppSession.recorder(QNScaleDataListener.class, ignored));
    }

    @Test
    public void job10_connectionBroadcastsReachConnectionListener() {
        // The listener is set after connecting, so the connect result is the only earlier entry.
        // States 2, 1, 3 and 0 map to onConnecting, onConnected, onDisconnecting and
        // onDisconnected. The connect-timeout broadcast becomes onConnectError with the
        // ERROR_BLE_CONNECT_OVERTIME code.
        s.connect(100, 0, null);
        s.api.setBleConnectionChangeListener(s.recorder(QNBleConnectionChangeListener.class));
        s.send(STATE, EXTRA_CONNECTION_STATE, 2);
        s.send(STATE, EXTRA_CONNECTION_STATE, 1);
        s.send("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        s.send("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");
        s.send(ACTION_ERROR, EXTRA_ERROR_CODE, 7);
        s.send("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        s.send(STATE, EXTRA_CONNECTION_STATE, 3);
        s.send(STATE, EXTRA_CONNECTION_STATE, 0);
        // A scale that was never connected gets nothing.
        s.sendFor(OTHER_MAC, STATE, EXTRA_CONNECTION_STATE, 1);
        s.sendFor(OTHER_MAC, ACTION_ERROR, EXTRA_ERROR_CODE, 7);

        assertEquals(List.of("connect 0", "onConnecting " + MAC, "onConnected " + MAC,
                "onServiceSearchComplete " + MAC, "onStartInteracting " + MAC, "onConnectError " + MAC + " 7",
                "onConnectError " + MAC + " " + CheckStatus.ERROR_BLE_CONNECT_OVERTIME.getCode(),
                "onDisconnecting " + MAC, "onDisconnected " + MAC), s.calls);
    }

    @Test
    public void disconnectInOtaWaitsTwoSecondsThenReconnectsBackedUpScale() {
        s.connect(140, 128, null);
        s.api.setBleConnectionChangeListener(s.recorder(QNBleConnectionChangeListener.class));
        ScaleVAManagerService.getInstance(s.app).stopConnect();
        // The OTA manager's state: the first step at 99 %, where the scale restarts.
        OtaEventUtil.otaData = new byte[]{1};
        OtaEventUtil.otaStep = JieLiOtaStep.FIRST;
        OtaEventUtil.firstStepProgress = 99;
        try {
            // While the update is at this step, disconnecting (3) and disconnected (0) reach no
            // listener. Once otaNeedReconnect is set, a state-1 broadcast plus two seconds of
            // main-looper time yield only onDisconnecting. After that, the VA manager holds the
            // same scale object as the OTA backup.
            s.send(STATE, EXTRA_CONNECTION_STATE, 3);
            s.send(STATE, EXTRA_CONNECTION_STATE, 0);
            assertEquals(List.of("connect 0"), s.calls);
            OtaEventUtil.otaNeedReconnect = true;
            s.send(STATE, EXTRA_CONNECTION_STATE, 1);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            assertEquals(List.of("connect 0", "onDisconnecting " + MAC), s.calls);
            assertSame(s.api.getOtaBackUpBleScale(), ScaleVAManagerService.getInstance(s.app).getScale());
        } finally {
            OtaEventUtil.otaData = null;
            OtaEventUtil.otaStep = JieLiOtaStep.NONE;
            OtaEventUtil.firstStepProgress = 0;
            OtaEventUtil.otaNeedReconnect = false;
        }
    }

    @Test
    public void job12_measurementAndScaleEventsReachDataListener() {
        s.api.setDataListener(s.recorder(QNScaleDataListener.class));
        QNUser user = new QNUser().init("u1", 170, "male", new Date(0), 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, 0, 0, null);
        // The user register event changes this same user object, setting its index to the 3
        // carried in the broadcast.
        s.connect(100, 0, user);
        BleScaleData data = new BleScaleData();
        data.setWeight(70);
        s.send(STATE, EXTRA_CONNECTION_STATE, 1);
        // Each broadcast maps to one data-listener call. Height failure, the OTA need and user
        // registration all become onScaleEventChange with their event constants, while battery, SN
        // and BLE version have methods of their own.
        s.send(ACTION_REAL_TIME_WEIGHT, EXTRA_WEIGHT, 69.5);
        s.send(ACTION_REAL_TIME_DATA, EXTRA_SCALE_DATA, data);
        s.send(ACTION_STORE_DATA, EXTRA_STORE_DATA, new ArrayList<>(List.of(data, data)));
        s.send(ACTION_BATTERY_DATA, EXTRA_BATTERY, 80);
        s.send(ACTION_MEASURE_HEIGHT_FAIL);
        s.send(ACTION_GET_SN, EXTRA_SN, "SN1");
        s.send(ACTION_VA_SCALE_INFO, EXTRA_BLE_VERSION, 3);
        s.send(ACTION_SCALE_NOW_IN_OTA);
        s.send(ACTION_VA_USER_REGISTER, EXTRA_USER_INDEX, 3);
        s.sendFor(OTHER_MAC, ACTION_BATTERY_DATA, EXTRA_BATTERY, 10);

        assertEquals(List.of("connect 0", "onScaleStateChange " + MAC + " 1", "onGetUnsteadyWeight " + MAC + " 69.5",
                "onGetScaleData " + MAC + " weight=70.0", "onGetStoredScale " + MAC + " size=2",
                "onGetElectric " + MAC + " 80", "onScaleEventChange " + MAC + " " + EVENT_HEIGHT_MEASURE_FAIL,
                "readSnComplete " + MAC + " SN1", "onGetBleVer " + MAC + " 3",
                "onScaleEventChange " + MAC + " " + EVENT_NEED_OTA,
                "onScaleEventChange " + MAC + " " + EVENT_USER_REGISTERED), s.calls);
        assertEquals(3, user.getIndex());
    }

    @Test
    public void job13_kitchenDataReachKitchenListener() {
        s.api.setKitchenDataListener(s.recorder(QNBleKitchenDataListener.class));
        QNBleKitchenDevice kitchen = s.api.buildKitchenDevice(s.device(MAC), -50, advert(101, 0), (c, m) -> { });
        // The connect callback writes its code straight into s.calls, and an error broadcast on
        // the kitchen link goes to onKitchenDeviceError.
        s.api.connectBleKitchenDevice(kitchen, (c, m) -> s.calls.add("connect " + c));
        s.send(STATE, EXTRA_CONNECTION_STATE, 1);
        s.send(ACTION_FOOD_SCALE_DATA, EXTRA_WEIGHT, 250.0);
        s.send(ACTION_ERROR, EXTRA_ERROR_CODE, 5);
        s.sendFor(OTHER_MAC, ACTION_FOOD_SCALE_DATA, EXTRA_WEIGHT, 1.0);

        assertEquals(List.of("connect 0", "onKitchenDeviceStateChange " + MAC + " 1",
                "onGetBleKitchenWeight " + MAC + " 250.0", "onKitchenDeviceError " + MAC + " 5"), s.calls);
    }

    @Test
    public void job14_tapeDataReachRulerListener() {
        // A null ruler listener is accepted before the recorder replaces it.
        s.api.setBleRulerListener(null);
        s.api.setBleRulerListener(s.recorder(QNBleRulerListener.class));
        s.api.connectRulerDevice(new QNBleRulerDevice().init(MAC, "0001", "Tape"), (c, m) -> s.calls.add("connect " + c));
        s.send(ACTION_TAPE_DATA, EXTRA_LENGTH, 82.5);
        s.sendFor(OTHER_MAC, ACTION_TAPE_DATA, EXTRA_LENGTH, 1.0);

        assertEquals(List.of("connect 0", "onGetRulerLength " + MAC + " 82.5"), s.calls);
    }

    @Test
    public void otaBroadcastsAndErrorDuringUpdateReachOtaListener() {
        s.api.setQNBleOTAListener(s.recorder(QNBleOTAListener.class));
        s.connectWsp();
        // An error before ACTION_OTA_START reaches no OTA method, but the same error after the
        // start becomes onOTAFailed with its code. Progress carries both the percent and the step.
        s.send(ACTION_ERROR, EXTRA_ERROR_CODE, 9);
        s.send(ACTION_OTA_START);
        s.send(ACTION_OTA_PROGRESS, EXTRA_PROGRESS, 40, EXTRA_OTA_STEP, 2);
        s.send(ACTION_ERROR, EXTRA_ERROR_CODE, 9);

        assertEquals(List.of("connect 0", "onOTAStart " + MAC, "onOTAProgress " + MAC + " 40 2",
                "onOTAFailed " + MAC + " 9"), s.calls);
    }

    @Test
    public void nullListenersDetachTheirReceivers() {
        s.api.setDataListener(s.recorder(QNScaleDataListener.class));
        s.api.setKitchenDataListener(s.recorder(QNBleKitchenDataListener.class));
        s.api.setQNBleOTAListener(s.recorder(QNBleOTAListener.class));
        s.connectWsp();
        s.api.connectBleKitchenDevice(s.api.buildKitchenDevice(s.device(MAC), -50, advert(101, 0), (c, m) -> { }),
                (c, m) -> { });
        // Setting each listener to null detaches its receiver, so the battery, kitchen weight and
        // OTA start broadcasts then reach nothing.
        s.api.setDataListener(null);
        s.api.setKitchenDataListener(null);
        s.api.setQNBleOTAListener(null);
        s.send(ACTION_BATTERY_DATA, EXTRA_BATTERY, 80);
        s.send(ACTION_FOOD_SCALE_DATA, EXTRA_WEIGHT, 250.0);
        s.send(ACTION_OTA_START);

        assertEquals(List.of("connect 0"), s.calls);
    }
}
