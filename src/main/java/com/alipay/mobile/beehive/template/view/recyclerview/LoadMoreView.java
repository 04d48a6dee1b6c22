package com.alipay.mobile.beehive.template.view.recyclerview;

import android.view.View;

/**
 * The load-more row of a BosomPullRefreshRecyclerView: its layout holds a loading view, a failed
 * view and an end-of-data view, and the row shows the one for its status.
 */
public abstract class LoadMoreView {
    /**
     * STATUS_DEFAULT and STATUS_GONE show none of the three views in convert.
     */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;
    public static final int STATUS_GONE = 5;

    private int loadMoreStatus = STATUS_DEFAULT;
    /**
     * false by default: the end view shows once data runs out.
     */
    private boolean loadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /** Whether the row goes away, instead of showing the end view, once there is no more data. */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.loadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndMoreGone() {
        return loadMoreEndGone;
    }

    /** Shows the row's view for the current status; a view id the layout lacks is skipped. */
    public void convert(View row) {
        // At most one of the three views is visible at a time.
        show(row, getLoadingViewId(), loadMoreStatus == STATUS_LOADING);
        show(row, getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        show(row, getLoadEndViewId(), loadMoreStatus == STATUS_END);
    }

    private static void show(View row, int id, boolean visible) {
        View view = row.findViewById(id);
        // A layout may omit any of the three ids; that view is then skipped.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This layout must hold the ids the three getters return.
     */
    public abstract int getLoadMoreLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
