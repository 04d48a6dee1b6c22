/*
 * Connects LoginByCodeActivity's view fields to views found in a given root view, and clears them
 * again on unbind. The constructor looks up each required view by resource id and expected type.
 * unbind sets every field back to null and can run only once.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class LoginByCodeActivity_ViewBinding<T extends LoginByCodeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginByCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with a message naming the field, here "field 'etPhone'", when
    // the id is absent or the view has another type, so a layout that lacks one of these views
    // fails at bind time.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_m_login_phone_number, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_m_login_ver_code, "field 'etCode'", EditText.class);
    target.tvGetCode = Utils.findRequiredViewAsType(source, R.id.tv_m_login_get_ver_code, "field 'tvGetCode'", TextView.class);
    target.tvLogin = Utils.findRequiredViewAsType(source, R.id.txt_m_login, "field 'tvLogin'", TextView.class);
    target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_m_login_phone_number_clear, "field 'ivClear'", ImageView.class);
    target.tv_area_code = Utils.findRequiredViewAsType(source, R.id.tv_m_login_area_phone, "field 'tv_area_code'", TextView.class);
    target.txtTelUs = Utils.findRequiredViewAsType(source, R.id.txt_tel_us, "field 'txtTelUs'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhone = null;
    target.etCode = null;
    target.tvGetCode = null;
    target.tvLogin = null;
    target.ivClear = null;
    target.tv_area_code = null;
    target.txtTelUs = null;

    // Dropping the reference releases the activity and marks this binding as already cleared.
    this.target = null;
  }
}
