/*
 * Stand-in for the AntUI pull-refresh loading view (outside UI library that can't be had): a text
 * line in a box. Pulled past the refresh distance it starts loading; each loading cycle lasts
 * LOADING_CYCLE ms, and the end of the first one is told to the loading listener.
 * setFirstLoadingAppeared(false) waits for the next cycle again; finishLoading stops loading.
 */
package com.alipay.mobile.antui.load;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class AbsLoadingView extends FrameLayout {
    public static final long LOADING_CYCLE = 500;

    public interface LoadingListener {
        /** The first loading cycle was shown in full. */
        void onLoadingAppeared();
    }

    private final TextView text;
    private LoadingListener listener;
    private boolean loading;
    private boolean firstLoadingAppeared;
    private final Runnable cycleEnd = new Runnable() {
        @Override
        public void run() {
            if (loading && !firstLoadingAppeared) {
                firstLoadingAppeared = true;
                if (listener != null) {
                    listener.onLoadingAppeared();
                }
            }
        }
    };

    public AbsLoadingView(Context context) {
        super(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        addView(text);
    }

    public void setLoadingText(String loadingText) {
        text.setText(loadingText);
    }

    public void setLoadingListener(LoadingListener l) {
        listener = l;
    }

    /** Colours the text for the style: "_WHITE" on dark backgrounds, else blue. */
    public void initAnimation(String style) {
        text.setTextColor("_WHITE".equals(style) ? Color.WHITE : Color.rgb(0x10, 0x8e, 0xe9));
    }

    /** The view was pulled the given distance of its refresh distance. */
    public void onPullOver(int distance, int refreshDistance) {
        boolean over = distance >= refreshDistance;
        if (over && !loading) {
            loading = true;
            postDelayed(cycleEnd, LOADING_CYCLE);
        } else if (!over && loading && !firstLoadingAppeared) {
            loading = false;
            removeCallbacks(cycleEnd);
        }
    }

    public void finishLoading() {
        loading = false;
        firstLoadingAppeared = false;
        removeCallbacks(cycleEnd);
    }

    public void setFirstLoadingAppeared(boolean appeared) {
        firstLoadingAppeared = appeared;
        if (!appeared && loading) {
            removeCallbacks(cycleEnd);
            postDelayed(cycleEnd, LOADING_CYCLE);
        }
    }

    public boolean isFirstLoadingAppeared() {
        return firstLoadingAppeared;
    }
}
