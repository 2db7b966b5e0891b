/*
 * Names only, no logic: LocalBroadcastManager matches a filter's action by equal strings and an
 * Intent's extras by equal keys, so both sides must use exactly the same value. Senders and
 * readers refer to these fields, so a value changed here reaches both at once, while a copy of the
 * string kept elsewhere would stop matching without any error. BleScanService sends the four scan
 * actions; DiscoveryReceiver and RulerBleListener read theirs. Local broadcasts stay inside the
 * app process, so the short unprefixed scan and OTA actions need only be unique within the app.
 */
package ble.receiver;

/**
 * The SDK's in-process broadcasts: each action the receivers listen for, each extra a broadcast
 * carries, named once. The scale links, the scanner and the OTA code send them through
 * LocalBroadcastManager; the receivers read them here.
 */
public final class BleBroadcasts {

    /**
     * Constants only; nothing creates an instance.
     */
    private BleBroadcasts() {
    }

    // Connection (BleEventReceiver, and every data receiver)
    public static final String ACTION_CONNECTION_STATE = "com.dravanex.ble.BROADCAST_CONNECTION_STATE";
    /**
     * Sits with the connection state action; its code and text travel in EXTRA_ERROR_CODE and
     * EXTRA_ERROR_MESSAGE.
     */
    public static final String ACTION_ERROR = "com.dravanex.ble.BROADCAST_ERROR";

    // Scanner (DiscoveryReceiver)
    public static final String ACTION_START_SCAN = "action_start_scan";
    /**
     * Sent once per advertisement heard, with EXTRA_DEVICE, EXTRA_RSSI and EXTRA_SCAN_RECORD. The
     * record is an empty array, never absent, when Android gave no scan record, so
     * DiscoveryReceiver does not drop the result for that reason.
     */
    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";
    /**
     * Like the start action, carries no extras; BleScanService sends it whenever a recorded scan
     * is stopped, even with the adapter already off.
     */
    public static final String ACTION_STOP_SCAN = "action_stop_scan";
    /**
     * EXTRA_ERROR_CODE holds either a CheckStatus code (Bluetooth off, no location permission) or
     * the raw error from Android's onScanFailed, and nothing in the intent tells the two apart.
     * DiscoveryReceiver reads 0 when the extra is missing.
     */
    public static final String ACTION_SCAN_FAIL = "action_scan_fail";

    // Measurement (DataEventReceiver)
    public static final String ACTION_REAL_TIME_WEIGHT = "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT";
    public static final String ACTION_REAL_TIME_DATA = "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA";
    public static final String ACTION_STORE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA";
    public static final String ACTION_BATTERY_DATA = "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA";
    public static final String ACTION_MEASURE_HEIGHT_FAIL = "com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL";

    // Scale events (ScaleEventReceiver)
    public static final String ACTION_GET_SN = "com.dravanex.scale.constant.BROADCAST_GET_SN";
    /**
     * The VA_ actions are strings distinct from their plain counterparts, so a receiver hears both
     * only if its filter lists both.
     */
    public static final String ACTION_USER_REGISTER = "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA";
    public static final String ACTION_VA_USER_REGISTER = "com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA";
    public static final String ACTION_USER_DELETE = "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA";
    public static final String ACTION_VA_USER_DELETE = "com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA";
    public static final String ACTION_USER_DEFINED_DELETE = "com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    public static final String ACTION_USER_VISIT = "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA";
    public static final String ACTION_VA_USER_VISIT = "com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA";
    public static final String ACTION_SYNC_USER_INFO_COMPLETE = "com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    public static final String ACTION_WSP_BOW_LOCATION = "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION";
    public static final String ACTION_WSP_BOW_SN = "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN";
    public static final String ACTION_WSP_RESET_RESULT = "com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT";
    public static final String ACTION_UPDATE_IDENTIFY_WEIGHT_RESULT = "com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT";
    public static final String ACTION_SET_USER_SCALE_CONFIG_RESULT = "com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT";
    public static final String ACTION_SET_MEASURE_FAT_RESULT = "com.dravanex.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT";
    public static final String ACTION_DEVICE_SUPPORT_FUNCTION = "com.dravanex.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION";
    public static final String ACTION_VA_SCALE_INFO = "com.dravanex.scale.constant.BROADCAST_GET_VA_SCALE_INFO";
    public static final String ACTION_SCALE_NOW_IN_OTA = "com.dravanex.scale.constant.EVENT_SCALE_NOW_IN_OTA";

    // Firmware update (OtaEventReceiver)
    public static final String ACTION_OTA_START = "action_ota_start";
    /**
     * Failures carry EXTRA_ERROR_CODE, as that extra's note says; EXTRA_PROGRESS and
     * EXTRA_OTA_STEP are the OTA extras.
     */
    public static final String ACTION_OTA_UPGRADING = "action_ota_upgrading";
    public static final String ACTION_OTA_PROGRESS = "action_ota_progress";
    public static final String ACTION_OTA_COMPLETED = "action_ota_completed";
    public static final String ACTION_OTA_FAILED = "action_ota_failed";

