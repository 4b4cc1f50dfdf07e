/*
 * Most actions are built from two prefixes, BLE for link events and SCALE for measurements and
 * command replies; height, tape, scanner and OTA actions use their own names.
 */
package com.qingniu.scale.constant;

/**
 * Stand-in for the maker's broadcast constants: the actions its links, scanner and decoder send
 * through LocalBroadcastManager, the names of the extras they carry, and the connection states.
 * The SDK's receivers and the tests read them from here.
 */
public final class BroadcastConst {
    private static final String BLE = "com.qingniu.ble.";
    private static final String SCALE = "com.qingniu.scale.constant.";

    public static final String ACTION_CONNECTION_STATE = BLE + "BROADCAST_CONNECTION_STATE";
    public static final String ACTION_ERROR = BLE + "BROADCAST_ERROR";
    public static final String ACTION_SERVICES_DISCOVERED = BLE + "BROADCAST_SERVICES_DISCOVERED";
    public static final String ACTION_START_INTERACTING = BLE + "BROADCAST_ON_START_INTERACTING";
    public static final String ACTION_DEVICE_READY = BLE + "DEVICE_READY";
    public static final String ACTION_CONNECT_OUTTIME = BLE + "BROADCAST_CONNECT_OUTTIME";

    public static final String ACTION_REAL_TIME_WEIGHT = SCALE + "BROADCAST_GET_REAL_TIME_WEIGHT";
    public static final String ACTION_REAL_TIME_DATA = SCALE + "BROADCAST_GET_REAL_TIME_DATA";
    public static final String ACTION_STORE_DATA = SCALE + "BROADCAST_GET_STORE_DATA";
    public static final String ACTION_BATTERY_DATA = SCALE + "BROADCAST_GET_BATTERY_DATA";
    public static final String ACTION_MEASURE_HEIGHT_FAIL = "com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL";

    public static final String ACTION_GET_SN = SCALE + "BROADCAST_GET_SN";
    public static final String ACTION_USER_REGISTER = SCALE + "BROADCAST_GET_USER_REGISTER_DATA";
    public static final String ACTION_VA_USER_REGISTER = SCALE + "BROADCAST_VA_USER_REGISTER_DATA";
    public static final String ACTION_USER_DELETE = SCALE + "BROADCAST_GET_USER_DELETE_DATA";
    public static final String ACTION_VA_USER_DELETE = SCALE + "BROADCAST_VA_USER_DELETE_DATA";
    public static final String ACTION_USER_DEFINED_DELETE = SCALE + "BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    public static final String ACTION_USER_VISIT = SCALE + "BROADCAST_GET_USER_VISIT_DATA";
    public static final String ACTION_VA_USER_VISIT = SCALE + "BROADCAST_VA_USER_VISIT_DATA";
    public static final String ACTION_SYNC_USER_INFO = SCALE + "BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    public static final String ACTION_BOW_LOCATION = SCALE + "BROADCAST_GET_WSP_BOW_LOCATION";
    public static final String ACTION_BOW_SN = SCALE + "BROADCAST_GET_WSP_BOW_SN";
    public static final String ACTION_RESET_RESULT = SCALE + "BROADCAST_GET_WSP_RESET_RESULT";
    public static final String ACTION_IDENTIFY_WEIGHT_RESULT = SCALE + "BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT";
    public static final String ACTION_USER_SCALE_CONFIG_RESULT = SCALE + "BROADCAST_SET_USER_SCALE_CONFIG_RESULT";
    public static final String ACTION_MEASURE_FAT_RESULT = SCALE + "BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT";
    public static final String ACTION_SUPPORT_FUNCTION = SCALE + "BROADCAST_GET_DEVICE_SUPPORT_FUNCTION";
    public static final String ACTION_FOOD_SCALE_DATA = SCALE + "BROADCAST_GET_FOOD_SCALE_DATA";
    public static final String ACTION_TAPE_LENGTH = "com.qingniu.tape.BROADCAST_TAPE_LENGTH";

    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";
    public static final String ACTION_START_SCAN = "action_start_scan";
    public static final String ACTION_STOP_SCAN = "action_stop_scan";
    public static final String ACTION_SCAN_FAIL = "action_scan_fail";

    public static final String ACTION_OTA_START = "action_ota_start";
    public static final String ACTION_OTA_UPGRADING = "action_ota_upgrading";
    public static final String ACTION_OTA_COMPLETED = "action_ota_completed";
    public static final String ACTION_OTA_FAILED = "action_ota_failed";
    public static final String ACTION_OTA_PROGRESS = "action_ota_progress";

    /** String: the mac of the device a broadcast is about. */
    public static final String EXTRA_MAC = "extra_mac";
    /** int: one of the STATE_ values. */
    public static final String EXTRA_STATE = "extra_state";
    /** int: an error or scan failure code. */
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    /** double: kg for a scale, grams for a kitchen scale, cm for a tape ruler. */
    public static final String EXTRA_VALUE = "extra_value";
    /** BleScaleData: one measurement. */
    public static final String EXTRA_SCALE_DATA = "extra_scale_data";
    /** ArrayList of BleScaleData: the records the scale stored. */
    public static final String EXTRA_STORE_DATA = "extra_store_data";
    /** int: a battery level, a user slot, OTA progress or a function bit set. */
    public static final String EXTRA_NUMBER = "extra_number";
    /** String: a serial number. */
    public static final String EXTRA_SN = "extra_sn";
    /** boolean: whether a command succeeded. */
    public static final String EXTRA_RESULT = "extra_result";
    /** ScanResult: a device the scanner saw. */
    public static final String EXTRA_SCAN_RESULT = "extra_scan_result";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private BroadcastConst() {
    }
}
