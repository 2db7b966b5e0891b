/*
 * Each goal carries a fixed code from 0 to 3 that equals its ordinal, with GOAL_NONE as 0.
 */
package com.qn.device.constant;

/**
 * Goal a user chooses; with UserShape it selects the body-fat algorithm.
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
