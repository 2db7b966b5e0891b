/*
 * Each area carries a fixed int code, 0 to 2 in declaration order, which getCode reads back.
 */
package com.qn.device.constant;

/**
 * Region whose body-fat grading applies. Asia has its own grading; every other area shares one.
 */
public enum QNAreaType {
    AreaTypeAsia(0),
    AreaTypeEurope(1),
    AreaTypeAmerica(2);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
