/*
 * Bottom sheet listing one text row per item. Each row is inflated from the item layout and keeps
 * its own index. Tapping a row closes the sheet and passes that index to the listener.
 */
package com.app.nanjing.metro.launcher.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.nanjing.metro.launcher.R;

import java.util.List;

/**
 * 底部弹出的文字列表,点击一项回调其序号并关闭。
 */
public class BottomListDialog extends BottomSheetDialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BottomListDialog(Context context, List<String> items, OnItemClickListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            // The inflated view is cast to TextView, so the item layout's root must be a TextView;
            // passing list with attachToRoot false gives it the list's layout params without
            // adding it yet.
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_bottom_list, list, false);
            item.setText(items.get(i));
            // A final copy of the index is needed for the lambda to capture.
            final int position = i;
            item.setOnClickListener(v -> {
                // The sheet closes before the callback runs, so the listener can open another
                // dialog. A null listener throws only when a row is tapped.
                dismiss();
                listener.onItemClick(position);
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
