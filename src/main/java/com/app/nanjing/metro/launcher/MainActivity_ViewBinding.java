/*
 * ButterKnife binding for MainActivity: the constructor looks up each tab view in the source view
 * and loads the exit-hint string, and unbind clears the view fields. findRequiredViewAsType throws
 * if an id is missing or has another type, so the layout must contain all nine views.
 */
package com.app.nanjing.metro.launcher;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ly_home = Utils.findRequiredViewAsType(source, R.id.ly_home, "field 'ly_home'", RelativeLayout.class);
    target.iv_home = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'iv_home'", ImageView.class);
    target.main_tab_txt_home = Utils.findRequiredViewAsType(source, R.id.main_tab_txt_home, "field 'main_tab_txt_home'", TextView.class);
    target.ly_ticket = Utils.findRequiredViewAsType(source, R.id.ly_ticket, "field 'ly_ticket'", RelativeLayout.class);
    target.iv_ticket = Utils.findRequiredViewAsType(source, R.id.iv_ticket, "field 'iv_ticket'", ImageView.class);
    target.main_tab_txt_ticket = Utils.findRequiredViewAsType(source, R.id.main_tab_txt_ticket, "field 'main_tab_txt_ticket'", TextView.class);
    target.ly_mine = Utils.findRequiredViewAsType(source, R.id.ly_mine, "field 'ly_mine'", RelativeLayout.class);
    target.iv_mine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'iv_mine'", ImageView.class);
    target.main_tab_txt_mine = Utils.findRequiredViewAsType(source, R.id.main_tab_txt_mine, "field 'main_tab_txt_mine'", TextView.class);
    // The string comes from resources rather than a view, so unbind leaves it in place.
    target.exit_press_again = source.getResources().getString(R.string.exit_press_again);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.ly_home = null;
    target.iv_home = null;
    target.main_tab_txt_home = null;
    target.ly_ticket = null;
    target.iv_ticket = null;
    target.main_tab_txt_ticket = null;
    target.ly_mine = null;
    target.iv_mine = null;
    target.main_tab_txt_mine = null;

    this.target = null;
  }
}
