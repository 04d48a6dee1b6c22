package com.app.nanjing.metro.launcher.widget.imagePicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 图片选择器显示图片的方式。
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
