package com.app.nanjing.metro.launcher.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 以传入的 View 为内容的对话框(无标题、透明背景)。
 */
public class CustomDialog extends Dialog {

    /**
     * Wraps the given view in a title-less dialog with a transparent window background, so the
     * view's own shape and corners show.
     */
    public CustomDialog(Context context, View contentView) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
