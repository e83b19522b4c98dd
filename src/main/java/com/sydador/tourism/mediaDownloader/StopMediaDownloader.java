/*
 * Downloads and prunes the media files of one stop. startDownloadingMedia runs four loaders for
 * the stop's images, videos, audios and scratches, and DownloadListener gathers their results.
 * Once all four have reported, processResults compares the items with the stop's sync tracker and
 * the files already in the stop folder. It queues remote URLs for DownloadManager and marks local
 * files for deletion. The download receiver counts completed downloads, and only when every file
 * succeeds does it record a new tracker date, delete the marked files and broadcast success.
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
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.data.model.StopMediaSyncTracker;
import com.sydador.tourism.managers.data.StopAudioDataSource;
import com.sydador.tourism.managers.data.StopImageDataSource;
import com.sydador.tourism.managers.data.StopScratchDataSource;
import com.sydador.tourism.managers.data.StopVideoDataSource;
import com.sydador.tourism.managers.loaders.EntityLoader;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopMedia;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StopMediaDownloader extends BaseMediaDownloader {
    private static final String TAG = "StopMediaDwldr";
    /**
     * Loader ids passed to registerListener. The listener's switch uses them as case labels, so
     * they must stay constant-initialised finals and distinct from each other.
     */
    public final int IMAGE_LOADER_ID = 22;
    public final int VIDEO_LOADER_ID = 23;
    public final int AUDIO_LOADER_ID = 24;
    public final int SCRATCH_LOADER_ID = 25;
    /**
     * The stop being synced. Its unique id names the folder under external files "stop/<id>",
     * which every path in this class uses.
     */
    private Stop stop;
    /**
     * Receives DownloadManager completion broadcasts for the files enqueued by downloadFiles. It
     * is registered only when at least one download is queued, and it unregisters itself on the
     * first failure or after the last success.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is never in downloadReferences, so such intents are
            // ignored.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only ids enqueued by this instance are handled. Completions for any other download
            // are dropped.
            if (downloadReferences.contains(referenceId)) {
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(referenceId);
                Cursor cursor = mDownloadManager.query(myDownloadQuery);
                // The query filters on one id, so the cursor holds at most one row. An empty
                // cursor does nothing but is still closed below.
                if (cursor.moveToFirst()) {
                    int status = getDownloadManagerStatus(cursor);
                    // Only failed and successful statuses act. Any other status leaves the
                    // counters and the receiver unchanged.
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            // remove files from disk
                            for (Long stopMediaDownloadReferenceId : downloadReferences) {
                                mDownloadManager.remove(stopMediaDownloadReferenceId);
                            }
                            // The tracker is not updated and deletePaths is not run on failure, so
                            // the files marked as old stay on disk.
                            setDownloadingState(DownloadingState.Failed);
                            mContext.unregisterReceiver(this);
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // The counter rises once per successful completion, and success needs
                            // it to equal the number of enqueued references. For example, with 3
                            // references the third success makes 3 == 3 and ends the sync.
                            mNumberOfDownloadedFiles++;
                            notifyOnDownloadProgressUpdate();
                            Log.d(TAG, "Number of Downloaded Stop Medias " + mNumberOfDownloadedFiles + "/" + downloadReferences.size());
                            if (mNumberOfDownloadedFiles == downloadReferences.size()) {
                                setDownloadingState(DownloadingState.Success);
                                mContext.unregisterReceiver(this);
                                // mark this sync as successful
                                Calendar currentCalendar = Calendar.getInstance();
                                Date lastSuccessfulDownload = currentCalendar.getTime();
                                // The date stored here is what shouldAddURLToDownloads and
                                // needsUpdateMediaForStop compare media update dates against on
                                // the next sync.
                                StopMediaSyncTracker tracker = new StopMediaSyncTracker(getStop().getUniqueId(), lastSuccessfulDownload);
                                TourismApplication.dbHelper.upsertMediaSyncTracker(tracker);
                                // Old files are deleted only after every new file has arrived, so
                                // a stop never loses its old media during an unfinished sync.
                                deletePaths();
                                notifyDownloadSuccess();
                            }
                    }
                }
                cursor.close();
            }
        }
    };

    /**
     * The stop is passed to the base class and also kept here for path building and the broadcast
     * extras.
     */
    public StopMediaDownloader(Context context, Stop stop) {
        super(context, stop);
        this.stop = stop;
    }

    /**
     * Sets the Downloading state first, then starts all four loaders. They share one
     * DownloadListener, so nothing else happens until every loader has delivered.
     */
    public void startDownloadingMedia(){
        setDownloadingState(DownloadingState.Downloading);
        DownloadListener listener = new DownloadListener();
        //get all stop images;
        StopImageDataSource imageDataSource = new StopImageDataSource(TourismApplication.dbHelper.getReadableDatabase());
        // The same clause and stop-id argument filter every media table, so each loader returns
        // only rows of this stop.
        String whereClause = "stopid=?";
        String[] whereArgs = new String[] { stop.getUniqueId() };
        // The three trailing nulls are passed unchanged to EntityLoader for every media type.
        EntityLoader stopImageLoader = new EntityLoader(mContext, imageDataSource, whereClause, whereArgs, null, null, null);
        stopImageLoader.registerListener(IMAGE_LOADER_ID, listener);
        stopImageLoader.startLoading();
        //get all stop videos
        StopVideoDataSource videoDataSource = new StopVideoDataSource(TourismApplication.dbHelper.getReadableDatabase());
        whereClause = "stopid=?";
        EntityLoader stopVideoLoader = new EntityLoader(mContext, videoDataSource, whereClause, whereArgs, null, null, null);
        stopVideoLoader.registerListener(VIDEO_LOADER_ID, listener);
        stopVideoLoader.startLoading();
        //get all stop audios
        StopAudioDataSource audioDataSource = new StopAudioDataSource(TourismApplication.dbHelper.getReadableDatabase());
        whereClause = "stopid=?";
        EntityLoader stopAudioLoader = new EntityLoader(mContext, audioDataSource, whereClause, whereArgs, null, null, null);
        stopAudioLoader.registerListener(AUDIO_LOADER_ID, listener);
        stopAudioLoader.startLoading();
        //get all stop scratches
        StopScratchDataSource scratchDataSource = new StopScratchDataSource(TourismApplication.dbHelper.getReadableDatabase());
        whereClause = "stopid=?";
        EntityLoader stopScratchLoader = new EntityLoader(mContext, scratchDataSource, whereClause, whereArgs, null, null, null);
        stopScratchLoader.registerListener(SCRATCH_LOADER_ID, listener);
        stopScratchLoader.startLoading();
    }

    /**
     * Runs once all four media lists have arrived. The tracker may be null when the stop was never
     * synced, and then any missing file is downloaded regardless of its date.
     */
    private void processResults(ArrayList<StopMedia> stopMedias, Stop updatedStop ) {
        StopMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForStopId(stop.getUniqueId());
        // A fresh map per run, so queued URLs from an earlier run are not downloaded again.
        // processStopMedias and processStop fill it, so it must be created before they run.
        mRemoteUrlsToDownload = new HashMap<>();
        processStopMedias(stopMedias, tracker);
        processStop(updatedStop, tracker);
        // process existing paths on disk and remove old ones and files
        // get all paths on disk
        ArrayList<String> pathsOnDisk = getPathsOnDisk(mContext, stop.getUniqueId());
        // get paths of updated files + stop images
        ArrayList<String> allLocalPaths = getAllLocalPaths(stopMedias, updatedStop);
        // all files that are on the disk that are not in the local address should be removed!
        for (String path : pathsOnDisk) {
            // Both lists hold absolute paths built from the same stop directory, so plain string
            // equality matches a disk file to its expected media item. Any file not referenced by
            // a current item or stop image is marked for deletion.
            if (!allLocalPaths.contains(path)) {
                // the file on disk is not referenced by our allLocalPaths, so we remove!
                mLocalUrlsToDelete.add(path);
            }
        }
        // If the folder cannot be created no download is enqueued and a failure broadcast is sent,
        // leaving the marked files in place.
        if (createStopFolderIfNeeded()) {
            Log.d(TAG, "Number of stop media files to download " + mRemoteUrlsToDownload.size() + " for stop " + updatedStop.getTitle());
            downloadFiles(mRemoteUrlsToDownload);
        }
        else {
            notifyDownloadFailed();
        }
    }

    /**
     * Local paths that should stay on disk: each media item's files plus the stop's profile and
     * cover images.
     */
    private ArrayList<String> getAllLocalPaths(ArrayList<StopMedia> stopMedias, Stop stop) {
        ArrayList<String> localPaths = new ArrayList<String>();
        ArrayList<String> mediaPaths = getLocalPathsForMediaItems(stopMedias);
        ArrayList<String> stopPaths = getLocalPathsForStop(stop);
        localPaths.addAll(mediaPaths);
        localPaths.addAll(stopPaths);
        return localPaths;
    }

    /**
     * Maps each item's remote URLs to local paths: the main media URL, plus a video's thumbnail
     * and a scratch's after image. Null URLs are skipped. Deleted items are included too;
     * processStopMedias has already marked their files.
     */
    private ArrayList<String> getLocalPathsForMediaItems(ArrayList<StopMedia> stopMedias) {
        ArrayList<String> localPaths = new ArrayList<>();
        for (StopMedia stopMedia : stopMedias) {
            if (stopMedia.getMediaURL() != null) {
                String localStorageURL = getLocalMediaPath(mContext, stopMedia.getMediaURL(), stop.getUniqueId());
                localPaths.add(localStorageURL);
            }
            if (stopMedia instanceof StopVideo && ((StopVideo) stopMedia).getThumbnailImageURL() != null) {
                String localThumbnailURL = getLocalMediaPath(mContext, ((StopVideo) stopMedia).getThumbnailImageURL(), stop.getUniqueId());
                localPaths.add(localThumbnailURL);
            }
            if (stopMedia instanceof StopScratch && ((StopScratch) stopMedia).getAfterImageURL() != null) {
                String localAfterImageURL = getLocalMediaPath(mContext, ((StopScratch) stopMedia).getAfterImageURL(), stop.getUniqueId());
                localPaths.add(localAfterImageURL);
            }
        }
        return localPaths;
    }

    /**
     * The profile image is added only when set, while the cover image path is always added.
     */
    private ArrayList<String> getLocalPathsForStop(Stop stop) {
        ArrayList<String> localPaths = new ArrayList<>();
        if (stop.getProfileImageURL() != null) {
            localPaths.add(getLocalMediaPath(mContext, stop.getProfileImageURL(), this.stop.getUniqueId()));
        }
        String localCoverURL = getLocalMediaPath(mContext, stop.getCoverImageURL(), this.stop.getUniqueId());
        localPaths.add(localCoverURL);
        return localPaths;
    }

    /**
     * Returns true only for a non-null URL of a non-deleted entity whose local file is missing.
     * Even then it returns false when a tracker exists and the media was last updated before the
     * tracker date. For example, with a tracker at 10:00, media updated at 09:00 is skipped; media
     * updated at 11:00 is downloaded if its file is absent. An existing file is never downloaded
     * again, even after an update.
     */
    private boolean shouldAddURLToDownloads(String mediaURL, Entity entity, StopMediaSyncTracker tracker) {
        // should add url to downloads if
        // the url exists
        // the stopMedia isn't deleted
        // the media wasn't updated before the last sync and its local file doesn't exist yet
        boolean shouldAdd = false;
        if (mediaURL != null && ! entity.isDeleted()) {
            if (tracker != null) {
                Date trackerDate = tracker.getLastUpdatedDate();
                trackerDate.getTime();
                // The entity must implement IMediaUpdatedData, otherwise this cast throws. Media
                // without a date is not known to be older, so it goes on to the file check.
                Date mediaUpdatedAt = ((IMediaUpdatedData) entity).getMediaUpdatedAt();
                // Equal dates count as not older, so the check goes on to whether the file exists.
                if (mediaUpdatedAt != null && mediaUpdatedAt.compareTo(trackerDate) < 0) {
                    return shouldAdd;
                }
            }
            String localFileName = getLocalFilename(mediaURL);
            if (!fileExists(mContext, localFileName, stop.getUniqueId())) {
                shouldAdd = true;
            }
        }
        return shouldAdd;
    }

    /**
     * A deleted stop marks its profile and cover files for deletion. Otherwise each image is
     * queued under a title such as "<stop title> cover image".
     */
    private void processStop(Stop stop, StopMediaSyncTracker tracker) {
        if (stop.isDeleted()) {
            if (stop.getProfileImageURL() != null) {
                String urlToDelete = getLocalMediaPath(mContext, stop.getProfileImageURL(), this.stop.getUniqueId());
                mLocalUrlsToDelete.add(urlToDelete);
            }
            if (stop.getCoverImageURL() != null) {
                String urlToDelete = getLocalMediaPath(mContext, stop.getCoverImageURL(), this.stop.getUniqueId());
                mLocalUrlsToDelete.add(urlToDelete);
            }
        }
        else {
            // Keys are display titles and values are remote URLs. A duplicate key would overwrite
            // the earlier entry, so keys carry the kind of image.
            if (shouldAddURLToDownloads(stop.getProfileImageURL(), stop, tracker)) mRemoteUrlsToDownload.put(stop.getTitle() + " profile image", stop.getProfileImageURL());
            if (shouldAddURLToDownloads(stop.getCoverImageURL(), stop, tracker)) mRemoteUrlsToDownload.put(stop.getTitle() + " cover image", stop.getCoverImageURL());
        }
    }

    /**
     * Deleted items have the local files of all their URLs marked for deletion. Live items have
     * each URL checked by shouldAddURLToDownloads. The checks use the exact class, so only plain
     * StopVideo and StopScratch instances get their extra image handled.
     */
    private void processStopMedias(ArrayList<StopMedia> stopMedias, StopMediaSyncTracker tracker) {
        for (StopMedia stopMedia : stopMedias) {
            if (stopMedia.isDeleted()) {
                if (stopMedia.getClass() == StopVideo.class && ((StopVideo) stopMedia).getThumbnailImageURL() != null) {
                    String urlToDelete = getLocalMediaPath(mContext, ((StopVideo) stopMedia).getThumbnailImageURL(), stop.getUniqueId());
                    mLocalUrlsToDelete.add(urlToDelete);
                }
                if (stopMedia.getMediaURL() != null) {
                    String urlToDelete = getLocalMediaPath(mContext, stopMedia.getMediaURL(), stop.getUniqueId());
                    mLocalUrlsToDelete.add(urlToDelete);
                }
                // afterImage is a full URL, so it is mapped to its local file path
                if (stopMedia.getClass() == StopScratch.class && ((StopScratch) stopMedia).getAfterImageURL() != null) {
                    String urlToDelete = getLocalMediaPath(mContext, ((StopScratch) stopMedia).getAfterImageURL(), stop.getUniqueId());
                    mLocalUrlsToDelete.add(urlToDelete);
                }
            }
            else {
                if (stopMedia.getClass() == StopVideo.class ) {
                    // The key is "<title> (<local filename>)", so two URLs of one item produce
                    // different keys as long as their file names differ.
                    if (shouldAddURLToDownloads(((StopVideo) stopMedia).getThumbnailImageURL(), stopMedia, tracker)) mRemoteUrlsToDownload.put(stopMedia.getTitle() + " (" + getLocalFilename(((StopVideo) stopMedia).getThumbnailImageURL()) + ")", ((StopVideo) stopMedia).getThumbnailImageURL());
                }
                if (shouldAddURLToDownloads(stopMedia.getMediaURL(), stopMedia, tracker)) mRemoteUrlsToDownload.put(stopMedia.getTitle() + " (" + getLocalFilename(stopMedia.getMediaURL()) + ")", stopMedia.getMediaURL());
                // afterImage is a full URL not a file path
                if (stopMedia.getClass() == StopScratch.class ) {
                    if (shouldAddURLToDownloads(((StopScratch) stopMedia).getAfterImageURL(), stopMedia, tracker)) mRemoteUrlsToDownload.put(stopMedia.getTitle() + " (" + getLocalFilename(((StopScratch) stopMedia).getAfterImageURL()) + ")", ((StopScratch) stopMedia).getAfterImageURL());
                }
            }
        }
    }

    /**
     * An empty map finishes the sync at once: marked files are deleted and success is broadcast
     * without registering the receiver. This path does not write a tracker.
     */
    private void downloadFiles(HashMap<String, String> urls) {
        if (urls.size() == 0) {
            Log.d(TAG, "No files to download");
            deletePaths();
            notifyDownloadSuccess();
        }
        else {
            // The system download service is looked up here and kept in the shared field, where
            // the receiver uses it for queries and removals.
            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered before any request is enqueued, so no completion broadcast can arrive
            // unheard.
            mContext.registerReceiver(downloadReceiver, filter);
            Iterator<String> titles = urls.keySet().iterator();
            while (titles.hasNext()) {
                String title = titles.next();
                String url = urls.get(title);
                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                //Restrict the types of networks over which this download may proceed.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(true)
                        .setTitle(mContext.getString(R.string.synching_file, title));
                // The subpath matches getStopDirectory plus getLocalFilename, so a finished
                // download lands exactly where fileExists, getLocalMediaPath and getPathsOnDisk
                // look for it.
                String filename = "stop/" + stop.getUniqueId() + "/" + getLocalFilename(url);
                request.setDestinationInExternalFilesDir(mContext, null, filename); // third parameter is the subpath
                Long stopMediaDownloadReferenceId = mDownloadManager.enqueue(request);
                // Each enqueue id is recorded. The receiver uses this list to accept broadcasts,
                // count toward success and remove everything on failure.
                downloadReferences.add(stopMediaDownloadReferenceId);
            }
        }
    }

    /**
     * Creates "stop" and then "stop/<id>" one level at a time, because mkdir does not create
     * missing parents. It returns false as soon as either level fails, and true when both already
     * exist.
     */
    private Boolean createStopFolderIfNeeded() {
        File stopRootDir = new File(mContext.getExternalFilesDir(null) + "/stop");
        boolean created = true;
        if (!stopRootDir.exists()) {
            created = stopRootDir.mkdir();
        }
        if (!created) return created;
        File stopDirectory = getStopDirectory(mContext, stop.getUniqueId());
        if (!stopDirectory.exists()) {
            created = stopDirectory.mkdir();
        }
        return created;
    }
    // STATIC METHODS

    public static boolean mediaDownloadedOnce(Context context, String stopID) {
        // True once any tracker row exists for the stop id. Trackers are written only after a full
        // successful download, so this means a download has succeeded at least once. The context
        // parameter is not used.
        DBHelper dbHelper = TourismApplication.dbHelper;
        StopMediaSyncTracker tracker = dbHelper.getMediaSyncTrackerForStopId(stopID);
        return (tracker != null);
    }


    /**
     * Returns true when there is no tracker, when the stop has no media date, or when that date is
     * on or after the tracker date. For example, with a tracker at 10:00, a media date of 10:00
     * gives true and 09:59 gives false.
     */
    public static boolean needsUpdateMediaForStop(Stop stop) {
        StopMediaSyncTracker tracker = TourismApplication.dbHelper.getMediaSyncTrackerForStopId(stop.getUniqueId());
        if (tracker == null || stop.getMediaUpdatedAt() == null
                || stop.getMediaUpdatedAt().compareTo(tracker.getLastUpdatedDate()) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Root of one stop's files: "<external files dir>/stop/<stopID>". Every other path helper here
     * builds on this layout.
     */
    public static File getStopDirectory(Context context, String stopID ) {
        return new File(
                context.getExternalFilesDir(null) + "/stop/" + stopID
        );
    }

    /**
     * Turns a remote URL into the absolute path its downloaded copy would have, whether or not
     * that file exists.
     */
    public static String getLocalMediaPath(Context context, String remoteMediaPath, String stopID) {
        String localPath = getLocalFilename(remoteMediaPath);
        File mediaDirectory = getStopDirectory(context, stopID);
        File pathToLocalFile = new File(mediaDirectory, localPath);
        return pathToLocalFile.getAbsolutePath();
    }

    /**
     * Lists only the direct children of the stop folder as absolute paths. A missing folder gives
     * null from listFiles and so an empty list.
     */
    public static ArrayList<String> getPathsOnDisk(Context context, String stopId) {
        File stopDirectory = getStopDirectory(context, stopId);
        ArrayList<String> diskPaths = new ArrayList<>();
        File[] diskFiles = stopDirectory.listFiles();
        if (diskFiles != null) {
            for (File diskFile : diskFiles) {
                diskPaths.add(diskFile.getAbsolutePath());
            }
        }
        return diskPaths;
    }

    /**
     * Picks between the local copy and the remote URL for playback or display. A null stopID
     * returns the original URL unchanged.
     */
    public static String getMediaURL(Context context, String originalMediaURL, String stopID) {
        String mediaURL = originalMediaURL;
        if (stopID != null) {
            String localPath = getLocalFilename(originalMediaURL);
            File mediaDirectory = getStopDirectory(context, stopID);
            File pathToLocalFile = new File(mediaDirectory, localPath);
            if (pathToLocalFile.exists()) {
                // The file scheme is added so callers get a URI string pointing at the local copy
                // instead of a bare path.
                mediaURL = "file://" + pathToLocalFile.getAbsolutePath();
                Log.d(TAG, "file from disk: " + "file://" + pathToLocalFile.getAbsolutePath());
            } else {
                Log.d(TAG, "file from server: " + mediaURL);
            }
        }
        return mediaURL;
    }

    /**
     * The third argument is used as the stop folder name, and callers here pass the stop's unique
     * id. The check resolves to the same file as getLocalMediaPath.
     */
    public static boolean fileExists(Context context, String mediaLocalPath, String stopMediaId) {
        File mediaFile = new File(
                context.getExternalFilesDir(null) + "/stop/" + stopMediaId,
                mediaLocalPath);

        return mediaFile.exists();
    }

    /**
     * Builds the same path as getStopDirectory for the same id string.
     */
    public static File getMediaDirectoryByMediaId(Context context, String mediaId) {
        return new File(
                context.getExternalFilesDir(null) + "/stop/" + mediaId
        );
    }

    @Override
    protected void notifyDownloadSuccess() {
        // The broadcasts in this class are local to the app process. Action names come from string
        // resources, and each carries only the stop id as an extra.
        Intent intent = new Intent(mContext.getString(R.string.stop_media_download_success));
        intent.putExtra(mContext.getString(R.string.stop_id), stop.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    protected void notifyDownloadFailed() {
        Log.e(TAG, "Stop Media Download Failed");
        Intent intent = new Intent(mContext.getString(R.string.stop_media_download_fail));
        intent.putExtra(mContext.getString(R.string.stop_id), stop.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    protected void notifyOnDownloadStart() {
        Intent intent = new Intent(mContext.getString(R.string.stop_media_download_started));
        intent.putExtra(mContext.getString(R.string.stop_id), stop.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sent once per successful file. Listeners receive only the stop id, not the counts, and must
     * read progress elsewhere.
     */
    private void notifyOnDownloadProgressUpdate() {
        Intent intent = new Intent(mContext.getString(R.string.stop_media_download_progress));
        intent.putExtra(mContext.getString(R.string.stop_id), stop.getUniqueId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public Stop getStop() {
        return stop;
    }

    /**
     * Gathers the four loader results into one list. The boolean flags record which media types
     * have arrived, since loaders can finish in any order.
     */
    private class DownloadListener implements Loader.OnLoadCompleteListener<List<Entity>> {
        private ArrayList<StopMedia> stopMedias = new ArrayList<>();
        private boolean imageLoaded;
        private boolean videoLoaded;
        private boolean audioLoaded;
        private boolean scratchLoaded;

        @Override
        public void onLoadComplete(android.support.v4.content.Loader<List<Entity>> listLoader, List<Entity> entities) {
            // The loader id tells the result type apart, because one listener serves all four
            // loaders. An id outside the four constants sets no flag.
            switch (listLoader.getId()) {
                case IMAGE_LOADER_ID:
                    ArrayList<StopImage> stopImages = StopImage.getImageMediaListFromEntityList(entities);
                    stopMedias.addAll(stopImages);
                    imageLoaded = true;
                    break;
                case VIDEO_LOADER_ID:
                    ArrayList<StopVideo> stopVideos = StopVideo.getVideoMediaListFromEntityList(entities);
                    stopMedias.addAll(stopVideos);
                    videoLoaded = true;
                    break;
                case AUDIO_LOADER_ID:
                    ArrayList<StopAudio> stopAudios = StopAudio.getAudioMediaListFromEntityList(entities);
                    stopMedias.addAll(stopAudios);
                    audioLoaded = true;
                    break;
                case SCRATCH_LOADER_ID:
                    ArrayList<StopScratch> stopScratches = StopScratch.getScratchMediaListFromEntityList(entities);
                    stopMedias.addAll(stopScratches);
                    scratchLoaded = true;
                    break;
            }
            // processResults runs only after every flag is set, so it always sees all four media
            // types. Each later delivery adds its items again and triggers another run.
            if (imageLoaded && videoLoaded && audioLoaded && scratchLoaded) {
                processResults(stopMedias, stop);
            }
        }
    }
}
