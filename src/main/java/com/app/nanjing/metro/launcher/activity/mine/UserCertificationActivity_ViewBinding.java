/*
 * Connects the views of a UserCertificationActivity layout to that activity's fields, and clears
 * them again when the screen is torn down. The constructor finds five views by id under the given
 * root. Each view is required and cast to its field's type, so a missing view or a view of the
 * wrong type fails when binding runs. unbind nulls the same five fields and then drops the target.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class UserCertificationActivity_ViewBinding<T extends UserCertificationActivity> implements Unbinder {
    protected T target;

    @UiThread
    public UserCertificationActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.layCertType = Utils.findRequiredViewAsType(source, R.id.lay_cert_type, "field 'layCertType'", LinearLayout.class);
        target.tvCertType = Utils.findRequiredViewAsType(source, R.id.tv_cert_type, "field 'tvCertType'", TextView.class);
        target.etCertName = Utils.findRequiredViewAsType(source, R.id.et_cert_name, "field 'etCertName'", EditText.class);
        target.etCertID = Utils.findRequiredViewAsType(source, R.id.et_cret_id, "field 'etCertID'", EditText.class);
        target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Once the first unbind has cleared the target, a second call lands here and throws, so
        // each binding may be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layCertType = null;
        target.tvCertType = null;
        target.etCertName = null;
        target.etCertID = null;
        target.tvSubmit = null;

        this.target = null;
    }
}
