package com.dravanex.scale.ota.jieli;

import com.dravanex.scale.model.BleScale;

/**
 * Receives OTA lifecycle callbacks from OtaEventUtil; onOtaFail gets the engine's error code, or
 * 5006 when none was given.
 */
public interface OtaListener {
    void onOtaStart(BleScale scale);

    void onOtaProgress(BleScale scale, int progress, JieLiOtaStep step);

    /**
     * 失败回调
     *
     * @param errorCode 错误码
     */
    void onOtaFail(BleScale scale, int errorCode);

    void onOtaEnd(BleScale scale);
}
