package com.sydador.tourism.controller;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.utils.NetworkConnectivity;

/**
 *
 * This class is used to manage all UI related to the syncing of circuits
 * (displaying alert dialogs, showing toast messages to the user, etc.)
 * When it triggers a sync, it listens to Broadcasts from classes
 * handling the DL of the resources and behaves according to the result.
 *
 */

public class CircuitSyncController {

    private SyncHandler handler;
    private Context context;
    private String circuitId;


    /**
     * Each method is called at most once per received broadcast, after the matching toast is
     * shown.
     */
    public interface SyncHandler {
        void onCircuitSyncComplete();
        void onCircuitSyncFailed();
    }

    public CircuitSyncController(Context context, SyncHandler handler){
        this.context = context;
        this.handler = handler;
    }

    /**
     * Sync the content of a given circuit.
     * Check if user has shown the sync disclaimer
     * Check if user is connected and if connection is WIFI.
     * DL the resources
     * - Add a listener to download completion in order to display success or error to user
     */
    public void syncContent( final Circuit circuit ) {

        if (getFirstDownloadWarningShowed()) {
            downloadCircuitConnectionCheck( circuit );
        } else {
            showFirstDownloadAlertDialog( circuit );
        }
    }

    /**
     * Show alert dialog the first time we start to download a circuit's resources
     * to warn about impact on data usage and energy consumption.
     */
    private void showFirstDownloadAlertDialog( final Circuit circuit ) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );

        alertDialogBuilder.setTitle( context.getString( R.string.download_circuit ) );
        alertDialogBuilder.setMessage( context.getString( R.string.download_circuit_text ) )
                .setCancelable( true )
                .setPositiveButton( context.getString( R.string.download ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {

                        downloadCircuitConnectionCheck(circuit);
                    }
                } )
                .setNegativeButton( context.getString( android.R.string.cancel ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int id ) {
                        dialog.cancel();
                    }
                } );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The flag is set as soon as the dialog is shown, not when the user chooses. Cancelling
        // therefore still suppresses this dialog on later syncs.
        setFirstDownloadWarningShowed();
    }

    /**
     * Warn user when he is connected via mobile data plan.
     * Start the download immediately when connected to WIFI
     * Refuse download when there is no connection
     */
    private void downloadCircuitConnectionCheck( final Circuit circuit ) {
        // Offline is checked first. Any connected type other than WIFI, e.g. mobile data, goes
        // through the data-usage warning.
        boolean isOnline = NetworkConnectivity.isConnected( context );
        int connectionType = NetworkConnectivity.getConnectionType( context );

        if (!isOnline) {
            // Show refuse download alert
            showOfflineErrorAlertDialog();
        } else if (connectionType == ConnectivityManager.TYPE_WIFI) {
            // Start download here, it's good to go.
            downloadCircuit( circuit );
        } else {
            // Show alert dialog to warm about data usage if DL
            showDataUsageWarningAlertDialog( circuit );
        }
    }

    /**
     * Start the download
     */
    private void downloadCircuit( Circuit circuit ) {
        circuitId = circuit.getUniqueId();
        // Completion is reported only through the success or failure broadcasts. Both receivers
        // are registered here, before the download starts, so a cancelled or offline sync leaves
        // none registered.

        // Add listener for success to download
        LocalBroadcastManager.getInstance( context ).registerReceiver( mediaSyncReceiver,
                new IntentFilter( context.getString( R.string.circuit_media_download_success)));

        // Add listener for failure to download
        LocalBroadcastManager.getInstance( context ).registerReceiver( mediaSyncReceiver,
                new IntentFilter( context.getString( R.string.circuit_media_download_fail)));

        CircuitMediaDownloadManager.get( context ).startDownloadForCircuit( circuit );
    }

    /**
     * User is connected via mobile data plan data when downloading resources.
     */
    private void showDataUsageWarningAlertDialog( final Circuit circuit ) {
        // Confirming starts the download directly, without checking the connection again.
        new AlertDialog.Builder( context )
                .setTitle( context.getString( R.string.download_via_mobile ) )
                .setMessage( context.getString( R.string.download_via_mobile_text ) )
                .setCancelable( true )
                .setPositiveButton( R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        downloadCircuit( circuit );
                    }
                } )
                .setNegativeButton( context.getString( android.R.string.cancel ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.cancel();
                    }
                } )
                .create()
                .show();
    }

    /**
     * User is offline, he can't download resources..
     */
    private void showOfflineErrorAlertDialog() {
        new AlertDialog.Builder( context )
                .setTitle( context.getString( R.string.download_error ) )
                .setMessage( context.getString( R.string.connection_required_for_circuit ) )
                .setCancelable( true )
                .setPositiveButton( context.getString( android.R.string.ok ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.cancel();
                    }
                } )
                .create()
                .show();
    }

    /**
     * Here to receive Broadcasts from whatever handles the DL of resources
     */
    private BroadcastReceiver mediaSyncReceiver = new BroadcastReceiver() {
        // The context parameter shadows the field of the same name.
        @Override
        public void onReceive( Context context, Intent intent ) {

            // Results of other circuits' downloads are not this sync's outcome.
            if (!circuitId.equals( intent.getStringExtra( context.getString( R.string.circuit_id ) ) )) {
                return;
            }

            // Once we receive a completion we stop listening ..
            LocalBroadcastManager.getInstance( context ).unregisterReceiver( mediaSyncReceiver );

            // unregisterReceiver above removes both filter registrations made in downloadCircuit,
            // so only the first result for this circuit is handled per call. An action matching
            // neither string still unregisters and calls no handler.
            String action = intent.getAction();
            if (action.equals( context.getString( R.string.circuit_media_download_success) ) ) {
                // Show complete message
                Toast.makeText( context, context.getString( R.string.synching_complete ), Toast.LENGTH_SHORT ).show();
                handler.onCircuitSyncComplete();
            } else if (action.equals( context.getString( R.string.circuit_media_download_fail) ) ) {
                // Show error message
                Toast.makeText( context, context.getString( R.string.synching_impossible ), Toast.LENGTH_SHORT ).show();
                handler.onCircuitSyncFailed();
            }
        }
    };

    /**
     * Return true if the disclaimer warning for DL has already been shown to the user
     */
    private boolean getFirstDownloadWarningShowed() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
        // Defaults to false, so the first-download dialog shows until
        // setFirstDownloadWarningShowed has run.
        return defaultSharedPreferences.getBoolean( context.getString( R.string.media_syncer_warning_showed) , false );
    }

    /**
     * Once warning for DL is showed, set it showed forever.
     */
    private void setFirstDownloadWarningShowed() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putBoolean( context.getString( R.string.media_syncer_warning_showed ), true );
        // apply writes to disk asynchronously, but the in-memory value is visible to the next
        // getFirstDownloadWarningShowed at once.
        editor.apply();
    }
}
