/*
 * Backs MapAssistActivity's keyword search results list. Pages of PoiItem are appended to one
 * in-memory list, and each row shows a place's title and snippet. Tapping a row hands that PoiItem
 * to activity.selectPoi. addItems only appends, so the caller must call notifyDataSetChanged
 * itself; clear empties the list and refreshes it at once.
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

/**
 * List adapter for keyword search results; tapping a row picks its place on the map.
 */
public class MapSearchAdapter extends BaseAdapter {
	private final List<PoiItem> items = new ArrayList<PoiItem>();
	private final LayoutInflater inflater;
	final MapAssistActivity activity;

	public MapSearchAdapter(MapAssistActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	/** Appends a page of results; the list is not refreshed here. */
	public final void addItems(List<PoiItem> items) {
		this.items.addAll(items);
	}

	public final void clear() {
		this.items.clear();
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids stay the same only until the list is cleared or
		// reloaded.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Recycled rows skip inflation and are rebound below. Inflating with a null parent
			// means the layout root's layout params are not applied.
			view = this.inflater.inflate(R.layout.item_poi, null);
		}
		APMultiTextTableView row = (APMultiTextTableView) view.findViewById(R.id.item_poi);
		PoiItem item = this.items.get(position);
		row.setLeftText(item.getTitle());
		row.setLeftText2(item.getSnippet());
		// The tag carries the row's PoiItem, so one listener class serves every row. A recycled
		// row gets its tag and listener replaced here, so a tap never reaches a stale place.
		row.setTag(item);
		row.setOnClickListener(new SearchItemClickListener(this));
		return view;
	}

	/** Picks the tapped row's place, which the row's tag holds. */
	static final class SearchItemClickListener implements View.OnClickListener {
		final MapSearchAdapter adapter;

		SearchItemClickListener(MapSearchAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public final void onClick(View view) {
			adapter.activity.selectPoi((PoiItem) view.getTag());
		}
	}
}
