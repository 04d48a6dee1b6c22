/*
 * Converts between hex or binary text and byte arrays, and gives the current time as seconds in
 * the server's Beijing time.
 */
package com.zenvono.library.util;

import java.nio.charset.StandardCharsets;

/**
 * Description：十六进制、二进制与字节数组的转换
 */
public class HexUtil {

    /** 北京时间与UTC相差8小时(秒) */
    private static final int BEIJING_OFFSET_SECONDS = 8 * 60 * 60;

    /** 两个字符一个字节，大小写均可 */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            // Odd lengths get a leading 0, so ABC becomes 0ABC and yields 0x0A, 0xBC; a non-hex
            // character makes parseInt throw NumberFormatException.
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** 每字节两个大写字符，无分隔符 */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte from formatting as a sign-extended int, so
            // 0xFF gives FF rather than FFFFFFFF.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** 当前北京时间的秒数(UTC秒数加8小时)，与生码服务器的请求时间同一口径 */
    public static int currentTimestamp() {
        return (int) (System.currentTimeMillis() / 1000) + BEIJING_OFFSET_SECONDS;
    }

    /** 两字节中低12位的三位十六进制 */
    public static String toHexTriplet(byte[] bytes) {
        // Drops the first hex character: bytes 0x1A, 0xBC give 1ABC and then ABC.
        return bytesToHexString(bytes).substring(1);
    }

    /** 十六进制，左补0到偶数位 */
    public static String intToHex(int value) {
        // Lowercase, unlike bytesToHexString: 10 gives a, padded to 0a; a negative value gives its
        // eight-digit two's-complement form.
        String hex = Integer.toHexString(value);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /** 每字节8位，高位在前 */
    public static String bytesToBinaryString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            for (int bit = 7; bit >= 0; bit--) {
                builder.append((b >> bit) & 1);
            }
        }
        return builder.toString();
    }

    public static String bytesToString(byte[] bytes) {
        // Malformed UTF-8 sequences decode to the replacement character instead of throwing.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
