/*
 * Walks a raw advertisement's AD structures and collects every service UUID it finds, widening the
 * 16- and 32-bit forms onto the Bluetooth base UUID. The static parseFromBytes does all the
 * parsing and wraps the list in an instance, and getServiceUuids hands that list back.
 */
package com.calretor.ble;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service UUIDs of a BLE advertisement, read from the raw scan record: AD types 0x02/0x03 (16-bit),
 * 0x04/0x05 (32-bit) and 0x06/0x07 (128-bit), all little-endian, in the order they appear.
 */
public class ScanRecordUtils {
    /**
     * A short UUID is added into bits 32 to 63 of this base's high half, e.g. 16-bit 0x180F gives
     * 0000180f-0000-1000-8000-00805f9b34fb.
     */
    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    private List<ParcelUuid> serviceUuids;

    private ScanRecordUtils(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    /**
     * null when the record names no service UUID.
     */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public static ScanRecordUtils parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        int currentPos = 0;
        while (currentPos < scanRecord.length) {
            int length = scanRecord[currentPos++] & 0xFF;
            // A zero length or one that runs past the array ends the walk; UUIDs read from earlier
            // structures are kept.
            if (length == 0 || currentPos + length > scanRecord.length) {
                break;
            }
            int dataLength = length - 1;
            int fieldType = scanRecord[currentPos++] & 0xFF;
            // Stays 0 for every other AD type, which makes the loop below skip the structure.
            int uuidLength = 0;
            if (fieldType == 0x02 || fieldType == 0x03) {
                uuidLength = 2;
            } else if (fieldType == 0x04 || fieldType == 0x05) {
                uuidLength = 4;
            } else if (fieldType == 0x06 || fieldType == 0x07) {
                uuidLength = 16;
            }
            // Takes as many whole UUIDs as fit in the data; a trailing partial one is ignored,
            // e.g. 5 data bytes with 2-byte UUIDs give two UUIDs.
            for (int i = 0; uuidLength > 0 && i + uuidLength <= dataLength; i += uuidLength) {
                uuids.add(parseUuidFrom(scanRecord, currentPos + i, uuidLength));
            }
            currentPos += dataLength;
        }
        return new ScanRecordUtils(uuids.isEmpty() ? null : uuids);
    }

    private static ParcelUuid parseUuidFrom(byte[] b, int pos, int len) {
        if (len == 16) {
            // The bytes are little-endian, so the first eight read form the least significant half
            // of the UUID.
            ByteBuffer buf = ByteBuffer.wrap(b, pos, 16).order(ByteOrder.LITTLE_ENDIAN);
            long lsb = buf.getLong();
            long msb = buf.getLong();
            return new ParcelUuid(new UUID(msb, lsb));
        }
        // Low byte first, e.g. bytes 0F 18 give 0x180F.
        long shortUuid = (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
        if (len == 4) {
            shortUuid |= ((long) (b[pos + 2] & 0xFF) << 16) | ((long) (b[pos + 3] & 0xFF) << 24);
        }
        long msb = BASE_UUID.getMostSignificantBits() + (shortUuid << 32);
        return new ParcelUuid(new UUID(msb, BASE_UUID.getLeastSignificantBits()));
    }
}
