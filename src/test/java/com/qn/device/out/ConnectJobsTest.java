/*
 * Drives QNBleApi's connect, disconnect and user-scale calls, then checks which link service ends
 * up holding the scale and user, and with which settings. setUp gives each test a new AppSession
 * with a data listener, no OTA listener and kilograms. The scale helper builds a device at MAC
 * from an advertisement, and the user helper builds a 30-year-old user at a chosen index and
 * secret. Results are read back from the link services' static getters, and the codes are checked
 * in call order by assertCodes. Some disconnects report their code later, so those tests run the
 * main looper for 200 ms before checking.
 */
package com.qn.device.out;

import static com.qn.device.constant.CheckStatus.ERROR_BLUETOOTH_CLOSED;
import static com.qn.device.constant.CheckStatus.ERROR_DEVICE_TYPE;
import static com.qn.device.constant.CheckStatus.ERROR_ILLEGAL_ARGUMENT;
import static com.qn.device.constant.CheckStatus.ERROR_MISS_DATA_LISTENER;
import static com.qn.device.constant.CheckStatus.ERROR_NOT_INIT_SDK;
import static com.qn.device.constant.CheckStatus.ERROR_USER_INDEX;
import static com.qn.device.constant.CheckStatus.ERROR_USER_SECRET;
import static com.qn.device.constant.CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
import static com.qn.device.constant.CheckStatus.ERROR_WSP_USER_INDEX;
import static com.qn.device.constant.CheckStatus.ERROR_WSP_USER_SECRET;
import static com.qn.device.constant.CheckStatus.OK;
import static com.qn.device.out.AppSession.MAC;
import static com.qn.device.out.AppSession.OTHER_MAC;
import static com.qn.device.out.AppSession.advert;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 5, 7, 8, 9 and 16: connecting each kind of scale, disconnecting, user-scale operations. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
    private AppSession s;
    private final List<Integer> codes = new ArrayList<>();
    private final QNResultCallback record = (code, msg) -> codes.add(code);

    @Before
    public void setUp() {
        // connectDevice refuses with ERROR_MISS_DATA_LISTENER when no data listener is set, so one
        // is installed before any test connects.
        s = new AppSession();
        s.api.setDataListener(s.recorder(QNScaleDataListener.class));
        s.api.setQNBleOTAListener(null);
        // One test switches the config to pounds, so every test starts again from kilograms.
        s.api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_KG);
    }

    /**
     * A successful buildDevice reports no code, so only the connect calls fill codes. The device
     * carries the decoder as scale category and the algorithm, just as the connect calls will see
     * them.
     */
    private QNBleDevice scale(int type, int decoder, int algorithm, int flags) {
        return s.api.buildDevice(s.device(MAC), -50, advert(type, decoder, algorithm, flags), record);
    }

    /**
     * The no-op callback keeps buildUser's OK out of codes. Index and secret are the values that
     * the WSP and user-scale connects check.
     */
    private QNUser user(int index, int secret) {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        return s.api.buildUser("u" + index, 175, "female", born.getTime(), 0, UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, 0, index, secret, (code, msg) -> { });
    }

    /**
     * Compares and then clears, so each check covers only the calls since the previous one.
     */
    private void assertCodes(CheckStatus... expected) {
        List<Integer> want = new ArrayList<>();
        for (CheckStatus status : expected) want.add(status.getCode());
        assertEquals(want, codes);
        codes.clear();
    }

    @Test
    public void connectDeviceRoutesEachKindAndAppliesTheRules() {
        s.api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_LB);
        // Ordinary scale, no user: the default user; decoder 127 forces algorithm 7; units shared.
        s.api.connectDevice(scale(100, 127, 3, 0), null, record);
        assertEquals(127, ScaleBleService.getScale().getScaleCategory());
        assertEquals(7, ScaleBleService.getUser().getAlgorithm());
        assertEquals(170, ScaleBleService.getUser().getHeight());
        assertEquals(2, ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
        // Algorithm precedence: the device's own, then the user's selfhood, then a device algorithm of 1.
        QNUser user = user(0, 0);
        // Trace: with selfhood still 0, the device's algorithm 3 is used, and with selfhood 9 the
        // same device gets 9. A device whose algorithm is 1 keeps 1 even with selfhood 9.
        s.api.connectDevice(scale(100, 5, 3, 0), user, record);
        assertEquals(3, ScaleBleService.getScale().getAlgorithm());
        user.setSelfhood(9);
        s.api.connectDevice(scale(100, 5, 3, 0), user, record);
        assertEquals(9, ScaleBleService.getScale().getAlgorithm());
        s.api.connectDevice(scale(100, 5, 1, 0), user, record);
        assertEquals(1, ScaleBleService.getScale().getAlgorithm());
        // Broadcast, new-protocol broadcast, one-to-one, height, VA, old and new WSP.
        s.api.connectDevice(scale(120, 0, 0, 0), null, record);
        assertEquals(120, ScaleBroadcastService.getScale().getScaleCategory());
        s.api.connectDevice(scale(120, 0, 0, 0b10), null, record);
        assertEquals(121, ScaleBroadcastService.getScale().getScaleCategory());
        s.api.connectDevice(scale(100, 0, 0, 0b1), null, record);
        assertEquals(124, ScaleBroadcastService.getScale().getScaleCategory());
        // Type 160 goes to the height link, and type 140 is split by decoder. 128 goes to the VA
        // manager, whose scale also becomes the OTA backup scale, 131 goes to the old WSP link and
        // 132 to the new one. The decoder becomes the scale category each time.
        s.api.connectDevice(scale(160, 9, 0, 0), null, record);
        assertEquals(9, HeightScaleBleService.getScale().getScaleCategory());
        s.api.connectDevice(scale(140, 128, 0, 0), null, record);
        assertEquals(128, ScaleVAManagerService.getInstance(s.app).getScale().getScaleCategory());
        assertEquals(ScaleVAManagerService.getInstance(s.app).getScale(), s.api.getOtaBackUpBleScale());
        s.api.connectDevice(scale(140, 131, 0, 0), null, record);
        assertEquals(131, ScaleWspBleService.getScale().getScaleCategory());
        s.api.connectDevice(scale(140, 132, 0, 0), null, record);
        assertEquals(132, ScaleNewWspService.getScale().getScaleCategory());
        assertCodes(OK, OK, OK, OK, OK, OK, OK, OK, OK, OK, OK);

        // Refusals, in order: no SDK, no device, no data listener, Bluetooth off.
        QNBleDevice device = scale(100, 0, 0, 0);
        // Each cause is set up alone and undone before the next call, so every call reports
        // exactly one refusal.
        QNBleApi.sdkInitialized = false;
        s.api.connectDevice(device, null, record);
        QNBleApi.sdkInitialized = true;
        s.api.connectDevice(null, null, record);
        s.api.setDataListener(null);
        s.api.connectDevice(device, null, record);
        s.api.setDataListener(s.recorder(QNScaleDataListener.class));
        // Robolectric resets this shadow for the next test, so the adapter is left off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        s.api.connectDevice(device, null, record);
        assertCodes(ERROR_NOT_INIT_SDK, ERROR_ILLEGAL_ARGUMENT, ERROR_MISS_DATA_LISTENER, ERROR_BLUETOOTH_CLOSED);
    }

    @Test
    public void connectWspDeviceChecksItsUsersAndSendsTheirSettings() {
        // The first calls break one rule each. A non-WSP type gives ERROR_DEVICE_TYPE, a null
        // config gives ERROR_ILLEGAL_ARGUMENT, and setting change and regist together gives
        // ERROR_ILLEGAL_ARGUMENT as well.
        QNBleDevice wsp = scale(140, 131, 0, 1 << 12);
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user(2, 1234));
        s.api.connectWspDevice(scale(100, 0, 0, 0), config, record);
        s.api.connectWspDevice(wsp, null, record);
        config.setChange(true);
        config.setRegist(true);
        s.api.connectWspDevice(wsp, config, record);
        config.setChange(false);
        // A longitude that is not a number is refused. With a numeric longitude, a registering
        // user with secret 0 gets ERROR_WSP_USER_SECRET. A user at index 9 gets
        // ERROR_WSP_USER_INDEX even when not registering.
        config.setLongitude("east");
        config.setLatitude("30.5");
        s.api.connectWspDevice(wsp, config, record);
        config.setLongitude("120.25");
        config.setCurUser(user(2, 0));
        s.api.connectWspDevice(wsp, config, record);
        config.setRegist(false);
        config.setCurUser(user(9, 1234));
        s.api.connectWspDevice(wsp, config, record);
        assertCodes(ERROR_DEVICE_TYPE, ERROR_ILLEGAL_ARGUMENT, ERROR_ILLEGAL_ARGUMENT, ERROR_ILLEGAL_ARGUMENT,
                ERROR_WSP_USER_SECRET, ERROR_WSP_USER_INDEX);

        config.setCurUser(user(2, 1234));
        config.setChange(true);
        config.setDeleteUsers(asList(3, 4));
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("password1");
        config.setWifiConfig(wifi);
        config.setDataUrl("https://data.example");
        config.setOtaUrl("https://ota.example");
        // A fifteen-character encryption key is refused with ERROR_ILLEGAL_ARGUMENT, and the
        // sixteen-character one below gives the single OK.
        config.setEncryption("0123456789abcde");
        s.api.connectWspDevice(wsp, config, record);
        config.setEncryption("0123456789abcdef");
        QNBleOTAConfig ota = new QNBleOTAConfig();
        ota.setOTAData(new byte[]{1, 2, 3});
        config.setOtaConfig(ota);
        s.api.setQNBleOTAListener(s.recorder(com.qn.device.listener.QNBleOTAListener.class));
        s.api.connectWspDevice(wsp, config, record);
        assertCodes(ERROR_ILLEGAL_ARGUMENT, OK);
        // What the link received: longitude 120.25 written with six decimals and the data URL as
        // the WiFi server URL. It also got the three OTA bytes, the change flag as a request to
        // sync user info, and slots 3 and 4 in the delete config.
        BleScale sent = ScaleWspBleService.getScale();
        assertEquals("120.250000", sent.getLongitude());
        assertEquals("https://data.example", sent.getWspWiFIInfo().getServerUrl());
        assertEquals(3, sent.getWspOTAInfo().getOTAData().length);
        assertTrue(ScaleWspBleService.getUser().isNeedSyncUserInfo());
        assertEquals(asList(3, 4), slots(WspUserDeleteConfig.getInstance().getDeleteUser()));

        // The same config, without OTA data and in visitor mode, goes on a decoder-132 scale to
        // the new WSP link and marks its user as a visitor.
        config.setVisitor(true);
        config.setOtaConfig(null);
        s.api.connectWspDevice(scale(140, 132, 0, 0), config, record);
        assertTrue(ScaleNewWspService.getUser().isVisitorMode());
        assertCodes(OK);
    }

    /**
     * Reduces the delete list to its slot numbers so it can be compared with a plain list.
     */
    private static List<Integer> slots(List<VisitUser> users) {
        List<Integer> slots = new ArrayList<>();
        for (VisitUser user : users) slots.add(user.getUserIndex());
        return slots;
    }

    @Test
    public void connectUserScaleDeviceDeletesFreeSlotsAndPicksItsLink() {
        // Each of the next three calls trips one check. Registering with secret 0 gives
        // ERROR_USER_SECRET, index 0 gives ERROR_USER_INDEX, and a type-100 scale gives
        // ERROR_DEVICE_TYPE.
        QNBleDevice va = scale(140, 128, 0, 1 << 9);
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user(2, 0));
        config.setRegist(true);
        s.api.connectUserScaleDevice(va, config, record);
        config.setRegist(false);
        config.setCurUser(user(0, 0));
        s.api.connectUserScaleDevice(va, config, record);
        s.api.connectUserScaleDevice(scale(100, 0, 0, 0), config, record);
        assertCodes(ERROR_USER_SECRET, ERROR_USER_INDEX, ERROR_DEVICE_TYPE);

        config.setCurUser(user(2, 0));
        // Without an explicit delete list, every slot from 1 to 8 that the user list does not hold
        // is deleted: users at 2 and 5 leave 1, 3, 4, 6, 7 and 8. The buzzer mode and the Europe
        // area reach the user as Buzzer.ENABLE and fat grade 2, and that user becomes the OTA
        // backup user.
        config.setUserlist(asList(user(2, 0), user(5, 0)));
        config.setBuzzerMode(QNBuzzerMode.OPEN);
        config.setQnAreaType(QNAreaType.AreaTypeEurope.getCode());
        s.api.connectUserScaleDevice(va, config, record);
        assertEquals(asList(1, 3, 4, 6, 7, 8), slots(WspUserDeleteConfig.getInstance().getDeleteUser()));
        BleUser sent = ScaleVAManagerService.getInstance(s.app).getUser();
        assertEquals(Buzzer.ENABLE, sent.getVaScaleConfig().getBuzzerSetting());
        assertEquals(2, sent.getFatGrade());
        assertEquals(sent, s.api.getOtaBackUpUser());

        // An explicit delete list replaces the computed one, so only slot 7 is deleted on the new
        // WSP link, which receives the scale at MAC.
        config.setDeleteUsers(asList(7));
        s.api.connectUserScaleDevice(scale(140, 132, 0, 0), config, record);
        assertEquals(asList(7), slots(WspUserDeleteConfig.getInstance().getDeleteUser()));
        assertEquals(MAC, ScaleNewWspService.getScale().getMac());
        assertCodes(OK, OK);
    }

    @Test
    public void disconnectStopsTheMatchingLinkAndClearsItLater() {
        // Three calls give only two codes at once: the connect's OK and one disconnect's
        // ERROR_ILLEGAL_ARGUMENT. The MAC's link is already stopped, and its OK arrives only after
        // the main looper runs for 200 ms.
        s.api.connectDevice(scale(100, 0, 0, 0), null, record);
        s.api.disconnectDevice(OTHER_MAC, record);
        s.api.disconnectDevice(s.api.buildFlutterDevice(MAC, "0001"), record);
        assertCodes(OK, ERROR_ILLEGAL_ARGUMENT);
        assertNull(ScaleBleService.getScale());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertCodes(OK);
        // Disconnecting a MAC with no link left reports OK at once.
        s.api.disconnectDevice(MAC, record);
        assertCodes(OK);

        // The kitchen scale is matched before the current device of the same MAC.
        s.api.setKitchenDataListener(s.recorder(com.qn.device.listener.QNBleKitchenDataListener.class));
        // The scale and kitchen links share MAC. The disconnect stops only the kitchen link and
        // leaves the scale link holding MAC.
        s.api.connectDevice(scale(100, 0, 0, 0), null, record);
        s.api.connectBleKitchenDevice(s.api.buildKitchenDevice(s.device(MAC), -50, advert(101, 0), (c, m) -> { }), record);
        s.api.disconnectDevice(MAC, record);
        assertNull(ScaleFoodietManager.getInstance(s.app).getScale());
        assertEquals(MAC, ScaleBleService.getScale().getMac());

        s.api.setBleRulerListener(s.recorder(QNBleRulerListener.class));
        // The ruler disconnect clears the tape user at once; idling lets its delayed code join the
        // five OKs checked below.
        QNBleRulerDevice ruler = new QNBleRulerDevice().init(OTHER_MAC, "0002", "tape");
        s.api.connectRulerDevice(ruler, record);
        assertEquals(OTHER_MAC, TapeBleService.getTapeUser().getMac());
        s.api.disconnectRulerDevice(ruler, record);
        assertNull(TapeBleService.getTapeUser());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertCodes(OK, OK, OK, OK, OK);
    }

    @Test
    public void userScaleOperationsReachTheConnectedLink() {
        // Starts with no link from earlier calls by disconnecting, letting the delayed code arrive
        // and dropping it. Switch and delete then find no user scale and report ERROR_DEVICE_TYPE.
        s.api.disconnectDevice(MAC, record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        codes.clear();
        s.api.switchUserScaleUser(user(1, 0), record);
        s.api.deleteScaleUsers(asList(1), record);
        assertCodes(ERROR_DEVICE_TYPE, ERROR_DEVICE_TYPE);

        ScaleWspBleService.stop(s.app); // no WSP scale is linked from an earlier test
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user(1, 0));
        s.api.connectUserScaleDevice(scale(140, 128, 0, 0), config, record);
        codes.clear();
        // A shape without a goal has no algorithm: refused once, with that cause.
        s.api.switchUserScaleUser(new QNUser().init("u3", 175, "female", new Date(0), 0, UserShape.SHAPE_SLIM,
                UserGoal.GOAL_NONE, 0, 3, 0, null), record);
        assertCodes(ERROR_USER_SHAPE_GOAL_TYPE);
        // On the VA link, switch, delete, weight update and both switches are accepted, while the
        // factory reset is refused with ERROR_DEVICE_TYPE.
        s.api.switchUserScaleUser(user(3, 0), record);
        s.api.deleteScaleUsers(asList(4), record);
        s.api.updateUserScaleIdentifyWeight(61.5, record);
        s.api.setFatMeasurementSwitch(false, true, record);
        s.api.setBabyCarryingModelSwitch(true, record);
        s.api.restoreFactorySettingsCallback(record);
        assertCodes(OK, OK, OK, OK, OK, ERROR_DEVICE_TYPE);
        // Only the five accepted calls are held as operations; the refused switch and the refused
        // reset add none.
        assertEquals(5, ScaleVAManagerService.getInstance(s.app).getOperations().size());

        // On the old WSP link the support differs: the factory reset and the delete are accepted,
        // while the baby-carrying switch gets ERROR_DEVICE_TYPE.
        s.api.connectUserScaleDevice(scale(140, 131, 0, 0), config, record);
        codes.clear();
        s.api.restoreFactorySettingsCallback(record);
        s.api.deleteScaleUsers(asList(2), record);
        s.api.setBabyCarryingModelSwitch(true, record);
        assertCodes(OK, OK, ERROR_DEVICE_TYPE);
        assertFalse(ScaleWspBleService.getOperations().isEmpty());
    }
}
