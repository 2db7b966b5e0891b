/*
 * Maps the integer progress type of a firmware update to a step by a linear search over the three
 * constants.
 */
package com.dravanex.scale.ota.jieli;

/**
 * Step of a firmware update as the OTA manager reports it in onProgress(type, progress): type 0
 * is the first step and type 1 the second; NONE is the state outside an update.
 */
public enum JieLiOtaStep {
    NONE(-1),
    FIRST(0),
    SECOND(1);

    private final int value;

    JieLiOtaStep(int value) {
        this.value = value;
    }

    /**
     * @return the step of the given progress type, or NONE for an unknown type
     */
    public static JieLiOtaStep createByValue(int type) {
        // Unknown types such as 2 or -5 fall through to NONE. -1 also gives NONE, since it is
        // NONE's own value.
        for (JieLiOtaStep step : values()) {
            if (step.value == type) {
                return step;
            }
        }
        return NONE;
    }
}
