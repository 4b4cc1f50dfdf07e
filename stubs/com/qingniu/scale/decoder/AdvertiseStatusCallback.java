package com.qingniu.scale.decoder;

/**
 * Stand-in for the maker's callback of QNAdvertiseManager.
 */
public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
