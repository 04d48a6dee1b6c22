/*
 * Holds only the crop-frame style enum, which has one rectangle value.
 */
package com.app.nanjing.metro.launcher.widget.imagePicker.view;

/**
 * 裁剪框样式。
 */
public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
