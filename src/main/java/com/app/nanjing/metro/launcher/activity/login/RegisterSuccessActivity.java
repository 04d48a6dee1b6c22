/*
 * Shown after a successful registration. The right title-bar button opens MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The back button instead starts MainActivity with an int extra "tab" set
 * to 1 and no flags. The open button launches UserChooseCertifyActivity with "comefromkey" set to
 * 2 in a Bundle. None of these handlers finish this activity directly.
 */
package com.app.nanjing.metro.launcher.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.app.nanjing.metro.launcher.MainActivity;
import com.app.nanjing.metro.launcher.activity.mine.UserChooseCertifyActivity;
import com.app.nanjing.metro.launcher.base.BaseActivity;
import com.app.nanjing.metro.launcher.util.DensityUtil;
import com.app.nanjing.metro.launcher.widget.mpaas.titlebar.MetroTitleBar;

public class RegisterSuccessActivity extends BaseActivity {

    @BindView(604569675)
    TextView btn_open_code_ride;

    @Override
    public int getLayoutId() {
        return 604241928;
    }

    @Override
    public void initData() {
        setStatusBarColor(604438787);
    }

    @Override
    public void initTitle() {
        setTitleBarText(getResources().getString(604373170));
        final MetroTitleBar titleBar = getTitleBar();
        titleBar.setRightButtonText(getResources().getString(604373201));
        // DensityUtil.sp2px converts 14 sp to pixels for this device before the size is passed to
        // the title bar.
        titleBar.setRightButtonTextStyle(DensityUtil.sp2px(this, 14.0F), Color.GRAY, true);
        //右侧的完成按钮
        titleBar.getRightButton().setOnClickListener(v -> {
            Intent intent = new Intent(RegisterSuccessActivity.this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity and finishes the activities above it in
            // the task, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        //左侧按钮
        getTitleBar().getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterSuccessActivity.this, MainActivity.class);
                // The int extra "tab" = 1 is read by MainActivity, not here.
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        //点击去认证
        btn_open_code_ride.setOnClickListener(v -> {
            Bundle b = new Bundle();
            // The int extra "comefromkey" = 2 is passed on to UserChooseCertifyActivity.
            b.putInt("comefromkey", 2);
            launchActivityWithExtras(UserChooseCertifyActivity.class, b);
        });
    }

    @Override
    public void initListener() {

    }
}
