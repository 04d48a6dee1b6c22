package com.app.nanjing.metro.launcher.widget.imagePicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.app.nanjing.metro.launcher.widget.imagePicker.loader.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 用 Glide 显示本地图片。
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(Uri.fromFile(new File(path)))
                .apply(new RequestOptions().override(width, height)).into(imageView);
    }
}
