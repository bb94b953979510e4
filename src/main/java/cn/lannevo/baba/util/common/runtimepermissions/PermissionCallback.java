/*
 * onDenied may fire once for each refused permission, and onGranted only when none was refused.
 */
package cn.lannevo.baba.util.common.runtimepermissions;

/**
 * Answer to a PermissionHelper request.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
