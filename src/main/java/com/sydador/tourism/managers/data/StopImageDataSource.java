/*
 * Reads and writes rows of the stopimage table through the SQLiteDatabase handed in, building each
 * StopImage from a cursor row with the columns listed in StopImage.projection. Insert and update
 * use generateContentValuesFromObject for their column values. The two list reads iterate the
 * cursor from the first row to past the last, collecting one StopImage per row, and close it
 * afterwards.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.StopImage;

import java.util.ArrayList;
import java.util.List;

public class StopImageDataSource extends DataSource<StopImage> {

//----------------------------------------------------------------------------------------------------------------------

    public static final String TABLE_NAME = "stopimage";

//----------------------------------------------------------------------------------------------------------------------

    public StopImageDataSource(SQLiteDatabase database) {
        super(database);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean insert(StopImage elem) {
        // A null element gives false, as does an insert that returns -1 for failure; any other row
        // id means the row was added.
        if (elem == null)       return false;
        else {
            long id = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(elem));

            //if id = -1 the creation fails
            if (id == -1)       return false;
            else                return true;
        }
    }

    @Override
    public boolean delete(StopImage elem) {
        if (elem == null)       return false;
        else {
            // Builds the where text by appending the element's id, so it matches _id; true only
            // when at least one row was deleted.
            int count = mDatabase.delete(TABLE_NAME,
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public boolean update(StopImage elem) {
        if (elem == null)   return false;
        else {
            // Overwrites the row whose _id equals the element's id and gives false when no row
            // matched.
            int count = mDatabase.update(TABLE_NAME,
                    generateContentValuesFromObject(elem),
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public List<StopImage> read() {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                null,
                null,
                null,
                null,
                null);
        //CREATE LIST
        List<StopImage> list = new ArrayList<>();
        // If the cursor is null or empty the loop never runs, and the caller gets an empty list
        // rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                StopImage element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Searches the id column, not _id, with the value bound as an argument; yields null with no
     * match and the last matching row with several.
     */
    public StopImage read(String id) {
        StopImage element = null;
        String whereArgs[] = new String[]{id};
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                "id=?",
                whereArgs,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                element = generateObjectFromCursor(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return element;
    }

    /**
     * All arguments go to SQLiteDatabase.query unchanged, with null meaning that clause is
     * omitted.
     */
    @Override
    public List<StopImage> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
        //CREATE LIST
        List<StopImage> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                StopImage element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

//----------------------------------------------------------------------------------------------------------------------

    public String[] getAllColumns() {
        // Returns the shared projection array, not a copy, so changes to it reach every later
        // query.
        return StopImage.projection;
    }

    /**
     * Called only from the read loops, where the cursor is on a row.
     */
    public StopImage generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)      return null;
        else                     return new StopImage(cursor);
    }

    public ContentValues generateContentValuesFromObject(StopImage elem) {
        // A null element yields null rather than empty values.
        if (elem == null)       return null;
        else {
            ContentValues values = new ContentValues();
            //todo: fill elem
            return values;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

}
