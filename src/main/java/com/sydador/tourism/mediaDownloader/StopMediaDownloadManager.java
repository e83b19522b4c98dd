/*
 * Process-wide singleton that starts media downloads for stops and tracks which are still running.
 * Each started StopMediaDownloader is kept in a map by stop id. A local receiver, registered once
 * in the constructor for the stop success and fail actions, drops the finished stop and broadcasts
 * an all-complete action once the map is empty. The deleteStopFolder overloads remove a stop's
 * files and folder, delete its sync trackers from the database, and announce the stop as unsynched
 * when the folder was removed.
 */
package com.sydador.tourism.mediaDownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Stop;

import java.io.File;
import java.util.HashMap;

public class StopMediaDownloadManager {
    private static final String TAG = "StopDwldMan";
    private Context mContext;
    private static StopMediaDownloadManager sStopMediaDownloadManager;

    /**
     * Keyed by stop unique id; an entry lives from the start of a download until the success or
     * fail broadcast for that stop arrives.
     */
    private HashMap<String, StopMediaDownloader> mMediaDownloaders;

    private StopMediaDownloadManager(Context context) {
        mContext = context;
        mMediaDownloaders = new HashMap<>();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        lbm.registerReceiver(mDownloadReceiver, new IntentFilter(context.getString(R.string.stop_media_download_success)));
        lbm.registerReceiver(mDownloadReceiver, new IntentFilter(context.getString(R.string.stop_media_download_fail)));
    }

    public static StopMediaDownloadManager get(Context context) {
        if (sStopMediaDownloadManager == null) {
            // The application context is stored so the long-lived instance does not hold a
            // shorter-lived context.
            sStopMediaDownloadManager = new StopMediaDownloadManager(context.getApplicationContext());
        }
        return sStopMediaDownloadManager;
    }

    /**
     * A downloader still in the map for this stop is reused and started again, so a stop never
     * gets two tracked downloaders.
     */
    public void startDownloadForStop(Stop stop) {
        String stopId = stop.getUniqueId();
        StopMediaDownloader stopMediaDownloader = mMediaDownloaders.get(stopId);
        if (stopMediaDownloader == null) {
            stopMediaDownloader = new StopMediaDownloader(mContext, stop);
        }

        stopMediaDownloader.startDownloadingMedia();
        mMediaDownloaders.put(stopId, stopMediaDownloader);
    }

    /**
     * Only the folder's direct entries are deleted, so a non-empty subfolder makes the final
     * folder delete fail. Trackers are deleted whether or not the folder existed. The unsynched
     * broadcast and a true result happen only when the folder itself was removed.
     */
    public Boolean deleteStopFolder(Stop stop) {
        File stopFolder = StopMediaDownloader.getStopDirectory(mContext, stop.getUniqueId());
        boolean deleted = false;
        if (stopFolder.exists() && stopFolder.isDirectory()) {
            // Delete all stop files in the directory
            File[] contents = stopFolder.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    f.delete();
                }
            }
            // Delete stop directory
            deleted = stopFolder.delete();
        }
        // Delete the media sync trackers of the stop
        int deletedTrackers = TourismApplication.dbHelper.deleteMediaSyncTrackerForStopId(stop.getUniqueId());
        Log.d(TAG, deletedTrackers + " sync trackers deleted");

        if (deleted) {
            Intent intent = new Intent(mContext.getString(R.string.stop_media_unsynched));
            intent.putExtra(mContext.getString(R.string.stop_id), stop.getUniqueId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return deleted;
    }

    /**
     * Same steps as the Stop overload, keyed by the circuit stop's stop id, with a log line when
     * no folder is found.
     */
    public Boolean deleteStopFolder(CircuitStop circuitStop) {
        File stopFolder = StopMediaDownloader.getStopDirectory(mContext, circuitStop.getStopId());
        boolean deleted = false;
        if (stopFolder.exists() && stopFolder.isDirectory()) {
            // Delete all stop files in the directory
            File[] contents = stopFolder.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    f.delete();
                }
            }
            // Delete stop directory
            deleted = stopFolder.delete();
        }
        else {
            Log.d(TAG, "Folder does not exist or is not directory : " + stopFolder.getPath());
        }
        // Delete the media sync trackers of the stop
        int deletedTrackers = TourismApplication.dbHelper.deleteMediaSyncTrackerForStopId(circuitStop.getStopId());
        Log.d(TAG, deletedTrackers + " sync trackers deleted");
        if (deleted) {
            Intent intent = new Intent(mContext.getString(R.string.stop_media_unsynched));
            intent.putExtra(mContext.getString(R.string.stop_id), circuitStop.getStopId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return deleted;
    }

    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ((action.equals(context.getString(R.string.stop_media_download_fail)) ||
                    action.equals(context.getString(R.string.stop_media_download_success)))) {
                // Removing by the id from the extra makes the map reflect only stops still
                // downloading; an unknown id leaves it unchanged.
                String stopID = intent.getStringExtra(context.getString(R.string.stop_id));
                if (mMediaDownloaders.get(stopID) != null) {
                    mMediaDownloaders.remove(stopID);
                }
            }
            // Checked on every broadcast. Example: stops A and B start; A finishes, leaving size
            // 1, so nothing is sent; B finishes, leaving size 0, so the complete action is sent.
            if (mMediaDownloaders.size() == 0) {
                // there are no more stops downloading
                Log.d(TAG, "StopMedia download complete");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getString(R.string.stop_media_download_complete)));
            }
        }
    };

    public int getDownloadStateForStop(String stopId) {
        StopMediaDownloader stopMediaDownloader = mMediaDownloaders.get(stopId);
        // Initial is returned both for a stop that was never started and for one that has
        // finished, because finished downloaders are removed from the map.
        return (stopMediaDownloader != null)? stopMediaDownloader.getDownloadingState() : BaseMediaDownloader.DownloadingState.Initial;
    }
}
