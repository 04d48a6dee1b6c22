package com.alipay.pushsdk.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alipay.pushsdk.util.MetaDataUtil;

/**
 * Chooses the push server: the setting "push.server" given as a system property, else the first
 * entry of the server list the server sent ("host:port,host:port"), else the setting from the
 * manifest meta-data.
 */
public class ConnectionHelper {
	public static final String SERVER_SETTING = "push.server";

	private final Context context;
	private final SharedPreferences prefs;

	public ConnectionHelper(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("alipush_connection", Context.MODE_PRIVATE);
	}

	public final void setServerList(String serverList) {
		prefs.edit().putString("server_list", serverList).apply();
	}

	/**
	 * Drops the server list the server sent, so the next connection goes to the configured server.
	 */
	public final void resetConnection() {
		prefs.edit().remove("server_list").apply();
	}

	/**
	 * @return the server as "host:port"
	 */
	final String getServer() throws PackageManager.NameNotFoundException {
		// Any non-null property wins, even an empty one.
		String server = System.getProperty(SERVER_SETTING);
		if (server != null) {
			return server;
		}
		String serverList = prefs.getString("server_list", null);
		if (!TextUtils.isEmpty(serverList)) {
			// Only the first entry is used, trimmed: "h1:8000, h2:8000" gives "h1:8000".
			return serverList.split(",")[0].trim();
		}
		// NameNotFoundException from the meta-data lookup reaches the caller.
		return MetaDataUtil.getMetaData(context, SERVER_SETTING);
	}
}
