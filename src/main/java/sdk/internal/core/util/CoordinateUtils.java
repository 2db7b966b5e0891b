/*
 * Validation and formatting are separate steps: the text should pass isValidCoordinate before
 * formatCoordinate, because the formatter parses without checking.
 */
package sdk.internal.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Longitude and latitude as the app passes them to a WSP scale: decimal degrees in text.
 */
public class CoordinateUtils {
    /**
     * Optional sign, one to three integer digits and an optional fraction, with no exponent or
     * inner spaces, so parseDouble below cannot fail.
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?\\d{1,3}(\\.\\d+)?");

    private CoordinateUtils() {
    }

    /**
     * @return whether the text is plain decimal degrees within -180..180
     */
    public static boolean isValidCoordinate(String coordinate) {
        if (coordinate == null || !DECIMAL.matcher(coordinate.trim()).matches()) {
            return false;
        }
        // The pattern lets 181 to 999 through, so this range check rejects them: 180 and -180.0
        // pass, 180.5 does not.
        return Math.abs(Double.parseDouble(coordinate.trim())) <= 180;
    }

    /**
     * @return the coordinate with six decimals (about 0.1 m), rounded half up
     */
    public static String formatCoordinate(String coordinate) {
        // Pads or rounds to six places, so 30 gives 30.000000 and 120.1234565 gives 120.123457;
        // text that is not a number throws NumberFormatException.
        return new BigDecimal(coordinate.trim()).setScale(6, RoundingMode.HALF_UP).toPlainString();
    }
}
