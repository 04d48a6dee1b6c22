/*
 * Backs the list of POI results on the map-assist screen and tracks one selected entry, shown by a
 * checkmark on its row. Rows are reused through a view holder. Each bind sets the title and
 * snippet, stores the item as the row's tag, and attaches a click listener that reads that tag to
 * update the selection and move the map.
 */
package com.alipay.android.mapassist.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alipay.android.mapassist.ui.MapAssistActivity;
import com.alipay.mobile.commonui.widget.APMultiTextTableView;
import com.alipay.mobile.map.R;
import com.alipay.mobile.map.model.geocode.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class MapAssistAdapter extends BaseAdapter {
	private static class ViewHolder {
		APMultiTextTableView textView;

		private ViewHolder() {
		}

	}

	private List<PoiItem> items;
	private LayoutInflater inflater;
	/**
	 * Set by the row click listener and compared with equals against each bound item to decide
	 * whether its checkmark shows.
	 */
	PoiItem selectedItem;
	/**
	 * This is the last tapped row, kept so its checkmark can be hidden directly when the selection
	 * changes or is cleared.
	 */
	APMultiTextTableView selectedView;
	MapAssistActivity activity;

	public MapAssistAdapter(MapAssistActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.items = new ArrayList<PoiItem>();
	}

	public final void clearSelection() {
		this.selectedItem = null;
		if (this.selectedView != null) {
			this.selectedView.getRightImageView().setVisibility(View.GONE);
		}
	}

	/**
	 * Neither this nor addItems notifies observers, so the list refreshes only once
	 * notifyDataSetChanged is called.
	 */
	public final void clearItems() {
		this.items.clear();
	}

	public final void addItems(List<PoiItem> items) {
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not stay tied to an item once the list is
		// cleared and refilled.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = this.inflater.inflate(R.layout.item_poi, null);
			holder.textView = (APMultiTextTableView) view
					.findViewById(R.id.item_poi);
			holder.textView.getRightImageView().setImageResource(
					R.drawable.checkmark);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		PoiItem item = this.items.get(position);
		// Visibility is set on every bind because a recycled row keeps the checkmark state of the
		// item it showed before.
		if (this.selectedItem == null){
			holder.textView.getRightImageView().setVisibility(View.GONE);
		}else{
			holder.textView.getRightImageView().setVisibility(
					this.selectedItem.equals(item)?View.VISIBLE:View.GONE);
		}
			
		holder.textView.setLeftText(item.getTitle());
		holder.textView.setLeftText2(item.getSnippet());
		holder.textView.setTag(item);
		// The listener needs only the adapter, since the item travels in the row's tag.
		holder.textView.setOnClickListener(new PoiItemClickListener(this));
		return view;
	}
}
