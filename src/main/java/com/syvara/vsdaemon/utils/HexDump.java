package com.syvara.vsdaemon.utils;

/**
 * Hex text for serial frames: bytes as upper-case pairs separated by spaces, e.g. "00 AA FF 55".
 */
public class HexDump {

    public static String dumpHexString(byte[] array) {
        return dumpHexString(array, 0, array.length);
    }

    public static String dumpHexString(byte[] array, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", array[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * "AA05" gives {0xAA, 0x05}; the string holds two hex digits a byte.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
