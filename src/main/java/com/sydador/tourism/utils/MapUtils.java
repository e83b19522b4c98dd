/*
 * Static map helpers: one draws a stop list's route as a single polyline, and the other pans the
 * camera to a stop.
 */
package com.sydador.tourism.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sydador.tourism.R;
import com.sydador.tourism.model.vo.Stop;

import java.util.ArrayList;

public class MapUtils {
    private final static int SCROLL_ANIMATION_DURATION = 500;
    private static final String TAG = "MapUtils";

    public static void drawCircuitPath(Context context, GoogleMap googleMap, ArrayList<LatLng> points){
        // The points are read before drawing, so a null list fails here with a
        // NullPointerException.
        Log.d(TAG, "will draw "+points.size()+" points");
        PolylineOptions mPolylineOptions = new PolylineOptions();
        // The route uses the dark primary colour and a 15 px stroke, and the points are joined in
        // list order.
        mPolylineOptions.color(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        mPolylineOptions.width(15);
        mPolylineOptions.addAll(points);
        googleMap.addPolyline(mPolylineOptions);
    }

    /**
     * newLatLng keeps the current zoom and only moves the centre, over 500 ms; the callback hears
     * whether the move finished or was cancelled.
     */
    public static void scrollMapToStopSelected(GoogleMap googleMap, Stop stop, GoogleMap.CancelableCallback callback) {
        LatLng latLng = new LatLng(stop.getLatitude(), stop.getLongitude());
        CameraUpdate cu = CameraUpdateFactory.newLatLng(latLng);
        googleMap.animateCamera(cu, SCROLL_ANIMATION_DURATION, callback);
    }
}
