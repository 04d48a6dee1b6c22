/*
 * Wraps Glide for image loading plus cache upkeep. The three load methods share centre-crop and
 * cache-everything options, differing only in source, placeholder and animation. clearCache
 * empties the memory cache on the calling thread, then the disk cache on a new thread, and signals
 * the handler when done. getCacheSize walks Glide's default disk cache folder recursively and
 * formats the byte total.
 */
package com.app.nanjing.metro.launcher.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.app.nanjing.metro.launcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.math.BigDecimal;

/**
 * 图片加载工具类
 * <p>
 * glide可以获取context的：
 * 1、applicationContext  对应 with(Context)
 * 2、Activity            对应 with(Activity)
 * 3、Fragment            对应 with(Fragment)
 * 4、FragmentActivity    对应 with(FragmentActivity)
 * <p>
 * with(非 applicationContext) 则生命周期交给对应Activity和Fragment管理
 * with(applicationContext)则生命周期交给ApplicationContext管理
 */


public class GlideUtil {

    /**
     * 加载drawable图片
     */
    public static void loadDrawable(Context context, Drawable drawable, ImageView iv) {
        // Unlike the URL loaders, this one keeps Glide's default animation.
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.ic_evaluation_commit_star_divider).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(drawable).apply(requestOptions).into(iv);
    }

    /**
     * 加载图片-图片下载失败使用默认占位图
     */
    public static void loadImage(Context context, String imageUrl, ImageView iv) {
        // dontAnimate shows the result without a fade, and a failed load leaves the fixed
        // placeholder in place.
        RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate()
                .placeholder(R.mipmap.ic_evaluation_commit_star_divider).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(iv);
    }

    /**
     * 加载图片-图片下载失败使用自定义占位图
     */
    public static void loadImageWithPlaceholder(Context context, int placeholder, String imageUrl, ImageView iv) {
        // Same as loadImage except the caller picks the placeholder resource.
        RequestOptions requestOptions = new RequestOptions().centerCrop().dontAnimate()
                .placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .into(iv);
    }

    /**
     * 清除缓存
     */
    public static void clearCache(final Context context, final Handler handler) {
        // Must run on the UI thread, so this method must be called from it.
        Glide.get(context).clearMemory();                //清除内存缓存（必须在UI线程）
        //清除硬盘缓存（这里开启了一个新线程来进行）
        new Thread() {
            @Override
            public void run() {
                super.run();
                Glide.get(context).clearDiskCache();        //清除硬盘缓存（必须在子线程）
                // Sent only after the disk clear returns, so what the handler does on message 0
                // sees an emptied cache.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * 获取 glide 缓存大小
     */
    public static String getCacheSize(Context context) {
        // Any failure yields the empty string, not a size.
        try {
            //使用glide
            return formatSize(getFileSize(new File(context.getCacheDir() + "/image_manager_disk_cache")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers must treat "" as "size unknown".
        return "";
    }


    //递归调用算法计算文件大小
    private static long getFileSize(File file) {
        long size = 0;
        try {
            // For a missing folder listFiles gives null; the loop then throws, the catch returns
            // the total so far, 0.
            File flist[] = file.listFiles();
            for (File f : flist) {
                if (f.isDirectory()) {
                    // Recurses into subfolders so nested cache files count.
                    size = size + getFileSize(f);
                } else {
                    size = size + f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Picks the smallest unit of MB, GB or TB that keeps the value under 1024; e.g. 1572864 bytes
     * is 1536 KB, 1.5 MB, under 1 GB, so "1.50M". Anything below 1 GB, even 0, is shown in MB, as
     * "0.00M".
     */
    private static String formatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = kiloByte / 1024;
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // Double.toString gives BigDecimal the short decimal form before rounding half up to
            // two places.
            BigDecimal mb = new BigDecimal(Double.toString(megaByte));
            return mb.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        // e.g. 2147483648 bytes is 2 GB, under 1 TB, so "2.00G".
        if (teraBytes < 1) {
            BigDecimal gb = new BigDecimal(Double.toString(gigaByte));
            return gb.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        BigDecimal tb = new BigDecimal(teraBytes);
        return tb.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";

    }


}
