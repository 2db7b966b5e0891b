/*
 * Checks unit conversion of kilograms, weight text with its unit, and age in whole years.
 */
package sdk.internal.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.QNUnit;

import org.junit.Test;

import java.util.Calendar;

import qn.sdk.core.config.UnitConverter;

public class ConversionRulesTest {

    @Test
    public void sdkUnitCodesConvertKilograms() {
        // 70 kg gives 154.32 lb, 140 jin and 11.02 st; matching to within 1e-9 means the results
        // are rounded to two decimals.
        assertEquals(154.32, WeightConverter.convert(70, UnitConverter.fromCode(QNUnit.WEIGHT_UNIT_LB)), 1e-9);
        assertEquals(140.0, WeightConverter.convert(70, UnitConverter.fromCode(QNUnit.WEIGHT_UNIT_JIN)), 1e-9);
        assertEquals(11.02, WeightConverter.convert(70, UnitConverter.fromCode(QNUnit.WEIGHT_UNIT_ST)), 1e-9);
        assertEquals(UnitConverter.SCALE_UNIT_LB, UnitConverter.toScaleUnit(QNUnit.WEIGHT_UNIT_LB));
    }

    @Test
    public void weightTextCarriesTheUnit() {
        assertEquals("154.3lb", WeightConverter.formatWeight(70, WeightConverter.Unit.LB));
        // 154.3 lb splits into 11 st, which is 154 lb, and the 0.3 lb left over.
        assertEquals("11st 0.3lb", WeightConverter.formatWeight(70, WeightConverter.Unit.ST_LB));
    }

    @Test
    public void ageCountsWholeYearsAndIsNegativeForAFutureBirthday() {
        Calendar birthday = Calendar.getInstance();
        // A birthday of today gives 0, and a birthday tomorrow gives a negative age rather than 0.
        assertEquals(0, DateUtils.calculateAge(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(DateUtils.calculateAge(birthday.getTime()) < 0);
        // The day after today thirty years ago: the thirtieth birthday is not reached yet.
        birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtils.calculateAge(birthday.getTime()));
    }
}
