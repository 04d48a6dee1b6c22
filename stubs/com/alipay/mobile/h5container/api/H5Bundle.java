/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): the parameters a page is
 * created with ("url").
 */
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

public class H5Bundle {
    private Bundle params = new Bundle();

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }
}
