/*
 * Converts kilograms to the scale's pound, jin or stone unit, rounding half up to one decimal, and
 * labels the result. Any other unit code is treated as kilograms.
 */
package sdk.internal.core.util;

import com.qingniu.scale.decoder.utils.UnitTransform;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Converts a weight in kg into a Bluetooth unit (UnitTransform's codes), to one decimal.
 */
public class WeightUtils {
    private static final double LB_PER_KG = 2.20462262;
    private static final double KG_PER_ST = 6.35029318;

    public static double convertWeight(double kg, int bleUnit) {
        double value;
        switch (bleUnit) {
            case UnitTransform.UNIT_LB:
                // 70 kg gives 154.3235834 lb, which rounds to 154.3.
                value = kg * LB_PER_KG;
                break;
            case UnitTransform.UNIT_JIN:
                value = kg * 2;
                break;
            case UnitTransform.UNIT_ST:
                // 70 kg / 6.35029318 ≈ 11.0231, which rounds to 11.0 st.
                value = kg / KG_PER_ST;
                break;
            default:
                value = kg;
                break;
        }
        // Going through String.valueOf rounds the shortest decimal form of the double, not its
        // exact binary value, so a printed tie such as x.x5 rounds up.
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The converted weight and the unit's name, e.g. "154.3lb".
     */
    public static String formatWeight(double kg, int bleUnit) {
        String name;
        switch (bleUnit) {
            case UnitTransform.UNIT_LB:
                name = "lb";
                break;
            case UnitTransform.UNIT_JIN:
                name = "jin";
                break;
            case UnitTransform.UNIT_ST:
                name = "st";
                break;
            default:
                name = "kg";
                break;
        }
        // The value is already rounded, so %.1f only fixes the one-decimal text, e.g. 140.0jin for
        // 70 kg.
        return String.format(Locale.US, "%.1f%s", convertWeight(kg, bleUnit), name);
    }
}
