/*
 * Receives upgrade notices pushed over the long-link sync channel and turns them into stored
 * upgrade info. registUpgradeSync registers a callback for these messages. Each arriving message
 * is acknowledged and logged by onPreCheckUpgradeMessage and dropped if the upgrade silent period
 * is active; otherwise it goes to a NORMAL executor that runs onProcessUpgradeMessage. An
 * upgrade-data message carries the version info directly, while an upgrade-rpc message makes the
 * client wait and then fetch that info by RPC. Both branches skip status 201, check key fields,
 * log the upgrade type, hand the result to UpdateServices and then schedule an immediate-upgrade
 * attempt.
 */
package com.alipay.mobile.android.security.upgrade.sync;

import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.config.UpgradeConfig;
import com.alipay.mobile.android.security.upgrade.info.UpgradeSyncInfo;
import com.alipay.mobile.android.security.upgrade.log.LoggerUtils;
import com.alipay.mobile.android.security.upgrade.log.UserBehaviorIdEnum;
import com.alipay.mobile.android.security.upgrade.service.UpdateServices;
import com.alipay.mobile.android.security.upgrade.service.impl.UpdateServicesImpl;
import com.alipay.mobile.android.security.upgrade.util.UpdateUtils;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.rome.longlinkservice.ISyncCallback;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncCommand;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;
import com.alipay.mobile.upgrade.service.normal.impl.CheckVersionServiceImpl;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级的sync通道管理类.
 */
public class UpgradeSyncManager {
    /**
     * Tag used for every trace log line written by this class.
     */
    private static final String TAG = "UpgradeSyncManager";

    /** 消息中data带有版本信息 */
    private static final String UPGRADE_DATA = "upgrade-data";

    /** 消息中携带rpc信息，延迟后进行rpc交互 */
    private static final String UPGRADE_RPC = "upgrade-rpc";


