/*
 * Checks AlgorithmMatcher's lookup of an algorithm number from a user shape and goal, and the
 * athlete variant of that number.
 */
package qn.sdk.core.util;

import static org.junit.Assert.assertEquals;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

public class AlgorithmMatcherTest {

    @Test
    public void shapeAndGoalPickTheAlgorithm() {
        // Both unset gives 0, while one set without the other gives -1, as checked below.
        assertEquals(0, AlgorithmMatcher.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_NONE));
        // Row is the shape, column the goal.
        assertEquals(16, AlgorithmMatcher.matchAlgorithm(UserShape.SHAPE_STRONG, UserGoal.GOAL_LOSE_FAT));
    }

    @Test
    public void halfChosenPairHasNoAlgorithm() {
        assertEquals(-1, AlgorithmMatcher.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE));
        assertEquals(-1, AlgorithmMatcher.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_GAIN_MUSCLE));
    }

    @Test
    public void athleteGetsTheAthleteVariant() {
        // Athlete flag 1 turns algorithm 16 into 116, and flag 0 leaves it unchanged.
        assertEquals(116, AlgorithmMatcher.matchAthleteAlgorithm(1, 16));
        assertEquals(16, AlgorithmMatcher.matchAthleteAlgorithm(0, 16));
    }
}
