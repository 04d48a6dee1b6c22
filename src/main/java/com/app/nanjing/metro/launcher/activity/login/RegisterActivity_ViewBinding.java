/*
 * Connects RegisterActivity's nine view fields to views in a given root view, and clears them on
 * unbind. The constructor looks up each one by resource id and checks its type. unbind nulls every
 * field and then its own target, so calling unbind a second time throws. The phone, code, area
 * code, get-code and clear views use the same ids as the login screen's binding.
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

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RegisterActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws with a message naming the field, such as "field 'etPhone'", if the id is missing from
    // the layout or the view is not the expected class.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_m_login_phone_number, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_m_login_ver_code, "field 'etCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_m_login_password_input, "field 'etPassword'", EditText.class);
    target.tv_area_code = Utils.findRequiredViewAsType(source, R.id.tv_m_login_area_phone, "field 'tv_area_code'", TextView.class);
    target.tvGetCode = Utils.findRequiredViewAsType(source, R.id.tv_m_login_get_ver_code, "field 'tvGetCode'", TextView.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.txt_m_register_, "field 'tvRegister'", TextView.class);
    // ivEye must be an ImageView, because RegisterActivity calls setImageResource on it.
    target.ivEye = Utils.findRequiredViewAsType(source, R.id.iv_m_login_password_visible, "field 'ivEye'", ImageView.class);
    target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_m_login_phone_number_clear, "field 'ivClear'", ImageView.class);
    target.tv_register_agreement = Utils.findRequiredViewAsType(source, R.id.tv_register_agreement, "field 'tv_register_agreement'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind: target is null only after a previous call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etPhone = null;
    target.etCode = null;
    target.etPassword = null;
    target.tv_area_code = null;
    target.tvGetCode = null;
    target.tvRegister = null;
    target.ivEye = null;
    target.ivClear = null;
    target.tv_register_agreement = null;

    // Clearing target releases the activity and makes any later unbind throw.
    this.target = null;
  }
}
