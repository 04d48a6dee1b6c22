/*
 * Demo screen that lists bill entries in a pinned-section list under a pull-to-refresh layout. A
 * StatusLayoutManager switches between the content, empty and error views. Refreshing calls
 * loadData, which shows the error view when the network is unavailable; otherwise it refills the
 * adapter and picks the empty or content view by item count. Tapping the error view's child clears
 * the list, returns to the content view and starts a refresh. BillAdapter renders two kinds of row
 * from one layout, hiding parts by item type, and marks type 1 rows as pinned section headers.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alipay.mobile.antui.basic.AUPinnedSectionListView;
import com.alipay.mobile.antui.basic.AUPinnedSectionListView.PinnedSectionListAdapter;
import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener;
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

public class TransactionDetailsActivityDemo extends BaseActivity {
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.pinnedSectionListView)
    AUPinnedSectionListView pinnedSectionListView;
    private StatusLayoutManager statusLayoutManager;
    private BillAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_details_demo;
    }

    @Override
    public void initData() {
        setStatusBarColor(R.color.color_white);
        // statusLayoutManager must exist before any refresh, because loadData and the error-click
        // handler use it without a null check.
        statusLayoutManager = initStatusLayout(findView(604569667)).setOnStatusChildClickListener(new DefaultOnStatusChildClickListener() {

            @Override
            public void onErrorChildClick(View v) {
                //error view的child点击
                adapter.clear();
                // Clearing and notifying first means the content view shown next starts empty
                // while autoRefresh reloads it.
                adapter.notifyDataSetChanged();
                statusLayoutManager.showContentLayout();
                refreshLayout.autoRefresh();
            }

            @Override
            public void onEmptyChildClick(View v) {
                //empty view的child点击
            }
        }).build();

    }

    @Override
    public void initTitle() {
        setTitleBarText(getString(604373228));
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void initView() {
        // The adapter keeps the item layout id and inflates that layout itself in getView.
        adapter = new BillAdapter(this, R.layout.item_transaction_details);
        pinnedSectionListView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(l -> {
            loadData(true);
        });
        pinnedSectionListView.setOnItemClickListener((parent, view, position, id) -> {
            // Reports the tapped position and that item's amount; for example, position 3 with
            // amount 12.00 gives 第3,12.00.
            showErrorToast("第" + position + "," + adapter.getItem(position).amount);
        });
    }

    @Override
    public void initListener() {

    }

    /**
     * A true isRefresh empties the adapter before new items are added, so rows are replaced rather
     * than appended.
     */
    private void loadData(boolean isRefresh) {
        // Without a network, the refresh animation is stopped and the error view is shown; the
        // adapter keeps its old items.
        if (!isNetworkAvailable()) {
            refreshLayout.finishRefresh();
            statusLayoutManager.showErrorLayout();
            return;
        }
        if (isRefresh) {
            if (adapter != null) {
                adapter.clear();
            }
        }
        List<BillItem> mockData = new ArrayList<>();
        adapter.addAll(mockData);
        adapter.notifyDataSetChanged();
        // finishRefresh runs before the status view is chosen, on both the offline path and the
        // loaded path.
        refreshLayout.finishRefresh();
        if (mockData.size() == 0) {
            statusLayoutManager.showEmptyLayout();
        } else {
            statusLayoutManager.showContentLayout();
        }
    }


    /**
     * One row of the list. itemType is fixed at construction: 1 marks a section header, and any
     * other value marks a normal entry.
     */
    static class BillItem {

        public BillItem(int itemType) {
            this.itemType = itemType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        public String title;
        public String amount;
        public String date;
        public String status;
        public final int itemType;
    }

    /**
     * ArrayAdapter holds the items, while the PinnedSectionListAdapter methods tell
     * AUPinnedSectionListView which rows stay pinned.
     */
    class BillAdapter extends ArrayAdapter<BillItem> implements PinnedSectionListAdapter {
        private int layoutRes;

        public BillAdapter(Context context, int resource) {
            super(context, resource);
            this.layoutRes = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BillItem item = getItem(position);
            // Each call inflates a fresh view rather than reusing convertView, so a visibility set
            // on an earlier row never carries over.
            View view = getLayoutInflater().inflate(layoutRes, null);
            TextView tvStatus = (TextView) view.findViewById(R.id.tv_pay_status);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout titleAmountContent = (LinearLayout) view.findViewById(R.id.title_amount_content);
            tvStatus.setText(item.getStatus());
            tvTitle.setText(item.getTitle());
            tvAmount.setText(item.getAmount());
            tvDate.setText(item.getDate());
            // Type 1 hides the title and amount block and keeps the status text; other types hide
            // the status text instead.
            if (getItem(position).itemType == 1) {
                //Section item
                titleAmountContent.setVisibility(View.GONE);
            } else {
                //List item
                tvStatus.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns itemType directly, so itemType must be 0 or 1 for the list
            // to accept the row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).itemType;

        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only section header rows, type 1, stay stuck at the top while scrolling.
            return viewType == 1;
        }

        @Override
        public View getPinnedView(int position, View convertView, ViewGroup parent) {
            // The pinned copy is rendered by the same getView, so it looks identical to the header
            // row.
            return getView(position, convertView, parent);
        }
    }
}
