/*
 * Walks the user through downloading one stop's media and reports the result to a SyncHandler.
 * syncContent shows a one-time notice on the first run, then checks connectivity. Offline ends in
 * an error dialog, a non-wifi connection asks for confirmation, and wifi starts the download at
 * once. downloadStop records the stop id and registers mediaSyncReceiver before asking
 * StopMediaDownloadManager to start, and the receiver turns the matching success or failure
 * broadcast into a toast and one handler call. Cancel buttons and the offline dialog's OK button
 * report failure directly, with no download attempted.
 */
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
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.NetworkConnectivity;

public class StopSyncController {

    /**
     * Used for preferences, resource strings, local broadcasts and dialogs; AlertDialog.Builder
     * needs a context that can show windows, such as an Activity.
     */
    private Context context;
    private SyncHandler handler;
    /**
     * Stays null until downloadStop sets it, and the receiver is registered only after that, so
     * onReceive never compares against null; a second downloadStop on the same controller replaces
     * the stop being watched.
     */
    private String stopId;

    /**
     * Final outcome callbacks; onStopSyncFailed is used both when the user declines or is offline
     * and when the download itself fails, so the caller cannot tell these apart.
     */
    public interface SyncHandler {
        void onStopSyncComplete();
        void onStopSyncFailed();
    }

    // Receiver for when media has been synced for the stop
    private BroadcastReceiver mediaSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results of other stops' downloads are not this sync's outcome.
            if (!stopId.equals(intent.getStringExtra(context.getString(R.string.stop_id)))) {
                return;
            }
            // The receiver unregisters itself on the first result for its stop, which removes it
            // from both action filters. Each registration therefore gives at most one handler
            // callback.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mediaSyncReceiver);
            String message = intent.getAction();

            if (message.equals(context.getString(R.string.stop_media_download_success))) {
                Toast.makeText(context, context.getString(R.string.synching_complete), Toast.LENGTH_SHORT).show();
                handler.onStopSyncComplete();
            } else if (message.equals(context.getString(R.string.stop_media_download_fail))) {
                Toast.makeText(context, context.getString(R.string.synching_impossible), Toast.LENGTH_SHORT).show();
                handler.onStopSyncFailed();
            }
        }
    };

    public StopSyncController(Context context, SyncHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The first run on a device goes through the notice dialog, and later runs go straight to the
     * connectivity check, because the flag is kept in default SharedPreferences across launches.
     */
    public void syncContent(final Stop stop) {
        if (getFirstDownloadWarningShowed()) {
            downloadStopConnectionCheck(stop);
        } else {
            showFirstDownloadAlertDialog(stop);
        }
    }

    /**
     * Falls back to false when nothing is stored, as on a fresh install.
     */
    private boolean getFirstDownloadWarningShowed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.media_syncer_warning_showed), false);
    }

    private void setFirstDownloadWarningShowed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.string.media_syncer_warning_showed), true);
        // apply writes to disk in the background, but the in-memory preferences read true at once,
        // so a quick second syncContent already skips the notice.
        editor.apply();
    }

    private void showFirstDownloadAlertDialog(final Stop stop) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.download_circuit));
        alertDialogBuilder
                .setMessage(context.getString(R.string.download_circuit_text))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.download), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        downloadStopConnectionCheck(stop);
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining here still leaves the notice marked as shown, because the flag
                        // was stored when the dialog opened.
                        dialog.cancel();
                        handler.onStopSyncFailed();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Stored as soon as the dialog is shown, whatever the user chooses, so later syncContent
        // calls skip the notice even if this one is cancelled.
        setFirstDownloadWarningShowed();
    }

    private void downloadStopConnectionCheck(final Stop stop) {
        boolean isOnline = NetworkConnectivity.isConnected(this.context);
        // Read even when offline, but used only when isOnline is true.
        int connectionType = NetworkConnectivity.getConnectionType(this.context);

        if (!isOnline) {
            showOfflineErrorAlertDialog();
        } else if (connectionType != ConnectivityManager.TYPE_WIFI) {
            // Any connection type other than ConnectivityManager.TYPE_WIFI, such as mobile data,
            // takes this confirmation path.
            showDataUsageWarningAlertDialog(stop);
        } else {
            downloadStop(stop);
        }
    }

    /**
     * Returns right away. Success or failure comes back later as a broadcast to mediaSyncReceiver,
     * which listens for both outcomes before the download starts, so the result arrives after the
     * receiver is in place.
     */
    private void downloadStop(Stop stop) {
        stopId = stop.getUniqueId();
        LocalBroadcastManager.getInstance(context).registerReceiver(mediaSyncReceiver,
                new IntentFilter(context.getString(R.string.stop_media_download_success)));
        LocalBroadcastManager.getInstance(context).registerReceiver(mediaSyncReceiver,
                new IntentFilter(context.getString(R.string.stop_media_download_fail)));
        StopMediaDownloadManager.get(context).startDownloadForStop(stop);
    }

    // Asks for confirmation before downloading over a non-wifi connection
    private void showDataUsageWarningAlertDialog(final Stop stop) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setTitle(this.context.getString(R.string.download_via_mobile));

        alertDialogBuilder
                .setMessage(this.context.getString(R.string.download_via_mobile_text))
                .setCancelable(true)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming starts the download directly, without running the
                        // connectivity check again.
                        downloadStop(stop);
                    }
                })
                .setNegativeButton(this.context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        handler.onStopSyncFailed();
                    }
                })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showOfflineErrorAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setTitle(this.context.getString(R.string.download_error));

        alertDialogBuilder
                .setMessage(this.context.getString(R.string.connection_required_for_circuit))
                .setCancelable(true)
                .setPositiveButton(this.context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The offline dialog offers no retry; its one button reports failure, and
                        // the caller decides whether to call syncContent again.
                        handler.onStopSyncFailed();
                    }
                })
        ;

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
