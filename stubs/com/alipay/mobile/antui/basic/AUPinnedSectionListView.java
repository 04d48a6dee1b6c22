/*
 * Stand-in for the mPaaS antui pinned-section list (not served): a ListView that draws the
 * section row above the first visible row pinned at its top while scrolling.
 */
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AUPinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);

        View getPinnedView(int position, View convertView, ViewGroup parent);
    }

    public AUPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        for (int position = first; position >= 0; position--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
                if (position == first && getChildAt(0).getTop() >= 0) {
                    return;
                }
                View pinned = adapter.getPinnedView(position, null, this);
                pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
                pinned.draw(canvas);
                return;
            }
        }
    }
}
