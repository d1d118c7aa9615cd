/*
 * Checks each permission. When all are granted it runs the callback at once; otherwise it asks the
 * system for only the missing ones. In that case the callback is not called here, and the outcome
 * reaches the activity's permission result handler.
 */
package com.torteren.move.banjia.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public interface PermissionCallback {
        void onGranted();
    }

    /** Calls onGranted when every permission is held; otherwise asks for the missing ones. */
    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
        } else {
            // Request code 1 is the one the activity receives back in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }
}
