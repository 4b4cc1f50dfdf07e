/*
 * Walks length-type-value entries until a zero length; 0x08 and 0x09 (local name) set the name,
 * last winning, and 0xFF data is keyed by its little-endian company id.
 */
package com.qingniu.qnble.scanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's advertisement record: it parses the standard BLE advertising structures
 * (length, type, data) for the local name and the manufacturer-specific data.
 */
public class ScanRecord {
    private final byte[] bytes;
    private final String deviceName;
    private final Map<Integer, byte[]> manufacturerData;

    private ScanRecord(byte[] bytes, String deviceName, Map<Integer, byte[]> manufacturerData) {
        this.bytes = bytes;
        this.deviceName = deviceName;
        this.manufacturerData = manufacturerData;
    }

    /**
     * Null for null bytes or a structure that runs past the end.
     */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String name = null;
        Map<Integer, byte[]> data = new HashMap<>();
        int i = 0;
        while (i < bytes.length && bytes[i] != 0) {
            int length = bytes[i] & 0xFF;
            if (i + length >= bytes.length) {
                return null;
            }
            int type = bytes[i + 1] & 0xFF;
            byte[] value = Arrays.copyOfRange(bytes, i + 2, i + 1 + length);
            if (type == 0x08 || type == 0x09) {
                name = new String(value, StandardCharsets.UTF_8);
            } else if (type == 0xFF && value.length >= 2) {
                data.put((value[0] & 0xFF) | (value[1] & 0xFF) << 8, Arrays.copyOfRange(value, 2, value.length));
            }
            i += length + 1;
        }
        return new ScanRecord(bytes, name, data);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerData.get(manufacturerId);
    }
}
