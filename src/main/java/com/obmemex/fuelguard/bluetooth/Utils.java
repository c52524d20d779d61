package com.obmemex.fuelguard.bluetooth;

/**
 * Hex text and byte conversions for the frames that go to and come from the sensor.
 */
public class Utils {

    /**
     * Turns hex text in either case into bytes, two digits a byte. Returns null for null text, an
     * odd number of digits or a character that is not a hex digit.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) return null;
            bytes[i] = (byte) (high * 16 + low);
        }
        return bytes;
    }

    //Bytes to lower-case hex text, two digits a byte; null gives ""
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
        }
        return sb.toString();
    }

    //Bytes to hex text for a notification or a frame
    public static String bytesToHexFun(byte[] bytes) {
        return bytesToHexString(bytes);
    }
}
