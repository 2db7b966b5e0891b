/*
 * Stateless lookups: a pair of enum codes picks a cell of a fixed 5 by 4 table, and for athletes a
 * constant shifts the result.
 */
package qn.sdk.core.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the body-fat algorithm from the user's body shape and goal.
 */
public class AlgorithmMatcher {
    /** No algorithm for the pair. */
    public static final int NO_ALGORITHM = -1;
    /** An athlete's algorithm is the ordinary one plus this offset. */
    public static final int ATHLETE_OFFSET = 100;

    /**
     * Rows are UserShape codes, columns UserGoal codes. 0 (neither chosen) and 10 (normal shape,
     * staying healthy) leave the choice to the device's own algorithm; a shape without a goal, or
     * a goal without a shape, has no algorithm.
     */
    private static final int[][] TABLE = {
            //  NONE  LOSE_FAT  STAY_HEALTH  GAIN_MUSCLE
            {0, -1, -1, -1},   // SHAPE_NONE
            {-1, 11, 12, 13},  // SHAPE_SLIM
            {-1, 14, 10, 15},  // SHAPE_NORMAL
            {-1, 16, 17, 18},  // SHAPE_STRONG
            {-1, 19, 20, 21},  // SHAPE_FAT
    };

    private AlgorithmMatcher() {
    }

    /**
     * @return the algorithm id, 0 or 10 to use the device's algorithm, or -1 for a pair without
     * an algorithm. A null shape or goal counts as none.
     */
    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        // Null becomes the NONE code, so matchAlgorithm(null, null) reads TABLE[0][0] and returns
        // 0.
        int row = shape == null ? UserShape.SHAPE_NONE.getCode() : shape.getCode();
        int column = goal == null ? UserGoal.GOAL_NONE.getCode() : goal.getCode();
        // The codes index the table directly, so a shape code outside 0 to 4 or a goal code
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException. When the codes match the labels, a
        // strong shape with a muscle-gain goal reads row 3, column 3 and returns 18.
        return TABLE[row][column];
    }

    /**
     * @param athleteType 1 for an athlete, 0 otherwise
     * @return the algorithm the scale uses for this user: the athlete variant for an athlete
     */
    public static int matchAthleteAlgorithm(int athleteType, int algorithm) {
        // Any athleteType other than 1 counts as not an athlete; for an athlete, algorithm 11
        // becomes 111.
        return athleteType == 1 ? algorithm + ATHLETE_OFFSET : algorithm;
    }
}
