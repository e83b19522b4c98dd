/*
 * Shows the home list of nearby stops, featured circuits and featured stops in a RecyclerView, fed
 * by the cursor loader controller through onDataLoaded. Location broadcasts are received only
 * between onResume and onPause, and they ask the controller to reload stops once the first data
 * has arrived. A position change reloads when there is no earlier reload position, or when
 * CalculHandler reports a distance greater than 10 from that position. The first delivery builds
 * the adapter and slides the list up from the bottom of the screen; later deliveries only swap the
 * adapter's data. Card actions from the adapter either sync a circuit's media or share a card's
 * image.
 */
package com.sydador.tourism.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.CircuitListRecyclerCursorAdapter;
import com.sydador.tourism.adapters.HomeListAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.ShareContentUtility;
import com.sydador.tourism.views.PreCachingLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeaturedFragment extends BaseHomeFragment
        implements CursorLoaderController.ICursorLoaderCallback, CircuitListRecyclerCursorAdapter.ICircuitCardHandler {

    public final String TAG = "FeaturedFragment";

    private Cursor nearbyStops;
    private Cursor featuredCircuits;
    private Cursor featuredStops;
    private MetaData metaData;

    private HomeListAdapter adapter;
    private RecyclerView mHomeListView;
    /**
     * False only until the first showListView, so later onDataLoaded calls skip the slide-in
     * animation.
     */
    private Boolean isListShown = false;
    /**
     * Position used at the last reload set off by a location change. It is null until the first
     * change broadcast, which then reloads whatever the distance.
     */
    private LatLng lastPosition;

    public static FeaturedFragment newInstance() {
        return new FeaturedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Because setRetainInstance(true) keeps the fragment and its fields, a view that has
        // already received data is handed back instead of being inflated again. A view that never
        // got data is inflated anew.
        if(rootView != null && initialized) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_featured, container, false);

        mHomeListView = (RecyclerView) rootView.findViewById(R.id.homefragment_listview);

        PreCachingLinearLayoutManager layoutManager = new PreCachingLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        mHomeListView.setLayoutManager(layoutManager);

        // The bottom padding is the height from DeviceUtils.getNavBarHeight, so the last card can
        // scroll clear of the navigation bar.
        int bottomPadding = DeviceUtils.getNavBarHeight(getContext());
        mHomeListView.setPadding(0, 0, 0, bottomPadding);

        // Fixed size lets RecyclerView skip measuring itself again when the adapter's contents
        // change.
        mHomeListView.setHasFixedSize(true);
        mHomeListView.setNestedScrollingEnabled(true);

        setHasOptionsMenu(true);
        setRetainInstance(true);

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregistering in onPause, so reloads go on after each resume.
        registerLocationListeners();
    }

    private void registerLocationListeners() {
        // Action names come from string resources, so senders must broadcast the same resource
        // strings on the app-local bus.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationAvailableReceiver,
                new IntentFilter(getString(R.string.location_available)));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationChangedReceiver,
                new IntentFilter(getString(R.string.location_changed)));
    }

    private void unregisterLocationListeners() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationAvailableReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationChangedReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterLocationListeners();
    }

    /**
     * Ignored until onDataLoaded has set initialized. It doesn't update lastPosition, so the next
     * change broadcast still reloads when lastPosition is null.
     */
    private BroadcastReceiver locationAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(initialized) {
                getCursorLoaderController().load(FeaturedFragment.this, CursorLoaderController.STOPS_LOADER_ID);
            }
        }
    };

    private BroadcastReceiver locationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(initialized) {
                if(lastPosition != null) {
                    float distanceChange = CalculHandler.distanceBetweenLatLng(TourismApplication.apiController.getLastLatLng(), lastPosition);
                    // Distance is measured from the last reload position, not from the previous
                    // reading. Example: a reading 12 away gives 12 > 10, so lastPosition moves
                    // there and stops reload. A reading 8 away changes nothing, so small moves add
                    // up until they pass 10.
                    if (distanceChange > 10) {
                        Log.e(TAG, "Refreshing featured fragment stops because distance was > 10 : " + distanceChange);
                        lastPosition = TourismApplication.apiController.getLastLatLng();
                        getCursorLoaderController().load(FeaturedFragment.this, CursorLoaderController.STOPS_LOADER_ID);
                    }
                } else {
                    Log.e(TAG, "Refreshing featured fragment because last position was null");
                    lastPosition = TourismApplication.apiController.getLastLatLng();
                    getCursorLoaderController().load(FeaturedFragment.this, CursorLoaderController.STOPS_LOADER_ID);
                }
            }
        }
    };

    /**
     * Slides the list up from below the screen. It is placed at the display height, made visible,
     * then animated after 250 ms over 500 ms back to its laid-out top, with alpha going to 1.
     */
    private void showListView() {
        Log.d(TAG, "Showing list view");

        loadingView.hide();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // getTop is the layout position; setY works through translation and doesn't change it, so
        // this stays the target of the animation.
        int finalYPosition = mHomeListView.getTop();

        Point point = new Point();
        display.getSize(point);

        mHomeListView.setY(point.y);
        mHomeListView.setVisibility(View.VISIBLE);

        mHomeListView.animate().y(finalYPosition).setStartDelay(250).setDuration(500).alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator());

        isListShown = true;
    }

    @Override
    public void onDataLoaded(HashMap<Integer, Object> data) {

        // Set before the cursors are read, which also lets the location receivers start asking for
        // reloads.
        initialized = true;

        // A missing key gives null, which is passed to the adapter unchanged.
        nearbyStops = (Cursor) data.get(CursorLoaderController.NEARBY_STOPS_LOADER_ID);
        featuredStops = (Cursor) data.get(CursorLoaderController.FEATURED_STOPS_LOADER_ID);
        featuredCircuits = (Cursor) data.get(CursorLoaderController.FEATURED_CIRCUIT_LOADER_ID);

        metaData = (MetaData) data.get(CursorLoaderController.META_DATA_LOADER_ID);

        // The adapter is built only on the first delivery. Later deliveries pass the new cursors
        // to setData, so the RecyclerView keeps the same adapter.
        if(adapter == null) {
            adapter = new HomeListAdapter(getActivity(), nearbyStops, featuredCircuits, featuredStops, metaData, this);

            // Keeps up to 5 off-screen item views ready to reuse without binding them again.
            mHomeListView.setItemViewCacheSize(5);
            mHomeListView.setAdapter(adapter);
        } else {
           adapter.setData(nearbyStops, featuredCircuits, featuredStops, metaData);
        }

        if(isListShown == false) {
            showListView();
            mHomeListView.getParent().requestLayout();
        }
    }

    @Override
    public void onSynching() {
        super.onSynching();
        Log.d(TAG, "Hiding list view");
        mHomeListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadFailed() {
        Log.d(TAG, "Data loading failed");
    }

    /**
     * Media that was downloaded before is removed: the circuit's stops are loaded from the
     * database and handed with it to the download manager for folder deletion. Otherwise a
     * download starts through the connection check, or the first-download warning dialog is shown
     * when getFirstDownloadWarningShowed returns false.
     */
    @Override
    public void onSyncCircuit(Circuit circuit) {
        Boolean circuitDownloaded = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());

        if(circuitDownloaded) {
            CircuitStopDataSource dataSource = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());

            // Matches the circuit's stops by its unique id in the circuitid column.
            String selection = "circuitid=?";
            String[] selectionArgs = new String[]{circuit.getUniqueId()};

            EntityLoader circuitStopLoader = new EntityLoader(getContext(), dataSource, selection, selectionArgs, null, null, null);
            circuitStopLoader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>() {
                @Override
                public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                    if(data.size() > 0) {
                        Log.d(TAG, "Loaded " + data.size() + " circuit stops with data source");
                    }

                    ArrayList<CircuitStop> circuitStops = CircuitStop.getPoiListFromEntityList(data);
                    Boolean success = CircuitMediaDownloadManager.get(getActivity()).deleteCircuitFolder(circuit, circuitStops);

                    if(success) {
                        Log.d(TAG, "Deleted folders");
                    } else {
                        Log.d(TAG, "Error deleting folders");
                    }

                    // The circuit-updated broadcast is sent whether or not the folders were
                    // deleted, so listeners refresh in both cases.
                    Intent intent = new Intent(getString(R.string.circuit_updated));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            });

            // The listener is registered before startLoading, since the loader delivers its result
            // to that listener.
            circuitStopLoader.startLoading();

        } else {
            Boolean isFirstDownloadWarningShowed = getFirstDownloadWarningShowed();

            if (isFirstDownloadWarningShowed) {
                downloadCircuitConnectionCheck(circuit);
            } else {
                showFirstDownloadAlertDialog(circuit);
            }
        }
    }

    @Override
    public void onShareCircuit(Circuit circuit, ImageView imageView) {
        // The drawing cache holds the image as it is currently drawn, and that bitmap is what gets
        // shared.
        imageView.buildDrawingCache();
        Bitmap bmap = imageView.getDrawingCache();

        String selector = getResources().getString(R.string.share);
        String emailSubject = getResources().getString(R.string.share_message_title);

        ShareContentUtility.navigateToSharingContent(getActivity(), bmap, selector, emailSubject);
    }
}
