/*
 * Reads and writes rows of the stop table through the SQLiteDatabase supplied at construction,
 * making each Stop from a cursor row using the columns in Stop.projection. Inserts and updates
 * take their column values from generateContentValuesFromObject. Both list reads move through the
 * cursor from the first row to the end, adding one Stop per row, then close it.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.Stop;

import java.util.ArrayList;
import java.util.List;

public class StopDataSource extends DataSource<Stop> {

//----------------------------------------------------------------------------------------------------------------------

    public static final String TABLE_NAME = "stop";

//----------------------------------------------------------------------------------------------------------------------

    public StopDataSource(SQLiteDatabase database) {
        super(database);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean insert(Stop elem) {
        // Returns false for a null element and when SQLiteDatabase.insert returns -1 on error; any
        // other row id is success.
        if (elem == null)       return false;
        else {
            long id = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(elem));

            //if id = -1 the creation fails
            if (id == -1)       return false;
            else                return true;
        }
    }

    @Override
    public boolean delete(Stop elem) {
        if (elem == null)       return false;
        else {
            // The where clause is the element's id appended as text, matching the _id column; a
            // count of zero gives false.
            int count = mDatabase.delete(TABLE_NAME,
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public boolean update(Stop elem) {
        if (elem == null)   return false;
        else {
            // Updates the row with the matching _id and reports false when no row was changed.
            int count = mDatabase.update(TABLE_NAME,
                    generateContentValuesFromObject(elem),
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public List<Stop> read() {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                null,
                null,
                null,
                null,
                null);
        //CREATE LIST
        List<Stop> list = new ArrayList<>();
        // Without a cursor or without rows nothing is added, so an empty list comes back, never
        // null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Stop element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Matches the id column, not _id, using a bound argument; returns null when no row fits and
     * the last matching row when there are several.
     */
    public Stop read(String id) {
        Stop element = null;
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
     * Forwards its arguments to SQLiteDatabase.query, which treats null as no filter, grouping,
     * having clause or order.
     */
    @Override
    public List<Stop> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
        //CREATE LIST
        List<Stop> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Stop element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

//----------------------------------------------------------------------------------------------------------------------

    public String[] getAllColumns() {
        // Hands out the shared array itself, so altering it changes the columns of every later
        // query.
        return Stop.projection;
    }

    /**
     * The read loops call this only while the cursor points at a row.
     */
    public Stop generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)      return null;
        else                     return new Stop(cursor);
    }

    public ContentValues generateContentValuesFromObject(Stop elem) {
        // For a null element the result is null, not an empty set.
        if (elem == null)       return null;
        else {
            ContentValues values = new ContentValues();
            //todo: fill elem
            return values;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

}
