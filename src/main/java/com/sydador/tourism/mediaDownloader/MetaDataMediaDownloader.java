/*
 * Downloads the metadata cover image into the app's external "metadata" folder through the system
 * DownloadManager, and reports start, progress, success and failure as local broadcasts.
 * startDownloadingMedia reads the stored sync tracker and queues the cover URL only when it is
 * needed. It then makes sure the "stop" and "metadata" folders exist, registers a completion
 * receiver and enqueues the requests. The receiver counts successful downloads against the
 * enqueued ids; when they match, it stores a new sync time and announces success. The static
 * helpers let other code ask whether media was ever synced or needs updating, and resolve a URL to
 * a local file when one exists.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.data.model.MetaDataMediaSyncTracker;
import com.sydador.tourism.model.vo.MetaData;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class MetaDataMediaDownloader extends BaseMediaDownloader {

    /**
     * The metadata whose cover image is fetched; shouldAddURLToDownloads reads its URL and media
     * update time.
     */
    private MetaData metaData;

    public MetaDataMediaDownloader(Context context, MetaData metaData) {
        super(context, metaData);
        this.metaData = metaData;
    }

    public void startDownloadingMedia() {
        processMediaResult();
    }

    /**
     * Collecting URLs comes before creating folders, but nothing is enqueued unless both folders
     * exist; otherwise only the failure broadcast is sent.
     */
    private void processMediaResult() {
        MetaDataMediaSyncTracker metaDataMediaSyncTracker = TourismApplication.dbHelper.getMetaDataMediaSyncTracker();
        processMetaDataMedias(metaDataMediaSyncTracker);

        if (createStopFolderIfNeeded()) {
            downloadFiles(mRemoteUrlsToDownload);
        } else {
            notifyDownloadFailed();
        }
    }

    private void processMetaDataMedias(MetaDataMediaSyncTracker metaDataMediaSyncTracker) {
        // The key is just a fixed label, since downloadFiles builds the destination from the URL,
        // so a repeated call overwrites this entry rather than adding a second one.
        if (shouldAddURLToDownloads(metaData.getCoverImageURL(), metaDataMediaSyncTracker)) {
            mRemoteUrlsToDownload.put("App image", metaData.getCoverImageURL());
        }
    }

    /**
     * Gives false for a null URL, and false without touching the disk when a tracker exists and
     * the media was updated strictly before the last sync. Otherwise it gives true only when the
     * local file is missing, so a file already on disk is kept. Example: last sync 10:00 and media
     * updated 09:00 is skipped; updated 10:00, 11:00 or undated goes on to the disk check.
     */
    private boolean shouldAddURLToDownloads(String url, MetaDataMediaSyncTracker metaDataMediaSyncTracker) {
        boolean addUrl = false;
        if (url != null) {
            if (metaDataMediaSyncTracker != null) {
                Date lastSynchedOn = metaDataMediaSyncTracker.getLastUpdatedDate();
                lastSynchedOn.getTime();
                //Media URL need not be downloaded as it is already downloaded
                if (metaData.getMediaUpdatedAt() != null && metaData.getMediaUpdatedAt().compareTo(lastSynchedOn) < 0) {
                    return addUrl;
                }
            }
            String localFilename = getLocalFilename(url);
            if (!fileExists(mContext, localFilename)) {
                addUrl = true;
            }
        }
        return addUrl;
    }

    public static boolean mediaDownloadedOnce(Context context) {
        DBHelper dbHelper = TourismApplication.dbHelper;
        MetaDataMediaSyncTracker metaDataMediaSyncTracker = dbHelper.getMetaDataMediaSyncTracker();
        // If there was an entry in the database indicating that the media was downloaded in the past
        return (metaDataMediaSyncTracker != null);
    }

    /**
     * Equal dates count as needing an update (>= 0), matching shouldAddURLToDownloads, which skips
     * only strictly older media (< 0).
     */
    public static boolean needsUpdateMediaForMetaData(MetaData metaData) {
        DBHelper dbHelper = TourismApplication.dbHelper;
        MetaDataMediaSyncTracker metaDataMediaSyncTracker = dbHelper.getMetaDataMediaSyncTracker();
        // Either there was no record in the database, or the metadata media is more
        // recent than the last download, or it has no date
        return (metaDataMediaSyncTracker == null) || metaData.getMediaUpdatedAt() == null || (metaData.getMediaUpdatedAt().compareTo(metaDataMediaSyncTracker.getLastUpdatedDate()) >= 0);
    }

    public static String getMediaURL(Context context, String url) {
        String localFilename = getLocalFilename(url);
        File tourFolder = getMetaDataDirectory(context);
        File localFile = new File(tourFolder, localFilename);
        if (localFile.exists()) {
            Log.d("MediaDownloader", "file from disk: file://" + localFile.getAbsolutePath());
            return "file://" + localFile.getAbsolutePath();
        }
        else {
            Log.d("MediaDownloader", "file from server: " + url);
            return url;
        }
    }

    /**
     * Same folder that downloadFiles targets with the "metadata/" prefix and that fileExists
     * checks.
     */
    public static File getMetaDataDirectory(Context context) {
        return  new File(context.getExternalFilesDir(null) + "/metadata");
    }

    public static boolean fileExists(Context context, String filename) {
        File localFile = new File(context.getExternalFilesDir(null) + "/metadata/", filename);
        return localFile.exists();
    }

    /**
     * Registered in downloadFiles for the system-wide completion action, so broadcasts for ids
     * this downloader did not enqueue are ignored by the contains check.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MediaDownloader", "On receive broadcast");
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadReferences.contains(downloadId)) {
                Log.d("MediaDownloader", "Download references work");
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = mDownloadManager.query(query);

                // it shouldn't be empty, but just in case
                if (!cursor.moveToFirst()) {
                    return;
                }

                Log.d("MediaDownloader", "Cursor is there");
                int status = getDownloadManagerStatus(cursor);

                // Only success and failure are handled; any other status leaves the state and
                // counters unchanged.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        Log.d("MediaDownloader", "Successful");
                        mNumberOfDownloadedFiles++;
                        notifyOnDownloadProgressUpdate();
                        Log.d("MediaDownloader", "Number of Downloaded files" + mNumberOfDownloadedFiles);
                        Log.d("MediaDownloader", "Number of Downloaded files" + mRemoteUrlsToDownload.size());
                        // Finished when the success count equals the number of enqueued ids; with
                        // only the cover image, one success gives 1 == 1.
                        if (mNumberOfDownloadedFiles == downloadReferences.size()) {
                            // done
                            setDownloadingState(DownloadingState.Success);
                            // Unregistering stops further broadcasts from being counted against
                            // this downloader.
                            mContext.unregisterReceiver(this);
                            // The sync time is taken when the download finishes, not when it
                            // started. needsUpdateMediaForMetaData and shouldAddURLToDownloads
                            // later compare the metadata's media update time against it.
                            Calendar cal = Calendar.getInstance();
                            Date synchedAt = cal.getTime();
                            MetaDataMediaSyncTracker metaDataMediaSyncTracker = new MetaDataMediaSyncTracker(synchedAt);
                            // Once stored, mediaDownloadedOnce returns true and later date
                            // comparisons use this time.
                            TourismApplication.dbHelper.upsertMediaSyncTracker(metaDataMediaSyncTracker);
                            deletePaths();
                            notifyDownloadSuccess();
                        }
                        break;

                    // A single failed id cancels every download this instance enqueued and stops
                    // listening.
                    case DownloadManager.STATUS_FAILED: {
                        for (Long id : downloadReferences) {
                            mDownloadManager.remove(id);
                        }
                        // error
                        setDownloadingState(DownloadingState.Failed);
                        mContext.unregisterReceiver(this);
                        break;
                    }
                }

            }

        }
    };

    /**
     * Each map value becomes one request, and its id is kept in downloadReferences for the
     * receiver to match. The receiver is registered before any enqueue so an early completion is
     * not missed.
     */
    private void downloadFiles(HashMap<String, String> files) {
        // With nothing to download no completion broadcast will come, so success is reported at
        // once.
        if (files.size() == 0) {
            setDownloadingState(DownloadingState.Success);
            return;
        }
        mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mContext.registerReceiver(downloadReceiver, downloadFilter);

        for (String path : files.keySet()) {
            String url = files.get(path);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // allow downloading over both wifi and mobile data
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            // Roaming is allowed as well, so downloads are not held back abroad.
            request.setAllowedOverRoaming(true);

            // set title and description
            request.setTitle("App Data Download");
            request.setDescription("Android Data download using DownloadManager.");

            // Actually download the file
            String localFilePath = "metadata/" + getLocalFilename(url);
            request.setDestinationInExternalFilesDir(mContext, null, localFilePath);
            Long downloadId = mDownloadManager.enqueue(request);
            downloadReferences.add(downloadId);
        }
    }

    @Override
    protected void notifyDownloadSuccess() {
        Log.d("MediaDownloader","Success");
        // Action names come from string resources so senders and listeners share the same value.
        Intent intent = new Intent(mContext.getString(R.string.metadata_media_download_success));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    protected void notifyDownloadFailed() {
        Log.d("MediaDownloader","Failed");
        Intent intent = new Intent(mContext.getString(R.string.metadata_media_download_fail));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    protected void notifyOnDownloadStart() {
        Log.d("MediaDownloader","Started");
        Intent intent = new Intent(mContext.getString(R.string.metadata_media_download_started));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void notifyOnDownloadProgressUpdate() {
        Log.d("MediaDownloader","Download progress");
        Intent intent = new Intent(mContext.getString(R.string.metadata_media_download_progress));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Creates "stop" and then "metadata", each only if missing. The metadata folder is not tried
     * when the stop folder fails, and false is returned if either mkdir fails. mkdir makes only
     * the last level, so the external files directory must already exist.
     */
    private Boolean createStopFolderIfNeeded() {
        // Create the stop directory if it does not already exist
        boolean created = true;
        File stopDir = new File(mContext.getExternalFilesDir(null) + "/stop");
        if (!stopDir.exists()) {
            created = stopDir.mkdir();
        }

        if (created) {
            File metaDataDirectory = getMetaDataDirectory(mContext);
            if (!metaDataDirectory.exists()) {
                created = metaDataDirectory.mkdir();
            }
        }
        return created;
    }

    public MetaData getMetaData() {
        return metaData;
    }
}
