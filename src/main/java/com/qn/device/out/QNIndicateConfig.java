/*
 * One flag that starts true, so indicators show unless setShowIndicate(false) is called.
 */
package com.qn.device.out;

/**
 * Whether the scale shows the user's indicators on its display after a measurement.
 */
public class QNIndicateConfig {
    private boolean showIndicate = true;

    public boolean isShowIndicate() {
        return showIndicate;
    }

    public void setShowIndicate(boolean showIndicate) {
        this.showIndicate = showIndicate;
    }
}
