/*
 * Re-exports the bundle download page's string resource ids from this package's generated R class.
 * Each constant has the same name as, and takes its value from, an R.string field when the class
 * loads.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

/**
 * The bundle download page's string resources.
 */
public final class Strings {
    /**
     * Each field holds a resource id, not the text itself. Callers resolve it through a Context or
     * Resources, and the id matches only this package's resources.
     */
    public static final int skip_info = R.string.skip_info;
    public static final int skip_confirm = R.string.skip_confirm;
    public static final int no_skip = R.string.no_skip;
    public static final int cancel_info = R.string.cancel_info;
    public static final int goon_download = R.string.goon_download;
    public static final int cancel_confirm = R.string.cancel_confirm;
    public static final int download_failed = R.string.download_failed;
    public static final int download_failed_info = R.string.download_failed_info;
    public static final int download_retry = R.string.download_retry;
    public static final int exit = R.string.exit;
    public static final int install_failed = R.string.install_failed;
    public static final int install_failed_info = R.string.install_failed_info;
    public static final int install_retry = R.string.install_retry;
    public static final int downloading = R.string.downloading;
    public static final int installing = R.string.installing;
    public static final int installing_info = R.string.installing_info;
    public static final int finish_info = R.string.finish_info;
    public static final int finish = R.string.finish;
    public static final int plugin_total_size = R.string.plugin_total_size;
    public static final int plugin_already_download = R.string.plugin_already_download;
}
