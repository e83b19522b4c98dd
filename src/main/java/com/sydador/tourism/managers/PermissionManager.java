package com.sydador.tourism.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Answers whether a runtime permission is granted. One instance is shared; it keeps the
 * application context of the last context given, so no activity is held.
 */
public class PermissionManager {

    private static PermissionManager instance;

    private Context context;

    private PermissionManager() {
    }

    public static PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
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
