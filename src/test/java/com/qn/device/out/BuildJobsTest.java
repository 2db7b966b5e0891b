/*
 * Exercises the QNBleApi calls that need no live scale link. These cover building devices from
 * advertisement bytes, building users, converting weights, computing body data from saved licence
 * data, listing licensed models and making a protocol handler. Each test uses the AppSession in s
 * and passes record as the result callback. It ends with assertCodes, which compares the codes
 * gathered in call order. Some tests switch QNBleApi.sdkInitialized off as a final step, so every
 * call before that point runs with the SDK marked as initialised.
 */
package com.qn.device.out;

import static com.qn.device.constant.CheckStatus.ERROR_DEVICE_TYPE;
import static com.qn.device.constant.CheckStatus.ERROR_ILLEGAL_ARGUMENT;
import static com.qn.device.constant.CheckStatus.ERROR_MISS_DATA_LISTENER;
import static com.qn.device.constant.CheckStatus.ERROR_NOT_INIT_SDK;
import static com.qn.device.constant.CheckStatus.ERROR_USER_ATHLETE_TYPE;
import static com.qn.device.constant.CheckStatus.ERROR_USER_BIRTHDAY;
import static com.qn.device.constant.CheckStatus.ERROR_USER_GENDER;
import static com.qn.device.constant.CheckStatus.ERROR_USER_ID_EMPTY;
import static com.qn.device.constant.CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
import static com.qn.device.constant.CheckStatus.OK;
import static com.qn.device.out.AppSession.MAC;
import static com.qn.device.out.AppSession.advert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import qn.sdk.core.util.DeviceInfo;

