/*
 * Two areas whose codes 0 and 1 equal their ordinals; getCode gives the number.
 */
package com.qn.device.constant;

/**
 * The user's area; user scales grade body fat by it.
 */
public enum QNAreaType {
    AreaTypeAsia(0),
    AreaTypeOther(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
