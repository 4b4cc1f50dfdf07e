/*
 * Validates coordinate strings as signed decimals within ±180 and normalises them to six decimals,
 * rounding half up.
 */
package sdk.internal.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Coordinates in decimal degrees, as a bow scale takes them.
 */
public class CoordinateUtils {

    /**
     * A signed decimal number of degrees from -180 to 180.
     */
    public static boolean isValid(String coordinate) {
        // The pattern keeps parseDouble from throwing. "200" matches the pattern and is refused
        // only by the range test.
        if (coordinate == null || !coordinate.matches("-?\\d{1,3}(\\.\\d+)?")) {
            return false;
        }
        return Math.abs(Double.parseDouble(coordinate)) <= 180;
    }

    /**
     * Six decimals, e.g. "113.5" becomes "113.500000".
     */
    public static String format(String coordinate) {
        return new BigDecimal(coordinate).setScale(6, RoundingMode.HALF_UP).toPlainString();
    }
}
