/*
 * Stand-in for the mPaaS framework's base fragment activity (outside code that can't be had): a
 * support FragmentActivity that holds the MicroApplicationContext and shows toasts and one
 * progress dialog of its own.
 */
package com.alipay.mobile.framework.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;

public class BaseFragmentActivity extends FragmentActivity {
    protected MicroApplicationContext mMicroApplicationContext;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMicroApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = ProgressDialog.show(this, null, msg, true, false);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void toast(String msg, int period) {
        Toast.makeText(this, msg, period).show();
    }
}
