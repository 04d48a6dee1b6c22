/*
 * Connects the views of a UserChooseCertifyActivity layout to that activity's fields, and releases
 * them when the screen is torn down. The constructor finds the two radio buttons, the next-step
 * text and the two choice rows by id. It requires each one and casts it to its field's type, so a
 * missing or wrongly typed view fails when binding runs. unbind nulls those five fields and drops
 * the target.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class UserChooseCertifyActivity_ViewBinding<T extends UserChooseCertifyActivity> implements Unbinder {
    protected T target;

    @UiThread
    public UserChooseCertifyActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.rb_alipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, "field 'rb_alipay'", RadioButton.class);
        target.rb_manual = Utils.findRequiredViewAsType(source, R.id.rb_manual, "field 'rb_manual'", RadioButton.class);
        target.tvNextStep = Utils.findRequiredViewAsType(source, R.id.tv_next_step, "field 'tvNextStep'", TextView.class);
        target.layCertAlipay = Utils.findRequiredViewAsType(source, R.id.lay_cert_alipay, "field 'layCertAlipay'", LinearLayout.class);
        target.layCertManual = Utils.findRequiredViewAsType(source, R.id.lay_cert_manual, "field 'layCertManual'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind finds the target already cleared and throws, so each binding may be
        // released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rb_alipay = null;
        target.rb_manual = null;
        target.tvNextStep = null;
        target.layCertAlipay = null;
        target.layCertManual = null;

        this.target = null;
    }
}
