/*
 * Holds static OTA state for the whole process; JieLiOtaManager updates it from engine callbacks,
 * and it forwards each event to a single OtaListener together with the current scale from
 * ScaleVAManagerService. An update counts as active exactly while otaData is non-null. release
 * clears otaData along with the step, the progress values, the reconnect flag and the one-shot
 * notice flag, and it runs after every end or failure. ctx must be assigned before any method that
 * reaches the service or sends a broadcast.
 */
package com.dravanex.scale.ota.jieli;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;

public class OtaEventUtil {

    private static final String TAG = "OtaEventUtil";
    private static final QNOtaLogger otaLogger = new QNOtaLogger(null);
    public static Context ctx;
    public static JieLiOtaStep otaStep = JieLiOtaStep.NONE;
    /**
     * Set by onNeedReconnect and cleared by every start, progress, end or failure event.
     */
    public static boolean otaNeedReconnect = false;
    public static int firstStepProgress = 0;
    public static int secondStepProgress = 0;
    public static byte[] otaData;
    public static OtaListener otaListener;
    /**
     * Limits noticeNeedOTAFile to one broadcast per OTA run; release resets it.
     */
    public static boolean hasSendNeedOta = false;

    private static ScaleVAManagerService getVaService() {
        return ScaleVAManagerService.getInstance(ctx);
    }

    static void onOtaStart() {
        otaLogger.e(TAG, "onOtaStart");
        OtaEventUtil.onOtaProgress(0, JieLiOtaStep.FIRST);
        otaNeedReconnect = false;
        if (otaListener != null) {
            otaListener.onOtaStart(getVaService().getScale());
        }
    }

    static void onNeedReconnect() {
        otaLogger.e(TAG, "onNeedReconnect");
        otaNeedReconnect = true;
    }

    /**
     * Any step other than FIRST marks the first step as complete by forcing its progress to 100.
     */
    static void onOtaProgress(int progress, JieLiOtaStep step) {
        otaLogger.e(TAG, "onOtaProgress " + step + " " + progress);
        otaNeedReconnect = false;
        if (step == JieLiOtaStep.FIRST) {
            firstStepProgress = progress;
        } else {
            firstStepProgress = 100;
            secondStepProgress = progress;
        }
        otaStep = step;
        if (otaListener != null) {
            otaListener.onOtaProgress(getVaService().getScale(), progress, step);
        }
    }

    /**
     * The listener hears a failure only while otaData is still set, so a second failure after
     * release is dropped. A null code becomes 5006.
     */
    public static void onOtaFail(Integer errorCode) {
        otaLogger.e(TAG, "onOtaFail  errorCode " + errorCode + " isInOta " + isInOta());
        otaNeedReconnect = false;
        if (otaListener != null && isInOta()) {
            otaListener.onOtaFail(getVaService().getScale(), errorCode == null ? 5006 : errorCode);
        }
        release();
    }

    static void onOtaEnd() {
        otaLogger.e(TAG, "onOtaEnd");
        otaNeedReconnect = false;
        // Unlike onOtaFail, this tells the listener even when no OTA data is set.
        if (otaListener != null) {
            otaListener.onOtaEnd(getVaService().getScale());
        }
        release();
    }

    public static boolean shouldCheckIfNeedReconnect() {
        // True for a run paused at 99 percent of the first step; noticeNeedOTAFile stays silent in
        // that state.
        return OtaEventUtil.firstStepProgress == 99 && OtaEventUtil.otaStep == JieLiOtaStep.FIRST;
    }

    public static boolean isInOta() {
        return otaData != null;
    }

    /**
     * 通知需要开启ota
     */
    public static void noticeNeedOTAFile() {
        if (OtaEventUtil.shouldCheckIfNeedReconnect()) {
            otaLogger.e(TAG, "自动重连 不发送 noticeNeedOTAFile");
            return;
        }
        if (!hasSendNeedOta) {
            otaLogger.e(TAG, "发送 noticeNeedOTAFile");
            hasSendNeedOta = true;
            Intent intent = new Intent("com.dravanex.scale.constant.EVENT_SCALE_NOW_IN_OTA");
            BleScale scale = ScaleVAManagerService.getInstance(ctx).getScale();
            // An empty address is sent when the service has no scale.
            intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", scale != null ? scale.getMac() : "");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        } else {
            otaLogger.e(TAG, "已经发送过 noticeNeedOTAFile");
        }
    }

    static void release() {
        otaData = null;
        otaStep = JieLiOtaStep.NONE;
        otaNeedReconnect = false;
        firstStepProgress = 0;
        secondStepProgress = 0;
        hasSendNeedOta = false;
    }

}
