/*
 * Implementers provide both methods; neither one carries an error code or a reason.
 */
package com.dravanex.scale.decoder;

/**
 * Told whether the enhanced broadcast could be started.
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
