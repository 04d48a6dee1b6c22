/*
 * Runs one pull of the egg configs off the main thread. doInBackground looks up the RPC service,
 * asks for configs newer than the first version passed to execute, and stores the returned version
 * and config list through EggHelper. onPostExecute then runs on the main thread, logs the outcome
 * and, only when configs were stored and a manager already exists, destroys the manager and
 * creates it again.
 */
package com.alipay.mobile.egg.rpc;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.egg.chatapp.EggMgr;
import com.alipay.mobile.egg.util.EggHelper;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.RpcService;

/**
 * Pulls the egg configs newer than the given version over RPC. New configs are stored with their
 * version, and a running egg manager is made again so it takes them.
 */
final class EggConfigRpcTask extends AsyncTask<Long, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Long... versions) {
        try {
            RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .getExtServiceByInterface(RpcService.class.getName());
            JSONObject rsp = rpcService.getRpcProxy(EggConfigFacade.class).pullConfigs(versions[0]);
            // A reply without "configs" means there is nothing newer, so nothing is stored and the
            // manager is left alone.
            if (rsp == null || !rsp.containsKey("configs")) {
                return false;
            }
            // The same reply version goes under both version keys, and the config list is kept as
            // its raw string.
            EggHelper.setString("egg_config_version_pb", rsp.getString("version"));
            EggHelper.setString("egg_config_next_version_pb", rsp.getString("version"));
            EggHelper.setString("egg_config_list_pb", rsp.getString("configs"));
            return true;
        } catch (RpcException e) {
            LoggerFactory.getTraceLogger().warn("EggMgr", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        LoggerFactory.getTraceLogger().warn("EggMgr", "EggMgr rpc pull, updated " + updated);
        // Destroying first makes getInstance build a new manager; when no instance exists, none is
        // created here.
        if (updated && EggMgr.hasInstance()) {
            EggMgr.destroyInstance();
            EggMgr.getInstance();
        }
    }
}
