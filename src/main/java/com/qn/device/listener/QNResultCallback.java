/*
 * One callback; code 0 is CheckStatus.OK and any other code is an error.
 */
package com.qn.device.listener;

/**
 * Answers an SDK call with a CheckStatus code and message.
 */
public interface QNResultCallback {
    void onResult(int code, String msg);
}
