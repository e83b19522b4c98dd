/*
 * Pairs a Google Maps Marker, passed to the PicassoMarker base constructor, with the Stop it was
 * built for, which getStop returns unchanged.
 */
package com.sydador.tourism.views;

import com.google.android.gms.maps.model.Marker;
import com.sydador.tourism.model.vo.Stop;

/**
 * Depicts a marker for a stop.
 */
public class StopMarker extends PicassoMarker {
    private Stop stop;

    public StopMarker(Stop stop, Marker marker) {
        super(marker);
        this.stop = stop;
    }

    public Stop getStop() {
        return this.stop;
    }
}
