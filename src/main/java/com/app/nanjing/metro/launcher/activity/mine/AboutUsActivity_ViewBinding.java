/*
 * Connects each view field of AboutUsActivity to the view with the matching id inside the inflated
 * source view, and clears those fields again on unbind. target stays set between the two calls, so
 * unbind works once per binding.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class AboutUsActivity_ViewBinding<T extends AboutUsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AboutUsActivity_ViewBinding(T target, View source) {
    // Each lookup below throws if its id is absent from source or has another view type, so the
    // layout must hold all seven ids.
    this.target = target;

    target.ly_update = Utils.findRequiredViewAsType(source, R.id.ly_update, "field 'ly_update'", RelativeLayout.class);
    target.ly_use_help = Utils.findRequiredViewAsType(source, R.id.ly_use_help, "field 'ly_use_help'", RelativeLayout.class);
    target.ly_user_agreement = Utils.findRequiredViewAsType(source, R.id.ly_user_agreement, "field 'ly_user_agreement'", RelativeLayout.class);
    target.ly_function_introduction = Utils.findRequiredViewAsType(source, R.id.ly_function_introduction, "field 'ly_function_introduction'", RelativeLayout.class);
    target.ly_go_evaluate = Utils.findRequiredViewAsType(source, R.id.ly_go_evaluate, "field 'ly_go_evaluate'", RelativeLayout.class);
    target.icon_image = Utils.findRequiredViewAsType(source, R.id.icon_image, "field 'icon_image'", ImageView.class);
    target.txt_ver = Utils.findRequiredViewAsType(source, R.id.txt_ver, "field 'txt_ver'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one nulled target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ly_update = null;
    target.ly_use_help = null;
    target.ly_user_agreement = null;
    target.ly_function_introduction = null;
    target.ly_go_evaluate = null;
    target.icon_image = null;
    target.txt_ver = null;

    this.target = null;
  }
}
