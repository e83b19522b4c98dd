/*
 * Holds one row of the CircuitMediaSyncTrackers table, pairing a circuit identifier with the
 * epoch-millisecond time its media was last updated. Both constructors and setMediaLastUpdated set
 * the millisecond value and a Date for the same instant together, so the two agree after any of
 * those calls. contentValuesForItem turns the object into a row for insertion or update. The
 * nested cursor wrapper does the reverse, rebuilding a tracker from the row the cursor currently
 * points at.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class CircuitMediaSyncTracker {

    public static final String COLUMN_CIRCUIT_ID = "circuit_id";
    public static final String COLUMN_MEDIA_LAST_UPDATED = "media_last_updated";
    public static final String TABLE_NAME = "CircuitMediaSyncTrackers";

    private String mCircuitId;
    private long mMediaLastUpdated;
    private Date mLastUpdatedDate;

    public CircuitMediaSyncTracker(String circuitId, long mediaLastUpdated){
        this.mCircuitId = circuitId;
        this.mMediaLastUpdated = mediaLastUpdated;
        this.mLastUpdatedDate = new Date(mediaLastUpdated);
    }

    public CircuitMediaSyncTracker(String circuitId, Date mediaLastUpdated){
        this.mCircuitId = circuitId;
        // A null Date throws NullPointerException here, after only the circuit ID has been set;
        // the passed Date object itself becomes mLastUpdatedDate.
        this.mMediaLastUpdated = mediaLastUpdated.getTime();
        this.mLastUpdatedDate = mediaLastUpdated;
    }

    public String getCircuitId() {
        return mCircuitId;
    }

    public void setCircuitId(String circuitId) {
        this.mCircuitId = circuitId;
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
        // Prints the raw millisecond count, not the Date form.
        String string = null;

        string = "\n--MediaSyncTrackerItem" +
                "\n    CircuitID: " + mCircuitId +
                "\n    DateLastUpdated: " + mMediaLastUpdated;

        return string;
    }

    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CIRCUIT_ID, mCircuitId);
        values.put(COLUMN_MEDIA_LAST_UPDATED, mMediaLastUpdated);
        return values;
    }

    public static class MediaSyncTrackerCursorWrapper extends CursorWrapper {

        public MediaSyncTrackerCursorWrapper(Cursor cursor) { super(cursor); }

        /**
         * Returns null when the cursor is before the first row or past the last, so callers must
         * move it onto a row first. Both column names must be in the query's result set.
         */
        public CircuitMediaSyncTracker getMediaSyncTracker(){
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            String circuitId = getString(getColumnIndex(COLUMN_CIRCUIT_ID));
            long dateLastUpdated = getLong(getColumnIndex(COLUMN_MEDIA_LAST_UPDATED));

            return new CircuitMediaSyncTracker(circuitId, dateLastUpdated);
        }
    }

    public Date getLastUpdatedDate() {
        return mLastUpdatedDate;
    }
}
