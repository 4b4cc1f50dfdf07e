package com.qingniu.scale.decoder.utils;

/**
 * Stand-in for the maker's unit codes. A link and BleScaleConfig take the Bluetooth codes below; an
 * advertisement carries the broadcast code: 0 kg, 1 lb, 2 jin, 3 st.
 */
public class UnitTransform {
    public static final int UNIT_KG = 1;
    public static final int UNIT_LB = 2;
    public static final int UNIT_JIN = 4;
    public static final int UNIT_ST = 8;

    public static int bleToBroadcast(int bleUnit) {
        switch (bleUnit) {
            case UNIT_LB:
                return 1;
            case UNIT_JIN:
                return 2;
            case UNIT_ST:
                return 3;
            default:
                return 0;
        }
    }
}
