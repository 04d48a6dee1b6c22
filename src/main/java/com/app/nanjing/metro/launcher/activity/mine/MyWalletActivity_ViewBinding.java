/*
 * Connects six views from an inflated layout to fields of a MyWalletActivity, and later releases
 * them. The constructor looks up each view by its resource id and casts it to the field's type,
 * and it fails if a view is absent or of another type. unbind then nulls the same six fields and
 * drops the target, so it may run only once per binding.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class MyWalletActivity_ViewBinding<T extends MyWalletActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterward marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public MyWalletActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a field description, which appears in the error raised when the id is
    // missing or the view has another type.
    target.ly_root = Utils.findRequiredViewAsType(source, R.id.ly_root, "field 'ly_root'", RelativeLayout.class);
    target.view_status_bar_h = Utils.findRequiredViewAsType(source, R.id.view_status_bar_h, "field 'view_status_bar_h'", TextView.class);
    target.tv_pay_no = Utils.findRequiredViewAsType(source, R.id.tv_pay_no, "field 'tv_pay_no'", TextView.class);
    target.ly_order_detail = Utils.findRequiredViewAsType(source, R.id.ly_order_detail, "field 'ly_order_detail'", RelativeLayout.class);
    target.ly_order_pay_type = Utils.findRequiredViewAsType(source, R.id.ly_order_pay_type, "field 'ly_order_pay_type'", RelativeLayout.class);
    target.tv_order_pay_type = Utils.findRequiredViewAsType(source, R.id.tv_order_pay_type, "field 'tv_order_pay_type'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call reaches this throw because this.target was set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ly_root = null;
    target.view_status_bar_h = null;
    target.tv_pay_no = null;
    target.ly_order_detail = null;
    target.ly_order_pay_type = null;
    target.tv_order_pay_type = null;

    this.target = null;
  }
}
