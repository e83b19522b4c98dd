/*
 * Shows a circuit's stops, and optionally its path, on a map embedded in a list card. The
 * constructor keeps the stops and path cursors, binds the views and starts the asynchronous map
 * setup. When the map is ready, initMap installs the listeners and moves the camera to the
 * configured default. When the map has loaded, the loading view is hidden, markers are built from
 * the stops cursor and the path is drawn from the path cursor. googleMap and markerUtils are
 * assigned only in the ready callback, and the loaded callback is registered there, so both are
 * set before any marker is built.
 */
package com.sydador.tourism.viewHolders;

import android.Manifest;
import android.database.Cursor;
import android.location.Location;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.managers.PermissionManager;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MapUtils;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.LoadingView;
import com.sydador.tourism.views.MarkerPopup;

import java.util.ArrayList;

public class CircuitMapViewHolder extends RecyclerView.ViewHolder {

    private static final int SCROLL_ANIMATION_DURATION = 500;
    public TextView title;
    public TextView text;
    public ImageView icon;

    private LoadingView loadingView;
    private MapView mMapView;
    private ImageButton markerButton;
    private ImageButton myPositionButton;
    private CardView circuitMapCard;
    private MarkerPopup markerPopup;
    private static final String TAG = "CircuitMapFragment";
    private GoogleMap googleMap;
    private Cursor stops;
    private Cursor stopsPathCursor;
    private GoogleMap.CancelableCallback mapScrollCallback;
    private Boolean mapInitialized = false;
    private MarkerUtils markerUtils;

    private static int STATE_ALL = 0;
    private static int STATE_FAVORITES = 1;

    private int currentState = STATE_ALL;


    /**
     * Both cursors are only stored here; they are read, and repositioned, once the map has
     * finished loading.
     */
    public CircuitMapViewHolder(View itemView, Cursor stops, Cursor stopsPath) {
        super(itemView);

        this.stops = stops;
        this.stopsPathCursor = stopsPath;

        loadingView = (LoadingView) itemView.findViewById(R.id.loading_view);

        mMapView = (MapView) itemView.findViewById(R.id.mapfragment);
        // MapView only works if its lifecycle calls are forwarded to it; onCreate has to run
        // before getMapAsync. Passing null restores no saved map state.
        mMapView.onCreate(null);
        markerButton = (ImageButton) itemView.findViewById(R.id.marker_button);
        myPositionButton = (ImageButton) itemView.findViewById(R.id.my_position_button);

        circuitMapCard = (CardView) itemView.findViewById(R.id.circuit_map_card);

        markerPopup = (MarkerPopup)itemView.findViewById(R.id.customized_markerinterface);

        title = (TextView) itemView.findViewById(R.id.title);
        text = (TextView) itemView.findViewById(R.id.textView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_circuit_map_24dp_black);
        title.setText(R.string.map);

        // Runs last, so every view field that the map callbacks use is already bound.
        initMap();
    }

