/*
 * Shows a circuit's stops as map markers, optionally joined by a drawn path, with the hosting
 * CircuitActivity owning the stop and path cursors. Drawing depends on two asynchronous events:
 * the map's loaded callback and a local broadcast saying the activity's stops loader has finished.
 * The loaded callback always draws from the current cursors, and the receiver draws again only
 * once mapInitialized is set, so stops that arrive before or after the map loads are both shown.
 * The receiver unregisters itself after each broadcast, so switching between all stops and
 * favorites must register it again before restarting the loader. Tapping a marker scrolls the map
 * to its stop and then opens the popup for it.
 */
package com.sydador.tourism.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.managers.PermissionManager;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.MapUtils;
import com.sydador.tourism.utils.MarkerUtils;
import com.sydador.tourism.views.LoadingView;
import com.sydador.tourism.views.MarkerPopup;

import java.util.ArrayList;

/**
 * Implements IContentFragment so the host can slide the map card out and back in through
 * hideContentView and showContentView.
 */
public class CircuitMapFragment extends Fragment implements IContentFragment {

    private static final String TAG = "CircuitMapFragment";

    private static final int SCROLL_ANIMATION_DURATION = 500;

    private LoadingView loadingView;

    private MapView mMapView;
    private GoogleMap googleMap;
    private MarkerUtils markerUtils;
    private ImageButton markerButton;
    private ImageButton myPositionButton;

    private MarkerPopup markerPopup;

    /**
     * Set only by the map-loaded callback; until then onResume runs initMap again and the stops
     * receiver skips drawing markers.
     */
    private Boolean mapInitialized = false;

    private static int STATE_ALL = 0;
    private static int STATE_FAVORITES = 1;
    /**
     * Records which stop set the last loader restart asked for; it is compared on each menu
     * choice, so choosing the set already shown reloads nothing.
     */
    private int currentState = STATE_ALL;

    /**
     * Replaced on each marker tap; the map calls onFinish or onCancel when the scroll toward that
     * stop ends or is interrupted.
     */
    private GoogleMap.CancelableCallback mapScrollCallback;

    private CardView circuitMapCard;

