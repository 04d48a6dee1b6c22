/*
 * Fills HangZhouBillFragment's recycler view and refresh layout fields from an inflated view,
 * using the same ids as the fragment's @BindView annotations, and nulls them again on unbind.
 */
package com.app.nanjing.metro.launcher.activity.mine.bill;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HangZhouBillFragment_ViewBinding<T extends HangZhouBillFragment> implements Unbinder {
  protected T target;

  @UiThread
  public HangZhouBillFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the error ButterKnife raises if the view is
    // missing or of the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, 604569750, "field 'mRecyclerView'", RecyclerView.class);
    target.mPullToRefresh = Utils.findRequiredViewAsType(source, 604569749, "field 'mPullToRefresh'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled just below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mPullToRefresh = null;
  }
}
