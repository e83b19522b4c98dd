/*
 * Holds a favorited stop id for the Favorites table. contentValuesForItem turns an item into a row
 * to store, and FavoriteCursorWrapper turns the current row of a query back into an item.
 */
package com.sydador.tourism.model.vo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public class FavoriteItem {
    public static final String TABLE_NAME = "Favorites";
    public static final String COLUMN_STOP_ID = "stop_id";

    private String mStopId;

    public FavoriteItem(String stopId) {
        mStopId = stopId;
    }

    public String getStopId() {
        return mStopId;
    }

    public void setStopId(String stopId) {
        mStopId = stopId;
    }

    @Override
    public String toString() {
        return "\n--FavoriteItem\n" +
                "    StopID: " + mStopId;
    }

    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STOP_ID, mStopId);

        return values;
    }

    public static class FavoriteCursorWrapper extends CursorWrapper {

        public FavoriteCursorWrapper(Cursor cursor) {
            super(cursor);
        }

        /**
         * Returns null when the cursor sits before the first row or after the last; otherwise
         * builds an item from the stop_id column of the current row.
         */
        public FavoriteItem getFavoriteItem() {

            String stopId;

            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            stopId = getString(getColumnIndex(COLUMN_STOP_ID));

            return new FavoriteItem(stopId);
        }
    }

}
