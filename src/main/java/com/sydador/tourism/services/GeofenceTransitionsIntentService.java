/*
 * Receives geofence events from Google Play location services. When a geofence is entered, it
 * looks up the circuit whose id equals the geofence request id and posts a notification that opens
 * that circuit. onHandleIntent runs on the IntentService worker thread and starts an EntityLoader;
 * the lookup result arrives in a listener, which formats the text and calls sendNotification. User
 * preferences decide whether a notification is shown at all and whether it plays a sound, flashes
 * the light or vibrates.
 */
package com.sydador.tourism.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.managers.data.CircuitDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Entity;

import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

    public static final String TAG = "GeoFenceService";
    /**
     * Every notification uses this same id, so a newer nearby-circuit notification replaces the
     * previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Android vibration pattern in milliseconds: wait 1000, vibrate 600, then stay off 1000.
     */
    private static final long[] VIBRATION_PATTERN = {1000, 600, 1000};

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public GeofenceTransitionsIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services. This Intent is provided to Location
     *               Services (inside a PendingIntent) when addGeofences() is called.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "onHandleIntent");

        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // A failed event carries only an error code, so nothing else is read from it.
        if (geofencingEvent.hasError()) {
            String errorMsg = "Error code : " + geofencingEvent.getErrorCode();
            Log.e(TAG, errorMsg);
            return;
        }

        // Get the transition type.
        final int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            // Get the geofences that were triggered.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Only the first triggered geofence is handled.
            final Geofence triggerredGeofence = triggeringGeofences.get(0);

            // The lookup reads from a readable database opened through the shared helper.
            final CircuitDataSource circuitDataSource = new CircuitDataSource(TourismApplication.dbHelper.getReadableDatabase());
            // The geofence request id is matched against the circuit id column, so geofences must
            // be registered with circuit ids as their request ids.
            final String[] selectionArgs = {triggerredGeofence.getRequestId()};
            EntityLoader loader = new EntityLoader(this,circuitDataSource, "id=?", selectionArgs, null, null, null);
            // The result arrives later in this listener, so the notification can only be built
            // once the loader delivers its data; 0 is the listener id given to the loader.
            loader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>() {
                @Override
                public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                    // A null or empty result means no circuit matched; otherwise the first entity
                    // is cast to Circuit, which relies on this data source returning circuits.
                    Circuit circuit = (data != null && !data.isEmpty()) ? (Circuit) data.get(0) : null;
                    if(circuit != null) {
                        String geofenceTransitionDetails = getGeofenceTransitionDetails(GeofenceTransitionsIntentService.this, circuit);
                        sendNotification(geofenceTransitionDetails, circuit);
                        Log.i(TAG, geofenceTransitionDetails);
                    } else {
                        Log.e(TAG, "Could not find geofence with id : " + triggerredGeofence.getRequestId());
                    }
                }
            });
            // Loading starts only after the listener is registered, so the result has a receiver
            // when it is delivered.
            loader.startLoading();
        } else {
            // Exit and dwell transitions are only logged.
            Log.e(TAG, "Invalid transition type : " + geofenceTransition);
        }
    }

    /**
     * Formats the notification text from a string resource, with the circuit title as its
     * argument.
     */
    private String getGeofenceTransitionDetails(GeofenceTransitionsIntentService geofenceTransitionsIntentService, Circuit circuit) {
        return getString(R.string.nearby_circuits_notification, circuit.getTitle());
    }

    private void sendNotification(String notificationMessage, Circuit circuit) {
        Log.e(TAG, "Sending notification for circuit : " + circuit.getTitle());

        // Get a notification manager to send the notification.
        final NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reads the default shared preferences, where every flag defaults to true, so a user who
        // has never changed the settings gets sound, light and vibration.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final Boolean showNotification = pref.getBoolean(getString(R.string.pref_key_show_notifications), true);
        // When notifications are turned off, nothing is shown and the circuit is only logged.
        if(showNotification)
        {
            final Boolean playRingtone = pref.getBoolean(getString(R.string.pref_key_ringtone_notifications), true);
            final Boolean pulseLight = pref.getBoolean(getString(R.string.pref_key_led_notifications), true);
            final Boolean vibrate = pref.getBoolean(getString(R.string.pref_key_vibrate_notifications), true);

            // Create an intent to open the circuit activity
            final Intent myIntent = new Intent(this, CircuitActivity.class);

            // REORDER_TO_FRONT brings an existing CircuitActivity in the task to the front instead
            // of starting another one on top of it.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            myIntent.setAction(getString(R.string.action_on_circuit_nearby));
            // The cast to Parcelable selects the putExtra overload that stores the circuit as a
            // parcelable extra.
            myIntent.putExtra(getString(R.string.circuit), (Parcelable) circuit);

            // Set the pending intent
            final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Large icon
            final Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);

            //Accent color
            final int accentColor = ContextCompat.getColor(this, R.color.colorPrimary);

            //Ringtone
            Uri uri = null;
            // The sound uri stays null when ringtones are turned off, which leaves the
            // notification silent.
            if (playRingtone) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // Build the notification
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher_outline)
                    .setColor(accentColor)
                    .setLargeIcon(notificationLargeIconBitmap)
                    .setSound(uri)
                    .setContentIntent(contentIntent)
                    .setContentTitle(getString(R.string.nearby_circuits_notification_title))
                    .setContentText(notificationMessage);

            // Set the priority to HIGH to display heads up notification
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // High priority lets the notification show as heads-up; the version check keeps
                // this call off older platforms.
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            if(pulseLight) {
                // The LED flashes in the primary color, on for 600 ms and off for 300 ms.
                mBuilder.setLights(ContextCompat.getColor(this, R.color.colorPrimary), 600, 300);
            }

            //Vibration pattern
            if (vibrate) {
                mBuilder.setVibrate(VIBRATION_PATTERN);
            }

            // Issue the notification.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } else {
            Log.e(TAG, "Not sending notification for circuit : " + circuit.getTitle());
        }
    }
}
