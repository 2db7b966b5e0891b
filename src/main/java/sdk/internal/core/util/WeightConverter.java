/*
 * Both public methods share exact for the raw conversion and differ only in rounding: convert
 * rounds to two decimals for values, formatWeight to one for display. Stone-and-pound text is
 * built from whole tenths of a pound.
 */
package sdk.internal.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Converts a weight in kilograms to another unit by the standard factors: 1 lb = 0.45359237 kg
 * (exact, international pound), 1 jin = 0.5 kg, 1 st = 14 lb.
 */
public class WeightConverter {
    /**
     * About 2.20462262 pounds per kilogram.
     */
    private static final double LB_PER_KG = 1 / 0.45359237;
    private static final double JIN_PER_KG = 2;
    private static final double LB_PER_ST = 14;

    public enum Unit {
        KG, LB, JIN, ST,
        /** Whole stones plus the pounds left over; as a number it is the weight in stones. */
        ST_LB
    }

    private WeightConverter() {
    }

    /**
     * @return the weight in the unit, rounded half up to two decimals
     */
    public static double convert(double kg, Unit unit) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 70 kg in pounds,
        // 154.3235835..., becomes 154.32.
        return BigDecimal.valueOf(exact(kg, unit)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @return the weight with one decimal and the unit, e.g. "70.0kg", "154.3lb", "11st 0.3lb"
     */
    public static String formatWeight(double kg, Unit unit) {
        if (unit == Unit.ST_LB) {
            // Rounding the whole weight to tenths before splitting keeps the pounds part at 13.9
            // or below. For 70 kg, 1543 tenths split at 140 per stone give 11 stones and 3 tenths,
            // hence 11st 0.3lb.
            long tenthsLb = Math.round(kg * LB_PER_KG * 10);
            long tenthsPerSt = Math.round(LB_PER_ST * 10);
            return String.format(Locale.US, "%dst %.1flb", tenthsLb / tenthsPerSt, (tenthsLb % tenthsPerSt) / 10.0);
        }
        // The suffix is the enum name in lowercase: kg, lb, jin or st.
        return String.format(Locale.US, "%.1f%s", exact(kg, unit), unit.name().toLowerCase(Locale.US));
    }

    private static double exact(double kg, Unit unit) {
        switch (unit) {
            case LB:
                return kg * LB_PER_KG;
            case JIN:
                return kg * JIN_PER_KG;
            case ST:
            case ST_LB:
                // Stones go through pounds, so 70 kg gives about 11.02.
                return kg * LB_PER_KG / LB_PER_ST;
            default:
                return kg;
        }
    }
}
