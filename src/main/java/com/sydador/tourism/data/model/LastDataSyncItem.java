/*
 * Holds the single value stored in the LastDataSync table: the epoch-millisecond time data was
 * last saved, kept alongside a Date for the same instant that the constructors build.
 * contentValuesForItem writes the millisecond value under data_last_saved, and the nested cursor
 * wrapper reads that column back into a new item.
 */
package com.sydador.tourism.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

public class LastDataSyncItem {

    public static final String COLUMN_DATA_LAST_SAVED = "data_last_saved";
    public static final String TABLE_NAME = "LastDataSync";

    private long mdataLastSaved;
    private Date mdataLastSavedDate;


    public LastDataSyncItem(long  dataLastSaved){
        this.mdataLastSaved = dataLastSaved;
        this.mdataLastSavedDate = new Date(dataLastSaved);
    }

    /**
     * Stores the given Date object itself and takes its millisecond value from it; a null argument
     * throws NullPointerException.
     */
    public LastDataSyncItem(Date dataLastSaved){
        this.mdataLastSaved = dataLastSaved.getTime();
        this.mdataLastSavedDate = dataLastSaved;
    }

    public long getDataLastSaved() {
        return mdataLastSaved;
    }

    public void setDataLastSaved(long dataLastSaved) {
        this.mdataLastSaved = dataLastSaved;
    }

    @Override
    public String toString() {
        String string = null;

        string = "\n--LastDataSyncItem" +
                "\n    DateLastUpdated: " + mdataLastSaved;

        return string;
    }

    public ContentValues contentValuesForItem() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA_LAST_SAVED, mdataLastSaved);
        return values;
    }

    public static class LastDataSyncCursorWrapper extends CursorWrapper {

        public LastDataSyncCursorWrapper(Cursor cursor) { super(cursor); }

        /**
         * Yields null unless the cursor is positioned on a row, so the caller must move it first;
         * only data_last_saved is read.
         */
        public LastDataSyncItem getLastDataSyncItem(){
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }

            long dateLastUpdated = getLong(getColumnIndex(COLUMN_DATA_LAST_SAVED));

            return new LastDataSyncItem(dateLastUpdated);
        }
    }


    public Date getDataLastSavedDate() {
        return mdataLastSavedDate;
    }
}
