/*
 * Gives every outcome a numeric code and an English message. Both are final fields set only in the
 * constructor, so each constant's pair is fixed once the enum loads. getCode and getMsg only read
 * them back, and a caller passes both values of one constant on together.
 */
package com.qn.device.constant;

/**
 * Result of an SDK call, handed to QNResultCallback as code and message. OK is the only success
 * value; every other value names one cause. Codes are grouped: 1xxx initialisation and arguments,
 * 2xxx Bluetooth environment and listeners, 3xxx device, 4xxx user.
 */
public enum CheckStatus {
    /**
     * Code 0 is the only code outside the four thousand-groups, so a caller can test for success
     * with code == 0.
     */
    OK(0, "success"),

    ERROR_NOT_INIT_SDK(1001, "the SDK is not initialised"),
    ERROR_INVALIDATE_APP_ID(1002, "the appId is invalid or does not match the key file"),
    ERROR_PACKAGE_NAME(1003, "the package name is not authorised by the key file"),
    ERROR_FIRST_DATA_FILE_URI(1004, "the key file is missing or empty"),
    ERROR_INIT_FILE(1005, "the key file cannot be read"),
    ERROR_ILLEGAL_ARGUMENT(1006, "illegal argument"),

    ERROR_BLUETOOTH_UNSUPPORTED(2001, "this phone does not support Bluetooth LE"),
    ERROR_BLUETOOTH_CLOSED(2002, "Bluetooth is off"),
    ERROR_LOCATION_PERMISSION(2003, "location permission is missing"),
    ERROR_MISS_DISCOVERY_LISTENER(2004, "no device discovery listener is set"),
    ERROR_MISS_DATA_LISTENER(2005, "no data listener is set"),
    /**
     * Its code, 2006, is the one that onConnectError receives when a connection times out.
     */
    ERROR_BLE_CONNECT_OVERTIME(2006, "the Bluetooth connection timed out"),

    ERROR_DEVICE_TYPE(3001, "the device type does not support this operation"),
    ERROR_WIFI_PARAMS(3002, "the Wi-Fi parameters are invalid"),
    ERROR_REGISTER_DEVICE(3003, "the device registration failed"),

    ERROR_USER_ID_EMPTY(4001, "the user id is empty"),
    ERROR_USER_GENDER(4002, "the gender must be male or female"),
    ERROR_USER_BIRTHDAY(4003, "the birthday is missing or in the future"),
    ERROR_USER_ATHLETE_TYPE(4004, "the athlete type must be 0 or 1"),
    ERROR_USER_SHAPE_GOAL_TYPE(4005, "the body shape and goal have no matching algorithm"),
    ERROR_USER_INDEX(4006, "the user index must be in 1..8"),
    ERROR_USER_SECRET(4007, "the user secret must be in 1..9999"),
    /**
     * This has the same 1..8 range as ERROR_USER_INDEX but a separate code, so the code alone
     * tells a rejected WSP user from any other user.
     */
    ERROR_WSP_USER_INDEX(4008, "the WSP user index must be in 1..8"),
    ERROR_WSP_USER_SECRET(4009, "the WSP user secret must be in 1..9999");

    /**
     * No two constants share a code, so scanning values() for a code finds at most one constant.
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
