/*
 * Each shape carries a fixed code from 0 to 4 that equals its ordinal, with SHAPE_NONE as 0.
 */
package com.qn.device.constant;

/**
 * Body shape a user chooses; with UserGoal it selects the body-fat algorithm.
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_NORMAL(2),
    SHAPE_STRONG(3),
    SHAPE_FAT(4);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
