// Stand-in for the vendor's device registration server behind registerWiFiBleDevice, which can't
// be reached. It accepts a request that names an appId, a MAC and a model id, and refuses one
// that lacks any of them.
package sdk.core.impl.util;

import android.text.TextUtils;

public class DeviceRegisterRequester {

    /**
     * Registers the scale with mac and modelId under appId; true when accepted.
     */
    public static boolean register(String appId, String mac, String modelId) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(mac) && !TextUtils.isEmpty(modelId);
    }
}
