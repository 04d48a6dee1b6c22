/*
 * Writes text files under the external storage root and reads whole files back as bytes, reporting
 * I/O failures as false or null rather than as an exception.
 */
package com.zenvono.library.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Description：外部存储中的二维码文件读写
 */
public class FileUtil {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** 写入 外部存储/dirName/fileName(覆盖)，失败返回false */
    public static boolean saveToFile(String content, String dirName, String fileName) {
        File dir = new File(getExternalStoragePath(), dirName);
        // An existing directory is reused; otherwise mkdirs must succeed, or nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so old content is replaced; a null content
        // throws, since only IOException is caught.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 文件不存在或读取失败返回null */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The array is sized from the file's length at this moment.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            for (int n; offset < bytes.length && (n = in.read(bytes, offset, bytes.length - offset)) > 0; ) {
                offset += n;
            }
            // A file that shrinks during the read leaves the array short and returns null; an
            // empty file returns an empty array.
            return offset == bytes.length ? bytes : null;
        } catch (IOException e) {
            return null;
        }
    }
}
