// Stand-in for Google Play services' interface FusedLocationProviderApi (the device's Play services
// app does not exist under Robolectric). Locations come from Android's LocationManager (GPS and
// network providers), which Robolectric's ShadowLocationManager can move.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private final Map<LocationListener, LocationManager> managers = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        checkPermission(client.getContext(), false);
        return lastKnownLocation(client.getContext());
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        checkConnected(client);
        checkPermission(client.getContext(), false);
        removeLocationUpdates(client, listener);
        android.location.LocationListener bridge = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = startUpdates(client.getContext(), bridge);
        listeners.put(listener, bridge);
        managers.put(listener, manager);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        android.location.LocationListener bridge = listeners.remove(listener);
        LocationManager manager = managers.remove(listener);
        if (bridge != null) {
            manager.removeUpdates(bridge);
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    // ---- shared with GeofencingApi

    /** Throws as the real API does for a client that is not connected. */
    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** Throws as the real API does when the app lacks the location permission. */
    static void checkPermission(Context context, boolean fineOnly) {
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && (fineOnly || !coarse)) {
            throw new SecurityException("Client must have " + (fineOnly ? "ACCESS_FINE_LOCATION"
                    : "ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION") + " permission to perform this operation.");
        }
    }

    /** The newest of LocationManager's last known GPS and network locations, or null. */
    static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null
                        || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                    best = location;
                }
            }
        }
        return best;
    }

    /**
     * Registers the listener for every GPS and network fix, on the main thread. No minimum time or
     * distance is asked, so each location that the provider reports is passed on.
     */
    static LocationManager startUpdates(Context context, android.location.LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        }
        return manager;
    }
}
