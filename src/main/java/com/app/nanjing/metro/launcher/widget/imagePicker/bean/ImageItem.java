package com.app.nanjing.metro.launcher.widget.imagePicker.bean;

import java.io.Serializable;

/**
 * 选中的图片。
 */
public class ImageItem implements Serializable {
    /** 图片文件路径 */
    public String path;
}
