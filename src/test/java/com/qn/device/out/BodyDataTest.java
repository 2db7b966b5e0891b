/*
 * Checks the body figures that QNScaleStoreData.generateScaleData derives from a user, a weight
 * and a resistance, and which genders QNUser.toBleUser accepts. The user helper builds a QNUser of
 * a given age and height, and measure stores one reading for that user and turns it into
 * QNScaleData. Each test compares the result with a hand-worked formula value. A resistance of
 * zero takes the Deurenberg estimate of body fat, while a non-zero resistance takes the Sun
 * fat-free-mass formula.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** Body data from the named formulas, and the gender rule of toBleUser. */
public class BodyDataTest {

    /**
     * The birthday is one day further back than the age, so it has already passed this year and
     * calcAge gives exactly age. The arguments after the goal put the user at index 1 with secret
     * 1, which toBleUser carries as user index 1.
     */
    private static QNUser user(String gender, int height, int age) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -age);
        birthday.add(Calendar.DAY_OF_MONTH, -1);
        return new QNUser().init("u1", height, gender, birthday.getTime(), 0,
                UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 1, 1, null);
    }

    private static QNScaleData measure(QNUser user, double weight, int resistance50) {
        QNScaleStoreData store = new QNScaleStoreData();
        store.setUser(user);
        store.setWeight(weight);
        store.setInnerResistance50(resistance50);
        // A fixed Date(0) lets the first test check that the measure time reaches the result
        // unchanged.
        store.setMeasureTime(new Date(0));
        return store.generateScaleData();
    }

    @Test
    public void bmiAndDeurenbergBodyFatWithoutResistance() {
        QNScaleData data = measure(user("male", 180, 30), 80, 0);
        // BMI = 80 / 1.8^2; Deurenberg: 1.20 BMI + 0.23 * 30 - 10.8 - 5.4
        assertEquals(24.691, data.getBmi(), 0.001);
        // Worked: 1.2 × 24.691 = 29.629, plus 6.9 for age 30, minus 10.8 and 5.4, gives 20.329.
        assertEquals(20.329, data.getBodyFat(), 0.001);
        assertEquals(80, data.getWeight(), 0);
        assertEquals(new Date(0), data.getMeasureTime());

        data = measure(user("female", 165, 40), 60, 0);
        // BMI = 60 / 1.65^2 = 22.039; 1.20 BMI + 0.23 * 40 - 5.4
        assertEquals(30.246, data.getBodyFat(), 0.001);
    }

    /**
     * Body fat is the share of weight that is not fat-free mass: (80 − 62.24) / 80 = 22.2 %, and
     * (60 − 45.825) / 60 = 23.625 %.
     */
    @Test
    public void sunBodyFatWithResistance() {
        // men: FFM = -10.68 + 0.65 * 180^2/500 + 0.26 * 80 + 0.02 * 500 = 62.24
        assertEquals(22.2, measure(user("male", 180, 30), 80, 500).getBodyFat(), 0.001);
        // women: FFM = -9.53 + 0.69 * 165^2/550 + 0.17 * 60 + 0.02 * 550 = 45.825
        assertEquals(23.625, measure(user("female", 165, 40), 60, 550).getBodyFat(), 0.001);
    }

    @Test
    public void bodyDataNeedsAUserAndAHeight() {
        // A store with no user gives no data at all, while a height of zero gives a BMI and a body
        // fat of zero rather than failing.
        assertNull(new QNScaleStoreData().generateScaleData());
        QNScaleData data = measure(user("male", 0, 30), 80, 0);
        assertEquals(0, data.getBmi(), 0);
        assertEquals(0, data.getBodyFat(), 0);
    }

    @Test
    public void toBleUserTakesOnlyMaleOrFemale() {
        // Only the exact lower-case words pass: a capital letter, an unknown word, the empty
        // string and null each make toBleUser return null. bad is the assertion message, so a
        // failure names the value.
        for (String bad : new String[]{"Male", "other", "", null}) {
            QNUser user = user(bad, 170, 30);
            assertNull(bad, user.toBleUser(user, false));
        }
        QNUser user = user("female", 170, 30);
        BleUser bleUser = user.toBleUser(user, true);
        assertNotNull(bleUser);
        assertEquals(BleUser.GENDER_FEMALE, bleUser.getGender());
        assertEquals(30, bleUser.calcAge());
        assertEquals(1, bleUser.getUserIndex());
    }
}
