/*
 * Encrypts and decrypts text with a password: key derives the AES key, encrypt puts a fresh random
 * IV in front of the sealed bytes, and decrypt splits that IV back off before opening them.
 */
package com.zenvono.library.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description：本地二维码文件的AES加解密(AES-128-GCM，密钥为口令的MD5，
 * 输出 Base64(12字节随机IV + 密文)；数据被改动时解密抛出异常)
 */
public class AesHelper {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String password, String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on each call means the same text encrypts to a different string each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, iv));
        byte[] cipherBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the ciphertext with its 16-byte tag appended; for 5
        // bytes of text that is 12 + 5 + 16 = 33 bytes before Base64.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherBytes.length);
        System.arraycopy(cipherBytes, 0, out, IV_LENGTH, cipherBytes.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String password, String cipherText) throws GeneralSecurityException {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        // Input no longer than the IV cannot hold any ciphertext, so it is rejected before the
        // cipher runs.
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        // doFinal checks the tag, so a wrong password or altered data throws instead of returning
        // text.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
