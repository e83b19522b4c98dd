/*
 * Process-wide singleton that keeps one CircuitMediaDownloader per circuit id while that circuit
 * syncs. startDownloadForCircuit reuses or creates the downloader, and the progress and state
 * queries read from it, falling back to 0 and Initial when none exists. A local broadcast receiver
 * registered in the constructor drops a circuit's downloader when it reports success or failure,
 * and shows a toast once none remain. deleteCircuitFolder removes a circuit's files, its sync
 * tracker rows and its stops' folders, then broadcasts that the circuit is unsynced.
 */
package com.sydador.tourism.mediaDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CircuitMediaDownloadManager {

    private static final String TAG = "CircuitMedDwldMan";
    /**
     * Created lazily by get and kept for the life of the process.
     */
    private static CircuitMediaDownloadManager sCircuitMediaDownloadManager;
    private Context mContext;
    /**
     * An entry lives from startDownloadForCircuit until that circuit's success or failure
     * broadcast, so after completion queries see no entry.
     */
    private HashMap<String, CircuitMediaDownloader> mMediaDownloaders;


    private CircuitMediaDownloadManager(Context context)
    {
        mContext = context;
        mMediaDownloaders = new HashMap<>();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // The same receiver is registered for both the success and the fail action; it is never
        // unregistered, matching the singleton's lifetime.
        broadcastManager.registerReceiver(mDownloadReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_success)));
        broadcastManager.registerReceiver(mDownloadReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_fail)));
    }

    public static CircuitMediaDownloadManager get(Context context)
    {
        if (sCircuitMediaDownloadManager == null)
        {
            // The application context is stored so the singleton does not hold on to whatever
            // component first called get.
            sCircuitMediaDownloadManager = new CircuitMediaDownloadManager(context.getApplicationContext());
        }
        return sCircuitMediaDownloadManager;
    }

    public void startDownloadForCircuit(Circuit circuit)
    {
        String circuitId = circuit.getUniqueId();

        // A second call for a circuit still in the map calls startDownloadingMedia again on the
        // existing downloader instead of creating another.
        CircuitMediaDownloader circuitMediaDownloader = mMediaDownloaders.get(circuitId);
        if (circuitMediaDownloader == null)
        {
            circuitMediaDownloader = new CircuitMediaDownloader(mContext, circuit);
            mMediaDownloaders.put(circuitId, circuitMediaDownloader);

        }

        circuitMediaDownloader.startDownloadingMedia();

    }


    /**
     * Returns 0 both for unknown circuits and for circuits whose sync has finished, since those
     * are removed from the map.
     */
    public float getDownloadProgressForCircuit(String circuitId)
    {
        CircuitMediaDownloader circuitMediaDownloader = mMediaDownloaders.get(circuitId);
        float progress = 0.0f;
        if (circuitMediaDownloader != null)
        {
            progress = circuitMediaDownloader.getDownloadProgress();
        }
        return progress;
    }

    /**
     * Finished circuits report Initial here, because their downloaders have already been removed.
     */
    public int getDownloadStateForCircuit(String circuitId)
    {
        CircuitMediaDownloader circuitMediaDownloader = mMediaDownloaders.get(circuitId);
        int result = BaseMediaDownloader.DownloadingState.Initial;

        if (circuitMediaDownloader != null) {
            result = circuitMediaDownloader.getDownloadingState();
        }
        return result;

    }


    /**
     * Failure and success both remove the circuit; the toast appears only when the last running
     * circuit ends, e.g. with three circuits syncing, only after the third broadcast.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(context.getString(R.string.circuit_media_download_fail)) || action.equals(context.getString(R.string.circuit_media_download_success))) {

                String circuitID = intent.getStringExtra(context.getString(R.string.circuit_id));

                if (mMediaDownloaders.get(circuitID) != null)
                    mMediaDownloaders.remove(circuitID);

                if (mMediaDownloaders.size() == 0)
                {
                    Toast.makeText(context, context.getString(R.string.synching_complete), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "CircuitMedia download complete (Showing Toast)");
                }

            }

        }
    };


    /**
     * Returns true only when the circuit folder was deleted and every stop folder deletion
     * succeeded; tracker rows are deleted whatever happens to the files.
     */
    public  Boolean deleteCircuitFolder(Circuit circuit, ArrayList<CircuitStop> stops) {
        File folder = CircuitMediaDownloader.getCircuitDirectory(mContext, circuit.getUniqueId());
        boolean success = false;
        if (folder.exists() && folder.isDirectory())
        {
            // Files are deleted first because File.delete only removes an empty directory;
            // listFiles gives null on an I/O error.
            File[] files = folder.listFiles();
            if (files != null)
            {
                for ( File f : files)
                    f.delete();
            }
            // If the folder was missing, success stays false, so the method returns false even
            // when every stop folder is deleted.
            success = folder.delete();

        }
        else
        {
            Log.d(TAG, "Folder does not exist");
        }

        int result = TourismApplication.dbHelper.deleteMediaSyncTrackerForCircuitId(circuit.getUniqueId());

        Log.d(TAG, result + " sync trackers deleted");

        // Every stop folder is still attempted after a failure, because deleteStopFolder is called
        // before success is combined.
        for (CircuitStop p : stops)
        {
            Boolean stopSuccess = StopMediaDownloadManager.get(mContext).deleteStopFolder(p);
            // Same as success && stopSuccess: one failed stop, e.g. the second of three, makes the
            // result false for good.
            success = (success && stopSuccess) ? true : false;
        }

        // The unsynced broadcast is sent only when the whole deletion succeeded.
        if (success) {
            Intent intent = new Intent(mContext.getString(R.string.circuit_media_unsynched));
            intent.putExtra(mContext.getString(R.string.circuit_id), circuit.getUniqueId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        return success;


    }
}
