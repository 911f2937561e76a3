package com.taxicode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions that the consent text names: device information, file storage and
 * location.
 */
public class PermissionChecker {
    /**
     * Order matters: missing ones are requested in this order, and DasActivityTest answers the
     * third as location.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final int REQUEST_CODE = 1;

    /**
     * Returns the permissions that the activity does not hold yet.
     */
    public static List<String> checkSelfPermission(Activity activity) {
        // Empty when all three are held; order follows PERMISSIONS.
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            // Activity.checkSelfPermission exists from API 23 on.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Android answers in the activity's onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, List<String> permissions) {
        // The answer comes back with REQUEST_CODE, 1.
        activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }
}
