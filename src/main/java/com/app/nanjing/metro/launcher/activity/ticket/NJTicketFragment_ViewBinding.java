/*
 * Binds NJTicketFragment's view fields to views in the inflated layout and routes clicks on five
 * views to its onClick; unbind undoes both. The constructor looks up each view by id, and
 * ButterKnife's Utils throws when a required view is missing or has the wrong type. The clickable
 * views are kept in private fields so unbind can later remove their listeners. Each listener is a
 * DebouncingOnClickListener, which filters rapid repeat clicks before they reach onClick.
 */
package com.app.nanjing.metro.launcher.activity.ticket;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class NJTicketFragment_ViewBinding<T extends NJTicketFragment> implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * This and the next four fields are held only so unbind can detach their click listeners.
   */
  private View viewBtnDoAction;

  private View viewIvScan;

  private View viewSwitch;

  private View viewTransaction;

  private View viewHelp;

  @UiThread
  public NJTicketFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view, which is first fetched untyped, then cast if it also backs a
    // field.
    View view;
    target.ticket_iv_bg = Utils.findRequiredViewAsType(source, R.id.ticket_iv_bg, "field 'ticket_iv_bg'", ImageView.class);
    target.ticket_ly_bg = Utils.findRequiredViewAsType(source, R.id.ticket_ly_bg, "field 'ticket_ly_bg'", FrameLayout.class);
    target.layScan = Utils.findRequiredViewAsType(source, R.id.lay_scan, "field 'layScan'", LinearLayout.class);
    target.layOpen = Utils.findRequiredViewAsType(source, R.id.lay_open, "field 'layOpen'", LinearLayout.class);
    // btn_do_action is both a field and a click target, so it is found once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.btn_do_action, "field 'btnDoAction' and method 'onClick'");
    target.btnDoAction = Utils.castView(view, R.id.btn_do_action, "field 'btnDoAction'", TextView.class);
    viewBtnDoAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan' and method 'onClick'");
    target.ivScan = Utils.castView(view, R.id.iv_scan, "field 'ivScan'", ImageView.class);
    viewIvScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.ivSwitch = Utils.findRequiredViewAsType(source, R.id.iv_switch, "field 'ivSwitch'", ImageView.class);
    target.ivOpen = Utils.findRequiredViewAsType(source, R.id.iv_open, "field 'ivOpen'", ImageView.class);
    // ll_switch, ll_transaction and ll_help have no field; they are bound only for clicks.
    view = Utils.findRequiredView(source, R.id.ll_switch, "method 'onClick'");
    viewSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_transaction, "method 'onClick'");
    viewTransaction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Clears the fragment's fields and removes the five click listeners; a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ticket_iv_bg = null;
    target.ticket_ly_bg = null;
    target.layScan = null;
    target.layOpen = null;
    target.btnDoAction = null;
    target.ivScan = null;
    target.tvTitle = null;
    target.tvTips = null;
    target.ivSwitch = null;
    target.ivOpen = null;

    viewBtnDoAction.setOnClickListener(null);
    viewBtnDoAction = null;
    viewIvScan.setOnClickListener(null);
    viewIvScan = null;
    viewSwitch.setOnClickListener(null);
    viewSwitch = null;
    viewTransaction.setOnClickListener(null);
    viewTransaction = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;

    // Set last, so the null check at the top catches any later call.
    this.target = null;
  }
}
