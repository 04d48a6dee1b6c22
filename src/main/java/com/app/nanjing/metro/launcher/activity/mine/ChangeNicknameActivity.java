/*
 * Lets the user type a new nickname and submit it from the title bar's right button. The field
 * filters input through EmojiFilterUtil and caps it at 16 chars. The click rejects blank text and
 * text whose StringUtil.getLength exceeds 16. Otherwise it sends updateUserInfo with the trimmed
 * nickname and an empty second argument, then toasts and closes the screen on success.
 */
package com.app.nanjing.metro.launcher.activity.mine;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.R;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.server.DataService;
import com.app.nanjing.metro.launcher.server.RpcObserver;
import com.app.nanjing.metro.launcher.server.model.commonRsp;
import com.app.nanjing.metro.launcher.util.DensityUtil;
import com.app.nanjing.metro.launcher.util.EmojiFilterUtil;
import com.app.nanjing.metro.launcher.util.StringUtil;
import com.app.nanjing.metro.launcher.widget.mpaas.titlebar.MetroTitleBar;

public class ChangeNicknameActivity extends BaseActivity {

    @BindView(R.id.et_nick_name)
    EditText etNickName;

    @Override
    public int getLayoutId() {
        return 604241934;
    }

    @Override
    public void initWindow() {
        setStatusBarColor(604438787);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initTitleBar() {
        setTitleBarText(getResources().getString(604373091));

        MetroTitleBar titleBar = getTitleBar();

        titleBar.setRightButtonText(getResources().getString(604373182));
        titleBar.setRightButtonTextStyle(DensityUtil.sp2px(this, 14), Color.GRAY, true);
        // LengthFilter counts chars, so at most 16 reach the field; the separate
        // StringUtil.getLength check below applies its own measure with the same limit of 16.
        etNickName.setFilters(new InputFilter[]{new EmojiFilterUtil(), new InputFilter.LengthFilter(16) });

        titleBar.getRightButton().setOnClickListener(view -> {
            // Emptiness is judged on trimmed text, so whitespace-only input gets the warning
            // toast; the length check then uses the untrimmed text while the request sends the
            // trimmed text.
            if (!TextUtils.isEmpty(etNickName.getText().toString().trim())) {
                if (StringUtil.getLength(etNickName.getText().toString()) > 16) {
                    showErrorToast(getString(604373092));
                } else {
                    DataService.getInstance().updateUserInfo(etNickName.getText().toString().trim(),
                            "", new RpcObserver<commonRsp>(this, true) {
                                @Override
                                protected void onSuccess(commonRsp rsp) {
                                    ChangeNicknameActivity.this.showToast(ChangeNicknameActivity.this.getString(604373123));
                                    ChangeNicknameActivity.this.finish();
                                }
                            });
                }
            } else {
                showWarnToast(getString(604373157));
            }
        });
    }

    @Override
    public void initData() {

    }
}
