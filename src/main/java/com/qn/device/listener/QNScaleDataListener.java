/*
 * Callbacks that DataEventReceiver and other receivers call on the app's behalf, each naming the
 * device concerned. Measurements come in three forms: weights shown while the user stands on the
 * scale, one finished measurement as QNScaleData, and stored records as a list. The boolean
 * callbacks report whether an operation on the scale succeeded.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.List;

/**
 * Data and events of the scale being connected: one call for each action the data and scale event
 * receivers register for. A state is the link's connection state; weights are in kg.
 */
public interface QNScaleDataListener {
    /**
     * DataEventReceiver passes the disconnected state when the broadcast carries no state extra.
     */
    void onScaleStateChange(QNBleDevice device, int state);

    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    void onGetScaleData(QNBleDevice device, QNScaleData data);

    /**
     * The list is built fresh for each broadcast and holds one entry per stored record, so it is
     * empty when the scale sent none.
     */
    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    /**
     * The battery value from the broadcast, or 0 when the broadcast lacks it.
     */
    void onGetElectric(QNBleDevice device, int electric);

    void onMeasureHeightFail(QNBleDevice device);

    void onScaleEventChange(QNBleDevice device, int scaleEvent);

    void onGetSN(QNBleDevice device, String sn);

    /**
     * The user registered on the scale, with the slot the scale gave it as its index.
     */
    void onRegisterUserComplete(QNBleDevice device, QNUser user);

    void onDeleteUserResult(QNBleDevice device, boolean success);

    void onDefinedDeleteUserResult(QNBleDevice device, boolean success);

    void onVisitUserResult(QNBleDevice device, boolean success);

    void onSyncUserInfoResult(QNBleDevice device, boolean success);

    void onBowLocationResult(QNBleDevice device, boolean success);

    void onGetBowSN(QNBleDevice device, String sn);

    void onResetResult(QNBleDevice device, boolean success);

    void onIdentifyWeightResult(QNBleDevice device, boolean success);

    void onUserScaleConfigResult(QNBleDevice device, boolean success);

    void onMeasureFatResult(QNBleDevice device, boolean success);

    void onGetSupportFunction(QNBleDevice device, int functions);
}
