// Stand-in for Google Play services' class CameraUpdate (the device's Play services app does not
// exist under Robolectric). It tells the map's camera where to go; made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target keeps the camera's target; a NaN zoom keeps its zoom. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, for a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            // The largest zoom at which the bounds fit inside the map less the padding on each side.
            double widthDp = Math.max(1, width - 2 * padding) / density;
            double heightDp = Math.max(1, height - 2 * padding) / density;
            double xSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double ySpan = GoogleMap.mercatorY(bounds.southwest.latitude) - GoogleMap.mercatorY(bounds.northeast.latitude);
            double fit = Math.min(xSpan > 0 ? log2(widthDp / (256 * xSpan)) : Double.MAX_VALUE,
                    ySpan > 0 ? log2(heightDp / (256 * ySpan)) : Double.MAX_VALUE);
            return new CameraPosition(bounds.getCenter(), (float) Math.min(fit, GoogleMap.MAX_ZOOM), 0, 0);
        }
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
