/*
 * Shows bill records from DataService.getShanghaiBills in a pull-to-refresh RecyclerView, paging
 * by a cursor instead of a page number. Refresh clears the list and the cursor, then reloads.
 * Load-more takes the assetsFlowId of the last loaded row as the cursor. loadBills sends pageSize
 * as a string together with that cursor, and its observer appends results, ends both animations
 * and shows an empty view when nothing has loaded. The cursor is read from the list each time, so
 * a failed request needs no rollback.
 */
package com.app.nanjing.metro.launcher.activity.mine.bill;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Date;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.base.BaseFragment;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.OtherCityBillModel;
import com.app.nanjing.metro.launcher.server.model.OtherCityBillResponse;
import com.app.nanjing.metro.launcher.util.DateUtil;
import com.app.nanjing.metro.launcher.widget.HorizontalDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class ShangHaiBillFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    @BindView(604569750)
    RecyclerView mRecyclerView;

    @BindView(604569749)
    SmartRefreshLayout mPullToRefresh;
    private BaseQuickAdapter<OtherCityBillModel, BaseViewHolder> billAdapter;

    // paging cursor: assetsFlowId of the last loaded item, empty for the first page
    private String lastFlowId;
    /**
     * Sent to the service as a string, for example "20".
     */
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
            @Override
            protected void convert(BaseViewHolder baseViewHolder, OtherCityBillModel
                    billModel) {
                // Each row shows the order title, busiDay converted by formatDate, and payAmount
                // divided by 100 with one decimal, so 1234 shows as -12.3元.
                baseViewHolder.setText(604569833, billModel.orderTitle)
                        .setText(604569834, formatDate(billModel.busiDay))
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

    /**
     * Turns a yyyyMMdd day string into yyyy-MM-dd text for the row's date column, using DateUtil
     * for both steps.
     */
    public String formatDate(String busiDay){
        Date date = DateUtil.parseDate(busiDay,"yyyyMMdd");
        return DateUtil.formatDate(date, "yyyy-MM-dd");
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        lastFlowId="";
        // Cleared before the request because loadBills only appends new rows after existing ones.
        billAdapter.getData().clear();
        billAdapter.notifyDataSetChanged();
        loadBills();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Amounts to a non-empty check: with no rows there is no cursor to take, so the load-more
        // animation is ended without any request.
        if(billAdapter.getData().size()-1>-1){
            // Read from the list on every load-more, so the cursor always matches the rows
            // actually shown, even after a failed request.
            lastFlowId = billAdapter.getData().get(billAdapter.getData().size()-1).assetsFlowId;
            loadBills();
        } else {
            mPullToRefresh.finishLoadMore();
        }
    }

    public void loadBills(){
        DataService.getInstance().getShanghaiBills(pageSize+"",lastFlowId ,new RpcObserver<OtherCityBillResponse>(activity) {
            @Override
            protected void onSuccess(OtherCityBillResponse data) {
                // Both are finished because this observer serves refresh and load-more alike.
                mPullToRefresh.finishRefresh();
                mPullToRefresh.finishLoadMore();
                if(data.data!=null){
                    billAdapter.addData(data.data);
                    // Checked after appending, so the empty view appears only when the list is
                    // empty overall.
                    if (billAdapter.getData().size()==0){
                        billAdapter.setEmptyView(View.inflate(activity,604241964,null));
                    }
                }
            }

            @Override
            protected void showErrorMessage(String code, String message) {
                super.showErrorMessage(code, message);
                // There is no cursor to restore here, because onLoadMore recomputes it from the
                // list each time.
                mPullToRefresh.finishRefresh();
                mPullToRefresh.finishLoadMore();
            }
        });
    }
}
