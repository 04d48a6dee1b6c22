/*
 * Launcher agent for the mPaaS framework: after the framework's post-init it reports the client
 * launch, turns on automatic logging, then opens MainActivity one second later and finishes the
 * launcher activity.
 */
package com.app.nanjing.metro.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.alipay.mobile.framework.LauncherActivityAgent;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.concurrent.TimeUnit;

public class MockLauncherActivityAgent extends LauncherActivityAgent {

    @Override
    public void preInit(Activity activity) {
        super.preInit(activity);
    }

    @Override
    public void postInit(final Activity activity) {
        super.postInit(activity);
        //上报启动成功
        MPLogger.reportClientLaunch();
        MPLogger.enableAutoLog();
        // 延迟一秒后进入主页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // Finishing the launcher keeps Back in MainActivity from returning to it.
                activity.finish();
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }

}
