/*
 * Vertical-list divider fixed at 1px in the app's divider colour.
 */
package com.app.nanjing.metro.launcher.widget;

import android.content.Context;

import com.app.nanjing.metro.launcher.R;

/**
 * 列表行之间 1px 的浅灰分隔线。
 */
public class HorizontalDivider extends RecycleViewDivider {

    public HorizontalDivider(Context context) {
        super(context, VERTICAL, 1, context.getResources().getColor(R.color.divider_color));
    }
}
