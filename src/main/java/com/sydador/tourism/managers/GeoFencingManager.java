/*
 * Turns the circuits stored in the local database into Play services geofences whenever a data
 * sync reports that data is ready. onDataReady starts an EntityLoader over a CircuitDataSource
 * with this class as its listener. onLoadComplete then removes the geofences tied to this class's
 * PendingIntent and registers a 100 m, never-expiring, enter-only geofence for each circuit. Both
 * steps need the shared Google API client from TourismApplication to be connected; when it is not,
 * each step waits on a one-shot broadcast receiver for the connected action. Add and remove both
 * report to onResult, which only logs.
 */
package com.sydador.tourism.managers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.managers.data.CircuitDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;
import com.sydador.tourism.services.GeofenceTransitionsIntentService;

import java.util.ArrayList;
import java.util.List;

public class GeoFencingManager implements DataSyncListenerDelegate, Loader.OnLoadCompleteListener<List<Entity>>, ResultCallback<Status> {

    /**
     * Used to build the loader and the PendingIntent, to read the connected-action string resource
     * and to register the waiting receivers; it is held for the manager's whole lifetime.
     */
    private Context context;

    public static final String TAG = "GeoFencingManager";

//----------------------------------------------------------------------------------------------------------------------

    public static final int START_GEOFENCE_INTENT_SERVICE = 8000;

//----------------------------------------------------------------------------------------------------------------------

    public GeoFencingManager(Context context) {
        this.context = context;
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public void onNoConnection() {

    }

    @Override
    public void onSynching() {

    }

    /**
     * Runs on every sync that reports ready data, so each call reloads all circuits and rebuilds
     * the geofences from scratch.
     */
    @Override
    public void onDataReady() {
        //QUERY FOR CIRCUITS
        CircuitDataSource circuitsDataSource = new CircuitDataSource(TourismApplication.dbHelper.getReadableDatabase());
        // The loader gets this manager's context and the circuit data source, and its result
        // arrives in onLoadComplete below.
        EntityLoader cursorLoader = new EntityLoader(context, circuitsDataSource, null, null, null, null, null);
        // Listener id 0 identifies this loader in the callback; the listener is registered before
        // startLoading so the result has somewhere to go.
        cursorLoader.registerListener(0, this);
        cursorLoader.startLoading();
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onNewContent() {
        Log.e(TAG, "onNewContent");
    }

    /**
     * Every entry in data must be a Circuit, since each one is cast below; any other Entity type
     * would throw ClassCastException.
     */
    @Override
    public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
        Log.e(TAG, "onLoadComplete");
        // Clears the geofences registered with this manager's PendingIntent before the new set is
        // added, so circuits no longer in the database stop triggering.
        if (TourismApplication.apiController.isConnected()) {
            removeGeoFences();
        } else {
            //API NOT INITIALIZED WAIT UNTIL IT IS
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering itself first makes the receiver fire only once, so a later
                    // connected broadcast does not remove the fences again.
                    context.unregisterReceiver(this);
                    removeGeoFences();
                }
            };
            // Whatever signals the connection must broadcast an intent whose action equals this
            // string resource, or the deferred removal never runs.
            IntentFilter filter = new IntentFilter(context.getString(R.string.google_api_connected));
            context.registerReceiver(receiver, filter);
        }
        // With no circuits nothing is added, though the removal above is still requested, leaving
        // no geofences for this PendingIntent once it completes.
        if (data.size() != 0) {
            final ArrayList<Geofence> geoFenceList = new ArrayList<>();
            Circuit circuit;
            for (Entity e : data) {
                circuit = (Circuit) e;
                Log.e(TAG, "adding geofence @ " + circuit.getLatitude() + ", " + circuit.getLongitude());
                // Each circuit's unique id becomes the geofence request id, which is what a
                // transition reports back; the circle has a radius of 100 metres around the
                // circuit's coordinates.
                geoFenceList.add(new Geofence.Builder()
                        .setRequestId(circuit.getUniqueId())
                        .setCircularRegion(circuit.getLatitude(), circuit.getLongitude(), 100.0f)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                        .build());
            }
            final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER); //flag when and how geofences will be triggered at the moment of their addition
            builder.addGeofences(geoFenceList);
            final GeofencingRequest request = builder.build();

            // Checked again because the removal branch does not connect the client; when it is
            // still disconnected, the built request is captured in a second one-shot receiver.
            if (TourismApplication.apiController.isConnected()) {
                addGeoFences(request);
            } else {
                //API NOT INITIALIZED WAIT UNTIL IT IS
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        context.unregisterReceiver(this);
                        addGeoFences(request);
                    }
                };
                IntentFilter filter = new IntentFilter(context.getString(R.string.google_api_connected));
                context.registerReceiver(receiver, filter);
            }
        }
    }

//----------------------------------------------------------------------------------------------------------------------

    private void addGeoFences(GeofencingRequest request) {
        // Without fine location permission the request is only logged and dropped; nothing here
        // asks for the permission or retries later.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission not granted !");
        } else {
            LocationServices.GeofencingApi.addGeofences(
                    TourismApplication.apiController.getApiClient(),
                    request,
                    getPendingIntent() // A pending intent that that is reused when calling removeGeofences()
            ).setResultCallback(GeoFencingManager.this);
        }
    }

    /**
     * Called when the results of adding or removing geofences are available
     */
    @Override
    public void onResult(Status status) {
        Log.d(TAG, "Result status :"+status.getStatusMessage());
    }

    /**
     * Uses request code START_GEOFENCE_INTENT_SERVICE, which is 8000, with the same service intent
     * on every call, so each call yields a PendingIntent matching the one given to addGeofences.
     * FLAG_UPDATE_CURRENT keeps one entry for that intent rather than creating a new one.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(context, START_GEOFENCE_INTENT_SERVICE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Does not check the connection itself; both callers in this class call it only after the API
     * client reports connected.
     */
    public void removeGeoFences() {
        LocationServices.GeofencingApi.removeGeofences(
                TourismApplication.apiController.getApiClient(),
                // This is the same pending intent that was used in addGeofences().
                getPendingIntent()
        ).setResultCallback(this); // Result processed in onResult().
    }

//----------------------------------------------------------------------------------------------------------------------

}
