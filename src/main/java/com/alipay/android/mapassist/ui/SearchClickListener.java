/*
 * Starts a new keyword search in MapAssistActivity: it resets the search state, clears the old
 * results and the adapter, reads the search bar text into keyword, shows progress, and then
 * searches.
 */
package com.alipay.android.mapassist.ui;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final MapAssistActivity activity;

	SearchClickListener(MapAssistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.resetSearchState();
		activity.clearSearchResult();
		activity.searchAdapter.clear();
		activity.keyword = activity.searchBar.getmSearchBarInputBox().getText().toString();
		activity.showProgressDialog("正在搜索");
		activity.searchByKeyword();
	}
}
