/*
 * Binds RegisterSuccessActivity's single view field from a root view and clears it on unbind; a
 * second unbind throws IllegalStateException.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class RegisterSuccessActivity_ViewBinding<T extends RegisterSuccessActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RegisterSuccessActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is absent or the view is not a TextView.
    target.btn_open_code_ride = Utils.findRequiredViewAsType(source, R.id.btn_open_code_ride, "field 'btn_open_code_ride'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_open_code_ride = null;

    this.target = null;
  }
}
