package com.qn.device.listener;

/**
 * Handed to QNBleApi.buildProtocolHandler by an app that owns the Bluetooth link itself.
 */
public interface QNBleProtocolDelegate {
}
