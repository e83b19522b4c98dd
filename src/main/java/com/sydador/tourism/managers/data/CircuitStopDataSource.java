/*
 * Reads and writes rows of the CircuitStop table through the SQLiteDatabase given to the
 * constructor, building each CircuitStop from a cursor row using the columns in
 * CircuitStop.projection. Inserts and updates get their column values from
 * generateContentValuesFromObject. The two list reads walk the cursor from the first row to the
 * last, collecting objects before closing it.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.CircuitStop;

import java.util.ArrayList;
import java.util.List;

public class CircuitStopDataSource extends DataSource<CircuitStop> {

//----------------------------------------------------------------------------------------------------------------------

    public static final String TABLE_NAME = "CircuitStop";

//----------------------------------------------------------------------------------------------------------------------

    public CircuitStopDataSource(SQLiteDatabase database) {
        super(database);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean insert(CircuitStop elem) {
        // Gives false for a null element or when SQLiteDatabase.insert returns -1 to signal an
        // error; any other returned row id counts as success.
        if (elem == null)       return false;
        else {
            long id = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(elem));

            //if id = -1 the creation fails
            if (id == -1)       return false;
            else                return true;
        }
    }

    @Override
    public boolean delete(CircuitStop elem) {
        if (elem == null)       return false;
        else {
            // The element's id is appended to the where text, so the match is on _id; false means
            // no row had that id.
            int count = mDatabase.delete(TABLE_NAME,
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public boolean update(CircuitStop elem) {
        if (elem == null)   return false;
        else {
            // Replaces the columns of the row whose _id equals the element's id; a count of zero
            // means no such row and gives false.
            int count = mDatabase.update(TABLE_NAME,
                    generateContentValuesFromObject(elem),
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public List<CircuitStop> read() {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                null,
                null,
                null,
                null,
                null);
        //CREATE LIST
        List<CircuitStop> list = new ArrayList<>();
        // When the cursor is null or has no rows the loop is skipped, and an empty list is
        // returned instead of null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CircuitStop element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Filters on the id column rather than _id, passing the value as a bound argument; returns
     * null on no match and keeps the last row when several match.
     */
    public CircuitStop read(String id) {
        CircuitStop element = null;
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
     * Each argument is handed to SQLiteDatabase.query unchanged, where null leaves out that
     * clause.
     */
    @Override
    public List<CircuitStop> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
        //CREATE LIST
        List<CircuitStop> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CircuitStop element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

//----------------------------------------------------------------------------------------------------------------------

    public String[] getAllColumns() {
        // Callers receive the shared projection array, not a copy, so altering it changes what
        // every later query selects.
        return CircuitStop.projection;
    }

    /**
     * Only called from the read loops, where the cursor is positioned on a row.
     */
    public CircuitStop generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)      return null;
        else                     return new CircuitStop(cursor);
    }

    public ContentValues generateContentValuesFromObject(CircuitStop elem) {
        // Null in gives null out, not an empty set of values.
        if (elem == null)       return null;
        else {
            ContentValues values = new ContentValues();
            //todo: fill elem
            return values;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

}
