package com.sydador.tourism.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Answers whether a runtime permission is granted. One instance is shared; it keeps the
 * application context of the last activity given, so no activity is held.
 */
public class PermissionManager {

    private static PermissionManager instance;

    private Context context;

    private PermissionManager() {
    }

    public static PermissionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionManager();
        }
        if (activity != null) {
            instance.context = activity.getApplicationContext();
        }
        return instance;
    }

    /**
     * False when there is no context to ask with.
     */
    public boolean isPermissionGranted(String permission) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
