/*
 * Holds the settings of one download request and lets it be flattened into an Android Parcel and
 * rebuilt. It carries a URL, a title, a description, an app id, two file names, five flags and a
 * start time. Callers fill it through the setters. writeToParcel and the Parcel constructor,
 * reached via CREATOR, must handle the same twelve values in the same order. A static helper
 * resolves the external download folder and creates it when missing.
 */
package com.alipay.mobile.android.security.upgrade.download.normal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.android.phone.mobilesdk.storage.file.ZExternalFile;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class UpgradeDownloadRequest implements Parcelable{

	private static final String TAG = "DownloadRequest";
	/**
	 * Starts with targetFileName empty, showDefaultNotification and needProgress true, the other
	 * flags false, the remaining strings null and the start time 0.
	 */
	public UpgradeDownloadRequest(){}

    /**
     * Reads values in exactly the order writeToParcel writes them. A field added or moved in one
     * must be matched in the other, or every later value comes from the wrong slot. Any nonzero
     * int reads as true.
     */
    UpgradeDownloadRequest(Parcel src) {
        downloadUrl = src.readString();
        title = src.readString();
        description = src.readString();
        showRunningNotification = src.readInt() != 0;
        showDefaultNotification = src.readInt() != 0;
        appId = src.readString();
        fileName = src.readString();
        targetFileName = src.readString();
        autoInstall = src.readInt() != 0;
        needProgress = src.readInt() != 0;
        autoLaunch = src.readInt() != 0;
        downloadStartTime = src.readLong();
	}
    
	//文件保存至的名称
	private String fileName;
	/**
	 * Empty rather than null by default, though a setter or a parcelled null can still make it
	 * null.
	 */
	private String targetFileName = "";

	private String downloadUrl;

    private String title;

    private String description;

    private boolean showRunningNotification;
    /**
     * Defaults to true, as needProgress does, unlike the other three flags.
     */
    private boolean showDefaultNotification = true;
    private String appId;
	private boolean autoInstall;
	private boolean needProgress = true;
	private boolean autoLaunch;

	/**
	 * Stays 0 until setDownloadStartTime is called; carried through the parcel as a long.
	 */
	private long downloadStartTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShowRunningNotification() {
        return showRunningNotification;
    }

    public void setShowRunningNotification(boolean showRunningNotification) {
        this.showRunningNotification = showRunningNotification;
    }
    
    public boolean isShowDefaultNotification() {
        return showDefaultNotification;
    }

    public void setShowDefaultNotification(boolean showDefaultNotification) {
        this.showDefaultNotification = showDefaultNotification;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public boolean isNeedProgress() {
        return needProgress;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    public void setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
    }

    /**
     * Returns the absolute path of a ZExternalFile for the fixed group and downloads folder under
     * the application context, logging that path along the way.
     */
    public static String getDefaultDownloadDir() {
        ZExternalFile externalFile = new ZExternalFile(LauncherApplicationAgent.getInstance().getApplicationContext(), "com.alipay.android.phone.aliupgrade", "downloads");
        LoggerFactory.getTraceLogger().print(TAG, "externalFile path:" + externalFile.getAbsolutePath());
        String downloadDir = externalFile.getAbsolutePath();
        LoggerFactory.getTraceLogger().print(TAG, "downloadDir:" + downloadDir);
        // mkdirs runs only when the folder is missing; if it fails, just an error is logged and
        // the path is still returned.
        if(! externalFile.exists() && ! externalFile.mkdirs()) {
        	LoggerFactory.getTraceLogger().error(TAG, "path not exist but fail to create: " + downloadDir);
        } else if(! externalFile.isDirectory()) { // if exist
        	LoggerFactory.getTraceLogger().error(TAG, downloadDir+" dir exist,but not directory.");
        	downloadDir = null;
        }
        
        return downloadDir;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(downloadUrl);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(showRunningNotification ? 1 : 0);
		dest.writeInt(showDefaultNotification ? 1 : 0);
		dest.writeString(appId);
		dest.writeString(fileName);
        dest.writeString(targetFileName);
        dest.writeInt(autoInstall ? 1 : 0);
        dest.writeInt(needProgress ? 1 : 0);
        dest.writeInt(autoLaunch ? 1 : 0);
        dest.writeLong(downloadStartTime);
	}

	/**
	 * Parcelable hook used to rebuild instances: createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of nulls of the given length.
	 */
	public final static Creator<UpgradeDownloadRequest> CREATOR = 
										  new Creator<UpgradeDownloadRequest>() {
												public UpgradeDownloadRequest createFromParcel(Parcel src) {
													return new UpgradeDownloadRequest(src);
												}
												
												public UpgradeDownloadRequest[] newArray(int length) {
													return new UpgradeDownloadRequest[length];
                                                }};

	public long getDownloadStartTime() {
		return downloadStartTime;
	}

	public void setDownloadStartTime(long downloadStartTime) {
		this.downloadStartTime = downloadStartTime;
	}
}
