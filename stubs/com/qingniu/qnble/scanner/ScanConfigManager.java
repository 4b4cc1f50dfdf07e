/*
 * Shared instance holds the last config.
 */
package com.qingniu.qnble.scanner;

/**
 * Stand-in for the maker's holder of the scanner settings.
 */
public class ScanConfigManager {
    private static final ScanConfigManager INSTANCE = new ScanConfigManager();

    private ScanConfig config;

    public static ScanConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }
}
