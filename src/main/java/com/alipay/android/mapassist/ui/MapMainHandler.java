/*
 * Routes numeric message codes to the main map activity, logging every message before acting on
 * it. Most codes close the progress dialog and then either switch the activity's display mode or
 * show a short toast. One code starts a POI search when no location has been obtained, and another
 * is deliberately ignored. The handler works on the activity's fields directly.
 */
package com.alipay.android.mapassist.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.mobile.common.logging.api.LoggerFactory;

final class MapMainHandler extends Handler {
	final MapMainActivity activity;

	MapMainHandler(MapMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		LoggerFactory.getTraceLogger().info("MapMainActivity", "handleMessage msg = " + message);
		if (message.what == 1000) {
			activity.dismissProgressDialog();
			// With a null or empty result list the dialog still closes, but the display mode stays
			// as it was.
			if (activity.poiItems!=null && activity.poiItems.size()>0)
				activity.switchShowMode(1);
		}else if (message.what == 2007) {
			activity.dismissProgressDialog();
			activity.switchShowMode(3);
		}else if (message.what == 2011) {
			activity.dismissProgressDialog();
			activity.switchShowMode(6);
		}else if (message.what == 2008) {
			activity.dismissProgressDialog();
			activity.switchShowMode(4);
		}else if (message.what == 2009) {
			activity.dismissProgressDialog();
			activity.switchShowMode(5);
		}else if (message.what == 2002) {
			activity.dismissProgressDialog();
		} else if (message.what == 2005){
			// ignored
		} else if(message.what == 2006){
			// If a location already exists this code does nothing; otherwise a toast is shown and
			// a POI search is started.
			if (activity.location == null) {
				activity.toast("附近暂无您查找的网点", Toast.LENGTH_SHORT);
				activity.searchPoi();
			}
		} else if (message.what == 1001) {
			activity.dismissProgressDialog();
			activity.toast("网络无法连接", Toast.LENGTH_SHORT);
		} else if (message.what == 1003) {
			activity.dismissProgressDialog();
			activity.toast("附近暂无您查找的网点", Toast.LENGTH_SHORT);
		} else if (message.what == 1004) {
			activity.dismissProgressDialog();
			activity.toast("暂时无法获取路径", Toast.LENGTH_SHORT);
		}else if (message.what == 2004) {
			activity.dismissProgressDialog();
			activity.toast("暂时无法获取路径", Toast.LENGTH_SHORT);
		}
	}
}
