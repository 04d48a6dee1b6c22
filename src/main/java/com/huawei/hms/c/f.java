/*
 * Computes SHA-256 digests of a byte array or of a file's contents. When hashing fails, it returns
 * an empty array instead of throwing.
 */
package com.huawei.hms.c;

import com.huawei.hms.support.log.a_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class f {
    public static byte[] a(byte[] data) {
        byte[] hash;
        try {
            // Returns 32 bytes on success. An empty array means the SHA-256 algorithm was
            // unavailable.
            hash = MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            a_2.d("SHA256", "NoSuchAlgorithmException" + e.getMessage());
            hash = new byte[0];
        }
        return hash;
    }

    public static byte[] a(File file) {
        InputStream stream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            stream = new BufferedInputStream(new FileInputStream(file));
            // Reads the file in 4096-byte chunks. For example, a 10000-byte file might arrive as
            // 4096, 4096 and 1808 bytes before read returns -1, leaving total at 10000.
            byte[] buffer = new byte[0x1000];
            int total = 0;
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                total += read;
                digest.update(buffer, 0, read);
            }
            // an empty file yields an empty result instead of a digest
            if (total > 0) {
                return digest.digest();
            }
            return new byte[0];
        } catch (NoSuchAlgorithmException | IOException e) {
            a_2.d("SHA256", "An exception occurred while computing file 'SHA-256'.");
            return new byte[0];
        } finally {
            // Runs on every path, including when stream is still null because opening the file
            // failed.
            c.a(stream);
        }
    }
}
