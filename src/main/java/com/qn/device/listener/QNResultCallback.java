/*
 * Reports code 0 on success and any other CheckStatus code otherwise.
 */
package com.qn.device.listener;

/**
 * The outcome of an SDK call: a CheckStatus code and its message.
 */
public interface QNResultCallback {

    void onResult(int code, String msg);
}
