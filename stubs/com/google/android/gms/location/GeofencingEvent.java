// Stand-in for Google Play services' class GeofencingEvent (the device's Play services app does not
// exist under Robolectric). It reads back the extras that the stand-in GeofencingApi puts in the
// intent it sends through the registered PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private static final String PREFIX = "com.google.android.gms.location.GeofencingEvent.";
    static final String EXTRA_ERROR_CODE = PREFIX + "ERROR_CODE";
    static final String EXTRA_TRANSITION = PREFIX + "TRANSITION";
    static final String EXTRA_LOCATION = PREFIX + "LOCATION";
    private static final String EXTRA_IDS = PREFIX + "IDS";
    private static final String EXTRA_LATITUDES = PREFIX + "LATITUDES";
    private static final String EXTRA_LONGITUDES = PREFIX + "LONGITUDES";
    private static final String EXTRA_RADII = PREFIX + "RADII";
    private static final String EXTRA_TRANSITION_TYPES = PREFIX + "TRANSITION_TYPES";
    private static final String EXTRA_EXPIRATIONS = PREFIX + "EXPIRATIONS";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences,
                            Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** Null for a null intent or one that holds no geofencing event, as with the real class. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (errorCode == -1 && transition == -1) {
            return null;
        }
        List<Geofence> geofences = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            double[] latitudes = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] longitudes = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            int[] types = intent.getIntArrayExtra(EXTRA_TRANSITION_TYPES);
            long[] expirations = intent.getLongArrayExtra(EXTRA_EXPIRATIONS);
            geofences = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new Geofence(ids[i], latitudes[i], longitudes[i], radii[i], types[i], expirations[i]));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(errorCode, transition, geofences, location);
    }

    /** The intent that the stand-in GeofencingApi fills in when a transition happens. */
    static Intent toIntent(int transition, List<Geofence> geofences, Location location) {
        int n = geofences.size();
        String[] ids = new String[n];
        double[] latitudes = new double[n];
        double[] longitudes = new double[n];
        float[] radii = new float[n];
        int[] types = new int[n];
        long[] expirations = new long[n];
        for (int i = 0; i < n; i++) {
            Geofence g = geofences.get(i);
            ids[i] = g.getRequestId();
            latitudes[i] = g.getLatitude();
            longitudes[i] = g.getLongitude();
            radii[i] = g.getRadius();
            types[i] = g.getTransitionTypes();
            expirations[i] = g.getExpirationDuration();
        }
        // No error code is written, so an event read back from this intent has hasError() false
        // and getErrorCode() -1.
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_LATITUDES, latitudes)
                .putExtra(EXTRA_LONGITUDES, longitudes)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_TRANSITION_TYPES, types)
                .putExtra(EXTRA_EXPIRATIONS, expirations)
                .putExtra(EXTRA_LOCATION, location);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** -1 for an error event. */
    public int getGeofenceTransition() {
        return hasError() ? -1 : transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
