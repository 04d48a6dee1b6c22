/*
 * Butter Knife view binding for HZTicketFragment. The constructor looks up each required view,
 * assigns the annotated fields and attaches debouncing click listeners that all forward to the
 * fragment's onClick. unbind reverses this by nulling the fields and detaching the listeners, and
 * it may be called only once.
 */
package com.app.nanjing.metro.launcher.activity.ticket.hangzhou;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class HZTicketFragment_ViewBinding<T extends HZTicketFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind. It also serves as the marker that binding is still
     * active.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the click listeners it attached.
     */
    private View viewScan;
    private View viewSwitch;
    private View viewOpenWebView;
    private View viewTransaction;
    private View viewIntroduce;

    @UiThread
    public HZTicketFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.layScan = Utils.findRequiredViewAsType(source, R.id.lay_scan, "field 'layScan'", LinearLayout.class);
        target.layOpen = Utils.findRequiredViewAsType(source, R.id.lay_open, "field 'layOpen'", LinearLayout.class);
        // The scan image is both a bound field and a click source, so it is looked up once and
        // then cast for the field.
        View view = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan' and method 'onClick'");
        target.ivScan = Utils.castView(view, R.id.iv_scan, "field 'ivScan'", ImageView.class);
        viewScan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
        target.ivSwitch = Utils.findRequiredViewAsType(source, R.id.ivSwitch, "field 'ivSwitch'", ImageView.class);
        // This view has only a click binding and no field. The switch in onClick dispatches on the
        // same numeric id.
        view = Utils.findRequiredView(source, 604569772, "method 'onClick'");
        viewSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.txtOpenWebView, "method 'onClick'");
        viewOpenWebView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.lay_transaction_actual, "method 'onClick'");
        viewTransaction = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.lay_introduce_actual, "method 'onClick'");
        viewIntroduce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here instead of dereferencing the already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layScan = null;
        target.layOpen = null;
        target.ivScan = null;
        target.tvTitle = null;
        target.tvTips = null;
        target.ivSwitch = null;

        viewScan.setOnClickListener(null);
        viewScan = null;
        viewSwitch.setOnClickListener(null);
        viewSwitch = null;
        viewOpenWebView.setOnClickListener(null);
        viewOpenWebView = null;
        viewTransaction.setOnClickListener(null);
        viewTransaction = null;
        viewIntroduce.setOnClickListener(null);
        viewIntroduce = null;

        // Clearing target marks the binding as released for the check above.
        this.target = null;
    }
}
