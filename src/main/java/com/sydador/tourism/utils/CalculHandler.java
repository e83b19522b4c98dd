package com.sydador.tourism.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Distance and time calculations. Distances are in meters.
 */
public class CalculHandler {

    /**
     * Distance between two coordinates, 0 when either is null.
     */
    public static float distanceBetweenLatLng(LatLng first, LatLng second) {
        if (first == null || second == null) {
            return 0f;
        }
        return distanceBetweenCoordinates(first.latitude, first.longitude, second.latitude, second.longitude);
    }

    public static float distanceBetweenCoordinates(double startLatitude, double startLongitude,
                                                   double endLatitude, double endLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    /**
     * Distance from the last fix to the coordinates. Without a fix (null location) every
     * distance is 0, so sorting by it keeps the original order.
     */
    public static float distanceToLastLocation(Location lastLocation, LatLng coordinates) {
        if (lastLocation == null || coordinates == null) {
            return 0f;
        }
        return distanceBetweenCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude(),
                coordinates.latitude, coordinates.longitude);
    }

    /**
     * Distance from the last fix as display text: "350 m" below one kilometer, "1.2 km" above.
     * Empty without a fix.
     */
    public static String getDistanceToLastLocation(Location lastLocation, LatLng coordinates) {
        if (lastLocation == null || coordinates == null) {
            return "";
        }
        float distance = distanceToLastLocation(lastLocation, coordinates);
        if (distance < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(distance));
        }
        return String.format(Locale.getDefault(), "%.1f km", distance / 1000f);
    }

    /**
     * "m:ss" under an hour, "h:mm:ss" from an hour up. 65000 gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
