package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;

/**
 * Stand-in for the maker's advertisement decoder. It reads one simple layout of its own, not the
 * maker's: manufacturer-specific data with company id 0xFFFF whose payload is
 * <pre>
 * [0]     device type: 100 dual-mode, 101 Bluetooth kitchen, 120/121 broadcast, 123 broadcast
 *         kitchen, 124 one-to-one broadcast, 130 multi-mode, 140 user scale, 150 tape ruler,
 *         160 height scale
 * [1]     scale category (128, 129, 134 VA; 131 old WSP; 132 new WSP)
 * [2..3]  model id, big-endian, read as four hex digits
 * [4]     default algorithm
 * [5..8]  feature bits, big-endian: 0 one-to-one, 1 easy broadcast, 2 WiFi, 3 read device info,
 *         4 encrypted resistance, 5 eight electrodes, 6 adjust body age, 7 baby carrying,
 *         8 update identify weight, 9 visitor resistance adjust, 10 bow, 11 read SN,
 *         12 measure-fat switch, 13 Lefu
 * [9..11] broadcast kinds only: weight in grams, big-endian
 * [12]    broadcast kinds only: bit 0 steady, bits 4..7 the broadcast unit code (UnitTransform)
 * </pre>
 * A shorter payload than 9 bytes is not a QN device.
 */
public class ScaleBleUtils {
    public static final int COMPANY_ID = 0xFFFF;

    public static boolean isQNScale(ScanResult result) {
        return payload(result) != null;
    }

    /**
     * The device type, or 0 for what is not a QN device.
     */
    public static int checkScaleType(ScanResult result) {
        byte[] data = payload(result);
        return data == null ? 0 : data[0] & 0xFF;
    }

    public static int getScaleCategory(ScanResult result) {
        return payload(result)[1] & 0xFF;
    }

    public static String getModelId(ScanResult result) {
        byte[] data = payload(result);
        return String.format("%02X%02X", data[2], data[3]);
    }

    public static int getDefaultAlgorithm(ScanResult result) {
        return payload(result)[4] & 0xFF;
    }

    public static int getFeatures(ScanResult result) {
        byte[] data = payload(result);
        return (data[5] & 0xFF) << 24 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 8 | data[8] & 0xFF;
    }

    /**
     * Grams, or 0 when the advertisement carries no weight.
     */
    public static int getWeight(ScanResult result) {
        byte[] data = payload(result);
        return data.length < 12 ? 0 : (data[9] & 0xFF) << 16 | (data[10] & 0xFF) << 8 | data[11] & 0xFF;
    }

    public static boolean isSteady(ScanResult result) {
        byte[] data = payload(result);
        return data.length > 12 && (data[12] & 1) == 1;
    }

    public static int getBroadcastUnit(ScanResult result) {
        byte[] data = payload(result);
        return data.length > 12 ? (data[12] & 0xF0) >> 4 : 0;
    }

    private static byte[] payload(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(COMPANY_ID);
        return data == null || data.length < 9 ? null : data;
    }
}
