/*
 * Translates a QNUnit weight code into the matching UnitTransform code.
 */
package sdk.internal.core.config;

import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qn.device.constant.QNUnit;

/**
 * Maps the app's QNUnit weight units to the Bluetooth unit codes the links and WeightUtils take.
 */
public class UnitConverter {

    /**
     * An unknown unit is taken as kg.
     */
    public static int toBleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return UnitTransform.UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return UnitTransform.UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return UnitTransform.UNIT_ST;
            // Kilograms and any code not listed above both land here, so an unknown value becomes
            // UNIT_KG without an error.
            default:
                return UnitTransform.UNIT_KG;
        }
    }
}
