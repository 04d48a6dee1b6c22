/*
 * Connects the views of a UserInfoActivity layout to that activity's fields and sends head-row
 * clicks to its onClick method. The constructor finds each required view by id and casts it to its
 * field's type, so a missing view or a view of the wrong type fails when binding runs. The head
 * row is looked up once and serves both as a field and as a click source. The view is kept so that
 * unbind can remove its listener after nulling the fields and before dropping the target.
 */
package com.app.nanjing.metro.launcher.activity.mine;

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

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can detach the click listener from the same view it was set on.
     */
    private View userHeadClickView;

    @UiThread
    public UserInfoActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.ly_user_info_nick_name = Utils.findRequiredViewAsType(source, R.id.ly_user_info_nick_name, "field 'ly_user_info_nick_name'", LinearLayout.class);
        target.ly_user_info_mobile = Utils.findRequiredViewAsType(source, R.id.ly_user_info_mobile, "field 'ly_user_info_mobile'", LinearLayout.class);
        target.ly_user_info_cert = Utils.findRequiredViewAsType(source, R.id.ly_user_info_cert, "field 'ly_user_info_cert'", LinearLayout.class);
        // The lookup message names both the field and the method, so a missing head row reports
        // both uses.
        View view = Utils.findRequiredView(source, R.id.lay_user_head, "field 'layUserHead' and method 'onClick'");
        target.layUserHead = Utils.castView(view, R.id.lay_user_head, "field 'layUserHead'", LinearLayout.class);
        userHeadClickView = view;
        // DebouncingOnClickListener ignores further clicks until the first has been handled, so
        // quick repeated taps do not open the image dialog twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.imgUserHead = Utils.findRequiredViewAsType(source, R.id.img_user_head, "field 'imgUserHead'", ImageView.class);
        target.tvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
        target.tv_userinfo_phone = Utils.findRequiredViewAsType(source, R.id.tv_userinfo_phone, "field 'tv_userinfo_phone'", TextView.class);
        target.tvAuthentication = Utils.findRequiredViewAsType(source, R.id.tv_authentication, "field 'tvAuthentication'", TextView.class);
        target.imgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'imgRight'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already cleared and throws, before touching the stored
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ly_user_info_nick_name = null;
        target.ly_user_info_mobile = null;
        target.ly_user_info_cert = null;
        target.layUserHead = null;
        target.imgUserHead = null;
        target.tvNickName = null;
        target.tv_userinfo_phone = null;
        target.tvAuthentication = null;
        target.imgRight = null;

        // The listener is removed before the reference is dropped, so the view no longer calls
        // into an unbound activity.
        userHeadClickView.setOnClickListener(null);
        userHeadClickView = null;

        this.target = null;
    }
}
