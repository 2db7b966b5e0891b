/*
 * One callback per logged line, passed as a single string.
 */
package com.qn.device.listener;

/**
 * Receives each line the SDK logs, once set through QNBleApi.setLogListener.
 */
public interface QNLogListener {

    void onLog(String log);
}
