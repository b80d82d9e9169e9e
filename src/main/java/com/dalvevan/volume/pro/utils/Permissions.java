package com.dalvevan.volume.pro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds whether all of perms are granted for one check, asks for them when they are not, and
 * warns on makers whose systems stop background apps.
 */
public class Permissions {

    private static final int REQUEST_CODE = 124;

    private final Activity activity;
    private final String[] perms;
    private Boolean granted = false;

    public Permissions(Activity activity, String[] perms) {
        this.activity = activity;
        this.perms = perms;
    }

    /**
     * Stores true when all are granted; otherwise asks for them, and the activity's
     * onRequestPermissionsResult stores the answer through setBoolean.
     */
    public boolean hasAllPerms() {
        if (EasyPermissions.hasPermissions(activity, perms)) {
            setBoolean(true);
        } else {
            EasyPermissions.requestPermissions(activity, "The app needs these permissions to work",
                    REQUEST_CODE, perms);
        }
        return granted;
    }

    public Boolean getBoolean() {
        return granted;
    }

    public void setBoolean(Boolean granted) {
        this.granted = granted;
    }

    public void ifHuaweiAlert(Activity activity) {
        alertOn(activity, "huawei", "Huawei: add this app to the protected apps, so it keeps running.");
    }

    public void ifXiaomiAlert(Activity activity) {
        alertOn(activity, "xiaomi", "Xiaomi: allow this app to autostart, so it keeps running.");
    }

    private void alertOn(Activity activity, String maker, String message) {
        if (maker.equalsIgnoreCase(Build.MANUFACTURER)) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
