/*
 * Represents one row of the StopMediaSyncTrackers table: a stop identifier plus the
 * epoch-millisecond time that stop's media was last updated. Each constructor and
 * setMediaLastUpdated set the millisecond field and its Date counterpart together, so
 * getLastUpdatedDate matches getMediaLastUpdated after any of them. contentValuesForItem maps the
 * two stored values onto stop_id and media_last_updated. The nested wrapper rebuilds a tracker
 * from those same columns at the cursor's current row.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class StopMediaSyncTracker {

    public static final String COLUMN_MEDIA_LAST_UPDATED = "media_last_updated";
    public static final String COLUMN_STOP_ID = "stop_id";
    public static final String TABLE_NAME = "StopMediaSyncTrackers";

    private String mStopId;
    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;

    public StopMediaSyncTracker(String stopId, long mediaLastUpdated){
        this.mStopId = stopId;
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    public StopMediaSyncTracker(String stopId, Date mediaLastUpdated){
        this.mStopId = stopId;
        // getTime throws NullPointerException for a null Date; the passed object itself becomes
        // mLastUpdatedDate.
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }

    public String getStopId() {
        return mStopId;
    }

    public void setStopId(String stopId) {
        this.mStopId = stopId;
    }

    public long getMediaLastUpdated() {
        return mMediaLastUpdated;
    }

    public void setMediaLastUpdated(long mediaLastUpdated) {
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    @Override
    public String toString() {
        String string = null;

        string = "\n--MediaSyncTrackerItem" +
                "\n    StopID: " + mStopId +
                "\n    DateLastUpdated: " + mMediaLastUpdated;

        return string;
    }

    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STOP_ID, mStopId);
        values.put(COLUMN_MEDIA_LAST_UPDATED, mMediaLastUpdated);
        return values;
    }

    public static class MediaSyncTrackerCursorWrapper extends CursorWrapper {

        public MediaSyncTrackerCursorWrapper(Cursor cursor) { super(cursor); }

        /**
         * Returns null when the cursor is before the first row or after the last. Otherwise it
         * reads both columns from the current row, and both must exist in the result set.
         */
        public StopMediaSyncTracker getMediaSyncTracker(){
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            String stopId = getString(getColumnIndex(COLUMN_STOP_ID));
            long dateLastUpdated = getLong(getColumnIndex(COLUMN_MEDIA_LAST_UPDATED));

            return new StopMediaSyncTracker(stopId, dateLastUpdated);
        }
    }


    public Date getLastUpdatedDate() {
        return mLastUpdatedDate;
    }
}
