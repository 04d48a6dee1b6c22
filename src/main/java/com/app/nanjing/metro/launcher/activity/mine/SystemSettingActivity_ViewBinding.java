/*
 * Binds the three views SystemSettingActivity uses (the cache size text, the clear-cache row and
 * the logout row) by resource id, and clears those fields again on unbind. The constructor fails
 * if any id is missing or has another view type. unbind may be called only once, since it nulls
 * its target reference.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class SystemSettingActivity_ViewBinding<T extends SystemSettingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SystemSettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tvCache, "field 'tvCache'", TextView.class);
    target.ly_clear_cache = Utils.findRequiredViewAsType(source, R.id.ly_clear_cache, "field 'ly_clear_cache'", LinearLayout.class);
    target.ly_user_info_exit = Utils.findRequiredViewAsType(source, R.id.ly_user_info_exit, "field 'ly_user_info_exit'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind after target was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCache = null;
    target.ly_clear_cache = null;
    target.ly_user_info_exit = null;

    this.target = null;
  }
}
