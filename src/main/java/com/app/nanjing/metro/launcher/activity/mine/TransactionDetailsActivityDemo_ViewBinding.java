/*
 * Binds the refresh layout and the pinned-section list of TransactionDetailsActivityDemo by
 * resource id, and nulls both fields on unbind. A missing view, or one of another type, makes the
 * constructor throw. After unbind the target reference is null, so a second unbind throws
 * IllegalStateException.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alipay.mobile.antui.basic.AUPinnedSectionListView;
import com.app.nanjing.metro.launcher.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class TransactionDetailsActivityDemo_ViewBinding<T extends TransactionDetailsActivityDemo> implements Unbinder {
  protected T target;

  @UiThread
  public TransactionDetailsActivityDemo_ViewBinding(T target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.pinnedSectionListView = Utils.findRequiredViewAsType(source, R.id.pinnedSectionListView, "field 'pinnedSectionListView'", AUPinnedSectionListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // this.target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.pinnedSectionListView = null;

    this.target = null;
  }
}
