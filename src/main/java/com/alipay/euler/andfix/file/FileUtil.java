/*
 * Static file helpers used by the patch code: copying through NIO channels, recursive deletion,
 * MD5 hex digests and closing objects without throwing. copyFile reports failure by deleting the
 * destination and throwing an IOException. The MD5 helpers report failure by returning null.
 */
package com.alipay.euler.andfix.file;

import android.annotation.SuppressLint;
import android.os.Build;

import com.alipay.euler.andfix.log.AndfixLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

/**
 * file utils
 * 
 */
public class FileUtil {

    /**
     * Creates the destination if it is missing and copies the source's size in bytes with one
     * transferTo call. On any failure the partly written destination is deleted. Non-IO throwables
     * are wrapped in an IOException, so callers only need to catch IOException. Channels are
     * closed in finally, and errors from close propagate.
     */
    public static void copyFile(File src, File dest) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!dest.exists()) {
                dest.createNewFile();
            }
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            AndfixLog.info("FileUtil", "copyFile(src=" + src + ", dest=" + dest + ")");
        } catch (IOException e) {
            dest.delete();
            AndfixLog.error("FileUtil", e);
            throw e;
        } catch (Throwable e) {
            dest.delete();
            AndfixLog.error("FileUtil", e);
            throw new IOException("Failed to copy file[src=" + src.getAbsolutePath() + ", dest=" + dest.getAbsolutePath() + "]", e);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * A file that does not exist counts as deleted. Children are deleted first and their results
     * are ignored, so the return value reflects only the last delete, which fails if any child
     * remains.
     */
    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        } 
        
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        }
        return file.delete();
    }

    /**
     * Returns null for a null or missing file and for any read or digest failure.
     */
    public static String getFileMd5(File file) {
        if (null == file || !file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return computeMd5(fis);
        } catch (Throwable t) {
        } finally {
            closeSafely(fis);
        }

        return null;
    }
    
    private static String computeMd5(InputStream is) {
        try {
            BufferedInputStream bis = new BufferedInputStream(is);
            MessageDigest ms = MessageDigest.getInstance("MD5"); 
            StringBuilder buff = new StringBuilder(32);
            // The input is read in 100 KB chunks, so large files are never held whole in memory.
            byte[] buffer = new byte[100 * 1024];
            for (;;) {
                int length = bis.read(buffer);
                if (length == -1) {
                    break;
                }
                ms.update(buffer, 0, length);
            }
            byte[] digest = ms.digest();
            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
                // keeps leading zeros: byte 0x0a gives 266, then "10a", then "0a", giving 32
                // characters for the 16-byte digest.
                buff.append(Integer.toString((digest[i] &0xff) + 0x100, 16).substring(1));
            }
            return buff.toString();
        } catch (Throwable t) {
        }
        
        return null;
    }
    
    /**
     * Null is ignored and errors from close are swallowed. Closeable is tried first, then
     * AutoCloseable on KitKat and later, then ZipFile. Any other type throws
     * IllegalArgumentException.
     */
    @SuppressLint("NewApi")
    public static void closeSafely(Object obj) {
        if (obj == null) {
            return;
        }
        
        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (Throwable t) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && obj instanceof AutoCloseable) {
            try {
                ((AutoCloseable) obj).close();
            } catch (Throwable t) {
            }
        } else if (obj instanceof ZipFile) {
            try {
                ((ZipFile) obj).close();
            } catch (Throwable t) {
            }
        } else {
            throw new IllegalArgumentException("obj: " + obj + " cannot be closed.");
        }
    }
    
}
