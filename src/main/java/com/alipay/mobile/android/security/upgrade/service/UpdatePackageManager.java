/*
 * Names, locates and removes upgrade APKs in the upgrade download directory. Every package file
 * follows one pattern: a fixed prefix, then the upgrade version, then .apk. The cleanup scan
 * relies on that pattern to read the version back out of each file name. Cleanup and single-file
 * deletion both run on the scheduler's URGENT executor, so they return before any file is removed.
 * For each package, the scan asks isConformDeleteStrategy whether to delete it, comparing the
 * running product version, the stored newest upgrade version and the file's version.
 */
package com.alipay.mobile.android.security.upgrade.service;

import android.text.TextUtils;

import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeDownloadRequest;
import com.alipay.mobile.android.security.upgrade.util.SharePreferenceUtil;
import com.alipay.mobile.common.info.AppInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * @ClassName: UpdatePackageManager
 * @Description: 安装包管理类
 */
public class UpdatePackageManager {

    private static final String TAG = "UpdatePackageManager";

    /**
     * Created lazily by the synchronized getInstance; the private constructor stops other code
     * from making more instances.
     */
    private static UpdatePackageManager mUpdatePackageManager;

    private UpdatePackageManager() {

    }

    /**
     * 获取实例
     * 
     * @return
     */
    public static synchronized UpdatePackageManager getInstance() {
        if (mUpdatePackageManager == null) {
            mUpdatePackageManager = new UpdatePackageManager();
        }
        return mUpdatePackageManager;
    }

    /**
     * 
     * 描述：获取升级包名称
     * 
     * @param upgradeVersion
     * @return
     */
    public String getUpgradeApkFileName(String upgradeVersion) {
        String upgradeApkFileName = null;
        // For version 8.0.0 this yields AlipayUpgradePkg_AccountAuth_8.0.0.apk; a null version is
        // concatenated as the text null.
        upgradeApkFileName = "AlipayUpgradePkg_AccountAuth_" + upgradeVersion + ".apk";
        return upgradeApkFileName;
    }

    /**
     * 
     * 描述：获取安装包路径
     * 
     * @param upgradeVersion
     * @return
     */
    public String getUpgradeApkFilePath(String upgradeVersion) {
        String upgradeApkFilePath = null;
        String upgradeApkFileName = getInstance().getUpgradeApkFileName(upgradeVersion);
        if (!TextUtils.isEmpty(upgradeApkFileName)) {
            // The path is the default download directory joined to the file name, the same
            // directory manageUpgradeApkFile scans.
            upgradeApkFilePath = UpgradeDownloadRequest.getDefaultDownloadDir() + File.separator + upgradeApkFileName;
        }
        return upgradeApkFilePath;
    }

