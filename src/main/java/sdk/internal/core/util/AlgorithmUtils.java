/*
 * Looks up a body fat algorithm number in a shape-by-goal table and, for WSP scales, swaps in the
 * athlete algorithm.
 */
package sdk.internal.core.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the body fat algorithm for a user's shape and goal.
 */
public class AlgorithmUtils {
    /**
     * The WSP algorithm for athletes.
     */
    private static final int WSP_ATHLETE_ALGORITHM = 3;

    /**
     * Rows are shapes and columns goals, by their codes. 0 is the device default, and so is 10
     * (a normal shape that stays healthy); -1 means no algorithm: a shape without a goal, a goal
     * without a shape, or a strong shape that wants more muscle.
     */
    private static final int[][] ALGORITHMS = {
            // GOAL_NONE, GOAL_LOSE_FAT, GOAL_STAY_HEALTH, GOAL_GAIN_MUSCLE
            {0, -1, -1, -1}, // SHAPE_NONE
            {-1, 2, 3, 4},   // SHAPE_SLIM
            {-1, 5, 10, 6},  // SHAPE_NORMAL
            {-1, 8, 9, -1},  // SHAPE_STRONG
    };

    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        // With the codes ordered as the table's comments show, SHAPE_SLIM with GOAL_LOSE_FAT gives
        // row 1, column 1, which holds 2. A code outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return ALGORITHMS[shape.getCode()][goal.getCode()];
    }

    /**
     * WSP scales run athletes (type 1) on their athlete algorithm and everyone else on the one
     * picked.
     */
    public static int toWspAlgorithm(int athleteType, int algorithm) {
        // For example, athleteType 1 with algorithm 5 gives 3, while athleteType 0 with algorithm
        // 5 gives 5.
        return athleteType == 1 ? WSP_ATHLETE_ALGORITHM : algorithm;
    }
}
