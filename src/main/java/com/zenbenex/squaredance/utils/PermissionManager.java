package com.zenbenex.squaredance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

/**
 * 动态权限请求管理器
 */

public class PermissionManager {
    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private PermissionManager() {
    }

    /**
     * 是否需要动态权限检查。
     *
     * @return 如果设备运行系统版本为6.0及以上，则适用动态权限检查。
     */
    public static final boolean isNeedDynamicPermissions() {
        // Runtime permission checks apply from API level 23 (Android 6.0) upward. Below that,
        // permissions granted at install stand.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 显示权限请求说明。
     * 在Android 6.0的手机系统上，一旦你的APP被用户拒绝了某一个权限的申请。
     * 第二次申请权限的时候，用户则会看到一个勾选框，勾选"再也不显示该请询"，
     * 用户如果勾选了这个框，那么再次请求这个权限的时候，
     * 系统就不会弹出权限请求对话框了，而是直接回调我们的 onRequestPermissionsResult()方法。
     *
     * @param activity   申请权限的Activity。
     * @param permission 需要申请的权限，如Manifest.permission.CAMERA。
     * @return 如果应该显示UI，返回true，否则返回false。
     *
     */
    public static final boolean shouldShowRequestPermissionRationale(
            Activity activity, String permission) {
        // Returns false both before the first request and after the user ticks "don't ask again",
        // so false alone does not tell these two cases apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 是否已经授予权限。
     *
     * @param context 上下文。
     * @param param   权限，可以支持同时多个权限检测，一旦有一个未授权则会返回false。
     * @return 已授予权限返回true，否则返回false。
     * @see Manifest.permission.RECEIVE_BOOT_COMPLETED
     * @see Manifest.permission.RECEIVE_WAP_PUSH
     * @see Manifest.permission.ACCESS_WIFI_STATE
     * @see Manifest.permission.ACCESS_COARSE_LOCATION
     * @see Manifest.permission.ACCESS_FINE_LOCATION
     * @see android.Manifest.permission_group#LOCATION
     * @see Manifest.permission.CALL_PHONE
     * @see android.Manifest.permission_group#PHONE
     * @see Manifest.permission.CAMERA
     * @see android.Manifest.permission_group#CAMERA
     * @see Manifest.permission.READ_CALENDAR
     * @see Manifest.permission.WRITE_CALENDAR
     * @see android.Manifest.permission_group#CALENDAR
     * @see Manifest.permission.BODY_SENSORS
     * @see Manifest.permission.READ_EXTERNAL_STORAGE
     * @see Manifest.permission.WRITE_EXTERNAL_STORAGE
     * @see android.Manifest.permission_group#STORAGE
     * @see Manifest.permission.SEND_SMS
     * @see Manifest.permission.READ_SMS
     * @see Manifest.permission.RECEIVE_MMS
     * @see android.Manifest.permission_group#SMS
     * @see Manifest.permission.READ_CONTACTS
     * @see Manifest.permission.WRITE_CONTACTS
     * @see android.Manifest.permission_group#CONTACTS
     * @see Manifest.permission.RECORD_AUDIO
     * @see android.Manifest.permission_group#MICROPHONE
     */
    public static final boolean checkSelfPermission(Context context, String... param) {
        // Starts false so that a null or empty list reports not granted.
        boolean isChecked = false;
        if (param == null || param.length == 0) {
            return isChecked;
        }

        // Stops at the first empty name or denied permission. The result is true only when every
        // entry passed, so {CAMERA, ""} gives false.
        for (String permission : param) {
            if (TextUtils.isEmpty(permission)) {
                isChecked = false;
                break;
            }
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED) {
                isChecked = false;
                break;
            }
            isChecked = true;
        }

        return isChecked;
    }

    /**
     * 申请权限。
     *
     * @param permissions 所要申请的权限列表。
     * @param requestCode 调用此方法时所传的请求编号。
     * @see Manifest.permission.RECEIVE_BOOT_COMPLETED
     * @see Manifest.permission.RECEIVE_WAP_PUSH
     * @see Manifest.permission.ACCESS_WIFI_STATE
     * @see Manifest.permission.ACCESS_COARSE_LOCATION
     * @see Manifest.permission.ACCESS_FINE_LOCATION
     * @see android.Manifest.permission_group#LOCATION
     * @see Manifest.permission.CALL_PHONE
     * @see android.Manifest.permission_group#PHONE
     * @see Manifest.permission.CAMERA
     * @see android.Manifest.permission_group#CAMERA
     * @see Manifest.permission.READ_CALENDAR
     * @see Manifest.permission.WRITE_CALENDAR
     * @see android.Manifest.permission_group#CALENDAR
     * @see Manifest.permission.BODY_SENSORS
     * @see Manifest.permission.READ_EXTERNAL_STORAGE
     * @see Manifest.permission.WRITE_EXTERNAL_STORAGE
     * @see android.Manifest.permission_group#STORAGE
     * @see Manifest.permission.SEND_SMS
     * @see Manifest.permission.READ_SMS
     * @see Manifest.permission.RECEIVE_MMS
     * @see android.Manifest.permission_group#SMS
     * @see Manifest.permission.READ_CONTACTS
     * @see Manifest.permission.WRITE_CONTACTS
     * @see android.Manifest.permission_group#CONTACTS
     * @see Manifest.permission.RECORD_AUDIO
     * @see android.Manifest.permission_group#MICROPHONE
     */
    public static final void requestPermissions(Activity activity, String [] permissions, int requestCode){
        // The outcome comes later in the activity's onRequestPermissionsResult with this same
        // requestCode, not as a return value.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 验证权限结果。
     * @param grantResults onRequestPermissionResult方法回调的结果grantResults。
     * @return 都授予权限返回true, 否则返回false。
     */
    public static final boolean checkPermissionsResult(int[] grantResults) {
        // An empty array counts as not granted; such an array also arrives when the request is
        // interrupted.
        if(grantResults == null || grantResults.length == 0) {
            return false;
        }

        boolean isAllGranted = false;
        // Any single PERMISSION_DENIED makes the whole result false, so {GRANTED, DENIED} gives
        // false.
        for (int permissionResult : grantResults) {
            if(permissionResult == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                break;
            }
            isAllGranted = true;
        }

        return isAllGranted;
    }
}
