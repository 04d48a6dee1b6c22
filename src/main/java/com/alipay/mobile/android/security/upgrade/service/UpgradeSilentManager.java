/*
 * Starts silent background downloads of an upgrade APK and keeps the server's upgrade response in
 * the shared secure disk cache. The download methods look up a download service registered with
 * the framework and get the target file path from UpdatePackageManager for the upgrade version.
 * The url and that path together name one download when starting, checking or stopping it.
 * startSilentDownload skips its work in three cases: a download is already running, the local APK
 * already matches the expected MD5, or a normal upgrade is downloading. When a download completes,
 * it checks the MD5 on an urgent executor thread. The upgrade response is stored as JSON under a
 * fixed key, and can be read back or removed on a background thread.
 */
package com.alipay.mobile.android.security.upgrade.service;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.mobile.android.security.upgrade.download.silent.UpgradeSilentDownloadService;
import com.alipay.mobile.android.security.upgrade.util.MD5Util;
import com.alipay.mobile.common.cache.disk.lru.SecurityLruDiskCache;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.utils.StringUtils;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Only static methods and constants, so there is no per-instance state; the state lives in the
 * download service and the disk cache.
 */
public class UpgradeSilentManager {

	protected static final String TAG = "UpgradeSilentManager";

	/**
	 * Cache owner used by both the put and the get of the silent upgrade info.
	 */
	private static final String OWNER = "account_security";

	/**
	 * Group passed only when writing the cache entry.
	 */
	private static final String GROUP = OWNER + "_accountauth";

