/*
 * Shows bill records fetched page by page through DataService.getOtherCityBills in a RecyclerView
 * inside a SmartRefreshLayout. Pull-to-refresh resets the page counter to 1 and clears the list,
 * and load-more advances the counter; both then call loadBills. Its observer appends the returned
 * records, ends whichever animation is running, and shows an empty view when nothing has loaded.
 * The page field is the only paging state, and a failed request moves it back.
 */
package com.app.nanjing.metro.launcher.activity.mine.bill;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.OtherCityBillModel;
import com.app.nanjing.metro.launcher.server.model.OtherCityBillResponse;
import com.app.nanjing.metro.launcher.widget.HorizontalDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class HangZhouBillFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    @BindView(604569750)
    RecyclerView mRecyclerView;

    @BindView(604569749)
    SmartRefreshLayout mPullToRefresh;
    /**
     * Assigned only in initData, but onRefresh, onLoadMore and loadBills all dereference it, so
     * those callbacks rely on initData having already run.
     */
    private BaseQuickAdapter<OtherCityBillModel, BaseViewHolder> billAdapter;
    /**
     * 1-based number of the page most recently requested. onLoadMore raises it before the request
     * and a failure lowers it again, so the next attempt asks for the same page.
     */
    private int page=1;
    private int pageSize=20;

    @Override
    protected int getLayoutId() {
        return 604241949;
    }

    @Override
    protected void initView() {
        mPullToRefresh.setOnRefreshListener(this);
        mPullToRefresh.setOnLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        billAdapter = new BaseQuickAdapter<OtherCityBillModel, BaseViewHolder>(604241975) {
            // Fills one row with the route as start-end station names, the trip date and the
            // amount. payAmount is divided by 100 and printed with one decimal, so 1234 gives
            // 12.34 and shows as -12.3元.
            @Override
            protected void convert(BaseViewHolder baseViewHolder, OtherCityBillModel
                    billModel) {
                // endStationTime is yyyyMMdd...; shown as yyyy-MM-dd
                baseViewHolder.setText(604569833, billModel.startStrationName + "-" + billModel.endStationName)
                        .setText(604569834, billModel.endStationTime.substring(0, 4) + "-" +
                                billModel.endStationTime.substring(4, 6) + "-" + billModel.endStationTime.substring(6, 8))
                        .setText(604569835,
                                String.format("-%.1f元", Double.valueOf(billModel.payAmount) / 100));
            }
        };
        mRecyclerView.setAdapter(billAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.addItemDecoration(new HorizontalDivider(activity));

        billAdapter.setOnItemClickListener((adapter, view, position) -> {

        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        page=1;
        // The list is emptied here because loadBills only appends; without this clear, page 1
        // would be added after the old rows.
        billAdapter.getData().clear();
        billAdapter.notifyDataSetChanged();
        loadBills();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        page++;
        loadBills();
    }

    public void loadBills(){
        DataService.getInstance().getOtherCityBills(page, pageSize, new RpcObserver<OtherCityBillResponse>(activity) {
            @Override
            protected void onSuccess(OtherCityBillResponse data) {
                // Both animations are ended because the same observer serves refresh and load-more
                // and does not know which one started it.
                mPullToRefresh.finishRefresh();
                mPullToRefresh.finishLoadMore();
                if(data.data!=null){
                    billAdapter.addData(data.data);
                    // Checked after appending, so the empty view appears only when the whole list
                    // is still empty, as after a refresh that returned no records.
                    if (billAdapter.getData().size()==0){
                        billAdapter.setEmptyView(View.inflate(activity,604241964,null));
                    }
                }
            }

            @Override
            protected void showErrorMessage(String code, String message) {
                super.showErrorMessage(code, message);
                // Undoes the increment from onLoadMore; page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                mPullToRefresh.finishRefresh();
                mPullToRefresh.finishLoadMore();
            }
        });
    }
}
