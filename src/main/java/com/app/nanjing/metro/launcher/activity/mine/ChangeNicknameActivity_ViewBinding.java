/*
 * Connects etNickName of ChangeNicknameActivity to the view with id et_nick_name in source,
 * throwing if that view is missing, and nulls it on unbind. A second unbind throws
 * IllegalStateException because the first one clears target.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class ChangeNicknameActivity_ViewBinding<T extends ChangeNicknameActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChangeNicknameActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.etNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etNickName = null;

    this.target = null;
  }
}
