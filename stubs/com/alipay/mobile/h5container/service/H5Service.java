/*
 * Stand-in for the mPaaS H5 container (outside code that cannot be had): the service that creates pages
 * (registered with the framework under this class's name).
 */
package com.alipay.mobile.h5container.service;

import android.app.Activity;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;

public class H5Service {
    public H5Page createPage(Activity activity, H5Bundle bundle) {
        return new H5Page(activity, bundle);
    }
}
