/*
 * Process-wide picker settings held in one lazily created instance. Values set here persist for
 * later picks until they are changed. Only isCrop, getSaveWidth and getSaveHeight can be read back
 * here; the other settings have setters only.
 */
package com.app.nanjing.metro.launcher.widget.imagePicker;

import com.app.nanjing.metro.launcher.widget.imagePicker.loader.ImageLoader;
import com.app.nanjing.metro.launcher.widget.imagePicker.view.CropImageView;

/**
 * 图片选择器的设置(单例),由 ImageGridActivity 读取。
 */
public class ImagePicker {
    /**
     * Result code and intent extra key under which picked items are returned.
     */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * Shared instance; every caller sees and changes the same settings.
     */
    private static ImagePicker instance;

    private ImageLoader imageLoader;
    /**
     * Defaults: camera shown, crop on, multi-select on with a limit of 9, rectangle crop style.
     */
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * Default save size 800 x 800, separate from the 500 x 500 output values below.
     */
    private int saveWidth = 800;
    private int saveHeight = 800;
    private int outPutX = 500;
    private int outPutY = 500;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setSelectLimit(int selectLimit) {
        // Stored as given; nothing here checks that the value is positive.
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getSaveWidth() {
        return saveWidth;
    }

    public void setSaveWidth(int saveWidth) {
        this.saveWidth = saveWidth;
    }

    public int getSaveHeight() {
        return saveHeight;
    }

    public void setSaveHeight(int saveHeight) {
        this.saveHeight = saveHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
