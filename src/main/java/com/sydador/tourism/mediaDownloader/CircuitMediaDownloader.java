/*
 * Syncs the media of one circuit. It loads the circuit's stops from the local database, hands each
 * stop to StopMediaDownloadManager, and downloads the circuit's cover image through the system
 * DownloadManager when it is missing or changed since the last recorded sync. Two flags, one for
 * circuit media and one for stop media, must both be true before notifyDownloadSuccess records a
 * sync tracker, deletes stale files and broadcasts success. Control runs from
 * startDownloadingMedia through asynchronous loaders to processResults, then through broadcast
 * receivers that set the flags. Failures broadcast a fail action that CircuitMediaDownloadManager
 * uses to drop this downloader.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.model.CircuitMediaSyncTracker;
import com.sydador.tourism.managers.data.CircuitStopDataSource;
import com.sydador.tourism.managers.data.StopDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CircuitMediaDownloader extends BaseMediaDownloader {


    private static final String TAG = "CircuitMediaDwldr";
    private Circuit mCircuit;
    /**
     * Loader ids; DownloadListener acts only on loads carrying STOPS_LOADER_ID.
     */
    public final int CIRCUIT_STOPS_LOADER_ID = 20;
    public final int STOPS_LOADER_ID = 21;
    /**
     * Filled by DownloadListener, or set to an empty list when the circuit has no stops;
     * processResults reads it.
     */
    private ArrayList<Stop> stops;
    /**
     * Each flag is set once its half of the work is done; notifyDownloadSuccess acts only when
     * both are true.
     */
    private Boolean circuitMediaDownloaded = false;
    private Boolean stopMediaDownloaded = false;

    /**
     * Acts once: the first stop-complete broadcast unregisters this receiver, sets the stop flag
     * and retries the success check.
     */
    private BroadcastReceiver stopMediaDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!stopMediaDownloaded) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                stopMediaDownloaded = true;
                notifyDownloadSuccess();
            }
        }
    };




    /**
     * Called from three places (stop receiver, download receiver, and processResults when nothing
     * needs downloading); only the call that finds both flags set records the tracker with the
     * current time, deletes stale files and broadcasts.
     */
    @Override
    protected void notifyDownloadSuccess() {
        if (circuitMediaDownloaded && stopMediaDownloaded) {
            Calendar now = Calendar.getInstance();
            Date lastSuccessfulDownload = now.getTime();
            CircuitMediaSyncTracker tracker = new CircuitMediaSyncTracker(mCircuit.getUniqueId(), lastSuccessfulDownload);
            TourismApplication.dbHelper.upsertMediaSyncTracker(tracker);

            deletePaths();
            Log.d(TAG, "Circuit Media Download Success");
            Intent intent = new Intent(mContext.getString(R.string.circuit_media_download_success));
            intent.putExtra(mContext.getString(R.string.circuit_id), mCircuit.getUniqueId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Reached through setDownloadingState(Failed) from the download receiver, and directly from
     * processResults when the circuit folder cannot be created.
     */
    @Override
    protected void notifyDownloadFailed() {
        Log.d(TAG, "Circuit Media Download Failed");
        Intent intent = new Intent(mContext.getString(R.string.circuit_media_download_fail));
        intent.putExtra(mContext.getString(R.string.circuit_id), mCircuit.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    /**
     * Fired by setDownloadingState(Downloading) at the start of startDownloadingMedia.
     */
    @Override
    protected void notifyOnDownloadStart() {
        Intent intent = new Intent(mContext.getString(R.string.circuit_media_download_started));
        intent.putExtra(mContext.getString(R.string.circuit_id), mCircuit.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Completion broadcasts whose id is not in downloadReferences are ignored; a missing id extra
     * becomes -1.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReferences.contains(referenceId)) {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(referenceId);

                Cursor c = mDownloadManager.query(myDownloadQuery);
                // If the query finds no row, the status switch is skipped but the cursor is still
                // closed.
                if (c.moveToFirst()) {
                    int status = getDownloadManagerStatus(c);

                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            mNumberOfDownloadedFiles++;
                            notifyOnDownloadProgressUpdate();
                            Log.d(TAG, "Number Downloaded Circuit Medias " + mNumberOfDownloadedFiles + "/" + downloadReferences.size());
                            // With 3 enqueued files, only the third successful completion
                            // unregisters the receiver and marks the circuit half done.
                            if (mNumberOfDownloadedFiles == downloadReferences.size()) {
                                mContext.unregisterReceiver(downloadReceiver);
                                circuitMediaDownloaded = true;
                                notifyDownloadSuccess();

                            }

                            break;
                        // Every download of this circuit is removed, including finished ones, and
                        // DownloadManager.remove also deletes their files. Pending, running or
                        // paused statuses fall through the switch unchanged.
                        case DownloadManager.STATUS_FAILED:
                            for (Long reference : downloadReferences)
                                mDownloadManager.remove((reference));

                            // Failed sends the failure broadcast.
                            setDownloadingState(BaseMediaDownloader.DownloadingState.Failed);
                            mContext.unregisterReceiver(downloadReceiver);
                            break;

                    }
                }
                c.close();

            }
        }
    };


    /**
     * Sent for each finished file; listeners can read the new value through
     * getDownloadProgressForCircuit.
     */
    private void notifyOnDownloadProgressUpdate() {
        Intent intent = new Intent(mContext.getString(R.string.circuit_media_download_progress));
        intent.putExtra(mContext.getString(R.string.circuit_id), mCircuit.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * The parent circuits folder is made first because mkdir creates only one level. The result
     * reflects the last mkdir tried: if the parent fails, the circuit folder's mkdir also fails
     * and false is returned; if both exist, true is returned.
     */
    private Boolean createCircuitFolderIfNeeded() {
        File f = getCircuitsDirectory(mContext);

        boolean success = true;
        if (!f.exists())
        {
            success = f.mkdir();
        }

        File folder = getCircuitDirectory(mContext, mCircuit.getUniqueId());
        if (!folder.exists())
        {
            success = folder.mkdir();
        }

        return success;
    }

    @Override
    public int getDownloadingState() {
        return mDownloadingState;
    }

    public Circuit getCircuit() {
        return mCircuit;
    }


    /**
     * The circuit is also passed up as the base class's mediaEntity.
     */
    public CircuitMediaDownloader(Context context, Circuit entity) {
        super(context, entity);
        mCircuit = entity;

    }


    /**
     * The state is set to Downloading first, so the started broadcast goes out before any loading.
     * The loaders report asynchronously, and processResults runs only after they finish.
     */
    public void startDownloadingMedia()
    {
        Log.d(TAG, "************************** Synching Circuit Medias **************************\n");
        setDownloadingState(BaseMediaDownloader.DownloadingState.Downloading);


        final ArrayList<CircuitStop> circuitStops = new ArrayList<>();

        final CircuitStopDataSource circuitStopDataSource = new CircuitStopDataSource(TourismApplication.dbHelper.getReadableDatabase());

        String circuitStopsSelection = "circuitid=?";
        String[] args = {mCircuit.getUniqueId()};
        EntityLoader circuitStopLoader = new EntityLoader(mContext, circuitStopDataSource, circuitStopsSelection, args, null, null, null);
        circuitStopLoader.registerListener(CIRCUIT_STOPS_LOADER_ID, new Loader.OnLoadCompleteListener<List<Entity>>() {
            @Override
            public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
                ArrayList<CircuitStop> localStops = CircuitStop.getPoiListFromEntityList(data);
                circuitStops.addAll(localStops);
                DownloadListener poiLoaderListener = new DownloadListener();
                // The expected count is set before any stop loader starts, so DownloadListener
                // knows when the last one reports.
                poiLoaderListener.stopsToLoad = localStops.size();
                // With no circuit stops no stop loader starts, so the results are processed here
                // and there is no stop media to wait for.
                if (localStops.isEmpty()) {
                    stops = new ArrayList<Stop>();
                    stopMediaDownloaded = true;
                    processResults();
                }

                // One loader per circuit stop, all sharing one listener so it counts completions
                // across them; each row is cast to CircuitStop.
                for (Entity e : data)
                {
                    CircuitStop circuitStop = (CircuitStop)e;
                    StopDataSource stopDataSource = new StopDataSource(TourismApplication.dbHelper.getReadableDatabase());
                    String stopsSelection = "id=?";
                    String[] stopSelectionArgs = {circuitStop.getStopId()};
                    EntityLoader stopLoader = new EntityLoader(mContext, stopDataSource, stopsSelection, stopSelectionArgs, null, null, null);
                    stopLoader.registerListener(STOPS_LOADER_ID, poiLoaderListener);
                    stopLoader.startLoading();
                }
            }
        });
        circuitStopLoader.startLoading();
    }


    /**
     * Runs once, from the no-stops branch or from DownloadListener after the last stop load.
     */
    private void processResults()
    {
        Log.d(TAG, "Processing Medias for " + this.stops.size() + " stops");
        // The receiver is registered before any stop download starts, so a completion broadcast
        // from a fast stop download is not missed.
        if (!stopMediaDownloaded)
            LocalBroadcastManager.getInstance(mContext).registerReceiver(stopMediaDownloadReceiver, new IntentFilter(mContext.getString(R.string.stop_media_download_complete)));
        for (Stop stop : this.stops)
        {
            StopMediaDownloadManager.get(mContext).startDownloadForStop(stop);
        }

        CircuitMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId(mCircuit.getUniqueId());

        // A fresh map on each run keeps URLs queued by a previous run from being downloaded again.
        mRemoteUrlsToDownload = new HashMap<>();

        processCircuit(mCircuit, tracker);
        ArrayList<String> localfiles = getPathsOnDisk(mContext, mCircuit.getUniqueId());

        // Only the cover image path counts as kept, so any other file in the circuit folder, such
        // as a profile image, becomes a deletion candidate.
        ArrayList<String> pathSet =  getLocalPathsForCircuit(mCircuit);

        // Files on disk that no longer belong to the circuit are removed after a successful sync
        for (String path : localfiles)
        {
            if (!pathSet.contains(path))
                mLocalUrlsToDelete.add(path);
        }
        // The folder must exist before downloading, because DownloadManager writes into it.
        boolean folderSuccess = createCircuitFolderIfNeeded();
        if (folderSuccess) {
            Log.d(TAG, "Number of circuit media files to download " + mRemoteUrlsToDownload.size() + " for circuit " + mCircuit.getTitle());
            if (mRemoteUrlsToDownload.size() > 0) {
                downloadFiles(mRemoteUrlsToDownload);
            } else {
                // Nothing to download marks the circuit half done at once; success still waits for
                // the stop flag.
                circuitMediaDownloaded = true;
                notifyDownloadSuccess();
            }
        }
        else
            notifyDownloadFailed();
    }


    /**
     * True once any tracker row exists, i.e. after notifyDownloadSuccess has recorded a sync.
     */
    public static boolean mediaDownloadedOnce(String circuitID)
    {
        CircuitMediaSyncTracker existingTracker = TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId(circuitID);
        return (existingTracker != null) ? true : false;
    }


    /**
     * No tracker means never synced, so an update is needed. Otherwise an update is needed when
     * the circuit's media date is at or after the tracker's date: media updated earlier than the
     * last sync gives false.
     */
    public static boolean needsUpdateMediaForCircuit(Circuit circuit)
    {
        CircuitMediaSyncTracker existingTracker = TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId(circuit.getUniqueId());
        if (existingTracker == null)
            return true;
        else
        {
            Date updateDate = circuit.getMediaUpdatedAt();
            // Equal timestamps, or no date at all, count as needing an update.
            return updateDate == null || (updateDate.compareTo(existingTracker.getLastUpdatedDate()) >= 0);
        }
    }




    /**
     * Counts STOPS_LOADER_ID completions and calls processResults once the count reaches
     * stopsToLoad; the processed flag keeps it from running twice.
     */
    private class DownloadListener implements  Loader.OnLoadCompleteListener<List<Entity>>
    {
        private boolean stopsLoaded;
        private boolean processed = false;
        public int stopsToLoad = 0;
        private int stopsLoadCount = 0;

        @Override
        public void onLoadComplete(Loader<List<Entity>> loader, List<Entity> data) {
            switch (loader.getId()) {
                case STOPS_LOADER_ID:
                    // Results are appended, because each loader returns only the rows of one stop.
                    ArrayList<Stop> localStops =  Stop.getPoiListFromEntityList(data);
                    if (stops == null)
                        stops = new ArrayList<Stop>();
                    stops.addAll(localStops);
                    stopsLoadCount++;

                    if (stopsLoadCount == stopsToLoad)
                        stopsLoaded = true;

                    break;
                default: break;
            }

            if (stopsLoaded) {
                if (!processed) {
                    processed = true;

                    processResults();

                }

            }
        }
    }

    /**
     * Callers pass a local file name built by getLocalFilename; the folder path matches
     * getCircuitDirectory.
     */
    public static boolean fileExists(Context context, String remotePath, String circuitUniqueID)
    {
        File folder = new File(context.getExternalFilesDir(null) + "/circuits/" + circuitUniqueID);
        File file = new File(folder, remotePath);
        return file.exists();
    }

    public static File getCircuitsDirectory(Context context)
    {
        return new File(context.getExternalFilesDir(null) + "/circuits/");
    }


    public static File getCircuitDirectory(Context context, String circuitUniqueID)
    {
        return new File(context.getExternalFilesDir( null) + "/circuits/" + circuitUniqueID);
    }

    public static String getLocalMediaPath(Context context, String remoteMediaPath, String circuitUniqueID)
    {
        File circuitDirectory = getCircuitDirectory(context, circuitUniqueID);
        String localPath = getLocalFilename(remoteMediaPath);
        File file = new File(circuitDirectory, localPath);
        return file.getAbsolutePath();
    }

    /**
     * Absolute paths of the folder's entries; an empty list when the folder is missing, since
     * listFiles then returns null.
     */
    public static ArrayList<String> getPathsOnDisk(Context context, String circuitUniqueID)
    {
        File circuitDirectory = getCircuitDirectory(context, circuitUniqueID);
        ArrayList<String> list = new ArrayList<>();
        File[] files = circuitDirectory.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    public static String getMediaURL(Context context, String remoteURL, String circuitUniqueID)
    {

        String result = remoteURL;
        if (circuitUniqueID != null)
        {
            String localPath = getLocalFilename(remoteURL);

            if (localPath != null)
            {
                File directory = getCircuitDirectory(context, circuitUniqueID);
                File localFile = new File(directory, localPath);

                if (localFile.exists())
                {
                    Log.d(TAG, "file from disk: file://" + localFile.getAbsolutePath());
                    result = "file://" + localFile.getAbsolutePath();
                }
                else
                {
                    Log.d(TAG, "file from server: " + remoteURL );
                }
            }
        }
        return  result;
    }





    /**
     * Only the cover image is treated as a file the circuit keeps on disk.
     */
    private ArrayList<String> getLocalPathsForCircuit(Circuit circuit)
    {
        ArrayList<String> pathSet = new ArrayList<>();
        String localCoverURL = getLocalMediaPath(mContext, circuit.getCoverImageURL(),  mCircuit.getUniqueId());
        pathSet.add(localCoverURL);

        return pathSet;
    }


    /**
     * Returns false for a null path or a deleted entity, and false when a tracker exists and the
     * media date is earlier than the last sync. Otherwise it returns true only if the local file
     * is missing. The entity must implement IMediaUpdatedData for the cast.
     */
    private boolean shouldAddURLToDownloads(String mediaPath, Entity entity, CircuitMediaSyncTracker syncTracker)
    {
        boolean shouldAdd = false;

        if (mediaPath != null && !entity.isDeleted()) {
            if (syncTracker != null) {
                Date lastSyncDate = syncTracker.getLastUpdatedDate();
                long seconds = lastSyncDate.getTime();
                Date entityLastUpdateDate = ((IMediaUpdatedData) entity).getMediaUpdatedAt();
                // Media last updated before the last successful sync is skipped; media without a
                // date goes on to the file check.
                if (entityLastUpdateDate != null && entityLastUpdateDate.compareTo(lastSyncDate) < 0) {
                    return shouldAdd;
                }
            }

            String filename = getLocalFilename(mediaPath);
            if (!fileExists(mContext, filename, mCircuit.getUniqueId()))
                shouldAdd = true;
        }
        return (shouldAdd);
    }

    private void processCircuit(Circuit circuit, CircuitMediaSyncTracker syncTracker) {

        // A deleted circuit queues both its profile and cover image for deletion and downloads
        // nothing.
        if (circuit.isDeleted()) {
            if (circuit.getProfileImageURL() != null) {
                String url = getLocalMediaPath(mContext, circuit.getProfileImageURL(),  mCircuit.getUniqueId());
                mLocalUrlsToDelete.add(url);
            }
            if (circuit.getCoverImageURL() != null) {
                String url = getLocalMediaPath(mContext, circuit.getCoverImageURL(),  mCircuit.getUniqueId());
                mLocalUrlsToDelete.add(url);
            }
        } else {
            // The key "<title> cover image" becomes the label shown in the download title.
            if (shouldAddURLToDownloads(circuit.getCoverImageURL(), circuit, syncTracker))
                mRemoteUrlsToDownload.put(circuit.getTitle() + " cover image", circuit.getCoverImageURL());
        }

    }


    /**
     * The receiver is registered before any request is enqueued, so downloads that finish quickly
     * are still caught.
     */
    private void downloadFiles(HashMap<String, String> remoteUrls) {


        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(downloadReceiver, intentFilter);


        Iterator iterator = remoteUrls.keySet().iterator();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            String fileURL = remoteUrls.get(key);

            Log.d(TAG, "Starting download for " + key);
            Uri downloadUri = Uri.parse(fileURL);

            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);

            String localFileName =  getLocalFilename(fileURL);
            // The destination under the external files dir is the same path that fileExists and
            // getMediaURL check later.
            String destinationPath = "/circuits/" + mCircuit.getUniqueId() + "/" +  localFileName;

            String title =  mContext.getString(R.string.synching_file, key);
            request.setTitle(title);
            request.setDestinationInExternalFilesDir(mContext, null, destinationPath);
            // Each id is recorded so the completion receiver can match broadcasts and count
            // progress.
            Long reference = mDownloadManager.enqueue(request);
            downloadReferences.add(reference);

        }

    }




}
