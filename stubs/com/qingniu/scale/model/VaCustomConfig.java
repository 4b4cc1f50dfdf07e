package com.qingniu.scale.model;

/**
 * Stand-in for the maker's VA user scale settings that a link sends with the user.
 */
public class VaCustomConfig {
    private boolean closeMeasureFat;
    private boolean effectDurable;
    private boolean babyMeasure;

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }

    public boolean isBabyMeasure() {
        return babyMeasure;
    }

    public void setBabyMeasure(boolean babyMeasure) {
        this.babyMeasure = babyMeasure;
    }
}