    // Kitchen scale (KitchenDataReceiver) and tape ruler (RulerBleListener)
    public static final String ACTION_FOOD_SCALE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA";
    /**
     * Carries EXTRA_DEVICE_ADDRESS and EXTRA_LENGTH. RulerBleListener passes on only readings
     * whose address equals its bound ruler's MAC, and reads 0 for a missing length.
     */
    public static final String ACTION_TAPE_DATA = "com.dravanex.tape.BROADCAST_GET_TAPE_DATA";

    // Extras
    /** String: the MAC of the scale a broadcast is about. */
    public static final String EXTRA_DEVICE_ADDRESS = "com.dravanex.ble.EXTRA_DEVICE_ADDRESS";
    /** int: -1 disconnecting at once, 0 disconnected, 1 connected, 2 connecting, 3 disconnecting. */
    public static final String EXTRA_CONNECTION_STATE = "com.dravanex.ble.EXTRA_CONNECTION_STATE";
    /** int: an error code (connection error, scan failure, OTA failure). */
    public static final String EXTRA_ERROR_CODE = "com.dravanex.ble.EXTRA_ERROR_CODE";
    /** String: the text that goes with EXTRA_ERROR_CODE. */
    public static final String EXTRA_ERROR_MESSAGE = "com.dravanex.ble.EXTRA_ERROR_MESSAGE";
    /** BluetoothDevice (Parcelable): the device a scan saw. */
    public static final String EXTRA_DEVICE = "com.dravanex.ble.EXTRA_DEVICE";
    /** int: the signal strength of a scan result. */
    public static final String EXTRA_RSSI = "com.dravanex.ble.EXTRA_RSSI";
    /** byte[]: the raw advertisement of a scan result. */
    public static final String EXTRA_SCAN_RECORD = "com.dravanex.ble.EXTRA_SCAN_RECORD";
    /** double: a weight in kg, or a kitchen scale's weight in g. */
    public static final String EXTRA_WEIGHT = "com.dravanex.ble.EXTRA_WEIGHT";
    /** BleScaleData (Serializable): one measurement. */
    public static final String EXTRA_SCALE_DATA = "com.dravanex.ble.EXTRA_SCALE_DATA";
    /** ArrayList of BleScaleData (Serializable): the measurements stored on the scale. */
    public static final String EXTRA_STORE_DATA = "com.dravanex.ble.EXTRA_STORE_DATA";
    /** int: battery level in percent. */
    public static final String EXTRA_BATTERY = "com.dravanex.ble.EXTRA_BATTERY";
    /** String: the scale's serial number. */
    public static final String EXTRA_SN = "com.dravanex.ble.EXTRA_SN";
    /** int: the scale's Bluetooth firmware version. */
    public static final String EXTRA_BLE_VERSION = "com.dravanex.ble.EXTRA_BLE_VERSION";
    /** int: the slot a user got on a user-management scale. */
    public static final String EXTRA_USER_INDEX = "com.dravanex.ble.EXTRA_USER_INDEX";
    /** int: OTA progress in percent. */
    public static final String EXTRA_PROGRESS = "com.dravanex.ble.EXTRA_PROGRESS";
    /** int: the OTA step (1 first, 2 second). */
    public static final String EXTRA_OTA_STEP = "com.dravanex.ble.EXTRA_OTA_STEP";
    /** double: a tape ruler's reading in cm. */
    public static final String EXTRA_LENGTH = "com.dravanex.ble.EXTRA_LENGTH";

    // Event codes that QNScaleDataListener.onScaleEventChange receives
    public static final int EVENT_USER_REGISTERED = 1;
    /**
     * The codes run from 1 to 13 with no gaps and no duplicates, and none is 0. A listener
     * compares the int it gets against these values, so renumbering one changes what existing
     * listeners act on.
     */
    public static final int EVENT_USER_DELETED = 2;
    public static final int EVENT_USER_VISITED = 3;
    public static final int EVENT_SYNC_USER_INFO_COMPLETE = 4;
    public static final int EVENT_BOW_LOCATION = 5;
    public static final int EVENT_BOW_SN = 6;
    public static final int EVENT_RESET_RESULT = 7;
    public static final int EVENT_IDENTIFY_WEIGHT_UPDATED = 8;
    public static final int EVENT_USER_SCALE_CONFIG_SET = 9;
    public static final int EVENT_MEASURE_FAT_SET = 10;
    public static final int EVENT_SUPPORT_FUNCTION = 11;
    public static final int EVENT_NEED_OTA = 12;
    /**
     * The highest code in use; a new event needs a value not listed above so it cannot be mistaken
     * for an existing one.
     */
    public static final int EVENT_HEIGHT_MEASURE_FAIL = 13;
}
