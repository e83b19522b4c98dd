/*
 * Loads a chosen set of home-screen data sources one at a time through the activity's
 * LoaderManager, then hands the collected results to one callback when all are done. load marks
 * each requested id as pending and starts the first. Each finished cursor is either stored
 * directly or handed to a runnable that converts it and reports back through a delegate method.
 * Every completion marks its id loaded in cursorLoadedMap and calls onDataLoaded, which starts the
 * next pending id or, once none is pending, delivers dataMap. A null cursor stops the chain
 * through onLoadFailed.
 */
package com.sydador.tourism.controller;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.sydador.tourism.contentProviders.CircuitContentProvider;
import com.sydador.tourism.contentProviders.MetaDataContentProvider;
import com.sydador.tourism.contentProviders.PartnersContentProvider;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.runnable.HomeCircuitRunnable;
import com.sydador.tourism.runnable.HomeStopRunnable;
import com.sydador.tourism.runnable.MetaDataRunnable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CursorLoaderController implements HomeCircuitRunnable.HomeCircuitRunnableDelegate, HomeStopRunnable.HomeStopRunnableDelegate, MetaDataRunnable.MetaDataRunnableDelegate {

    private AppCompatActivity activity;
    /**
     * Per-id loaded flags for the current load call; each load replaces the map, and it is null
     * before the first, so the delegate methods must not run before load.
     */
    private HashMap<Integer, Boolean> cursorLoadedMap;
    /**
     * Results keyed by loader id. The map is created once and never cleared, so entries from an
     * earlier load call stay in the map passed to the callback.
     */
    private HashMap<Integer, Object> dataMap = new HashMap<>();

    public static final int META_DATA_LOADER_ID = 0;
    public static final int CIRCUIT_LOADER_ID = 1;
    public static final int FEATURED_CIRCUIT_LOADER_ID = 2;
    public static final int STOPS_LOADER_ID = 3;
    public static final int PARTNERS_LOADER_ID = 4;
    /**
     * These two ids are used only as dataMap keys filled by onStopLoaded; onCreateLoader has no
     * case for them.
     */
    public static final int NEARBY_STOPS_LOADER_ID = 5;
    public static final int FEATURED_STOPS_LOADER_ID = 6;

    public final String TAG = "CursorLoaderController";

    public interface ICursorLoaderCallback {
        void onDataLoaded(HashMap<Integer, Object> dataMap);
        void onLoadFailed();
    }

    public CursorLoaderController(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Requires at least one id, since ids[0] is read without a check; repeated ids collapse into
     * one map entry.
     */
    public void load(ICursorLoaderCallback callback, int... ids){
        Log.e(TAG, "initLoader with ids "+ids );
        cursorLoadedMap = new HashMap<>();
        for (int id : ids){
            cursorLoadedMap.put(id, false);
        }

        initLoader(ids[0], callback);
    }


    /**
     * A new callback wrapper is made on each call. An existing loader for the id is restarted so
     * the query runs again and reports to this callback, rather than replaying an earlier result.
     */
    protected void initLoader(int id, ICursorLoaderCallback callback){
        Log.d(TAG, "initLoader with id "+id );

        CursorLoaderCallback cursorLoaderCallback = new CursorLoaderCallback(callback);
        Loader loader = activity.getSupportLoaderManager().getLoader(id);
        if (loader == null) {
            activity.getSupportLoaderManager().initLoader(id, null, cursorLoaderCallback);
        } else {
            activity.getSupportLoaderManager().restartLoader(id, null, cursorLoaderCallback);
        }
    }

    /**
     * The first loop checks whether any id is still pending. The second starts the first pending
     * id it finds and returns, so only one loader runs at a time, in HashMap iteration order
     * rather than the order passed to load. Example: load(cb, 0, 4) starts 0; once metadata
     * arrives, 4 is started; once partners arrive both flags are true and cb receives dataMap.
     */
    private void onDataLoaded(ICursorLoaderCallback callback){

        Boolean isAllDataLoaded = true;
        Iterator it = cursorLoadedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Boolean> pair = (Map.Entry<Integer, Boolean>) it.next();
            if (!pair.getValue()) {
                isAllDataLoaded = false;
                Log.e(TAG, "all data not loaded yet : "+pair.getKey());
            }
        }

        if (!isAllDataLoaded) {
            // load data that is not load
            it = cursorLoadedMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Boolean> pair = (Map.Entry<Integer, Boolean>) it.next();
                if (!pair.getValue()) {
                    initLoader(pair.getKey(), callback);
                    return;
                }
            }

            Log.d(TAG, "Data Loading Error !");
        }
        else {
            Log.d(TAG, "all data loaded");
            if (callback != null) {
                callback.onDataLoaded(this.dataMap);
            } else {
                Log.e(TAG, "all data loaded but callback is null");
            }
        }
    }

    /**
     * Called by HomeCircuitRunnable after it processes the circuits cursor. The flag for
     * CIRCUIT_LOADER_ID is set only here, so that id stays pending until the runnable has run.
     */
    @Override
    public void onCircuitLoaded(Cursor circuits, ICursorLoaderCallback callback) {
        Log.d(TAG, "onCircuitLoaded");
        cursorLoadedMap.put(CIRCUIT_LOADER_ID, true);
        dataMap.put(CIRCUIT_LOADER_ID, circuits);
        Log.d(TAG, circuits.getCount() + " featured Circuits Loaded" );
        onDataLoaded(callback);
    }

    /**
     * STOPS_LOADER_ID was already marked loaded, and its raw cursor stored, in onLoadFinished.
     * This adds the featured and nearby cursors from HomeStopRunnable under their own keys and
     * rechecks completion.
     */
    @Override
    public void onStopLoaded(Cursor featuredStops, Cursor nearbyStops, ICursorLoaderCallback callback) {
        Log.d(TAG, "onStopLoaded");
        cursorLoadedMap.put(STOPS_LOADER_ID, true);
        dataMap.put(FEATURED_STOPS_LOADER_ID, featuredStops);
        dataMap.put(NEARBY_STOPS_LOADER_ID, nearbyStops);
        Log.d(TAG, featuredStops.getCount() + " featured Stops Loaded" );
        Log.d(TAG, nearbyStops.getCount() + " nearby Stops Loaded" );
        onDataLoaded(callback);
    }

    /**
     * As with circuits, metadata is marked loaded only once MetaDataRunnable delivers the
     * converted object.
     */
    @Override
    public void onMetaDataLoaded(MetaData metaData, ICursorLoaderCallback callback) {
        Log.d(TAG, "MetaDataLoaded");
        cursorLoadedMap.put(META_DATA_LOADER_ID, true);
        dataMap.put(META_DATA_LOADER_ID, metaData);
        onDataLoaded(callback);
    }


    /**
     * Inner class to implement callbacks
     */
    private class CursorLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {

        public final String TAG = "CursorLoaderCallback";
        private final ICursorLoaderCallback callback;

        public CursorLoaderCallback(ICursorLoaderCallback callback){
            this.callback = callback;
        }

        /**
         * Builds each query from the id; the published=? and featured=? selections bind the string
         * 1. No sort order is set for stops because StopContentProvider applies its own ordering
         * and ignores the one passed.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            Uri uri = null;

            switch (id) {

                case META_DATA_LOADER_ID : {
                    Log.d(TAG, "Loading metadata cursor");
                    projection = MetaData.projection;
                    uri = MetaDataContentProvider.CONTENT_URI;
                    break;
                }

                case CIRCUIT_LOADER_ID : {
                    Log.d(TAG, "Loading circuits cursor");
                    projection = Circuit.projection;
                    uri = CircuitContentProvider.CONTENT_URI;
                    selection = "published=?";
                    selectionArgs = new String[]{"1"};
                    sortOrder = "orderingvalue ASC";
                    break;
                }

                case FEATURED_CIRCUIT_LOADER_ID : {
                    Log.d(TAG, "Loading featured circuits cursor");
                    projection = Circuit.projection;
                    uri = CircuitContentProvider.HOME_CONTENT_URI;
                    selection = "featured=?";
                    selectionArgs = new String[]{"1"};
                    sortOrder = "orderingvalue ASC";
                    break;
                }

                case STOPS_LOADER_ID : {
                    Log.d(TAG, "Loading stops cursor");
                    projection = Stop.projection;
                    uri = StopContentProvider.CONTENT_URI;
                    selection = "published=?";
                    selectionArgs = new String[]{"1"};
                    break;
                }

                case PARTNERS_LOADER_ID : {
                    Log.d(TAG, "Loading partners cursor");
                    projection = Partner.projection;
                    uri = PartnersContentProvider.CONTENT_URI;
                    sortOrder = "priority ASC, orderingvalue ASC";
                    break;
                }
            }
            Log.d(TAG, "Loading cursor with id : "+id );
            return new CursorLoader(activity, uri, projection, selection, selectionArgs, sortOrder);
        }

        /**
         * Circuits and metadata are converted by a runnable that reports back through a delegate
         * method. Featured circuits and partners are stored and checked here straight away. Stops
         * are both stored here and passed to a runnable.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.d(TAG, "Cursor Load Finished on cursor with id : "+loader.getId());

            // A null cursor means this id cannot be loaded, so the load is reported as failed.
            if (data == null) {
                callback.onLoadFailed();
            }
            else {
                Runnable runnable = null;
                Handler mHandler = null;
                switch (loader.getId()) {

                    case META_DATA_LOADER_ID : {
                        runnable = new MetaDataRunnable(data, CursorLoaderController.this, callback);
                        break;

                    } case CIRCUIT_LOADER_ID : {
                        runnable = new HomeCircuitRunnable(data, CursorLoaderController.this, callback);
                        break;

                    } case FEATURED_CIRCUIT_LOADER_ID : {
                        cursorLoadedMap.put(FEATURED_CIRCUIT_LOADER_ID, true);
                        // Stored cursors stay owned by their CursorLoader, which closes them when
                        // it delivers a newer cursor for the same id or is reset.
                        dataMap.put(FEATURED_CIRCUIT_LOADER_ID, data);
                        onDataLoaded(callback);
                        break;

                    } case STOPS_LOADER_ID : {
                        cursorLoadedMap.put(STOPS_LOADER_ID, true);
                        dataMap.put(STOPS_LOADER_ID, data);
                        runnable = new HomeStopRunnable(data, CursorLoaderController.this, callback);
                        break;

                    } case PARTNERS_LOADER_ID : {
                        cursorLoadedMap.put(PARTNERS_LOADER_ID, true);
                        dataMap.put(PARTNERS_LOADER_ID, data);
                        onDataLoaded(callback);
                        break;
                    }
                }
                if (runnable != null) {
                    // new Handler() binds to the looper of the delivering thread, so the runnable
                    // runs after this callback returns rather than inside it.
                    mHandler = new Handler();
                    mHandler.post(runnable);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.d(TAG, "here");
            loader.reset();
        }
    }

    /**
     * Returns null when no loader with this id has been created in the activity's LoaderManager.
     */
    public Loader getLoader(int id){
        return  activity.getSupportLoaderManager().getLoader(id);
    }


    public void cancelCallback() {
        Log.d(TAG, " supposed to cancel callback");
    }
}
