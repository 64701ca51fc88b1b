package com.calretor.ble;

import android.util.SparseArray;

/**
 * Manufacturer data of a BLE advertisement, read from the raw scan record that
 * BluetoothAdapter.LeScanCallback gives. Each AD structure is [len][type][data]; type 0xFF holds
 * a little-endian 16-bit company id followed by its data.
 */
public class ScanRecord {
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private SparseArray<byte[]> manufacturerSpecificData;

    private ScanRecord(SparseArray<byte[]> manufacturerSpecificData) {
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * 厂商数据，key 为公司ID
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    /**
     * Never returns null for non-null input. A malformed record ends the parse; what was read
     * before it is kept.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int currentPos = 0;
        while (currentPos < scanRecord.length) {
            int length = scanRecord[currentPos++] & 0xFF;
            if (length == 0 || currentPos + length > scanRecord.length) {
                break;
            }
            int dataLength = length - 1;
            int fieldType = scanRecord[currentPos++] & 0xFF;
            if (fieldType == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= 2) {
                int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) + (scanRecord[currentPos] & 0xFF);
                byte[] manufacturerDataBytes = new byte[dataLength - 2];
                System.arraycopy(scanRecord, currentPos + 2, manufacturerDataBytes, 0, dataLength - 2);
                manufacturerData.put(manufacturerId, manufacturerDataBytes);
            }
            currentPos += dataLength;
        }
        return new ScanRecord(manufacturerData);
    }
}
