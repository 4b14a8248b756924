/*
 * Packs ints into little-endian byte fields, reads them back, and renders byte ranges as uppercase
 * hex in either order. The methods share no state.
 */
package com.quanetia.biometric.utils;

/**
 * ToolUtils converts between ints and the module's byte fields, low byte first.
 */

public class ToolUtils {

    public static byte[] int2BytesArray(int value) {
        // For 0x12345678 this gives 78 56 34 12. Each cast keeps only the low eight bits of its
        // shift.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * A 16-bit field: the low two bytes of the value, low byte first.
     */
    public static byte[] int2BytesArray2(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        // Reads exactly four bytes starting at offset, so offset + 3 must be inside the array.
        // Masking with 0xff keeps negative bytes from sign-extending.
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
    }

    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        // Walks from the last byte to the first, so bytes[0] ends up lowest. For example, {0x01,
        // 0x02} gives 513 and an empty array gives 0. Past four bytes, only the first four survive
        // the shifts.
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = value << 8 | (bytes[i] & 0xff);
        }
        return value;
    }

    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToReverseHexString(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        // Emits the last byte first, so {0x04, 0x03, 0x02, 0x01} gives "01020304".
        for (int i = offset + length - 1; i >= offset; i--) {
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
