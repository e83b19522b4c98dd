package com.sydador.tourism.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

/**
 * Opens other apps: maps for directions, the dialer, the browser and the mail app.
 */
public class AppLauncher {

    private static final String TAG = "AppLauncher";

    /**
     * Opens directions to the destination in the maps app (or the browser). Without an origin the
     * maps app starts from the device's own position.
     */
    public static void launchMapWithItinerary(Context context, LatLng destination, LatLng origin) {
        if (destination == null) {
            Log.e(TAG, "No destination for the itinerary");
            return;
        }
        Uri.Builder builder = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
                .appendQueryParameter("api", "1")
                .appendQueryParameter("destination", destination.latitude + "," + destination.longitude);
        if (origin != null) {
            builder.appendQueryParameter("origin", origin.latitude + "," + origin.longitude);
        }
        builder.appendQueryParameter("travelmode", "walking");

        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        start(context, intent);
    }

    public static void launchPhone(Activity activity, String phoneNumber) {
        if (phoneNumber == null) {
            Log.e(TAG, "No phone number to call");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        start(activity, intent);
    }

    public static void launchWebPage(Activity activity, Uri uri) {
        if (uri == null) {
            Log.e(TAG, "No web page to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        start(activity, intent);
    }

    /**
     * Opens a new mail to the address, with the subject and body filled in.
     */
    public static void launchMail(Activity activity, String to, String subject, String body) {
        String address = to != null ? to : "";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, intent);
    }

    /**
     * A context that is not an activity needs a new task. A device without a matching app only
     * logs.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app to handle " + intent.getData(), e);
        }
    }
}
