/*
 * Reads and writes rows of the circuit table through the SQLiteDatabase handed to the constructor,
 * turning each row into a Circuit via its cursor constructor and the columns in
 * Circuit.projection. Writes take their column values from generateContentValuesFromObject. Both
 * list reads share one cursor loop that walks from the first row to the last and closes the
 * cursor.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.Circuit;

import java.util.ArrayList;
import java.util.List;

public class CircuitDataSource extends DataSource<Circuit> {

//----------------------------------------------------------------------------------------------------------------------

    public static final String TABLE_NAME = "circuit";

//----------------------------------------------------------------------------------------------------------------------

    public CircuitDataSource(SQLiteDatabase database) {
        super(database);
    }

//----------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean insert(Circuit elem) {
        // A null element and a failed SQLiteDatabase.insert, which returns -1, both give false;
        // any other row id means success.
        if (elem == null)       return false;
        else {
            long id = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(elem));

            //if id = -1 the creation fails
            if (id == -1)       return false;
            else                return true;
        }
    }

    @Override
    public boolean delete(Circuit elem) {
        if (elem == null)       return false;
        else {
            // The where clause is built by appending the element's id, so it matches on the _id
            // column; true means at least one row was removed.
            int count = mDatabase.delete(TABLE_NAME,
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public boolean update(Circuit elem) {
        if (elem == null)   return false;
        else {
            // Rewrites the row whose _id equals the element's id and returns false when no row has
            // that id.
            int count = mDatabase.update(TABLE_NAME,
                    generateContentValuesFromObject(elem),
                    "_id = " + elem.getId(),
                    null);
            if (count == 0)     return false;
            else                return true;
        }
    }

    @Override
    public List<Circuit> read() {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                null,
                null,
                null,
                null,
                null);
        //CREATE LIST
        List<Circuit> list = new ArrayList<>();
        // An empty table or a null cursor leaves the list empty, so callers get an empty list
        // rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Circuit element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Looks rows up by the id column, not _id, binding the value as a query argument; it returns
     * null when nothing matches and the last row read when several do.
     */
    public Circuit read(String id) {
        Circuit element = null;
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
     * Arguments go straight to SQLiteDatabase.query, where null means no filter, grouping, having
     * clause or ordering.
     */
    @Override
    public List<Circuit> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        //QUERY
        Cursor cursor = mDatabase.query(TABLE_NAME,
                getAllColumns(),
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
        //CREATE LIST
        List<Circuit> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Circuit element = generateObjectFromCursor(cursor);
                list.add(element);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

//----------------------------------------------------------------------------------------------------------------------

    public String[] getAllColumns() {
        // Returns the shared array itself, so changing its contents changes the columns that every
        // later query reads.
        return Circuit.projection;
    }

    /**
     * The read loops call this only while the cursor is on a valid row.
     */
    public Circuit generateObjectFromCursor(Cursor cursor) {
        if (cursor == null)      return null;
        else                     return new Circuit(cursor);
    }

    public ContentValues generateContentValuesFromObject(Circuit elem) {
        // A null element gives null rather than an empty set of values.
        if (elem == null)       return null;
        else {
            ContentValues values = new ContentValues();
            //todo: fill elem
            return values;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

}
