/*
 * Applies one egg sync message on a worker thread. The payload is parsed as a JSON array and the
 * message is acknowledged. Then each element's "pl" string is parsed and dispatched on its action.
 * Action 2 saves the next version and starts an immediate config pull, action 1 saves the next
 * version only, and action 0 stores the version and configs directly and rebuilds a live EggMgr.
 * Any exception is logged and stops processing of the remaining elements.
 */
package com.alipay.mobile.egg.rpc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.egg.chatapp.EggMgr;
import com.alipay.mobile.egg.util.EggHelper;
import com.alipay.mobile.rome.mpaasapi.model.SyncMessage;

/**
 * 消息处理线程
 */
final class SyncMessageTask implements Runnable  {
    final SyncCallbackImpl syncCallback;
    final SyncMessage syncMessage;
    SyncMessageTask(SyncCallbackImpl syncCallback, SyncMessage syncMessage) {
        this.syncCallback = syncCallback;
        this.syncMessage = syncMessage;
    }

    @Override
    public final void run() {

        try {
            // Parsing comes before the acknowledgement, so a message whose data is not a JSON
            // array is never reported as received.
            JSONArray msgJson = JSON.parseArray(syncMessage.msgData);
            syncCallback.reportMsgReceived(syncMessage.userId, syncMessage.biz, syncMessage.id);
            // The double cast only satisfies generics; an element that is not a JSON object fails
            // at runtime and lands in the catch.
            for (JSONObject object : (Iterable<JSONObject>) (Iterable<?>) msgJson) {
                JSONObject pl = JSON.parseObject(object.getString("pl"));
                // Elements without an action are skipped, and action values other than 0, 1 and 2
                // fall through all branches without effect.
                if (pl.containsKey("action")) {

                    int action = pl.getIntValue("action");
                    JSONObject data = null;
                    if ( pl.containsKey("data")) {
                        data = pl.getJSONObject("data");
                    }
                    // 2: 拉取数据
                    if ( 2 == action) {
                        syncCallback.SaveVersionAndPullData(data, true);
                    // 0: 同步数据
                    } else if (0 == action) {
                        if (data != null) {
                            //存储版本号和配置
                            EggHelper.setString("egg_config_version_pb", data.getString("version"));
                            // Current and next versions are set to the same value, so a later
                            // action 2 pull reads this version as its starting point.
                            EggHelper.setString("egg_config_next_version_pb", data.getString("version"));
                            EggHelper.setString("egg_config_list_pb", data.getString("configs"));

                            // Only a live instance is reset by destroying and recreating it; when
                            // none exists, none is created here.
                            if (EggMgr.hasInstance()) {
                                EggMgr.destroyInstance();
                                EggMgr.getInstance();//重置
                                LoggerFactory.getTraceLogger().warn("EggMgr", "EggMgr sync and reset");
                            } else {
                                LoggerFactory.getTraceLogger().warn("EggMgr", "EggMgr sync");
                            }

                        }

                    // 1: 按tab拉取数据
                    } else if (1 == action) {
                        // 只保存下一版本号，不立即拉取
                        syncCallback.SaveVersionAndPullData(data, false);
                    }

                }
            }

        } catch (Exception globalException) {
            LoggerFactory.getTraceLogger().error("EggMgr", globalException);
        }

    }
}
