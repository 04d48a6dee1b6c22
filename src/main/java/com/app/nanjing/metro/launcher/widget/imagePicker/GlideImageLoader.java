package com.app.nanjing.metro.launcher.widget.imagePicker;

import com.app.nanjing.metro.launcher.widget.imagePicker.loader.ImageLoader;

/**
 * 交给图片选择器的 Glide 图片加载器(选择器不经它显示图片)。
 */
public class GlideImageLoader implements ImageLoader {
}
