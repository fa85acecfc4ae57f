package com.galrotix.epicentrk.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class WriteStorageUtility {

    public static final int REQUEST_CODE = 1003;

    /**
     * True when files may be written to shared storage. From Android 10 on that needs no
     * permission (and WRITE_EXTERNAL_STORAGE is never granted). Otherwise the permission is asked
     * for (when the context is an activity) and false is returned.
     */
    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
        return false;
    }
}
