/*
 * Lists circuits in a recycler view and handles the sync and share actions of each card.
 * onCreateView builds the list once and then lets the base class find the loading view in it.
 * Circuit data arrives in onDataLoaded as a cursor from the activity's loader controller, which
 * replaces the adapter and hides the loading view. A sync either deletes a circuit's media folder,
 * when its media was downloaded before, or starts a download through the base class's warning and
 * connectivity checks.
 */
package com.sydador.tourism.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.CircuitListRecyclerCursorAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.ShareContentUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircuitListFragment extends
        BaseHomeFragment implements
        CircuitListRecyclerCursorAdapter.ICircuitCardHandler,
        CursorLoaderController.ICursorLoaderCallback {
    public final String TAG = "CircuitListFragment";
    private RecyclerView listView;
    private CircuitListRecyclerCursorAdapter adapter;

    public static CircuitListFragment newInstance() {
        return new CircuitListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept when the view is destroyed, so a later call returns the tree already
        // built and none of the setup below runs again.
        if (rootView != null) {
            return rootView;
        } else {

            // Inflate view and obtain an adapter
            rootView = inflater.inflate(R.layout.fragment_circuit_list, container, false);

            listView = (RecyclerView) rootView.findViewById(R.id.circuit_list);

            // Layout mode
            if (DeviceUtils.isScreenLarge(getResources())) {
                // Large screens show two circuit cards per row.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                listView.setLayoutManager(layoutManager);
            }else
            {
                // Linear layout
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                listView.setLayoutManager(linearLayoutManager);
            }

            // Default layout settings
            listView.setHasFixedSize(true);

            // Set padding to be over the nav bar
            int height = DeviceUtils.getNavBarHeight(getContext());
            // The bottom padding equals the navigation bar height so the last card can scroll
            // clear of it; the base onCreateView called next reads loading_view from rootView, so
            // rootView must be inflated first.
            listView.setPadding(0, 0, 0, height);

            // Load data
            super.onCreateView(inflater, container, savedInstanceState);

            // return
            return rootView;
        }
    }


    @Override
    public void onDestroyView() {
        // Resets the shared initialized flag, the same one onSynching clears, while rootView
        // itself is kept for reuse.
        initialized = false;
        super.onDestroyView();
    }

    /**
     * Stops the spinner and shows the list of circuits
     */
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        loadingView.hide();
    }

    @Override
    public void onSyncCircuit(final Circuit circuit) {

        // Whether media was downloaded before decides if the action removes the media or fetches
        // it. showFirstDownloadAlertDialog stores the warning as shown, so a second sync of an
        // undownloaded circuit goes straight to the connection check.
        Boolean downloaded = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());

        if (downloaded == true) {

            // circuitResource back resource
            CircuitStopDataSource circuitStopDataSource =
                    new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());

            // Create an entity loader
            final EntityLoader circuitLoader;
            // Only the stops of this circuit are loaded, matching circuitid against its unique id.
            String sel = "circuitid=?";
            String[] selArgs = {circuit.getUniqueId()};

            circuitLoader = new EntityLoader (
                    getContext(), circuitStopDataSource,sel,
                    selArgs,
                    null,
                    null,
                    null);

            // Register an on complete listener
            circuitLoader.registerListener(0, new Loader.OnLoadCompleteListener<List<Entity>>()
            {
                // Runs when the stops arrive; the list's size is read directly, so the loader is
                // expected to deliver a non-null list.
                @Override
                public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                if(data.size() > 0 ) {
                    Log.d(TAG, "Loaded " + data.size() + " circuit stops with data source");
                }

                // Unpack entities
                ArrayList<CircuitStop> loadedStops = CircuitStop.getPoiListFromEntityList(data);

                // The folder is deleted using both the circuit and its loaded stops; the boolean
                // result only selects the log message.
                if (CircuitMediaDownloadManager.get(getActivity()).deleteCircuitFolder(circuit, loadedStops)) {
                    Log.d(TAG, "Deleted folder");

                } else {
                    Log.d(TAG, "Error deleting folder");
                }
                }
                });

            // The listener is registered before loading starts so the first result reaches it.
            circuitLoader.startLoading();

        } else {
            // Check if the user has already been shown the automatic
            // media download feature warning
            if (getFirstDownloadWarningShowed()) {
                // The base check shows the offline error without a connection, the mobile-data
                // warning on any non-Wi-Fi type, and downloads directly on Wi-Fi.
                downloadCircuitConnectionCheck(circuit);
            } else {
                // Show dialog and set preference to be displaued
                showFirstDownloadAlertDialog(circuit);
            }
        }
    }

    @Override
    public void onShareCircuit(Circuit circuit, ImageView imageView) {

       // The shared image is the bitmap from the card image's drawing cache, which
       // buildDrawingCache fills first.
       imageView.buildDrawingCache();
       Bitmap bmap = imageView.getDrawingCache();
       String msg = getResources().getString(R.string.share);
       String title = getResources().getString(R.string.share_message_title);
       ShareContentUtility.navigateToSharingContent(getActivity(), bmap, msg, title);

    }

    /**
     * Each delivery stores the cursor in the shared field and builds a new adapter over it, with
     * this fragment handling the card actions.
     */
    @Override
    public void onDataLoaded(HashMap<Integer, Object> data) {
        // Update list
        cursor = (Cursor) data.get(CursorLoaderController.CIRCUIT_LOADER_ID);
        // Each load replaces the adapter.
        adapter = new CircuitListRecyclerCursorAdapter(getActivity(), cursor, this);
        listView.setAdapter(adapter);

        // Change layout
        showListView();
    }

    @Override
    public void onLoadFailed() {
        // A failed load is only logged; the loading view and list keep their current state.
        Log.d(TAG, "Data loading failed");
    }

}
