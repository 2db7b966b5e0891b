/*
 * Immutable holder: all five references are final and set once in the constructor. The getters
 * return them without checks or changes, so null arguments come back as null. Nothing here sends
 * or reads data; the holder only carries what a protocol exchange needs.
 */
package com.qn.device.out;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * For an app that owns the Bluetooth link itself: holds the scale, user and device that
 * QNBleApi.buildProtocolHandler prepared, and the app's delegate.
 */
public class QNBleProtocolHandler {
    private final BleScale scale;
    private final BleUser user;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    /**
     * The handler keeps whichever context it was built with for as long as the handler is
     * referenced.
     */
    private final Context context;

    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device,
                                QNBleProtocolDelegate delegate, Context context) {
        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;
        this.context = context;
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }

    public QNBleDevice getDevice() {
        return device;
    }

    public QNBleProtocolDelegate getDelegate() {
        return delegate;
    }

    public Context getContext() {
        return context;
    }
}
