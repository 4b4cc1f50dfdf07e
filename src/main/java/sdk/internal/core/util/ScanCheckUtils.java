/*
 * Screens scanner results before they are turned into devices.
 */
package sdk.internal.core.util;

import android.bluetooth.BluetoothAdapter;

import com.qingniu.qnble.scanner.ScanResult;

public class ScanCheckUtils {

    /**
     * A result with a device of a valid mac and a parsed advertisement.
     */
    public static boolean isValidScanResult(ScanResult result) {
        // The null checks run first, so getAddress is never called on a missing device.
        // checkBluetoothAddress accepts only upper-case, colon-separated MACs.
        return result != null && result.getDevice() != null && result.getScanRecord() != null
                && BluetoothAdapter.checkBluetoothAddress(result.getDevice().getAddress());
    }
}
