/*
 * Connects the nine view fields of MineFragment to the views with matching ids inside the
 * fragment's inflated source view, and nulls them all on unbind. The fragment's click listeners
 * and header updates use these fields, so they hold live views only between construction and
 * unbind.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MineFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source or has another view type, so the
    // fragment layout must contain all nine ids with the declared types.
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
    target.imgUserHead = Utils.findRequiredViewAsType(source, R.id.img_user_head, "field 'imgUserHead'", ImageView.class);
    target.tvAuthenticationStatus = Utils.findRequiredViewAsType(source, R.id.tv_authentication_status, "field 'tvAuthenticationStatus'", TextView.class);
    target.ly_mine_user_info = Utils.findRequiredViewAsType(source, R.id.ly_mine_user_info, "field 'ly_mine_user_info'", LinearLayout.class);
    target.ly_mine_wallet = Utils.findRequiredViewAsType(source, R.id.ly_mine_wallet, "field 'ly_mine_wallet'", LinearLayout.class);
    target.ly_mine_service = Utils.findRequiredViewAsType(source, R.id.ly_mine_service, "field 'ly_mine_service'", LinearLayout.class);
    target.ly_mine_about_me = Utils.findRequiredViewAsType(source, R.id.ly_mine_about_me, "field 'ly_mine_about_me'", LinearLayout.class);
    target.ly_mine_setting = Utils.findRequiredViewAsType(source, R.id.ly_mine_setting, "field 'ly_mine_setting'", LinearLayout.class);
    target.imgAuthenticationArrow = Utils.findRequiredViewAsType(source, R.id.img_authentication_arrow, "field 'imgAuthenticationArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is cleared at the end of the first call; after unbind
    // any use of the fragment's view fields meets null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNickName = null;
    target.imgUserHead = null;
    target.tvAuthenticationStatus = null;
    target.ly_mine_user_info = null;
    target.ly_mine_wallet = null;
    target.ly_mine_service = null;
    target.ly_mine_about_me = null;
    target.ly_mine_setting = null;
    target.imgAuthenticationArrow = null;

    this.target = null;
  }
}