    /**
     * 管理升级包，删除符合删除规则的安装包
     */
    public void manageUpgradeApkFile() {
        LoggerFactory.getTraceLogger().debug(TAG, "管理安装包");
        TaskScheduleService service = (TaskScheduleService) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());
        // Work goes to an URGENT executor, so the caller continues while the scan runs.
        Executor executor = service.acquireExecutor(TaskScheduleService.ScheduleType.URGENT);
        executor.execute(new Runnable() {

            @Override
            public void run() {

                String downloadPkgDir = UpgradeDownloadRequest.getDefaultDownloadDir();
                // Skips the scan when the download directory is empty or is the filesystem root,
                // so deletion never walks the root.
                if (!TextUtils.isEmpty(downloadPkgDir) && !"/".equals(downloadPkgDir)) {
                    try {
                        File file = new File(downloadPkgDir);
                        boolean isDirectory = file.isDirectory();
                        if (isDirectory) {
                            //升级包文件夹所有内容
                            String[] downloadPkgFiles = file.list();
                            for (String downloadPkgFileName : downloadPkgFiles) {
                                LoggerFactory.getTraceLogger().debug(TAG, "fileName:" + downloadPkgFileName);
                                //过滤出升级包文件
                                if (downloadPkgFileName.startsWith("AlipayUpgradePkg_AccountAuth_")) {
                                    // Parsing AlipayUpgradePkg_AccountAuth_8.0.0.apk: the last
                                    // underscore sits just before 8.0.0 and the last dot just
                                    // before apk, so the substring is 8.0.0; a version containing
                                    // an underscore would be cut short.
                                    int start = downloadPkgFileName.lastIndexOf("_");
                                    int end = downloadPkgFileName.lastIndexOf(".");
                                    //截取升级包文件version
                                    String downloadPkgFileVersion = downloadPkgFileName.substring(start + 1, end);
                                    LoggerFactory.getTraceLogger().debug(TAG, "downloadPkgFileVersion is " + downloadPkgFileVersion);
                                    if (isConformDeleteStrategy(downloadPkgFileVersion)) {
                                        //删除不需要的升级包
                                        File delFile = new File(downloadPkgDir + File.separator + downloadPkgFileName);
                                        // The delete result is only logged; a file that cannot be
                                        // removed is tried again on the next scan.
                                        boolean deleteFile = delFile.delete();
                                        LoggerFactory.getTraceLogger().debug(TAG, "deletefile:" + downloadPkgFileName + ",result:" + deleteFile);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        LoggerFactory.getTraceLogger().error(TAG, "delete pkg error", e);
                    }

                }
            }
        });
    }

    /**
     * 删除规则:
     * 1、没有最新版本时，删除当前安装包版本及以下版本安装包
     * 2、当前安装包版本  >= 最新版本, 删除当前安装包版本及以下版本安装包
     * 3、最新版本 > 当前安装包版本，删除低于最新版本的安装包
     * 
     * @param downloadPkgFileVersion
     * @return
     */
    final boolean isConformDeleteStrategy(String downloadPkgFileVersion) {

        // Defaults to keeping the file; an empty current version or an exception in either lookup
        // or comparison also keeps it.
        boolean isDelete = false;
        try {
            String currentProductVersion = AppInfo.getInstance().getmProductVersion(); //安装包版本
            String upgradeVersion = SharePreferenceUtil.getUpgradeVersion(); //最新安装包版本

            LoggerFactory.getTraceLogger().debug(TAG, "currentProductVersion = " + currentProductVersion + "--upgradeVersion = " + upgradeVersion + "--fileVersion = " + downloadPkgFileVersion);

            if (!TextUtils.isEmpty(currentProductVersion)) {
                
                // With no stored newest version, only the running version and the file version are
                // compared.
                if (TextUtils.isEmpty(upgradeVersion)) {
                    //没有最新安装包版本，只需考虑文件版本
                    if (SharePreferenceUtil.compareVersionIgnoreLength(currentProductVersion, downloadPkgFileVersion) >= 0) {
                        isDelete = true;
                    }
                } else {

                    //当前安装包版本  >= 最新版本, 删除当前安装包版本及以下版本安装包
                    if (SharePreferenceUtil.compareVersionIgnoreLength(currentProductVersion, upgradeVersion) >= 0) {
                        LoggerFactory.getTraceLogger().debug(TAG, "current version is newest version");
                        if (SharePreferenceUtil.compareVersionIgnoreLength(currentProductVersion, downloadPkgFileVersion) >= 0) {
                            isDelete = true;
                        }
                    } else {
                        LoggerFactory.getTraceLogger().debug(TAG, "current version is  not newest version");
                        //最新版本 > 当前安装包版本，删除低于最新版本的安装包
                        if (SharePreferenceUtil.compareVersionIgnoreLength(upgradeVersion, downloadPkgFileVersion) > 0) {
                            isDelete = true;
                        }

                    }
                }
            }

        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "isConformDeleteStrategy error", e);
        }

        return isDelete;

    }

    /**
     * 删除路径下的升级包文件
     * 
     * @param filePath
     */
    public void deletePackageFile(final String filePath) {
        // Deletion runs later on the URGENT executor, so the file may still exist when this method
        // returns.
        LoggerFactory.getTraceLogger().debug(TAG, "管理安装包");

        //获取executor
        Executor executor = ((TaskScheduleService) LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName()))
                .acquireExecutor(TaskScheduleService.ScheduleType.URGENT);

        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    File delFile = new File(filePath);
                    // Only an existing regular file is deleted; a missing path or a directory is
                    // silently ignored.
                    if (delFile.exists() && delFile.isFile()) {
                        boolean deleteFile = delFile.delete();
                        LoggerFactory.getTraceLogger().debug(TAG, "deletefilePath:" + filePath + ",result:" + deleteFile);
                    }
                } catch (Exception e) {
                    LoggerFactory.getTraceLogger().error(TAG, "delete pkg error", e);
                }
            }
        });
    }

}
