package com.app.nanjing.metro.launcher.widget.imagePicker.loader;

/**
 * 图片选择器的图片加载器(选择器不经它显示图片)。
 */
public interface ImageLoader {
}
