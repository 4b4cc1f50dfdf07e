/*
 * Pairs each result with a numeric code and an English message. The codes fall in groups by
 * hundreds: 10xx for the SDK and its licence, 11xx for Bluetooth and location, 12xx for devices,
 * 13xx for user checks and 14xx for data checks.
 */
package com.qn.device.constant;

/**
 * The result of every SDK call that reports through a QNResultCallback. Codes are distinct and OK
 * comes first.
 */
public enum CheckStatus {
    OK(0, "OK"),
    ERROR_NOT_INIT_SDK(1001, "SDK not initialized"),
    ERROR_FIRST_DATA_FILE_URI(1002, "Licence file missing, unreadable or empty"),
    ERROR_INIT_FILE(1003, "Licence file could not be decoded"),
    ERROR_INVALIDATE_APP_ID(1004, "Invalid app id"),
    ERROR_PACKAGE_NAME(1005, "Package name not licensed"),
    ERROR_ILLEGAL_ARGUMENT(1006, "Illegal argument"),
    ERROR_BLUETOOTH_UNSUPPORTED(1101, "Bluetooth LE not supported"),
    ERROR_BLUETOOTH_CLOSED(1102, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(1103, "Location permission missing"),
    ERROR_MISS_DISCOVERY_LISTENER(1201, "Discovery listener not set"),
    ERROR_MISS_DATA_LISTENER(1202, "Data listener not set"),
    ERROR_DEVICE_TYPE(1203, "Device type not supported by this call"),
    ERROR_REGISTER_DEVICE(1204, "Device registration failed"),
    ERROR_WIFI_PARAMS(1205, "Invalid WiFi parameters"),
    ERROR_USER_ID_EMPTY(1301, "User id is empty"),
    ERROR_USER_GENDER(1302, "Gender must be male or female"),
    ERROR_USER_BIRTHDAY(1303, "Invalid birthday"),
    ERROR_USER_ATHLETE_TYPE(1304, "Athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(1305, "No algorithm for this shape and goal"),
    ERROR_WSP_USER_INDEX(1306, "WSP user index must be 1 to 8"),
    ERROR_WSP_USER_SECRET(1307, "WSP user secret must be 1 to 9999"),
    ERROR_USER_INDEX(1308, "User index must be 1 to 8"),
    ERROR_USER_SECRET(1309, "User secret must be 1 to 9999"),
    SHOULD_ENABLE_RES_ENCRYPT(1401, "Resistance encryption is not enabled"),
    INVALIDATE_HMAC(1402, "Invalid hmac"),
    DATA_VALIDATION_FAILED(1403, "Data validation failed");

    /**
     * Nothing here maps a code back to its constant, so finding one by code means scanning
     * values(). The codes are not contiguous: for example, 1006 is followed by 1101, so a code
     * cannot be turned into an ordinal by arithmetic.
     */
    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
