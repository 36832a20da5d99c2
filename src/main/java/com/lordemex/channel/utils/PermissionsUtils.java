/*
 * Requests the two storage permissions at runtime from an activity. The answer arrives in that
 * activity's onRequestPermissionsResult under request code 101.
 */
package com.lordemex.channel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionsUtils {

    private static final int REQUEST_STORAGE_CODE = 101;

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for the storage permissions on API 23+ when they are not granted yet.
     */
    public static void verifyStorageFilePermissions(Activity activity) {
        // Only the write permission is checked, but both are requested together. Below API 23
        // permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_STORAGE_CODE);
        }
    }
}