    /**
     * 注册升级通道的监听
     */
    public void registUpgradeSync() {
        // Any failure during registration, for example a NullPointerException from a null service
        // lookup, is logged by the catch below and swallowed, so callers never see it and the
        // channel just stays unregistered.
        try {
            LoggerFactory.getTraceLogger().debug(TAG, "init UpgradeSync");
            final MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext();
            // Kept final so the anonymous callback can use the same service later to acknowledge
            // each received message.
            final LongLinkSyncService syncService = (LongLinkSyncService) microApplicationContext
                    .getExtServiceByInterface(LongLinkSyncService.class.getName());

            String lBiz = UpgradeConfig.getInstance().getUpgradeSyncBizName();
            // The biz name comes from UpgradeConfig rather than a constant, so changing the config
            // changes which message type is registered.
            syncService.registerBiz(lBiz);// 注册此Biz类型消息

            // The callback only acknowledges and checks the silent period on the delivering
            // thread; JSON parsing, the optional delay and the RPC are moved onto an executor.
            ISyncCallback upgradeSyncCallBack = new ISyncCallback() {
                @Override
                public void onReceiveMessage(final SyncMessage syncMessage) {
                    // Acknowledgement and the arrival log happen inside the pre-check, so even
                    // messages dropped during the silent period are reported as received.
                    if (onPreCheckUpgradeMessage(syncService, syncMessage)) {
                        LoggerFactory.getTraceLogger().debug(TAG, "在升级静默期，丢弃该条sync消息");
                    } else {
                        LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "sync_arrived_not_in_silent", "UPGRADE-SYNC-ARRIVE-NOT-SILENT-0518-02", "", "", "");
                        TaskScheduleService scheduleService = (TaskScheduleService) microApplicationContext.findServiceByInterface(TaskScheduleService.class.getName());
                        // Runs off the callback thread because onProcessUpgradeMessage may sleep
                        // for a server-chosen delay and then make a blocking RPC.
                        scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.NORMAL).execute(new Runnable() {
                            @Override
                            public void run() {
                                LoggerFactory.getTraceLogger().debug(TAG, "开始处理升级收到sync消息");
                                onProcessUpgradeMessage(syncMessage);
                            }
                        });
                    }
                }

                @Override
                public void onReceiveCommand(SyncCommand syncCommand) {
                }
            };
            // Binds the callback to the literal biz name MS-DUPGRADE, which is independent of the
            // configured name passed to registerBiz above.
            syncService.registerBizCallback("MS-DUPGRADE", upgradeSyncCallBack);
            LoggerFactory.getTraceLogger().debug(TAG, "升级sync注册逻辑执行完毕");
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "initSyncSlilentDownload error", e);
        }
    }

    /**
     * 上报收到的sync消息并写入日志
     *
     * @param syncService syncService
     * @param syncMessage syncMessage
     * @return true: 在升级静默期，false: 不在升级静默期
     */
    final boolean onPreCheckUpgradeMessage(LongLinkSyncService syncService, SyncMessage syncMessage) {
        // Logs the whole message through its toString before anything else is done with it.
        LoggerFactory.getTraceLogger().debug(TAG, String.format("receive upgradeMsg sync message：%s", syncMessage.toString()));
        // Reports receipt back to the sync service using the message's own userId, biz and id.
        syncService.reportMsgReceived(syncMessage.userId, syncMessage.biz, syncMessage.id);
        LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "sync_arrived", "UPGRADE-SYNC-ARRIVE-0518-01", "", "", "");
        // The returned flag alone decides whether the caller drops the message.
        return UpdateUtils.isInUpgradeInterval();
    }

    /**
     * 处理收到的sync消息
     *
     * @param syncMessage syncMessage
     */
    final synchronized void onProcessUpgradeMessage(SyncMessage syncMessage) {
        // Because the method is synchronized, queued messages are handled one at a time; a long
        // delay in the rpc branch holds the lock and makes later messages wait.
        try {
            if (!TextUtils.isEmpty(syncMessage.msgData)) {
                // Expected shape is an array whose first object has a pl field; pl and its data
                // field are both JSON encoded as strings, so each level is parsed again. Elements
                // after the first are ignored.
                JSONArray msgJsonArray = new JSONArray(syncMessage.msgData);
                if (msgJsonArray.length() > 0) {
                    String pl = ((JSONObject) msgJsonArray.get(0)).getString("pl");
                    JSONObject plJsonObject = new JSONObject(pl);
                    // A missing pl or type throws JSONException, handled below; any type other
                    // than the two known ones is silently ignored, and matching is
                    // case-insensitive.
                    String upgradeType = plJsonObject.getString("type");
                    if (UPGRADE_DATA.equalsIgnoreCase(upgradeType)) {
                        onProcessSyncData(plJsonObject);
                    } else if (UPGRADE_RPC.equalsIgnoreCase(upgradeType)) {
                        onProcessSyncRpc(plJsonObject);
                    }
                }
            }
        } catch (RpcException rpcException) {
            // RpcException can only come from the version check made in the rpc branch.
            LoggerFactory.getTraceLogger().error(TAG, "处理升级信息rpc异常", rpcException);
        } catch (JSONException jsonException) {
            // Only JSON failures are written to the monitor log; other exceptions reach the trace
            // log alone.
            reportParseUpgradeDataException(jsonException);
            LoggerFactory.getTraceLogger().error(TAG, "处理升级信息json解析异常", jsonException);
        } catch (Exception exception) {
            LoggerFactory.getTraceLogger().error(TAG, "处理升级信息异常", exception);
        }
    }


    /**
     * 处理收到的data数据
     *
     * @param plJsonObject plJsonObject
     */
    private void onProcessSyncData(final JSONObject plJsonObject) throws JSONException {
        // The data field is itself a JSON string, so it is parsed into a second object.
        String data = plJsonObject.getString("data");
        JSONObject dataJsonObj = new JSONObject(data);

        /** 填充UpgradeSyncInfo */
        final UpgradeSyncInfo upgradeSyncInfo = new UpgradeSyncInfo();
        // getInt and getString fields are mandatory: if any is absent, JSONException aborts
        // processing and is reported as a parse error by the caller. The opt fields below fall
        // back to an empty string or 0 instead.
        upgradeSyncInfo.resultStatus = dataJsonObj.getInt("resultStatus");
        upgradeSyncInfo.downloadURL = dataJsonObj.getString("downloadURL");
        upgradeSyncInfo.newestVersion = dataJsonObj.getString("newestVersion");
        upgradeSyncInfo.guideMemo = dataJsonObj.getString("guideMemo");
        upgradeSyncInfo.fullMd5 = dataJsonObj.getString("fullMd5");
        upgradeSyncInfo.upgradeVersion = dataJsonObj.getString("upgradeVersion");
        upgradeSyncInfo.netType = dataJsonObj.getString("netType");
        upgradeSyncInfo.utdid = dataJsonObj.optString("utdid");
        upgradeSyncInfo.userId = dataJsonObj.optString("userId");
        upgradeSyncInfo.currentVersion = dataJsonObj.optString("currentVersion");
        upgradeSyncInfo.syncUpgradeSleepTime = dataJsonObj.optInt("syncUpgradeSleepTime");
        upgradeSyncInfo.isWifi = dataJsonObj.optInt("isWifi");
        upgradeSyncInfo.silentType = dataJsonObj.optInt("silentType");

        // Written before the status check, so messages with status 201 are logged too.
        LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "sync-data", "UPGRADE-SYNC-TYPE-OF-DATA-160614-01", "", "newversion", upgradeSyncInfo.upgradeVersion);
        // 如果resultStatus=201就是无升级，其他情况下才可以进行系列操作
        if (upgradeSyncInfo.resultStatus != 201) {
            // Key fields are judged by UpdateUtils; a failure only writes a monitor entry and
            // nothing is stored.
            boolean isUpgradeSyncDataValid = UpdateUtils.checkSyncDataIsValid(upgradeSyncInfo);
            if (isUpgradeSyncDataValid) {
                // The interval is set whenever the data is valid, even if the device or version
                // check below then fails.
                UpdateUtils.setUpgradeTimeInterval(upgradeSyncInfo.syncUpgradeSleepTime);
                // The message is stored only if it targets this exact device and this exact
                // installed version.
                boolean isConformCondition = checkUpgradeConformCondition(upgradeSyncInfo);
                LoggerFactory.getTraceLogger().debug(TAG, "是否满足升级信息存储条件isUpgradeConformCondition = " + isConformCondition);
                if (isConformCondition) {
                    updateSyncDataInfo(upgradeSyncInfo);
                }
            } else {
                reprortSyncDataIsInValid();
                LoggerFactory.getTraceLogger().debug(TAG, "sync-data升级关键数据为空");
            }
        }
    }


    /**
     * 处理UpgradeSyncRpc对应的升级sync消息
     *
     * @param plJsonObject plJsonObject
     */
    private void onProcessSyncRpc(JSONObject plJsonObject) throws JSONException {
        // Like the data branch, the payload is a JSON string parsed a second time.
        String data = plJsonObject.getString("data");
        JSONObject dataJsonObj = new JSONObject(data);
        String delayTime = dataJsonObj.optString("delayTime");
        String maxRandomTime = dataJsonObj.optString("maxRandomTime");
        int syncUpgradeSleepTime = dataJsonObj.optInt("syncUpgradeSleepTime");
        // In this branch the interval is applied before the delay and regardless of what the RPC
        // returns.
        UpdateUtils.setUpgradeTimeInterval(syncUpgradeSleepTime);
        final ClientUpgradeRes clientUpgradeRes;
        Random random = new Random();
        try {
            int totalDelayTime;
            // A missing or non-numeric field makes Integer.valueOf throw NumberFormatException;
            // the catch then skips the delay and the RPC is sent at once.
            if (Integer.valueOf(maxRandomTime) == 0) {
                totalDelayTime = Integer.valueOf(delayTime);
            } else {
                // Example: maxRandomTime 3000 and delayTime 1000 give nextInt(3000) in 0..2999, so
                // a total of 1000..3999. A negative maxRandomTime makes nextInt throw
                // IllegalArgumentException, which also means no delay.
                totalDelayTime = random.nextInt(Integer.valueOf(maxRandomTime)) + Integer.valueOf(delayTime);
            }
            LoggerFactory.getTraceLogger().debug(TAG, "升级rpc延迟多少秒发送，totalDelayTime = " + totalDelayTime);
            // Thread.sleep takes milliseconds, so the total is used as milliseconds. The wait
            // blocks this executor thread while the synchronized lock is held.
            Thread.sleep(totalDelayTime);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "服务端返回随机时间或者延迟时间不能解析为int", e);
        }
        // The version check runs after the delay on the same thread; an RpcException it throws
        // propagates to onProcessUpgradeMessage.
        CheckVersionServiceImpl checkVersionServiceImpl = new CheckVersionServiceImpl();
        clientUpgradeRes = checkVersionServiceImpl.getClientUpgradeRes();
        // A null response logs an empty version and is then discarded by dealSyncRpcResult.
        LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "sync-rpc", "UPGRADE-SYNC-TYPE-OF-RPC-160614-02", "", "newversion", clientUpgradeRes != null ? clientUpgradeRes.upgradeVersion : "");
        dealSyncRpcResult(clientUpgradeRes);
    }


    /**
     * 上报异常信息
     *
     * @param jsonException 异常信息
     */
    private void reportParseUpgradeDataException(Exception jsonException) {
        LoggerFactory.getTraceLogger().error(TAG, "reportParseUpgradeDataException", jsonException);
        // Writes a fixed monitor entry tagging the failure as a JSON exception in sync data.
        LoggerUtils.writeUpdateMonitorLog("SYNC-UPGRADE-DATA", "SYNC-DATA-JSON-EXCEPTION", "160526-01", "", "");
    }

    /**
     * 上报异常信息
     */
    private void reprortSyncDataIsInValid() {
        LoggerFactory.getTraceLogger().debug(TAG, "reprortDataIsInValid");
        // Writes a fixed monitor entry tagging sync data whose key fields failed validation.
        LoggerUtils.writeUpdateMonitorLog("SYNC-UPGRADE-DATA", "SYNC-DATA-KEY-DATA-NULL", "160526-02", "", "");
    }

    /**
     * 是否满足升级
     *
     * @param upgradeSyncInfo upgradeSyncInfo
     * @return true: 满足，false: 不满足
     */
    private boolean checkUpgradeConformCondition(UpgradeSyncInfo upgradeSyncInfo) {
        // Both checks run before the result is combined, so each one always writes its own debug
        // line.
        boolean isUtdidConform = checkUtdidCondition(upgradeSyncInfo.utdid);
        boolean isVersionConform = checkVersionCondition(upgradeSyncInfo.currentVersion);
        return isUtdidConform && isVersionConform;
    }


    /**
     * 是否满足同设备的条件
     *
     * @param syncUtdid syncUtdid
     * @return true: 满足，false: 不满足
     */
    private boolean checkUtdidCondition(String syncUtdid) {
        // Starts as false; a null sync value or any difference from the local value leaves it
        // false.
        boolean isUtdidConform = false;
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Local device id read from DeviceInfo and compared exactly, case-sensitively.
        String currentUtdid = deviceInfo.getmDid();  //utdid
        if (syncUtdid != null) {
            if (syncUtdid.equals(currentUtdid)) {
                isUtdidConform = true;
            }
        }
        LoggerFactory.getTraceLogger().debug(TAG, "当前utdid=" + currentUtdid + " sync下发的utdid=" + syncUtdid + " 是否满足同一个设备的条件isUtdidConform= " + isUtdidConform);
        return isUtdidConform;
    }

    /**
     * 是否满足同版本的条件
     *
     * @param syncCurrentVersion syncCurrentVersion
     * @return true: 满足，false: 不满足
     */
    private boolean checkVersionCondition(String syncCurrentVersion) {
        boolean isVersionConform = false;
        // Local product version, which must equal the version the server says it targeted.
        String currentProductVersion = AppInfo.getInstance().getmProductVersion();
        if (syncCurrentVersion != null) {
            if (syncCurrentVersion.equals(currentProductVersion)) {
                isVersionConform = true;
            }
        }
        LoggerFactory.getTraceLogger().debug(TAG, "当前版本号=" + currentProductVersion + " sync下发的版本号=" + syncCurrentVersion + " 是否满足同一个版本isVersionConform= " + isVersionConform);
        return isVersionConform;
    }


    /**
     * 更新Sync数据
     *
     * @param upgradeSyncInfo upgradeSyncInfo
     */
    private void updateSyncDataInfo(UpgradeSyncInfo upgradeSyncInfo) {
        // Looked up before the null check, so the service is fetched even when there is nothing to
        // store.
        UpdateServices updateServices = getUpdateServices();
        if (upgradeSyncInfo != null) {
            int resultStatus = upgradeSyncInfo.resultStatus;
            reportUpgradeType(resultStatus, upgradeSyncInfo.upgradeVersion);
            LoggerFactory.getTraceLogger().debug(TAG, "UPDATE args upgradeSyncInfo = " + upgradeSyncInfo.toString());
            // The data is stored first, so the immediate-upgrade task scheduled next can act on
            // it.
            updateServices.update(upgradeSyncInfo);
            upgradeNowIfComformCondition();
        }
    }

    /**
     * RPC counterpart of the data branch: a null response or status 201 ends here without storing
     * anything.
     */
    private void dealSyncRpcResult(ClientUpgradeRes clientUpgradeRes) {
        if (clientUpgradeRes == null) {
            LoggerFactory.getTraceLogger().debug(TAG, "dealSyncRpcResult clientUpgradeRes is null");
            return;
        }

        boolean isUpgradeSyncDataValid = false;
        //若不是无升级，则进行更新处理
        if (clientUpgradeRes.resultStatus != 201) {
            // Key fields of the RPC response are validated by UpdateUtils; invalid responses are
            // only reported.
            isUpgradeSyncDataValid = UpdateUtils.checkRPCDataIsValid(clientUpgradeRes);
            if (isUpgradeSyncDataValid) {
                int resultStatus = clientUpgradeRes.resultStatus;
                reportUpgradeType(resultStatus, clientUpgradeRes.upgradeVersion);
                LoggerFactory.getTraceLogger().debug(TAG, "UPDATE args clientUpgradeRes = " + clientUpgradeRes.toString());
                UpdateServices updateServices = getUpdateServices();
                // Stores the RPC response, then schedules the same immediate-upgrade attempt as
                // the data branch.
                updateServices.updateRpcRes(clientUpgradeRes);
                upgradeNowIfComformCondition();
            } else {
                reprortRPCDataIsInValid();
                LoggerFactory.getTraceLogger().debug(TAG, "sync-rpc 数据返回response关键数据为空");
            }
        }
    }

    /**
     * 上报rpc返回关键数据为空
     */
    private void reprortRPCDataIsInValid() {
        LoggerFactory.getTraceLogger().debug(TAG, "reprortRPCDataIsInValid()");
        // Writes a fixed monitor entry tagging an RPC response whose key fields failed validation.
        LoggerUtils.writeUpdateMonitorLog("RPC-UPGRADE-DATA", "SYNC-RPC-RES-KEY-DATA-NULL", "160526-03", "", "");
    }


    /**
     * 判断并走立即升级的链路
     */
    private void upgradeNowIfComformCondition() {
        // Schedules a separate task, so the calling method returns before the immediate-upgrade
        // check runs.
        MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        TaskScheduleService scheduleService = (TaskScheduleService) microApplicationContext.findServiceByInterface(TaskScheduleService.class.getName());
        scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                LoggerFactory.getTraceLogger().debug(TAG, "upgradeNowIfComformCondition()");
                UpdateServices updateServices = getUpdateServices();
                // An immediate upgrade is started only when UpdateServicesImpl reports an activity
                // it can alert on; otherwise the stored info waits for a later flow.
                if (UpdateServicesImpl.getCanAlertTopActivity() != null) {
                    updateServices.updateImmediately();
                }
            }
        });
    }

    final UpdateServices getUpdateServices() {
        // Looked up from the micro application context on every call rather than cached.
        return (UpdateServices) LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices.class.getName());
    }


    /**
     * 上报升级的类型
     *
     * @param resultStatus  resultStatus
     * @param upgradeVersion upgradeVersion
     */
    private void reportUpgradeType(int resultStatus, String upgradeVersion) {
        // Example: status 204 writes both ever_upgrade and need_upgrade, 202 writes only
        // need_upgrade, and any other status writes nothing.
        if (204 == resultStatus) {
            LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "ever_upgrade", "EVER-UPGRADE-160323", "", "newversion", upgradeVersion);
        }
        if (204 == resultStatus || 202 == resultStatus) {
            // Extra fields for the need_upgrade event: a fixed normal_upgrade type plus the new
            // version.
            Map<String, String> extReportMap = new HashMap<>();
            extReportMap.put("upgrade_type", "normal_upgrade");
            extReportMap.put("newversion", upgradeVersion);
            LoggerUtils.writeUpdateBehaviorLog(UserBehaviorIdEnum.EVENT, "need_upgrade", "ALL-NEED-UPGRADE-160323", "", extReportMap);
        }
    }
}
