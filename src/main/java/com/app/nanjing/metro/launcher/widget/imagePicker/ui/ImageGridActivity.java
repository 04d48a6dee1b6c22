/*
 * Runs a single pick: onCreate launches the camera or the gallery once, and onActivityResult turns
 * whatever comes back into a JPEG in the app cache and returns its path. The crop settings are
 * read from the shared ImagePicker instance only when the result arrives, and BitmapUtil does the
 * crop.
 */
package com.app.nanjing.metro.launcher.widget.imagePicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.app.nanjing.metro.launcher.widget.imagePicker.ImagePicker;
import com.app.nanjing.metro.launcher.widget.imagePicker.bean.ImageItem;
import com.app.nanjing.metro.launcher.widget.imagePicker.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选图:extra "TAKE" 为 true 时拍照,否则从相册选一张;按 ImagePicker 的设置从中间裁剪、
 * 保存为 JPEG,以结果码 1004 和 "extra_result_items" 返回。取消或读图失败时返回 RESULT_CANCELED。
 */
public class ImageGridActivity extends Activity {
    /**
     * These codes tell onActivityResult which source answered. Any other code leaves the bitmap
     * null, which ends in a cancel.
     */
    private static final int REQUEST_TAKE = 1;
    private static final int REQUEST_PICK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity does not launch again, so the request the first instance started
        // is not sent twice.
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getBooleanExtra("TAKE", false)) {
            // With no output URI given, the camera returns its picture as a Bitmap in the "data"
            // extra, which is read below.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE);
        } else {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (requestCode == REQUEST_TAKE && data.getExtras() != null) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else if (requestCode == REQUEST_PICK && data.getData() != null) {
                    // The stream is closed even if decoding throws. decodeStream gives null for
                    // data it cannot decode, which leads to the cancel path.
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        // Null covers a cancelled or empty result, an unmatched request code, a missing extra or
        // URI, a read exception and an undecodable image.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImagePicker picker = ImagePicker.getInstance();
        if (picker.isCrop()) {
            bitmap = BitmapUtil.centerCrop(bitmap, picker.getSaveWidth(), picker.getSaveHeight());
        }
        // Each result gets a new file in the app's cache directory, named with the current time in
        // milliseconds.
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The list always holds exactly one item.
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
