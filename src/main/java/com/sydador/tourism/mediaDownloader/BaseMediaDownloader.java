/*
 * Holds the state and helpers shared by media downloaders: a map of remote URLs to fetch, a list
 * of local files to delete, the DownloadManager ids of enqueued downloads and a count of finished
 * ones. Subclasses fill these and call setDownloadingState, which picks one of three notify hooks
 * that are empty here and overridden by subclasses. getLocalFilename turns a remote path into one
 * flat file name so each media file lands directly in its folder.
 */
package com.sydador.tourism.mediaDownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BaseMediaDownloader {

    private static final String TAG = "BaseMediaDwldr";
    protected Context mContext;
    protected DownloadManager mDownloadManager;
    /**
     * Keys are labels used in download titles and values are remote URLs, as subclasses fill it.
     */
    protected HashMap<String, String> mRemoteUrlsToDownload = new HashMap<>();
    /**
     * Absolute paths removed by deletePaths once a sync succeeds.
     */
    protected ArrayList<String> mLocalUrlsToDelete = new ArrayList<>();
    /**
     * Plain int constants rather than an enum; the current value lives in mDownloadingState.
     */
    public class DownloadingState
    {
        public static final int Initial = 0;
        public static final int Success = 1;
        public static final int Failed = 2;
        public static final int Downloading = 3;
    }
    /**
     * Compared against downloadReferences.size() to detect when every enqueued file has finished.
     */
    protected int mNumberOfDownloadedFiles = 0;
    protected Entity mediaEntity;
    protected int mDownloadingState = DownloadingState.Initial;
    /**
     * Ids returned by DownloadManager.enqueue, used to filter completion broadcasts and compute
     * progress.
     */
    protected ArrayList<Long> downloadReferences = new ArrayList<>();

    public BaseMediaDownloader(Context context) {
        mContext = context;
    }


    public BaseMediaDownloader(Context context, Entity mediaEntity) {
        mContext = context;
        this.mediaEntity = mediaEntity;
    }

    /**
     * Fraction from 0 to 1, e.g. 2 finished of 4 enqueued gives 0.5; with nothing enqueued it
     * returns 0 instead of dividing by zero.
     */
    public float getDownloadProgress()
    {
        float progress = (downloadReferences.size() == 0) ? 0.0f : (float) mNumberOfDownloadedFiles / (float) downloadReferences.size();
        return progress;
    }


    /**
     * The result of delete is not checked, so paths that are already gone pass silently.
     */
    protected void deletePaths()
    {
        for (String path : mLocalUrlsToDelete)
        {
            File file = new File(path);
            file.delete();
        }
    }



    /**
     * Reads the status of the cursor's current row, so the cursor must already be positioned, e.g.
     * by moveToFirst.
     */
    protected int getDownloadManagerStatus(Cursor c)
    {
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        return c.getInt(columnIndex);
    }


    /**
     * Stores the state first, then fires the matching hook; Initial fires none.
     */
    protected void setDownloadingState(int downloadingState) {

        mDownloadingState = downloadingState;
        if (mDownloadingState == DownloadingState.Downloading)
            notifyOnDownloadStart();
        else if (mDownloadingState == DownloadingState.Success)
            notifyDownloadSuccess();
        else if (mDownloadingState == DownloadingState.Failed)
            notifyDownloadFailed();

    }

    protected void notifyDownloadSuccess() {
    }

    protected void notifyDownloadFailed() {
    }

    protected void notifyOnDownloadStart() {
    }

    public int getDownloadingState() {
        return mDownloadingState;
    }


    /**
     * Slashes become dashes, the extension is split off, and ':' and '.' in the rest become dashes
     * before the extension is put back after a single dot. Null or empty input is logged and
     * yields null.
     */
    public static String getLocalFilename(String remoteMediaPath)
    {
        if (remoteMediaPath != null && !remoteMediaPath.isEmpty())
        {
            String filename = remoteMediaPath.replace("/", "-");
            String ext = StringUtils.fileExtention(filename);
            filename = StringUtils.removeExtention(filename);
            filename = filename.replace(":", "-");
            filename = filename.replace(".", "-");
            filename = filename + "." + ext;
            return filename;
        }
        else
        {
            Log.e(TAG, "Remote path cannot be null : " + remoteMediaPath);
            return null;
        }
    }

}
