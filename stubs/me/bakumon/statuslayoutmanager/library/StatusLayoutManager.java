/*
 * Stand-in for StatusLayoutManager 1.x (not served): swaps a content view in its parent for an
 * empty, error or custom layout and back, and reports clicks on their children to the listener.
 * The empty and error layouts are a single tappable line of text.
 */
package me.bakumon.statuslayoutmanager.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatusLayoutManager {
    private final View contentView;
    private final OnStatusChildClickListener listener;
    private View currentView;

    private StatusLayoutManager(Builder builder) {
        contentView = builder.contentView;
        listener = builder.listener == null ? new DefaultOnStatusChildClickListener() : builder.listener;
        currentView = contentView;
    }

    public void showContentLayout() {
        replaceWith(contentView);
    }

    /**
     * Here the whole line of text takes the click; the library's default layouts show an image,
     * text and a retry button, and only that button reports clicks.
     */
    public void showEmptyLayout() {
        View empty = textLayout("暂无数据");
        empty.setOnClickListener(listener::onEmptyChildClick);
        replaceWith(empty);
    }

    public void showErrorLayout() {
        View error = textLayout("加载失败,点击重试");
        error.setOnClickListener(listener::onErrorChildClick);
        replaceWith(error);
    }

    /** Shows the given layout; clicks on the views with the given ids go to onCustomerChildClick. */
    public View showCustomLayout(int layoutId, int... clickViewIds) {
        View custom = LayoutInflater.from(contentView.getContext()).inflate(layoutId, null);
        for (int id : clickViewIds) {
            View child = custom.findViewById(id);
            if (child != null) {
                child.setOnClickListener(listener::onCustomerChildClick);
            }
        }
        replaceWith(custom);
        return custom;
    }

    private View textLayout(String text) {
        Context context = contentView.getContext();
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void replaceWith(View view) {
        if (view == currentView) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(currentView);
            ViewGroup.LayoutParams params = currentView.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(view, index, params);
        }
        currentView = view;
    }

    public static class Builder {
        private final View contentView;
        private OnStatusChildClickListener listener;

        public Builder(View contentView) {
            this.contentView = contentView;
        }

        public Builder setOnStatusChildClickListener(OnStatusChildClickListener listener) {
            this.listener = listener;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
