// Stand-in for Google Play services' interface GeofencingApi (the device's Play services app does
// not exist under Robolectric). It keeps the registered geofences and watches Android's
// LocationManager (GPS and network, which Robolectric's ShadowLocationManager can move): when a fix
// enters (or leaves) a geofence with that transition type, the geofence's PendingIntent is sent
// with the extras that GeofencingEvent.fromIntent reads back. Dwell transitions are not reported.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one Entry per request id, each remembering whether the last fix was inside. addGeofences
 * sets that flag from the last known location and fires the initial triggers; each later GPS or
 * network fix then runs onLocation, which groups new enters and exits by PendingIntent and sends
 * one Intent per group. Unlike the real service, it sets no limit of 100 geofences per app and
 * always returns success.
 */
public class GeofencingApi {

    private static final class Entry {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;
        boolean inside;

        Entry(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            long duration = geofence.getExpirationDuration();
            // An expired entry is dropped only when a later fix reaches onLocation, whereas the
            // real service removes it at its expiration time without needing a fix.
            this.expiresAt = duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + duration;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.getLatitude(), geofence.getLongitude(), distance);
            return distance[0] <= geofence.getRadius();
        }

        boolean watches(int transition) {
            return (geofence.getTransitionTypes() & transition) != 0;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private Context context;
    private LocationManager watchedManager;

    private final android.location.LocationListener watcher = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        FusedLocationProviderApi.checkConnected(client);
        FusedLocationProviderApi.checkPermission(client.getContext(), true);
        Context appContext = client.getContext().getApplicationContext();
        if (appContext != context) {
            // Another application instance (a new Robolectric run): nothing registered before is kept.
            stopWatching();
            entries.clear();
            context = appContext;
        }
        Location here = FusedLocationProviderApi.lastKnownLocation(context);
        List<Geofence> entered = new ArrayList<>();
        List<Geofence> outside = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            removeRequestId(geofence.getRequestId());
            Entry entry = new Entry(geofence, pendingIntent);
            entry.inside = here != null && entry.contains(here);
            if (entry.inside && entry.watches(Geofence.GEOFENCE_TRANSITION_ENTER)
                    && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                entered.add(geofence);
            }
            if (here != null && !entry.inside && entry.watches(Geofence.GEOFENCE_TRANSITION_EXIT)
                    && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                outside.add(geofence);
            }
            entries.add(entry);
        }
        if (watchedManager == null) {
            watchedManager = FusedLocationProviderApi.startUpdates(context, watcher);
        }
        send(pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered, here);
        send(pendingIntent, Geofence.GEOFENCE_TRANSITION_EXIT, outside, here);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** Removes every geofence that was added with this PendingIntent. */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        FusedLocationProviderApi.checkConnected(client);
        removePendingIntent(pendingIntent);
        if (entries.isEmpty()) {
            stopWatching();
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** Stand-in reading helper: the geofences registered now, in the order they were added. */
    public List<Geofence> getGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (Entry entry : entries) {
            geofences.add(entry.geofence);
        }
        return geofences;
    }

    private void onLocation(Location location) {
        Map<PendingIntent, List<Geofence>> entered = new LinkedHashMap<>();
        Map<PendingIntent, List<Geofence>> left = new LinkedHashMap<>();
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (now >= entry.expiresAt) {
                it.remove();
                continue;
            }
            boolean inside = entry.contains(location);
            if (inside && !entry.inside && entry.watches(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                group(entered, entry);
            } else if (!inside && entry.inside && entry.watches(Geofence.GEOFENCE_TRANSITION_EXIT)) {
                group(left, entry);
            }
            entry.inside = inside;
        }
        for (Map.Entry<PendingIntent, List<Geofence>> e : entered.entrySet()) {
            send(e.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, e.getValue(), location);
        }
        for (Map.Entry<PendingIntent, List<Geofence>> e : left.entrySet()) {
            send(e.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, e.getValue(), location);
        }
        if (entries.isEmpty()) {
            stopWatching();
        }
    }

    private static void group(Map<PendingIntent, List<Geofence>> groups, Entry entry) {
        List<Geofence> list = groups.get(entry.pendingIntent);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(entry.pendingIntent, list);
        }
        list.add(entry.geofence);
    }

    private void send(PendingIntent pendingIntent, int transition, List<Geofence> geofences, Location location) {
        if (geofences.isEmpty()) {
            return;
        }
        Intent fillIn = GeofencingEvent.toIntent(transition, geofences, location);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // As with the real service, the geofences of a cancelled PendingIntent are dropped.
            removePendingIntent(pendingIntent);
        }
    }

    private void removePendingIntent(PendingIntent pendingIntent) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
    }

    private void removeRequestId(String requestId) {
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().geofence.getRequestId().equals(requestId)) {
                it.remove();
            }
        }
    }

    private void stopWatching() {
        if (watchedManager != null) {
            watchedManager.removeUpdates(watcher);
            watchedManager = null;
        }
    }
}
