/*
 * Stand-in for the mPaaS DiskCacheService (outside code that can't be had): byte entries kept as
 * files under the app's files dir, one per key, each with its expiry (create time plus period in
 * seconds); an expired entry reads as absent.
 */
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.cache.disk.CacheException;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class DiskCacheService {
    private final String name;

    public DiskCacheService() {
        this("disk_cache");
    }

    protected DiskCacheService(String name) {
        this.name = name;
    }

    public synchronized void put(String owner, String group, String key, byte[] data, long createTime,
                                 long periodSeconds, String contentType) {
        file(key).getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(createTime + periodSeconds * 1000);
            out.write(data);
        } catch (IOException e) {
            file(key).delete();
        }
    }

    public synchronized byte[] get(String owner, String key) throws CacheException {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readLong() < System.currentTimeMillis()) {
                in.close();
                file.delete();
                return null;
            }
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            throw new CacheException(key, e);
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    private File file(String key) {
        try {
            File dir = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getFilesDir(), name);
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
