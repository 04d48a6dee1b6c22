/*
 * Shows bill records fetched page by page through DataService.queryBills in a pull-to-refresh
 * RecyclerView. Refresh resets page to 1 and clears the list, load-more advances page, and both go
 * through loadBills. Its observer appends the results, stops the refresh and load-more animations,
 * and shows an empty view when no record has loaded. A failed request moves page back.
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
import com.app.nanjing.metro.launcher.server.model.BillModel;
import com.app.nanjing.metro.launcher.server.model.BillRsp;
import com.app.nanjing.metro.launcher.widget.HorizontalDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class NanJingBillFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    @BindView(604569750)
    RecyclerView mRecyclerView;

    @BindView(604569749)
    SmartRefreshLayout mPullToRefresh;
    private BaseQuickAdapter<BillModel, BaseViewHolder> billAdapter;
    /**
     * 1-based page number last requested. onLoadMore raises it before the request and
     * showErrorMessage lowers it again on failure.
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
        billAdapter = new BaseQuickAdapter<BillModel, BaseViewHolder>(604241975) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, BillModel billModel) {
                // outStationTime is shown as it arrives. payRealAmount is divided by 100 and
                // printed with one decimal, so 1234 becomes -12.3元.
                baseViewHolder.setText(604569833, billModel.inStationName+"-"+billModel.outStationName)
                        .setText(604569834,billModel.outStationTime)
                        .setText(604569835, String.format("-%.1f元", Double.valueOf(billModel.payRealAmount)/100));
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
        // Cleared before the request because loadBills only appends; otherwise page 1 would follow
        // the old rows.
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
        DataService.getInstance().queryBills(page, pageSize, new RpcObserver<BillRsp>(activity) {
            @Override
            protected void onSuccess(BillRsp data) {
                // Both are finished because this observer serves refresh and load-more alike.
                mPullToRefresh.finishRefresh();
                mPullToRefresh.finishLoadMore();
                if(data.data!=null){
                    billAdapter.addData(data.data);
                    // Runs after appending, so the empty view shows only when the list is still
                    // empty overall, as after a refresh with no records.
                    if (billAdapter.getData().size()==0){
                        billAdapter.setEmptyView(View.inflate(activity,604241964,null));
                    }
                }
            }

            @Override
            protected void showErrorMessage(String code, String message) {
                super.showErrorMessage(code, message);
                // Rolls back the increment from onLoadMore so the next load-more retries the same
                // page; page never drops below 1.
                if (page > 1) {
                    page--;
                }
                mPullToRefresh.finishRefresh();
                mPullToRefresh.finishLoadMore();
            }
        });
    }
}