    /**
     * 开始静默下载
     */
    public static void startSilentDownload(final String url, final String upgradeversion, final String fullmd5) {

        // Any exception in the whole flow is logged and swallowed, so callers never see a failure.
        try{
            LoggerFactory.getTraceLogger().debug(TAG, "startSilentDownload");

            UpgradeSilentDownloadService upgradeSilentDownloadService = getSilentDownloadService();

            if(upgradeSilentDownloadService == null) {
                LoggerFactory.getTraceLogger().debug(TAG, "静默下载的服务为空");
                return;
            }

            // Checked before the MD5 step so that a running download is not hashed while it is
            // still being written.
            boolean isDownloading = isSilentDownloading(url, upgradeversion);
            if (isDownloading) {
                LoggerFactory.getTraceLogger().debug(TAG, "静默下载正在进行中...不再add静默下载任务");
                return;
            }

            UpdatePackageManager upm = UpdatePackageManager.getInstance();
            // The path depends only on upgradeversion, so a new download of the same version
            // targets the same file.
            final String destFilePath = upm.getUpgradeApkFilePath(upgradeversion);
            String apkMd5 = MD5Util.md5sum(destFilePath);

            // 本地apk已存在且md5与服务端一致时不重新下载
            if (TextUtils.isEmpty(fullmd5)) {

            } else if (!fullmd5.equalsIgnoreCase(apkMd5)) {

            } else {
                // The two empty branches fall through to the download: when fullmd5 is empty, or
                // when it differs from the local file's hash, the file is fetched again; only a
                // case-insensitive match returns here.
                LoggerFactory.getTraceLogger().debug(TAG, "静默下载，检测到apk文件已经存在且md5校验通过，不再静默下载");
                return;
            }

            // Runs after the MD5 check, so an already valid file is reported as present even while
            // a normal upgrade is downloading.
            if (getUpdateServices().isUpdating()) {
                LoggerFactory.getTraceLogger().debug(TAG, "静默下载前，检测到普通升级正在下载中，不能静默下载");
                return;
            }

            LoggerFactory.getTraceLogger().debug(TAG, "真正开始调用静默下载api");
            // The anonymous callback captures upgradeversion, url and fullmd5 for its monitor
            // traces and for the final MD5 check.
            upgradeSilentDownloadService.startSilentDownload(url, destFilePath, new UpgradeSilentDownloadService.UpgradeSilentDownloadCallback() {
                @Override
                public void onStart(Request request, String downloadedFilePath) {
                    LoggerFactory.getTraceLogger().debug(TAG, "静默下载，onStart");
                    // The monitor record joins the version and the url with a pipe, the same
                    // format used for the complete and MD5-failure events.
                    LoggerFactory.getMonitorLogger().keyBizTrace("silent", "downloadStart", upgradeversion + "|" + url, null);
                }

                @Override
                public void onProgress(Request request, double progress) {
                    LoggerFactory.getTraceLogger().debug(TAG, "静默下载，onProgress : " + progress);
                }

                @Override
                public void onFailed(Request request, int errorCode, String msg, String downloadedFilePath) {
                    // Failure is only logged; this callback neither retries nor removes the
                    // partial file.
                    LoggerFactory.getTraceLogger().debug(TAG, "静默下载，onFailed code = " + errorCode);
                }

                @Override
                public void onComplete(Request request, Response response, final String downloadedFilePath) {
                    LoggerFactory.getTraceLogger().debug(TAG, "静默下载，onComplete");
                    LoggerFactory.getMonitorLogger().keyBizTrace("silent", "downloadComplete", upgradeversion + "|" + url, null);
                    // 校验md5

                    TaskScheduleService scheduleSrv = (TaskScheduleService) LauncherApplicationAgent
                            .getInstance().getMicroApplicationContext()
                            .findServiceByInterface(TaskScheduleService.class
                                    .getName());
                    // Hashing the whole APK is moved off the callback thread onto the urgent
                    // executor, so onComplete returns at once.
                    scheduleSrv.acquireExecutor(TaskScheduleService.ScheduleType.URGENT)
                            .execute(new Runnable() {
                                @Override
                                public void run() {
                                    String apkMd5 = MD5Util.md5sum(downloadedFilePath);
                                    File installFile = new File(downloadedFilePath);
                                    // When the file is missing or is a directory, nothing is
                                    // checked or deleted.
                                    if (installFile.exists() && installFile.isFile()) {
                                        // An empty hash is only logged here; the comparison below
                                        // still decides whether the file is kept.
                                        if (StringUtils.isEmpty(apkMd5) || StringUtils.isEmpty(fullmd5)) {
                                            LoggerFactory.getTraceLogger().info(TAG, "静默下载，本地 md5或服务端给的md5为空");
                                        }
                                        if(!StringUtils.equalsIgnoreCase(fullmd5, apkMd5)){
                                            // md5 check失败
                                            LoggerFactory.getTraceLogger().debug(TAG, "静默下载，apk文件MD5校验失败！");
                                            LoggerFactory.getMonitorLogger().keyBizTrace("silent", "CheckMd5Fail", upgradeversion + "|" + url, null);
                                            // A file that fails deletion stays on disk; the next
                                            // startSilentDownload hashes it again, finds a
                                            // mismatch and downloads again.
                                            if (!installFile.delete()) {
                                                LoggerFactory.getTraceLogger().debug(TAG, "静默下载，MD5校验失败的apk文件删除失败");
                                            }
                                        }
                                    }
                                }
                            });

                }

                @Override
                public void onCancel(Request request, String downloadedFilePath) {
                    LoggerFactory.getTraceLogger().debug(TAG, "静默下载，onCancel");
                }
            });
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "静默下载，startSilentDownload", e);
        }

    }

    /**
     * 是否正在静默下载
     */
    public static boolean isSilentDownloading(String url, String upgradeversion) {

        // Stays false when the service is missing or any step throws, so errors read as "not
        // downloading".
        boolean flag = false;

        try {
            UpgradeSilentDownloadService upgradeSilentDownloadService = getSilentDownloadService();

            if(upgradeSilentDownloadService == null) {
                LoggerFactory.getTraceLogger().debug(TAG, "isSilentDownloading() 静默下载service为空");
            } else {

                UpdatePackageManager upm = UpdatePackageManager.getInstance();
                final String destFilePath = upm.getUpgradeApkFilePath(upgradeversion);

                // The service matches on the url and path pair, the same pair that start and stop
                // pass.
                flag = upgradeSilentDownloadService.isDownloading(url, destFilePath);
            }

        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "isSilentDownloading error", e);
        }

        return flag;
    }

    /**
     * 停止静默下载
     */
    public static void stopSilentDownload(String url, String upgradeversion) {

        try {
            UpgradeSilentDownloadService upgradeSilentDownloadService = getSilentDownloadService();
            // With no registered service, the stop request is silently ignored.
            if(upgradeSilentDownloadService != null) {

                UpdatePackageManager upm = UpdatePackageManager.getInstance();
                final String destFilePath = upm.getUpgradeApkFilePath(upgradeversion);

                upgradeSilentDownloadService.stopSilentDownload(url, destFilePath);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "stopSilentDownload error", e);
        }
    }

    /**
     * 更新静默升级信息，存储为json数据
     */
    @SuppressLint("NewApi")
    public static void updateUpgradeInfoForSilent(ClientUpgradeRes clientUpgradeRes) {
        LoggerFactory.getTraceLogger().debug(TAG, "更新静默升级信息begin");
        SecurityLruDiskCache mCache = null;
        try {
            mCache = getSecurityDiskCache();
            // The whole response object is serialized with fastjson.
            String json = JSON.toJSONString(clientUpgradeRes);
            // The cache must be opened before put; the finally block closes it on every path. The
            // entry is written as default-charset bytes with the current time as its timestamp.
            mCache.open();
            //key: 7天后the entry is removed.
            mCache.put(OWNER, GROUP, "update_silent_info_cache_key", json.getBytes(Charset.defaultCharset()), System.currentTimeMillis(), 604800L, "text/json");

            LoggerFactory.getTraceLogger().debug(TAG, "更新静默升级信息end");
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "更新静默升级信息 error ", e);
        } finally {
            mCache.close();
        }
    }

    /**
     * 获取静默升级信息
     */
    @SuppressLint("NewApi")
    public static ClientUpgradeRes getUpgradeInfoForSilent() {
        LoggerFactory.getTraceLogger().debug(TAG, "获取静默升级信息");
        SecurityLruDiskCache mCache = null;
        ClientUpgradeRes clientUpgradeRes = null;
        try {
            mCache = getSecurityDiskCache();
            mCache.open();
            //获取缓存
            byte[] buffer = mCache.get(OWNER, "update_silent_info_cache_key");
            // A null buffer means there is no stored entry; the method returns null, and the
            // finally block still closes the cache.
            if (buffer == null) {
                return clientUpgradeRes;
            }
            // Decoded with the same default charset that updateUpgradeInfoForSilent used to
            // encode.
            String json = new String(buffer, Charset.defaultCharset());
            LoggerFactory.getTraceLogger().debug(TAG, "json:" + json);
            //获取对象
            clientUpgradeRes = JSON.parseObject(json, new TypeReference<ClientUpgradeRes>() {});
            // Logs the fields the silent flow relies on: url, MD5, version, wifi flag and silent
            // type.
            LoggerFactory.getTraceLogger().debug(TAG, "从文件获取静默升级信息： " +
                    (clientUpgradeRes == null ? "信息为空" : "downloadurl:" + clientUpgradeRes.downloadURL + " fullmd5:" + clientUpgradeRes.fullMd5 + " upgradeversion:" + clientUpgradeRes.upgradeVersion + " isWifi:" + clientUpgradeRes.isWifi + " silentType:" + clientUpgradeRes.silentType));
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "获取静默升级信息 error ", e);
        } finally {
            mCache.close();
        }
        // Null when there is no entry, the JSON parses to null, or an exception was caught.
        return clientUpgradeRes;
    }

    /**
     * 删除静默升级信息
     */
    public static void removeUpgradeInfoForSilent() {
        LoggerFactory.getTraceLogger().debug(TAG, "删除静默升级信息begin");

        TaskScheduleService scheduleService = (TaskScheduleService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());

        // Unlike the read and write methods, this one needs the schedule service; without it
        // nothing is removed.
        if(scheduleService == null) {
            LoggerFactory.getTraceLogger().debug(TAG, "removeUpgradeInfoForSilent() scheduleService is null ");
            return;
        }

        // Removal is asynchronous, so an immediate getUpgradeInfoForSilent call may still return
        // the old entry.
        scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                SecurityLruDiskCache mCache = null;
                try {
                    mCache = getSecurityDiskCache();
                    // Open and close are paired on the worker thread, the same as in the
                    // synchronous cache methods.
                    mCache.open();
                    //删除缓存
                    mCache.remove("update_silent_info_cache_key");

                    LoggerFactory.getTraceLogger().debug(TAG, "删除静默升级信息end");
                } catch (Exception e) {
                    LoggerFactory.getTraceLogger().error(TAG, "删除静默升级信息 error ", e);
                } finally {
                    mCache.close();
                }
            }
        });

    }

    /**
     * Returns null when no such service is registered; each caller checks for that before using
     * it.
     */
    private static UpgradeSilentDownloadService getSilentDownloadService() {
        return (UpgradeSilentDownloadService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(UpgradeSilentDownloadService.class.getName());
    }

    /**
     * Package-visible; all three cache methods use this same singleton.
     */
    static SecurityLruDiskCache getSecurityDiskCache() {
        return SecurityLruDiskCache.getInstance();
    }

    /**
     * Looked up with getExtServiceByInterface, not findServiceByInterface; the only caller uses it
     * inside its try block, so a failed lookup is just logged.
     */
    private static UpdateServices getUpdateServices() {
        return (UpdateServices)
                LauncherApplicationAgent.getInstance().getMicroApplicationContext().getExtServiceByInterface(UpdateServices.class.getName());
    }
}