/** Jobs 3, 4, 17, 18, 19, 21 and 22: what QNBleApi builds and answers without a scale link. */
@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppSession and an
     * empty code list.
     */
    private final AppSession s = new AppSession();
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Appends each reported status code in the order the API calls back; a call that reports
     * nothing adds nothing.
     */
    private final QNResultCallback record = (code, msg) -> codes.add(code);

    /**
     * Clearing after the comparison lets a test check its codes in several blocks, each seeing
     * only the codes since the previous check.
     */
    private void assertCodes(CheckStatus... expected) {
        List<Integer> want = new ArrayList<>();
        for (CheckStatus status : expected) want.add(status.getCode());
        assertEquals(want, codes);
        codes.clear();
    }

    private static Date yearsAgo(int years) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        return date.getTime();
    }

    @Test
    public void buildsEachKindOfDeviceFromItsAdvertisement() {
        // advert(type, decoder, algorithm, flags) builds the advertisement, and the device carries
        // the three values back as device type, decoder type and algorithm. This successful
        // buildDevice adds no code: the expected list starts with the two refusals that follow.
        // buildBroadcastDevice and buildKitchenDevice, by contrast, do report OK on success.
        QNBleDevice scale = s.api.buildDevice(s.device(MAC), -50, advert(140, 131, 4, 0), record);
        assertEquals(140, scale.getDeviceType());
        assertEquals(131, scale.getDecoderDeviceType());
        assertEquals(4, scale.getAlgorithm());
        // A raw byte array not made by advert and a null Bluetooth device are both refused with
        // ERROR_ILLEGAL_ARGUMENT.
        assertNull(s.api.buildDevice(s.device(MAC), -50, new byte[]{3, (byte) 0xFF, 1, 2}, record));
        assertNull(s.api.buildDevice(null, -50, advert(100, 0), record));
        assertNotNull(s.api.buildBroadcastDevice(s.device(MAC), -50, advert(121, 0), record));
        // Each builder takes only its own types, so type 100 here and type 120 for the kitchen
        // builder get ERROR_DEVICE_TYPE. An empty advertisement gets ERROR_ILLEGAL_ARGUMENT.
        assertNull(s.api.buildBroadcastDevice(s.device(MAC), -50, advert(100, 0), record));
        assertNull(s.api.buildBroadcastDevice(s.device(MAC), -50, new byte[0], record));
        assertNotNull(s.api.buildKitchenDevice(s.device(MAC), -50, advert(123, 0), record));
        assertEquals(MAC, s.api.buildKitchenDevice(s.device(MAC), -50, advert(101, 0), record).getMac());
        assertNull(s.api.buildKitchenDevice(s.device(MAC), -50, advert(120, 0), record));
        // buildFlutterDevice takes a MAC and a model id directly and has no callback, so it adds
        // no code.
        assertEquals("0001", s.api.buildFlutterDevice(MAC, "0001").getModeId());
        QNBleApi.sdkInitialized = false;
        // With the flag off, the same kitchen advertisement that was accepted above is refused
        // with ERROR_NOT_INIT_SDK.
        assertNull(s.api.buildKitchenDevice(s.device(MAC), -50, advert(101, 0), record));
        assertCodes(ERROR_ILLEGAL_ARGUMENT, ERROR_ILLEGAL_ARGUMENT, OK, ERROR_DEVICE_TYPE, ERROR_ILLEGAL_ARGUMENT,
                OK, OK, ERROR_DEVICE_TYPE, ERROR_NOT_INIT_SDK);
    }

    @Test
    public void buildUserAcceptsEveryOverloadAndRefusesEachBadField() {
        Date born = yearsAgo(30);
        UserShape shape = UserShape.SHAPE_SLIM;
        UserGoal goal = UserGoal.GOAL_LOSE_FAT;
        // Each of the seven overloads reports OK once; athlete types 0 and 1 are both accepted.
        assertNotNull(s.api.buildUser("u", 170, "male", born, record));
        assertNotNull(s.api.buildUser("u", 170, "male", born, 1, record));
        assertNotNull(s.api.buildUser("u", 170, "male", born, shape, goal, record));
        assertNotNull(s.api.buildUser("u", 170, "male", born, 0, shape, goal, record));
        assertNotNull(s.api.buildUser("u", 170, "male", born, 0, shape, goal, 1.5, record));
        assertNotNull(s.api.buildUser("u", 170, "male", born, 0, shape, goal, 1.5, 3, 1234, record));
        QNUser user = s.api.buildUser("u", 170, "female", born, 1, shape, goal, 1.5, 3, 1234, new QNIndicateConfig(), record);
        assertEquals(3, user.getIndex());
        assertEquals(1234, user.getSecret());
        assertEquals(goal, user.getUserGoal());
        assertCodes(OK, OK, OK, OK, OK, OK, OK);

        // Gender is checked before the birthday, the birthday before the athlete type, and so on.
        Date tomorrow = new Date(System.currentTimeMillis() + 86_400_000L);
        // This call breaks gender, birthday, athlete type and all three numbers, yet only
        // ERROR_USER_GENDER is reported, one code per call. The calls after it keep the earlier
        // fields valid. A null shape is an illegal argument, a null id beats a future birthday,
        // and a future birthday beats athlete type 2. Athlete type 2 beats a shape without a goal,
        // which in turn beats a negative double. An index or secret of -1 is refused on its own.
        assertNull(s.api.buildUser("u", 170, "Male", tomorrow, 2, shape, goal, -1, -1, -1, record));
        assertNull(s.api.buildUser("u", 170, "male", born, 0, null, goal, 0, 0, 0, record));
        assertNull(s.api.buildUser(null, 170, "male", tomorrow, 0, shape, goal, 0, 0, 0, record));
        assertNull(s.api.buildUser("u", 170, "male", tomorrow, 2, shape, goal, 0, 0, 0, record));
        assertNull(s.api.buildUser("u", 170, "male", born, 2, shape, UserGoal.GOAL_NONE, 0, 0, 0, record));
        assertNull(s.api.buildUser("u", 170, "male", born, 0, shape, UserGoal.GOAL_NONE, -1, 0, 0, record));
        assertNull(s.api.buildUser("u", 170, "male", born, 0, shape, goal, -1, -1, 0, record));
        assertNull(s.api.buildUser("u", 170, "male", born, 0, shape, goal, 0, -1, 0, record));
        assertNull(s.api.buildUser("u", 170, "male", born, 0, shape, goal, 0, 0, -1, record));
        assertCodes(ERROR_USER_GENDER, ERROR_ILLEGAL_ARGUMENT, ERROR_USER_ID_EMPTY, ERROR_USER_BIRTHDAY,
                ERROR_USER_ATHLETE_TYPE, ERROR_USER_SHAPE_GOAL_TYPE, ERROR_ILLEGAL_ARGUMENT,
                ERROR_ILLEGAL_ARGUMENT, ERROR_ILLEGAL_ARGUMENT);
    }

    @Test
    public void convertsWeightsAndKeepsOneConfig() {
        // 72.5 kg in pounds gives 159.84 to within 0.001, and a jin is half a kilogram, so 72.5 kg
        // is 145 jin. The text form rounds to one decimal and appends the unit.
        assertEquals(159.84, s.api.convertWeight(72.5, QNUnit.WEIGHT_UNIT_LB), 0.001);
        assertEquals(145.0, s.api.convertWeight(72.5, QNUnit.WEIGHT_UNIT_JIN), 0.001);
        assertEquals("159.8lb", s.api.convertWeightWithTargetUnit(72.5, QNUnit.WEIGHT_UNIT_LB));
        // getConfig hands back the same config each time, so the unit set through one call is read
        // through the next; kilograms are put back afterwards.
        s.api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_ST);
        assertEquals(QNUnit.WEIGHT_UNIT_ST, s.api.getConfig().getUnit());
        s.api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_KG);
    }

    @Test
    public void bodyDataWithoutAScaleNeedsTheLicenceData() {
        QNUser user = s.api.buildUser("u", 180, "male", yearsAgo(40), record);
        FileData licence = new FileData();
        licence.setAppId("appId");
        // The saved licence data decides the outcome. With only an app id, physiqueCalculation
        // returns null, and once the physique flag is set and saved again, it returns data. Worked
        // BMI: 81 / 1.8² = 25.0.
        DeviceInfo.saveFileData(licence);
        assertNull(s.api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 81, new Date()));
        licence.setPhysiqueCalculation(true);
        DeviceInfo.saveFileData(licence);
        QNScaleData data = s.api.physiqueCalculation(user, QNAreaType.AreaTypeAsia.getCode(), 81, new Date());
        assertEquals(25.0, data.getBmi(), 0.05);

        // The vendor's hmac can't be unpacked here, so generateScaleData refuses it.
        assertNull(s.api.generateScaleData(user, "0001", 81, 500, 400, 70, "hmac", new Date()));
        // The store-data path needs no hmac: the same weight and height with resistance 450 give
        // BMI 25.0 and a positive body fat.
        QNScaleStoreData stored = new QNScaleStoreData();
        stored.setUser(user);
        stored.setWeight(81);
        stored.setInnerResistance50(450);
        stored.setMeasureTime(new Date());
        QNScaleData generated = stored.generateScaleData();
        assertEquals(25.0, generated.getBmi(), 0.05);
        assertEquals(true, generated.getBodyFat() > 0);
    }

    @Test
    public void readsTheLicensedModels() {
        FileData licence = new FileData();
        licence.setAppId("appId");
        licence.setUpdateTimeStamp(1700000000L);
        licence.getModels().add(new FileData.ModelsBean("Scale One", "0001"));
        DeviceInfo.saveFileData(licence);
        // The map pairs each licensed model id with its name and adds the update time stamp, as a
        // string, under the key update_time_stamp.
        Map<String, String> models = s.api.readAuthDeviceInfoList(record);
        assertEquals("Scale One", models.get("0001"));
        assertEquals("1700000000", models.get("update_time_stamp"));
        QNBleApi.sdkInitialized = false;
        assertNull(s.api.readAuthDeviceInfoList(record));
        assertCodes(OK, ERROR_NOT_INIT_SDK);
    }

    @Test
    public void protocolHandlerAndNotificationInfo() {
        // Decoder 5 and algorithm 3 from the advertisement come back as the handler scale's
        // category and algorithm. The user's callback is a no-op, so building the user adds no
        // code.
        QNBleDevice scale = s.api.buildDevice(s.device(MAC), -50, advert(100, 5, 3, 0), record);
        QNUser user = s.api.buildUser("u", 170, "male", yearsAgo(30), (c, m) -> { });
        QNBleProtocolDelegate delegate = new QNBleProtocolDelegate() { };
        // A null delegate gets ERROR_ILLEGAL_ARGUMENT, and a real delegate without a data listener
        // gets ERROR_MISS_DATA_LISTENER. The handler is built only after setDataListener.
        assertNull(s.api.buildProtocolHandler(scale, user, null, record));
        assertNull(s.api.buildProtocolHandler(scale, user, delegate, record));
        s.api.setDataListener(s.recorder(QNScaleDataListener.class));
        QNBleProtocolHandler handler = s.api.buildProtocolHandler(scale, user, delegate, record);
        assertEquals(3, handler.getScale().getAlgorithm());
        assertEquals(5, handler.getScale().getScaleCategory());
        assertEquals(delegate, handler.getDelegate());
        s.api.setNotificationInfo("Scale", "My scale", record);
        // lastStatus is set to ERROR_NOT_INIT_SDK together with the flag, and the second
        // setNotificationInfo then reports that code instead of OK.
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = ERROR_NOT_INIT_SDK;
        s.api.setNotificationInfo("Scale", "My scale", record);
        assertCodes(ERROR_ILLEGAL_ARGUMENT, ERROR_MISS_DATA_LISTENER, OK, OK, ERROR_NOT_INIT_SDK);
    }
}
