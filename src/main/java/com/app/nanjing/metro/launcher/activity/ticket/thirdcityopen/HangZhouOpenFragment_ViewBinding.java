/*
 * Binds three HangZhouOpenFragment fields and the back button's click handler to views under the
 * given source, and clears them again. The constructor fills the target's fields and keeps the
 * back view so unbind can detach its listener. unbind must run exactly once after construction; a
 * second call throws.
 */
package com.app.nanjing.metro.launcher.activity.ticket.thirdcityopen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

/**
 * Binds the open list, the success view and its tips, and forwards the back button to onClick.
 */
public class HangZhouOpenFragment_ViewBinding<T extends HangZhouOpenFragment> implements Unbinder {
  protected T target;

  private View viewBack;

  @UiThread
  public HangZhouOpenFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequired* throws with the quoted field description when the view is absent from source,
    // so a layout without these ids fails at bind time.
    target.recyOpenList = Utils.findRequiredViewAsType(source, R.id.recy_open_list, "field 'recyOpenList'", RecyclerView.class);
    target.successLayout = Utils.findRequiredView(source, R.id.success_layout, "field 'successLayout'");
    target.tvOpenTips = Utils.findRequiredViewAsType(source, R.id.tv_open_tips, "field 'tvOpenTips'", TextView.class);
    // Kept in viewBack only so unbind can remove the listener later.
    View view = Utils.findRequiredView(source, R.id.ibt_back, "method 'onClick'");
    viewBack = view;
    // The debouncing listener filters rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: null means already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyOpenList = null;
    target.successLayout = null;
    target.tvOpenTips = null;

    // Removing the listener drops the view's reference to the fragment, through the listener, so
    // the fragment can be collected.
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
