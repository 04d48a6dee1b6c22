/*
 * Receives sync pushes for egg configuration. Each message is wrapped in a SyncMessageTask and run
 * on a NORMAL executor from TaskScheduleService, so parsing and storage happen off the callback
 * thread. That task calls back into reportMsgReceived and SaveVersionAndPullData. Commands get no
 * payload handling: each one is reported to SyncServiceHelper as received and then as handled, in
 * that order.
 */
package com.alipay.mobile.egg.rpc;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.egg.util.EggHelper;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.common.TaskScheduleService.ScheduleType;
import com.alipay.mobile.rome.mpaasapi.ISyncCallback;
import com.alipay.mobile.rome.mpaasapi.model.SyncCommand;
import com.alipay.mobile.rome.mpaasapi.model.SyncMessage;

/**
 * egg同步消息回调类
 */
public class SyncCallbackImpl implements ISyncCallback {

    /**
     * 同步数据的参数
     */
    private static final int ACTION_SYNC_DATA = 0;
    /**
     * 按tab拉取数据的参数
     */
    private static final int ACTION_PULL_DATA_BY_TAB = 1;

    /**
     * 拉取数据的参数
     */
    private static final int ACTION_PULL_DATA = 2;
    /**
     * 消息同步到后用异步线程处理消息，避免同步阻塞
     *
     * @param syncMessage
     * @see com.alipay.mobile.rome.mpaasapi.ISyncCallback#onReceiveMessage(
     *      com.alipay.mobile.rome.mpaasapi.model.SyncMessage)
     */
    @Override
    public void onReceiveMessage(SyncMessage syncMessage) {
        // The service is looked up through the launcher's micro-application context on every
        // message, and the cast assumes the registered service implements TaskScheduleService.
        TaskScheduleService service = (TaskScheduleService) LauncherApplicationAgent.getInstance()
            .getMicroApplicationContext().findServiceByInterface(TaskScheduleService.class.getName());
        // The task holds this callback so that, once parsing succeeds, it can acknowledge receipt
        // and save versions through it.
        service.acquireExecutor(ScheduleType.NORMAL).execute(new SyncMessageTask(this, syncMessage));
    }

    /**
     *
     * @param data
     * @param isImmediatelyPull
     */
    final void SaveVersionAndPullData(JSONObject data, boolean isImmediatelyPull) {
            // 获取当前版本
        long curVersion = 0;
        // The current version defaults to 0 when nothing, or an empty string, is stored.
        String currentVersion = EggHelper.getString("egg_config_version_pb");
        if (!StringUtils.isEmpty(currentVersion)) {
            // A non-numeric stored string makes Long.parseLong throw NumberFormatException out to
            // the caller. A stored "42" makes the pull below request with 42; with nothing stored,
            // it requests with 0.
            curVersion =  Long.parseLong(currentVersion);
        }
            // 立即拉取配置数据
        if (isImmediatelyPull) {
            (new EggConfigRpcTask()).execute(new Long[] {curVersion});
        }
            // 保存最新版本号, data里面有version字段
        if (data != null) {
            // Only the next version is recorded here, and egg_config_version_pb is left untouched.
            // A null data skips this step, even though a pull may already have been started above.
            EggHelper.setString("egg_config_next_version_pb", data.getString("version"));
        }
        // The log line records whether a pull was started, for both action 1 and action 2
        // messages.
        LoggerFactory.getTraceLogger().warn("EggMgr", "EggMgr sync pull," + "isImmediatelyPull " + isImmediatelyPull);
    }

    /**
     * 收到命令后上报已接收和已处理
     *
     * @see com.alipay.mobile.rome.mpaasapi.ISyncCallback#onReceiveCommand(
     *      com.alipay.mobile.rome.mpaasapi.model.SyncCommand)
     */
    @Override
    public void onReceiveCommand(SyncCommand syncCommand) {
        // Receipt is reported before handling so both acknowledgements go out in order. The
        // command's content is not otherwise used.
        reportCmdReceived(syncCommand.userId, syncCommand.biz, syncCommand.id);

        // 更新已通知服务器的sCmdId的值
        reportCmdHandled(syncCommand.userId, syncCommand.biz, syncCommand.id);
    }

    /**
     * @param userId
     * @param biz
     * @param sKey
     */
    private void updateBizSyncKey(String userId, String biz, String sKey) {
    }

    /**
     * Package-private so SyncMessageTask can acknowledge a message only after its payload has
     * parsed as a JSON array.
     */
    final void reportMsgReceived(String userId, String biz, String id) {
        // 更新已通知服务器的sMsgId的值
        SyncServiceHelper.getInstance().reportMsgReceived(userId, biz, id);
    }

    /**
     * Private helper that reports command receipt to SyncServiceHelper, using the command's own
     * user, biz and id.
     */
    private void reportCmdReceived(String userId, String biz, String id) {
        // 更新已通知服务器的sCmdId的值
        SyncServiceHelper.getInstance().reportCmdReceived(userId, biz, id);
    }

    private void reportCmdHandled(String userId, String biz, String id) {
        // 更新已通知服务器的sCmdId的值
        SyncServiceHelper.getInstance().reportCmdHandled(userId, biz, id);
    }
}
