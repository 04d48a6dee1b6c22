/*
 * Item decoration that leaves a gap after every item and paints it. getItemOffsets reserves the
 * space, and onDraw fills the same space for each visible child. Any orientation value other than
 * VERTICAL is treated as horizontal.
 */
package com.app.nanjing.metro.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线:方向(LinearLayoutManager.VERTICAL 画在行下方,HORIZONTAL 画在列右侧)、粗细(px)、颜色。
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Same value as LinearLayoutManager.VERTICAL, so either constant can be passed.
     */
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;
    private final int orientation;
    private final int size;
    /**
     * Anti-aliased paint whose colour is set once in the constructor.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecycleViewDivider(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Reserves size pixels below each item, the last one included.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so off-screen rows get no work.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                // Spans the parent's width inside its padding: a child bottom of 120 with size 1
                // fills y from 120 to 121.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
