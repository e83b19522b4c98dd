/*
 * Shows a stop's website and address fields next to a small static map centred on the stop. The
 * constructor binds the views, passes the saved state to the map view and requests the map
 * asynchronously. When the map is ready, it is stored, a MarkerUtils is created, and initMap
 * centres the camera at zoom 16, turns off interaction and location UI, and adds one marker for
 * the stop. Setup failures are logged, not thrown.
 */
package com.sydador.tourism.viewHolders;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.FontTextView;

public class InfosViewHolder extends RecyclerView.ViewHolder {

    public static final String TAG = "InfosViewHolder";

    private static final int MAP_ZOOM_LEVEL = 16;

    public TextView websiteTextView;
    public TextView addressTextView;
    public LinearLayout websiteLayout;
    public MapView mapView;

    protected MarkerUtils markerUtils;
    protected GoogleMap mGoogleMap;

    protected Stop stop;

    public InfosViewHolder(View view, Stop stop, Bundle savedInstaceState) {
        super(view);

        this.stop = stop;

        websiteTextView = (FontTextView) view.findViewById(R.id.website_text);
        addressTextView = (FontTextView) view.findViewById(R.id.address_text);
        websiteLayout = (LinearLayout) view.findViewById(R.id.website_layout);
        mapView = (MapView) view.findViewById(R.id.map_view);
        mapView.onCreate(savedInstaceState);
        mapView.getMapAsync(mapReadyCallback);
    }

    /**
     * Instance field initialisers run before the constructor body, so this callback already exists
     * when getMapAsync is called in the constructor.
     */
    protected OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            if (googleMap != null) {
                mGoogleMap = googleMap;
                // map is initialized
                markerUtils = new MarkerUtils(itemView.getContext());
                initMap();
            }
        }
    };

    /**
     * Any exception is caught and only logged, so a failure part way through can leave the camera
     * moved but no marker added.
     */
    protected void initMap() {
        try {
            MapsInitializer.initialize(itemView.getContext().getApplicationContext());
            // Requires a stop with coordinates; the camera target comes only from this stop.
            LatLng cameraPosition = stop.getCoordinates();
            updateCameraOnPosition(cameraPosition, MAP_ZOOM_LEVEL);
            markerUtils.setGoogleMap(mGoogleMap);

            mGoogleMap.setMyLocationEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
            // Turns off all gestures, which already covers the tilt setting above; the map works
            // as a static preview.
            mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.setMapType(TourismApplication.config.getMapType());

            markerUtils.createMarkerFromStop(stop);
        } catch (Exception ex) {
            Log.e(TAG, "Error initializing google map in stop description adapter: " + ex.getMessage());
        }
    }

    /**
     * Bearing 0 keeps north up; moveCamera jumps straight to the position with no animation.
     */
    protected void updateCameraOnPosition(LatLng cameraPosition, int zoomLevel) {
        CameraUpdate camUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder().target(cameraPosition).zoom(zoomLevel).bearing(0).build());
        mGoogleMap.moveCamera(camUpdate);
    }

}
