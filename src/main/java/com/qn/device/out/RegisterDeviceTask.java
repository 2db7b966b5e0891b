/*
 * doInBackground runs the register request, then onPostExecute updates the shared scan list and
 * QNBleApi.lastStatus and reports through the callback. The caller's scanList is kept by reference
 * and changed in place, so the API sees the new MAC without any copy.
 */
package com.qn.device.out;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.util.List;

import qn.sdk.core.util.BaseAsyncTask;
import qn.sdk.core.util.Logger;
import sdk.core.impl.util.DeviceRegisterRequester;

/**
 * Registers a Wi-Fi dual-mode scale with the vendor's server off the main thread. Executed with
 * {appId, mac, modelId}: when the server accepts, the MAC joins the scan list, so
 * registerWiFiBleDevice answers OK at once next time, and OK is reported; otherwise
 * ERROR_REGISTER_DEVICE.
 */
class RegisterDeviceTask extends BaseAsyncTask {
    private final QNResultCallback callback;
    private final List<String> scanList;

    RegisterDeviceTask(QNBleApi api, QNResultCallback callback, List<String> scanList) {
        super(api);
        this.callback = callback;
        this.scanList = scanList;
    }

    @Override
    protected void onPreExecute(Object activity) {
    }

    /**
     * Returns the registered MAC, or null when the request was refused.
     */
    @Override
    protected Object doInBackground(Object activity, Object[] params) {
        // params must hold three Strings in this order; a shorter array or a different type throws
        // here.
        String appId = (String) params[0];
        String mac = (String) params[1];
        String modelId = (String) params[2];
        return DeviceRegisterRequester.register(appId, mac, modelId) ? mac : null;
    }

    /**
     * Runs on the main thread, so the scan list is only changed there.
     */
    @Override
    protected void onPostExecute(Object activity, Object result) {
        if (result != null) {
            // The contains check keeps a repeat registration of the same MAC from adding a
            // duplicate.
            if (!scanList.contains(result)) {
                scanList.add((String) result);
            }
            // The status is written before the callback reads it back, so the code and message
            // passed always match lastStatus.
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            Logger.error("RegisterDeviceTask", "registerWiFiBleDevice--registration refused");
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}
