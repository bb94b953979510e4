/*
 * A single shared instance asks for every permission the app's manifest lists but does not yet
 * hold. requestPermissions either answers at once or starts the system request and parks the
 * callback. The host activity must pass its onRequestPermissionsResult arguments on to this
 * helper's method, which hands the outcome to the parked callback exactly once. Only one callback
 * is parked at a time.
 */
package cn.lannevo.baba.util.common.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：申请清单中声明且尚未授予的全部权限
 */
public class PermissionHelper {

    /**
     * One fixed request code for every request this helper starts.
     */
    private static final int REQUEST_CODE = 0x7e;

    private static final PermissionHelper instance = new PermissionHelper();

    /**
     * The callback waiting for the system answer; it is null when nothing is pending.
     */
    private PermissionCallback pendingCallback;

    public static PermissionHelper getInstance() {
        return instance;
    }

    public void requestPermissions(Activity activity, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Every manifest entry is checked, including normal permissions, which are
                    // granted at install and so never end up in missing.
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always found
        }
        // With nothing missing, any old parked callback is dropped and onGranted runs
        // synchronously, before this method returns.
        if (missing.isEmpty()) {
            pendingCallback = null;
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Parked until the result arrives; a later call before then replaces it, and the earlier
        // callback is never called.
        pendingCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        // Without a parked callback the result is dropped; null arrays return early and leave the
        // callback parked.
        if (callback == null || permissions == null || grantResults == null) {
            return;
        }
        // Cleared before any call back, so a callback that starts a new request can park its own
        // callback.
        pendingCallback = null;
        boolean allGranted = true;
        // Walks only the pairs both arrays have; e.g. two refusals give two onDenied calls and no
        // onGranted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                callback.onDenied(permissions[i]);
            }
        }
        if (allGranted) {
            callback.onGranted();
        }
    }
}
