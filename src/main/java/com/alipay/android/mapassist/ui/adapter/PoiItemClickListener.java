/*
 * Updates the adapter's selection when a POI row is tapped. It takes the item from the view's tag,
 * moves the checkmark from the previously tapped row to this one, and asks the activity to move to
 * that item.
 */
package com.alipay.android.mapassist.ui.adapter;

import android.view.View;

import com.alipay.mobile.commonui.widget.APMultiTextTableView;
import com.alipay.mobile.map.model.geocode.PoiItem;

final class PoiItemClickListener implements View.OnClickListener {
	final MapAssistAdapter adapter;

	PoiItemClickListener(MapAssistAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		adapter.selectedItem = (PoiItem) view.getTag();
		if (adapter.selectedView != null)
			 adapter.selectedView.getRightImageView().setVisibility(View.GONE);
		adapter.selectedView = (APMultiTextTableView) view;
		 adapter.selectedView.getRightImageView().setVisibility(View.VISIBLE);
		 adapter.activity.moveToPoi(adapter.selectedItem);
	}
}
