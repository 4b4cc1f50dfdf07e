/*
 * Four goals whose codes 0 to 3 equal their ordinals, so a code indexes a table column directly.
 */
package com.qn.device.constant;

/**
 * The user's goal. The code is the column of AlgorithmUtils' algorithm table.
 */
public enum UserGoal {
    GOAL_NONE(0),
    GOAL_LOSE_FAT(1),
    GOAL_STAY_HEALTH(2),
    GOAL_GAIN_MUSCLE(3);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
