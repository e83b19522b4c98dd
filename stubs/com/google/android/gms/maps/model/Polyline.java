// Stand-in for Google Play services' class Polyline (the device's Play services app does not exist
// under Robolectric). It keeps what it shows; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by the stand-in GoogleMap.addPolyline: owner is the map's polyline list. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        if (owner.remove(this)) {
            onChange.run();
        }
    }
}
