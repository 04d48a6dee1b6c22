/*
 * Wires the fragment's views: the constructor looks up eight views in source by id and stores them
 * in the fragment's fields. It attaches debounced click listeners to ivScan, layCityChange,
 * layTransaction and layProtocol, and all four forward to onClick. unbind reverses this by nulling
 * the fields and detaching the listeners, and it can only succeed once.
 */
package com.app.nanjing.metro.launcher.activity.ticket.shanghai;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.nanjing.metro.launcher.R;

public class ShangHaiTicketFragment_ViewBinding<T extends ShangHaiTicketFragment> implements Unbinder {
    protected T target;

    /**
     * These hold the four clickable views so that unbind can detach their listeners, even for
     * views that have no field in the fragment.
     */
    private View viewIvScan;
    private View viewLayCityChange;
    private View viewLayTransaction;
    private View viewLayProtocol;

    @UiThread
    public ShangHaiTicketFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
        // type, so a layout change surfaces at bind time.
        target.ticket_iv_bg = Utils.findRequiredViewAsType(source, R.id.ticket_iv_bg, "field 'ticket_iv_bg'", ImageView.class);
        target.ticket_ly_bg = Utils.findRequiredViewAsType(source, R.id.ticket_ly_bg, "field 'ticket_ly_bg'", FrameLayout.class);
        // ivScan is looked up once and serves as both a field and a click target, so the same view
        // object gets the listener.
        view = Utils.findRequiredView(source, R.id.ivScan, "field 'ivScan' and method 'onClick'");
        target.ivScan = Utils.castView(view, R.id.ivScan, "field 'ivScan'", ImageView.class);
        viewIvScan = view;
        // DebouncingOnClickListener drops repeated taps that arrive in quick succession, so fast
        // double taps do not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvScanTips = Utils.findRequiredViewAsType(source, R.id.tvScanTips, "field 'tvScanTips'", TextView.class);
        target.tvScanTitle = Utils.findRequiredViewAsType(source, R.id.tvScanTitle, "field 'tvScanTitle'", TextView.class);
        target.layScan = Utils.findRequiredViewAsType(source, R.id.layScan, "field 'layScan'", LinearLayout.class);
        target.layOpen = Utils.findRequiredViewAsType(source, R.id.layOpen, "field 'layOpen'", LinearLayout.class);
        target.ivSwitch = Utils.findRequiredViewAsType(source, R.id.ivSwitch, "field 'ivSwitch'", ImageView.class);

        // These three layouts have no field in the fragment; they are found only to attach click
        // handlers.
        view = Utils.findRequiredView(source, R.id.layCityChange, "method 'onClick'");
        viewLayCityChange = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layTransaction, "method 'onClick'");
        viewLayTransaction = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layProtocol, "method 'onClick'");
        viewLayProtocol = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ticket_iv_bg = null;
        target.ticket_ly_bg = null;
        target.ivScan = null;
        target.tvScanTips = null;
        target.tvScanTitle = null;
        target.layScan = null;
        target.layOpen = null;
        target.ivSwitch = null;

        // Each listener is detached before its reference is dropped, so the views no longer point
        // back to the fragment.
        viewIvScan.setOnClickListener(null);
        viewIvScan = null;
        viewLayCityChange.setOnClickListener(null);
        viewLayCityChange = null;
        viewLayTransaction.setOnClickListener(null);
        viewLayTransaction = null;
        viewLayProtocol.setOnClickListener(null);
        viewLayProtocol = null;


        this.target = null;
    }
}
