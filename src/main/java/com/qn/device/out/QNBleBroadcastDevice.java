/*
 * Extends QNBleDevice with the weight, steadiness and display unit read from a single
 * advertisement. buildData fills the inherited fields from the scan and then reads the extra
 * values with ScaleBleUtils. Nothing is connected, so each new advertisement needs a new buildData
 * call to update these values.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

/**
 * A broadcast scale (type 120 or 121) as one advertisement shows it.
 */
public class QNBleBroadcastDevice extends QNBleDevice {
    private double weight;
    private boolean steady;
    private int unit;

    public void buildData(Context context, ScanResult result) {
        buildFromScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
        // The raw value is divided by 1000 to give kg; for example, 70500 becomes 70.5.
        weight = ScaleBleUtils.getWeight(result) / 1000.0;
        steady = ScaleBleUtils.isSteady(result);
        unit = ScaleBleUtils.getBroadcastUnit(result);
    }

    /**
     * kg.
     */
    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }

    /**
     * The unit the scale shows, as a QNUnit weight unit.
     */
    public int getUnit() {
        return unit;
    }
}
