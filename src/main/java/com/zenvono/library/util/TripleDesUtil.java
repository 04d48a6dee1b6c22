/*
 * Computes a 4-byte 3DES CBC MAC: desEncrypt pads the data, tripleKey widens the key to 24 bytes,
 * and the result is cut from the final cipher block.
 */
package com.zenvono.library.util;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description：3DES MAC(数据补80 00..至8字节整数倍，3DES-CBC加密，取末块前4字节)
 */
public class TripleDesUtil {
    private static final int MAC_LENGTH = 4;

    /**
     * @param key  8、16或24字节密钥(16字节为K1K2K1)
     * @param iv   8字节初始向量
     * @param data 参与计算的数据
     * @return 4字节MAC
     */
    public static byte[] desEncrypt(byte[] key, byte[] iv, byte[] data) {
        // Padding always adds at least one byte: 5 bytes pad to 8, and 8 bytes pad to 16 with a
        // whole block of 80 00...; the remaining bytes stay zero from copyOf.
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleKey(key), "DESede"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(padded);
            // For 20 bytes of data the padded input is 24 bytes, so the MAC is bytes 16 to 19 of
            // the encrypted output.
            return Arrays.copyOfRange(encrypted, encrypted.length - 8, encrypted.length - 8 + MAC_LENGTH);
        } catch (GeneralSecurityException e) {
            // An IV of the wrong length or a missing algorithm surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException("3DES MAC failed: " + e.getMessage(), e);
        }
    }

    private static byte[] tripleKey(byte[] key) {
        byte[] k = new byte[24];
        switch (key.length) {
            case 8:
                // An 8-byte key repeated three times makes the cipher act like single DES.
                System.arraycopy(key, 0, k, 0, 8);
                System.arraycopy(key, 0, k, 8, 8);
                System.arraycopy(key, 0, k, 16, 8);
                return k;
            case 16:
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
                return k;
            case 24:
                return key;
            // Other lengths are rejected before any cipher is created.
            default:
                throw new IllegalArgumentException("3DES key length " + key.length);
        }
    }
}
