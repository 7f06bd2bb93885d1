package com.teltenix.wepower.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限设置页
 */
public class PermissionCompat {

    private static final PermissionCompat sInstance = new PermissionCompat();

    public static PermissionCompat getInstance() {
        return sInstance;
    }

    /**
     * Opens this app's details page in the system settings, where the user grants permissions.
     */
    public void goPermissionSet(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
