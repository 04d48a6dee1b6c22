/*
 * Hashes text with MD5 and returns the digest as lowercase hex.
 */
package com.zenvono.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description：MD5摘要
 */
public class Md5Util {

    /** 32位小写十六进制MD5；null按空串处理 */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            // The 16 digest bytes give 32 uppercase characters from HexUtil, which are lowered
            // here.
            return HexUtil.bytesToHexString(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so in practice this path does not run.
            throw new IllegalStateException(e);
        }
    }
}
