package com.alipay.android.mapassist.ui;

import android.view.View;
import android.widget.AbsListView;

/**
 * Loads the next page of keyword results when the list comes to rest at its end, while more may
 * come and no page is loading (the footer shows while one loads).
 */
final class SearchListScrollListener implements AbsListView.OnScrollListener {
	final MapAssistActivity activity;

	SearchListScrollListener(MapAssistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// A visible footer means a page is still loading, so repeated idle events cannot request
		// the same page twice. An empty adapter has no page to follow.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
				&& activity.searchHasMore && activity.searchAdapter.getCount() > 0
				&& activity.searchFooter.getVisibility() != View.VISIBLE) {
			activity.searchFooter.setVisibility(View.VISIBLE);
			// The page number goes up before the search starts, so the request asks for the page
			// after the last one shown.
			activity.keywordPage++;
			activity.searchByKeyword();
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
