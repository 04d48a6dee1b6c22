/*
 * Stand-in for the mPaaS framework's launcher Activity (the host program, MAIN/LAUNCHER): builds
 * the activity agent named in the manifest meta-data "agents.activity" and runs its
 * preInit()/postInit().
 */
package com.alipay.mobile.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String agentClass = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("agents.activity");
            LauncherActivityAgent agent = (LauncherActivityAgent) Class.forName(agentClass).newInstance();
            agent.preInit(this);
            agent.postInit(this);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("activity agent", e);
        }
    }
}
