/*
 * A single short-circuit check applied to a scan result before it becomes a device.
 */
package sdk.core.impl.util;

import android.bluetooth.BluetoothAdapter;

import com.dravanex.qnble.scanner.ScanResult;

/**
 * Checks that a scan result can become a device: it names a Bluetooth device with a well-formed
 * MAC address and carries a parsed advertisement.
 */
public class ScanResultValidator {

    private ScanResultValidator() {
    }

    public static boolean isValid(ScanResult result) {
        // Order matters: each null test guards the dereference after it, and checkBluetoothAddress
        // rejects null, lowercase or malformed addresses.
        return result != null
                && result.getDevice() != null
                && BluetoothAdapter.checkBluetoothAddress(result.getDevice().getAddress())
                && result.getScanRecord() != null;
    }
}
