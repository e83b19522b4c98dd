/*
 * Checks geofence registration and the notification that follows from it. The shared helper grants
 * fine location, launches HomeActivity and waits for the sync. It then compares the circuit ids in
 * the database with the request ids of the registered geofences (100 m radius, enter transition
 * only). Next it simulates a GPS fix, takes the service intent that was started, and calls the
 * IntentService's protected onHandleIntent by reflection. One test follows the resulting
 * notification into CircuitActivity; the other switches the notification preference off first and
 * expects nothing to be posted.
 */
package com.sydador.tourism.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.services.GeofenceTransitionsIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Once the data is ready and the Google API client is connected with fine location
 * granted, one geofence per circuit is registered; entering one posts a notification that opens
 * the circuit. Needs the stand-in backend (README).
 */
@RunWith(RobolectricTestRunner.class)
public class GeoFencingManagerTest {

    /**
     * The app starts with fine location granted and syncs; then the location moves into
     * circuit-1's radius. Returns the notifications posted for it.
     */
    private static List<Notification> startAndEnterCircuit1(Application app) throws Exception {
        // Granted before the home screen is built, so the registration described in the class
        // comment can happen once the data is ready.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The stand-in is a static: geofences of an earlier run stay until this run registers its own.
        List<Geofence> earlier = LocationServices.GeofencingApi.getGeofences();
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestHost.waitForSyncEnd();
        Set<String> circuits = new HashSet<>();
        // The expected ids are read from the database after the sync, so the test follows whatever
        // circuits the backend supplied rather than a fixed count.
        Cursor cursor = TourismApplication.dbHelper.getReadableDatabase().rawQuery("SELECT id FROM circuit", null);
        while (cursor.moveToNext()) {
            circuits.add(cursor.getString(0));
        }
        cursor.close();
        // Two conditions must both hold within 10000 ms. The count must match the circuits, and
        // either nothing was registered before or the first geofence is a different object from
        // the earlier list's first. Without the second condition, a leftover list of the same size
        // would pass.
        assertTrue(TestHost.runUntil(() -> LocationServices.GeofencingApi.getGeofences().size() == circuits.size()
                && (earlier.isEmpty() || LocationServices.GeofencingApi.getGeofences().get(0) != earlier.get(0)), 10000));
        Set<String> fenced = new HashSet<>();
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) {
            fenced.add(geofence.getRequestId());
            assertEquals(100f, geofence.getRadius(), 0f);
            assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, geofence.getTransitionTypes());
        }
        // Together with the size check above, equal sets also rule out two geofences for one
        // circuit or a geofence for an unknown id.
        assertEquals(circuits, fenced);

        // The class comment describes this fix as falling inside circuit-1's radius, which is why
        // the notification below names that circuit.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5403);
        here.setLongitude(-73.5841);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idling runs the callbacks queued by the simulated fix before the started service is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The system's part: the PendingIntent starts the IntentService, which handles the intent.
        Intent event = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), event.getComponent().getClassName());
        // The service is only created; onHandleIntent is protected, so it is reached through
        // reflection with the same intent.
        IntentService service = Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, event).create().get();
        Method onHandleIntent = GeofenceTransitionsIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, event);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The runUntil result is not asserted. In the switched-off test no notification ever
        // arrives, and the helper must then return the empty list after the 2000 ms limit.
        TestHost.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 2000);
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void enteringACircuitsGeofencePostsANotificationThatOpensTheCircuit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> posted = startAndEnterCircuit1(app);

        // Exactly one notification is expected: entering circuit-1 must not post twice.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.nearby_circuits_notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The body is the resource string formatted with the circuit's name, so the name that was
        // synced must appear here.
        assertEquals(app.getString(R.string.nearby_circuits_notification, "Plateau gardens walk"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content PendingIntent acts as the tap. The activity intent it starts is
        // built into CircuitActivity, whose action-bar title must be the circuit's name.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        CircuitActivity circuit = Robolectric.buildActivity(CircuitActivity.class, tap).setup().get();
        assertEquals("Plateau gardens walk", circuit.getSupportActionBar().getTitle());
    }

    @Test
    public void noNotificationWhenNotificationsAreSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the switch is stored before the helper starts the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_show_notifications), false).commit();

        assertTrue(startAndEnterCircuit1(app).isEmpty());
    }
}