    /**
     * Handles one stops-loaded broadcast and then unregisters, so it only acts on broadcasts that
     * follow a registration in onCreate or setListState.
     */
    private BroadcastReceiver stopsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            showMapView();
            // A map that loaded before the stops and path points draws them now.
            if (mapInitialized) {
                initializeStopMarkers();
            }
        }
    };

    /**
     * Stores the circuit in the fragment arguments under the "circuit" key, which the framework
     * keeps when it re-creates the fragment.
     */
    public static CircuitMapFragment newInstance(Circuit circuit) {
        CircuitMapFragment fragmentMap = new CircuitMapFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("circuit", circuit);
        fragmentMap.setArguments(bundle);
        return fragmentMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Circuit circuit = bundle.getParcelable(getString(R.string.circuit));
        // Registers before any view exists, so the receiver's steps must cope with a broadcast
        // that arrives before onCreateView.
        initBroadcastListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_circuit_map, container,
                false);

        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        mMapView = (MapView) rootView.findViewById(R.id.mapfragment);
        // MapView needs the fragment lifecycle forwarded by hand; this call and the onResume,
        // onPause, onDestroy, onLowMemory and onSaveInstanceState overrides pass each event on.
        mMapView.onCreate(savedInstanceState);

        markerButton = (ImageButton) rootView.findViewById(R.id.marker_button);
        myPositionButton = (ImageButton) rootView.findViewById(R.id.my_position_button);
        circuitMapCard = (CardView) rootView.findViewById(R.id.circuit_map_card);
        setHasOptionsMenu(true);

        markerPopup = (MarkerPopup) rootView.findViewById(R.id.customized_markerinterface);

        initMap();
        return rootView;
    }

    private void initBroadcastListener() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stopsLoadedReceiver,
                new IntentFilter(getString(R.string.circuit_stops_loaded)));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // A popup left open before the pause refreshes its text and offline media status when the
        // fragment returns.
        if (markerPopup.getVisibility() == View.VISIBLE) {
            markerPopup.showText();
            markerPopup.checkOfflineMediaStatus();
        }
        // Starts map setup again if the map never reached its loaded callback, so a resumed
        // fragment is not left without markers.
        if (!mapInitialized) {
            initMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver in case it is still waiting for a broadcast when the fragment is
        // destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopsLoadedReceiver);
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the stop-list menu only when the circuit feature is on; the check below depends
        // on this, because findItem finds action_view only in this inflated menu.
        if (TourismApplication.config.usesCircuitFeature()) {
            inflater.inflate(R.menu.menu_stop_list_view, menu);
        }
        //If favorites are disabled in the config, menu item should not show in action bar
        if (TourismApplication.config.usesCircuitFeature() && !TourismApplication.config.usesFavoritesFeature()) {
            menu.findItem(R.id.action_view).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the two list choices fall through to default handling; picking the
        // choice already active still returns true but reloads nothing.
        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.action_list_all) {
            if (currentState != STATE_ALL) {
                currentState = STATE_ALL;
                setListState(currentState);
            }
        } else if (i == R.id.action_list_favs) {
            if (currentState != STATE_FAVORITES) {
                currentState = STATE_FAVORITES;
                setListState(currentState);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initMap() {
        // Initializes the Maps API before requesting the map; all map setup runs in onMapReady, so
        // googleMap and markerUtils stay null until it fires.
        MapsInitializer.initialize(getActivity().getApplicationContext());
        mMapView.getMapAsync(new OnMapReadyCallback() {

            // Stop of the last tapped marker, kept on this callback object so the scroll
            // callback's onFinish can show it.
            private Stop stop;

            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    CircuitMapFragment.this.googleMap = googleMap;

                    // Keeps one MarkerUtils across repeated initMap calls and points it at the map
                    // just delivered.
                    if (markerUtils == null) {
                        markerUtils = new MarkerUtils(getActivity());
                    }

                    markerUtils.setGoogleMap(googleMap);

                    // The my-location layer and its button follow the fine location permission as
                    // it stands at the moment the map becomes ready.
                    googleMap.setMyLocationEnabled(PermissionManager.getInstance(getActivity())
                            .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
                    googleMap.getUiSettings().setMyLocationButtonEnabled(
                            PermissionManager.getInstance(getActivity())
                                    .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                    );
                    googleMap.setMapType(TourismApplication.config.getMapType());

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            if (markerPopup.isShown()) {
                                markerPopup.hide();
                            }
                        }
                    });

                    // Tapping a marker that maps to no stop does nothing, and returning true
                    // consumes every tap, so the map's own centering and info window never run.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            stop = markerUtils.stopForMarker(marker);
                            if (stop != null) {
                                // The popup opens only after the scroll animation finishes; an
                                // interrupted scroll, such as a second tap, hides it instead.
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
                                MapUtils.scrollMapToStopSelected(CircuitMapFragment.this.googleMap, stop,
                                        mapScrollCallback);
                            }
                            return true;
                        }
                    });
                    // Markers are drawn and mapInitialized is set only after the map has loaded,
                    // and that flag lets the stops receiver draw later loads itself.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            mapInitialized = true;
                            showMapView();
                            initializeStopMarkers();
                        }
                    });
                    // Starts at the configured default coordinates and zoom; initializeStopMarkers
                    // reframes the camera on the markers once stops exist.
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(TourismApplication.config.getDefaultCoordinates(),
                                    TourismApplication.config.getDefaultZoomLevel()));

                    markerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markerUtils.zoomOnMarkers(20);
                        }
                    });

                    myPositionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Centers on the user only when the location layer is enabled.
                            Location pos = CircuitMapFragment.this.googleMap.isMyLocationEnabled() ? CircuitMapFragment.this.googleMap.getMyLocation() : null;
                            // The current location may not be known yet
                            if (pos == null) {
                                return;
                            }
                            LatLng latLng = new LatLng(pos.getLatitude(), pos.getLongitude());
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                            CircuitMapFragment.this.googleMap.animateCamera(cameraUpdate);
                        }
                    });
                }
            }
        });
    }

    /**
     * Public so the host can trigger a redraw; it requires the host to be a CircuitActivity and
     * onMapReady to have set markerUtils and googleMap.
     */
    public void initializeStopMarkers() {
        ArrayList<Stop> stops = new ArrayList<>();
        Cursor cursor = ((CircuitActivity) getActivity()).getStopsCursor();
        // With a null or empty cursor the earlier markers stay on the map, though the path below
        // may still be drawn.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Stop stop = new Stop(cursor);
            stops.add(stop);
            while (cursor.moveToNext()) {
                stop = new Stop(cursor);
                stops.add(stop);
            }
            // googleMap.clear removes every overlay, including any earlier path, which is why the
            // path is drawn only after this step.
            markerUtils.clearMarkers();
            googleMap.clear();
            for (Stop s : stops) {
                markerUtils.createMarkerFromStop(s);
            }
            Log.d(TAG, "initialize " + stops.size() + " stop markers");

            markerUtils.zoomOnMarkers();
        }
        // Runs whether or not any stops were found, so the path can appear without markers.
        if (TourismApplication.config.usesCircuitPathFeature()) {
            initCircuitPath();
        }
    }

    private void initCircuitPath() {
        ArrayList<LatLng> points = new ArrayList<>();
        // Collects each row's coordinates in cursor order and passes the list to MapUtils to draw;
        // a null or empty cursor draws nothing.
        Cursor cursor = ((CircuitActivity) getActivity()).getStopsPathPointsCursor();
        if (cursor != null && cursor.getCount() > 0) {
            Log.d(TAG, "will draw " + cursor.getCount() + " points for circuit path");
            cursor.moveToFirst();
            CircuitPathPoint point = new CircuitPathPoint(cursor);
            points.add(point.getCoordinates());
            while (cursor.moveToNext()) {
                point = new CircuitPathPoint(cursor);
                points.add(point.getCoordinates());
            }
            if (points.size() > 0) {
                MapUtils.drawCircuitPath(getContext(), googleMap, points);
            }
        }
    }

    private void showMapView() {
        // The view, and its loading view, may not exist yet when the stops arrive.
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    /**
     * Favorites mode passes the stored favorite IDs to the loader under "favorites", while
     * all-stops mode passes null. The receiver is registered first because it unregistered itself
     * after the previous load and has to be listening when the restarted loader broadcasts.
     */
    private void setListState(int state) {
        Bundle args = null;
        if (state == STATE_FAVORITES) {
            ArrayList<String> favoriteIdsList = TourismApplication.dbHelper.getFavoriteIDsList();
            args = new Bundle();
            args.putStringArrayList("favorites", favoriteIdsList);
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stopsLoadedReceiver,
                new IntentFilter(getString(R.string.circuit_stops_loaded)));
        ((CircuitActivity) getActivity()).restartStopsLoader(args);
    }

    /**
     * Does nothing while there are no stop markers.
     */
    public void zoomOnMarkersAndPosition() {
        if (markerUtils.getStopMarkers().size() > 0) {
            markerUtils.zoomOnMarkersAndPosition();
        }
    }

    @Override
    public void hideContentView() {
        // Slides the map card down; showContentView slides it back up.
        circuitMapCard.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
    }

    @Override
    public void showContentView() {
        circuitMapCard.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
    }

    /**
     * Null-safe so the host can ask before onCreateView has created the popup.
     */
    public Boolean isMarkerShown() {
        return markerPopup != null && markerPopup.isShown();
    }

    public void hideMarkerPopup() {
        markerPopup.hide();
    }
}
