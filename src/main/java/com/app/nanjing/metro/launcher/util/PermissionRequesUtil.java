/*
 * Checks runtime permissions and requests the ones not yet granted. A true result means the caller
 * can go ahead at once. A false result means a system request has started, and its answer arrives
 * later in the activity's onRequestPermissionsResult. The activity must pass that answer on to
 * this class's onRequestPermissionsResult, which splits it into granted and denied lists for the
 * callbacks, both under the same requestCode.
 */
package com.app.nanjing.metro.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限:已全部授予时返回 true,否则发起申请,结果经
 * {@link #onRequestPermissionsResult} 分发给 {@link OnRequestPermissionsResultCallbacks}。
 */
public class PermissionRequesUtil {

    /**
     * 未指定权限时申请的权限(拍照与相册)。
     */
    private static final String[] DEFAULT_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface OnRequestPermissionsResultCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted);

        void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied);
    }

    /**
     * Checks and requests the default camera and storage set.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        return checkPermissions(activity, requestCode, DEFAULT_PERMISSIONS);
    }

    public static boolean checkPermissions(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Context.checkSelfPermission exists from API 23; this check has no fallback for older
            // versions.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested, so the later result lists just those.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        // False does not mean denied; it means the answer is still pending.
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestPermissionsResultCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are parallel arrays of equal length from the system.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Both callbacks can fire for one request. If CAMERA is granted and STORAGE denied,
        // onPermissionsGranted([CAMERA], false) runs and then onPermissionsDenied([STORAGE],
        // false) runs.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted, denied.isEmpty());
        }
        // If the system returns empty arrays, as it does for an interrupted request, neither
        // callback fires.
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied, granted.isEmpty());
        }
    }
}
