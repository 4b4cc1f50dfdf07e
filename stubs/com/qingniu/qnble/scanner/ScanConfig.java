/*
 * build returns an empty config.
 */
package com.qingniu.qnble.scanner;

/**
 * Stand-in for the maker's scanner settings; the SDK installs the defaults.
 */
public class ScanConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
