package com.sydador.tourism.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.sydador.tourism.managers.PermissionsConstants;

/**
 * Shares a text with an optional picture through the apps that accept ACTION_SEND.
 */
public class ShareContentUtility {

    private static final String TAG = "ShareContentUtility";

    /**
     * Opens the share chooser titled chooserTitle, with subject as the subject and text. The
     * bitmap, when not null, is saved to the media store and sent as the image stream.
     * Before Android 10 saving it needs WRITE_EXTERNAL_STORAGE: when missing, the permission is
     * asked with its PermissionsConstants request code and nothing is shared now; the activity's
     * onRequestPermissionsResult shares again once granted.
     */
    public static void navigateToSharingContent(Activity activity, Bitmap bitmap, String chooserTitle, String subject) {
        if (activity == null) {
            return;
        }

        boolean hasImage = bitmap != null && !bitmap.isRecycled();

        if (hasImage && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PermissionsConstants.getRequestCodeForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        shareIntent.setType("text/plain");

        if (hasImage) {
            String path = null;
            try {
                path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, subject, null);
            } catch (Exception e) {
                Log.e(TAG, "Could not save the image to share", e);
            }
            // Without a saved image only the text is shared.
            if (path != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }
}
