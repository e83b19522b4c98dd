/*
 * Shows stops as markers on a Google map held in a MapView, with a popup for the tapped stop and
 * buttons to fit all markers or center on the user. Markers need both the map and the stops
 * cursor: onMapReady sets isMapReady, onDataLoaded stores the cursor, and each of them calls
 * fillData. fillData builds the markers on a posted Runnable only while the map is ready and
 * initialized is false. Resetting initialized in onDestroyView or setListState lets the next
 * fillData rebuild them. Tapping a marker animates the camera to its stop, then shows the popup
 * when the animation finishes or hides it if the animation is cancelled.
 */
package com.sydador.tourism.fragments;

import android.Manifest;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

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
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.managers.PermissionManager;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.MarkerPopup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map of stops, with markers built from the cursor delivered under STOPS_LOADER_ID. The embedded
 * MapView receives each fragment lifecycle call it needs.
 */
public class HomeMapFragment extends BaseHomeFragment
        implements CursorLoaderController.ICursorLoaderCallback {

    private static final String TAG = "HomeMapFragment";
    /**
     * Length in milliseconds of the camera move after a marker tap.
     */
    private static final int SCROLL_ANIMATION_DURATION = 500;

    private MarkerUtils markerUtils;
    private GoogleMap googleMap;

    private MapView mMapView;
    private GoogleMap.CancelableCallback mapScrollCallback;
    private MarkerPopup markerPopup;

    private ImageButton markerButton;
    private ImageButton myPositionButton;

    /**
     * True from onMapReady until onDestroyView. While it is false, fillData only hides the loading
     * view.
     */
    private Boolean isMapReady = false;
    /**
     * Which stops the menu selected. Changing it only resets initialized, and only STATE_ALL zooms
     * the camera to fit the rebuilt markers.
     */
    private static int STATE_ALL = 0;
    private static int STATE_FAVORITES = 1;
    private int currentState = STATE_ALL;

    public static HomeMapFragment newInstance() {
        return new HomeMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is reused until onDestroyView drops it, so the MapView is created and given
        // onCreate once per view.
        if(rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        initView(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(true);

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    private void initView(Bundle savedInstanceState) {
        markerButton = (ImageButton) rootView.findViewById(R.id.marker_button);
        myPositionButton = (ImageButton) rootView.findViewById(R.id.my_position_button);
        markerPopup = (MarkerPopup) rootView.findViewById(R.id.customized_markerinterface);
        mMapView = (MapView) rootView.findViewById(R.id.mapfragment);
        // MapView needs its own onCreate with the saved state before the getMapAsync call in
        // onResume can deliver a map.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The map menu appears only when both the circuit and the favorites features are on.
        if(TourismApplication.config.usesCircuitFeature() &&
                TourismApplication.config.usesFavoritesFeature()) {
            inflater.inflate(R.menu.menu_stop_map_view, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        if (id == R.id.action_map_view_all) {
            // Choosing the state already in use does nothing, so the markers aren't reset.
            if (currentState != STATE_ALL) {
                currentState = STATE_ALL;
                setListState(currentState);
            }
        } else if (id == R.id.action_map_view_favs) {
            if (currentState != STATE_FAVORITES) {
                currentState = STATE_FAVORITES;
                setListState(currentState);
            }
        } else {
            result =  super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A popup left open across a pause refreshes its text and offline media status on return.
        if(markerPopup.getVisibility() == View.VISIBLE) {
            markerPopup.showText();
            markerPopup.checkOfflineMediaStatus();
        }

        if (mMapView != null) {
            mMapView.onResume();

            // The location layer follows the current fine-location permission, which may have
            // changed while paused. onStop turns the layer off again.
            if(googleMap != null) {
                googleMap.setMyLocationEnabled(PermissionManager.getInstance(getActivity())
                        .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
            }
        }

        // After onDestroyView has reset isMapReady, the map for the new view is requested here.
        if(!isMapReady) {
            initializeMap();
        }

        // While initialized is false, the activity's current data goes through onDataLoaded, so
        // markers are built without waiting for a new load.
        if(initialized == false) {
            onDataLoaded(((HomeActivity) getActivity()).getData());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getCursorLoaderController().cancelCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(googleMap != null) {
            // The layer is turned back on, by permission, in onResume or onMapReady.
            googleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so that fillData rebuilds markers on the next view's map.
        initialized = false;
        // The retained fragment outlives its activity, but the view and its map were made with
        // that activity: they go with it, and the next view gets its own map.
        mMapView.onDestroy();
        mMapView = null;
        rootView = null;
        isMapReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    private void initializeMap() {
        // The maps library is initialized before getMapAsync so that CameraUpdateFactory can be
        // used in the callback.
        MapsInitializer.initialize(getActivity().getApplicationContext());

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if(googleMap != null) {
                    HomeMapFragment.this.googleMap = googleMap;
                    // The retained fragment keeps markerUtils across views; only the map it works
                    // on is replaced.
                    if (markerUtils == null) {
                        markerUtils = new MarkerUtils(getActivity());
                    }

                    markerUtils.setGoogleMap(googleMap);
                    markerUtils.zoomOnMarkers();

                    googleMap.setMyLocationEnabled(PermissionManager.getInstance(getActivity())
                            .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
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

                        // The listener holds the stop so that the camera callback's onFinish can
                        // read it. A newer tap replaces it, and the earlier animation's callback
                        // gets onCancel instead.
                        private Stop stop;

                        @Override
                        public boolean onMarkerClick(Marker marker) {

                            stop = markerUtils.stopForMarker(marker);

                            if (stop != null) {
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

                                scrollMapToStopSelected(stop, mapScrollCallback);
                            }

                            // Returning true consumes the click, so the map's default info window
                            // and camera move don't happen.
                            return true;
                        }
                    });

                    // The camera starts at the configured default coordinates and zoom; in
                    // STATE_ALL, fillData later fits it to the markers.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TourismApplication.config.getDefaultCoordinates(),
                            TourismApplication.config.getDefaultZoomLevel()));

                    // From here on, fillData may place markers. Data that came before the map
                    // gets its markers now.
                    isMapReady = true;
                    if (cursor != null) {
                        fillData();
                    }

                    markerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            markerUtils.zoomOnMarkers();
                        }
                    });

                    myPositionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getMyLocation is called only while the location layer is on.
                            Location lstLocation = HomeMapFragment.this.googleMap.isMyLocationEnabled() ? HomeMapFragment.this.googleMap.getMyLocation() : null;
                            // no location fix yet (or location disabled)
                            if (lstLocation == null) {
                                return;
                            }

                            LatLng userCoordinates = new LatLng(lstLocation.getLatitude(), lstLocation.getLongitude());
                            CameraUpdate center = CameraUpdateFactory.newLatLng(userCoordinates);
                            HomeMapFragment.this.googleMap.animateCamera(center);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void fillData() {

        // The handler is created on the first fillData and reused after that.
        if(handler == null) {
            handler = new Handler();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Markers are rebuilt only with a map to draw on and only once per reset of
                // initialized. Later calls just hide the loading view until something sets
                // initialized back to false.
                if (isMapReady && !initialized) {
                    initialized = true;

                    // Both are cleared so that no marker from an earlier cursor stays on the map
                    // before the rebuild.
                    markerUtils.clearMarkers();
                    googleMap.clear();

                    Log.d(TAG, "initialize stop markers");

                    // The cursor is shared with other readers, so iteration starts from the
                    // first row whatever its current position.
                    cursor.moveToPosition(-1);
                    while((cursor.moveToNext())) {
                        Stop stop = new Stop(cursor);
                        markerUtils.createMarkerFromStop(stop);
                    }

                    // Only the all-stops state fits the camera to the new markers.
                    if (currentState == STATE_ALL) {
                        markerUtils.zoomOnMarkers();
                    }
                }

                showMapView();
            }
        });
    }

    private void scrollMapToStopSelected(Stop stop,
                                         GoogleMap.CancelableCallback callback) {
        LatLng coordinates = new LatLng(stop.getLatitude(), stop.getLongitude());
        CameraUpdate center = CameraUpdateFactory.newLatLng(coordinates);
        googleMap.animateCamera(center, SCROLL_ANIMATION_DURATION, callback);
    }

    private void showMapView() {
        loadingView.hide();
    }

    @Override
    public void onNewContent() {
        showMapView();
    }

    /**
     * Resets initialized so that the next fillData rebuilds the markers.
     */
    private void setListState(int state) {
        if (state == STATE_FAVORITES) {
            ArrayList<String> favoriteIdsList = TourismApplication.dbHelper.getFavoriteIDsList();
            Bundle args = new Bundle();
            args.putStringArrayList("favorites", favoriteIdsList);
        }

        initialized = false;
    }

    public Boolean isMarkerShown() {
        // False while the view hasn't been built, when the popup is still null.
        return (markerPopup != null && markerPopup.isShown());

    }

    public void hideMarkerPopup() {
        markerPopup.hide();
    }

    @Override
    public void onDataLoaded(HashMap<Integer, Object> data) {
        if(data != null) {
            // Null data is ignored and leaves the current markers.
            cursor = (Cursor) data.get(CursorLoaderController.STOPS_LOADER_ID);
            fillData();
        }
    }

    @Override
    public void onLoadFailed() {
        Log.d(TAG, "Data loading failed");
    }
}
