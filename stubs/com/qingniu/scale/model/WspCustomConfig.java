package com.qingniu.scale.model;

/**
 * Stand-in for the maker's WSP user scale settings that a link sends with the user.
 */
public class WspCustomConfig {
    private boolean closeMeasureFat;
    private boolean effectDurable;

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }
}
