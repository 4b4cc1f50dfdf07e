/*
 * One callback per log line, each passed as a plain string.
 */
package com.qn.device.listener;

/**
 * Receives every line the SDK logs.
 */
public interface QNLogListener {
    void onLog(String log);
}
