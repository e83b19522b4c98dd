/*
 * Holds a single media-last-updated timestamp for the MetaDataMediaSyncTrackers table, kept both
 * as epoch milliseconds and as a Date that the constructors and setMediaLastUpdated set together.
 * Unlike the per-circuit and per-stop trackers, it carries no identifier. Its column name is the
 * literal mediaupdatedat rather than a constant, and contentValuesForItem and the cursor wrapper
 * use the same literal.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class MetaDataMediaSyncTracker {

    public static final String TABLE_NAME = "MetaDataMediaSyncTrackers";

    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;

    public MetaDataMediaSyncTracker(long mediaLastUpdated){
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    public MetaDataMediaSyncTracker(Date mediaLastUpdated){
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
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
                "\n    DateLastUpdated: " + mMediaLastUpdated;

        return string;
    }

    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();
        // This key must match the one read in getMediaSyncTracker, or stored rows would not load
        // back.
        values.put("mediaupdatedat", mMediaLastUpdated);
        return values;
    }

    public static class MediaSyncTrackerCursorWrapper extends CursorWrapper {

        public MediaSyncTrackerCursorWrapper(Cursor cursor) { super(cursor); }

        /**
         * Returns null when the cursor is not on a row.
         */
        public MetaDataMediaSyncTracker getMediaSyncTracker(){
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            long dateLastUpdated = getLong(getColumnIndex("mediaupdatedat"));

            return new MetaDataMediaSyncTracker(dateLastUpdated);
        }
    }


    public Date getLastUpdatedDate() {
        return mLastUpdatedDate;
    }
}
