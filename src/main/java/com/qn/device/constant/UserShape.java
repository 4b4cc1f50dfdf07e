/*
 * Four shapes whose codes 0 to 3 equal their ordinals, so a code indexes a table row directly.
 */
package com.qn.device.constant;

/**
 * The user's body shape. The code is the row of AlgorithmUtils' algorithm table.
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_NORMAL(2),
    SHAPE_STRONG(3);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
