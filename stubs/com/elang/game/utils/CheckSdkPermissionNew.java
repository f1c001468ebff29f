// Stand-in for the login/payment SDK's permission check (the SDK is not rebuilt here): asks for
// WRITE_EXTERNAL_STORAGE when it is not granted and tells the callback whether it is.
package com.elang.game.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class CheckSdkPermissionNew {
    private static final int REQUEST_CODE = 1;
    private final Activity activity;
    private final CheckPermissionCallback callback;

    public CheckSdkPermissionNew(Activity activity, boolean force, CheckPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void checkPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
        callback.callback(granted);
    }
}