    private void initMap() {
        // Prepares the Maps factory classes, such as CameraUpdateFactory, before the callbacks use
        // them.
        MapsInitializer.initialize(itemView.getContext());
        mMapView.getMapAsync(new OnMapReadyCallback() {
            // Holds the most recently tapped stop; the scroll callback reads it when the camera
            // animation ends.
            private Stop stop;

            @Override
            public void onMapReady(GoogleMap googleMap) {

                if (googleMap != null) {
                    CircuitMapViewHolder.this.googleMap = googleMap;

                    // map is initialized
                    if (markerUtils == null) {
                        markerUtils = new MarkerUtils(itemView.getContext());
                    }

                    markerUtils.setGoogleMap(googleMap);

                    // The my-location layer is on only when fine location permission is granted;
                    // without it, the position button below does nothing.
                    googleMap.setMyLocationEnabled(PermissionManager.getInstance(itemView.getContext())
                            .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.setMapType(TourismApplication.config.getMapType());

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            if (markerPopup.isShown()) {
                                markerPopup.hide();
                            }
                        }
                    });

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // Tapping a marker that maps to no stop does nothing, but the tap is
                            // still consumed.
                            stop = markerUtils.stopForMarker(marker);
                            if (stop != null) {
                                // The popup appears only after the camera has finished scrolling
                                // to the stop; if the animation is cancelled, for example by
                                // another camera move, the popup is hidden instead.
                                mapScrollCallback = new GoogleMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        markerPopup.show(stop);
                                    }

                                    @Override
                                    public void onCancel() {
                                        markerPopup.hide();
                                    }
                                };
                                MapUtils.scrollMapToStopSelected(CircuitMapViewHolder.this.googleMap, stop, mapScrollCallback);
                            }

                            // Returning true consumes the event, so the map's default marker
                            // handling does not run alongside the custom popup.
                            return true;
                        }
                    });

                    // Markers, the camera fit and the path are added only from here, after the map
                    // content has loaded, rather than in onMapReady.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mapInitialized = true;
                            showMapView();
                            initializeStopMarkers();
                            // onResume is forwarded only here, once the map has loaded; this class
                            // forwards no other lifecycle call apart from onCreate.
                            mMapView.onResume();
                        }
                    });

                    // A starting view that is shown until initializeStopMarkers refits the camera,
                    // which happens only when there is at least one stop.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TourismApplication.config.getDefaultCoordinates(), TourismApplication.config.getDefaultZoomLevel()));

                    markerButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            markerUtils.zoomOnMarkers(50);
                        }
                    });

                    myPositionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // getMyLocation is consulted only while the location layer is enabled;
                            // it is null until a fix exists, and then the tap is ignored.
                            Location pos = CircuitMapViewHolder.this.googleMap.isMyLocationEnabled() ? CircuitMapViewHolder.this.googleMap.getMyLocation() : null;
                            // no location fix available yet
                            if (pos == null) {
                                return;
                            }
                            LatLng latLng = new LatLng(pos.getLatitude(), pos.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                            CircuitMapViewHolder.this.googleMap.animateCamera(cameraUpdate);
                        }
                    });

                }
            }
        });
    }

    /**
     * A null or empty stops cursor leaves the existing markers untouched; otherwise the old
     * markers are replaced by one marker per row. The path is handled separately and does not
     * depend on there being stops.
     */
    private void initializeStopMarkers() {
        // add stop markers
        ArrayList<Stop> stops = new ArrayList<>();

        if (this.stops != null && this.stops.getCount() > 0) {
            // Rewinds before reading, because the cursor may have been moved by an earlier pass.
            // The first row is read here and the loop reads the rest; for example, 3 rows give one
            // read here plus 2 loop reads, so 3 stops.
            this.stops.moveToFirst();
            Stop circuitStop = new Stop(this.stops);
            stops.add(circuitStop);
            while (this.stops.moveToNext()) {
                Stop stop = new Stop(this.stops);
                stops.add(stop);
            }

            markerUtils.clearMarkers();
            // clear() also removes any path drawn earlier, which is why the path is drawn after
            // this point.
            googleMap.clear();

            for (Stop stop : stops) {
                markerUtils.createMarkerFromStop(stop);
            }
            Log.d(TAG, "initialize " + stops.size() + " stop markers");
            markerUtils.zoomOnMarkers(50);
        }
        // Outside the stops branch, so the path can still be drawn when the stops cursor is empty.
        if (TourismApplication.config.usesCircuitPathFeature()) {
            initCircuitPath(stopsPathCursor);
        }
    }

    /**
     * Turns each row, in cursor order, into a LatLng and draws all of them as one path. A null or
     * empty cursor draws nothing.
     */
    private void initCircuitPath(Cursor stopsPathCursor) {
        ArrayList<LatLng> points = new ArrayList<>();

        if (stopsPathCursor != null && stopsPathCursor.getCount() > 0) {
            Log.d(TAG, "will draw " + stopsPathCursor.getCount() + " points for circuit path");
            stopsPathCursor.moveToFirst();
            CircuitPathPoint circuitPathPoint = new CircuitPathPoint(stopsPathCursor);
            points.add(circuitPathPoint.getCoordinates());

            while (stopsPathCursor.moveToNext()) {
                CircuitPathPoint circuitPathPoint2 = new CircuitPathPoint(stopsPathCursor);
                points.add(circuitPathPoint2.getCoordinates());
            }

            if (points.size() > 0) {
                MapUtils.drawCircuitPath(itemView.getContext(), googleMap, points);
            }
        }
    }

    /**
     * Only hides the loading overlay; the map view itself is never hidden in this class.
     */
    private void showMapView() {
        loadingView.hide();
    }

    /**
     * Exposes the MapView so the rest of its lifecycle calls can be made from outside.
     */
    public MapView getMapView() {return mMapView;};

    /**
     * Together with hidePopup, lets the owner check and dismiss the stop popup without a map tap.
     */
    public Boolean isPopupShown() {
        return markerPopup.isShown();
    }

    public void hidePopup() {
        markerPopup.hide();
    }

}
