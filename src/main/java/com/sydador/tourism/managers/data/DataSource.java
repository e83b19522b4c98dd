/*
 * Base for the table-specific data sources: it keeps the SQLiteDatabase given at construction in
 * mDatabase, which each subclass uses for its queries, and declares the insert, delete, update and
 * read methods they must supply.
 */
package com.sydador.tourism.managers.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {

//----------------------------------------------------------------------------------------------------------------------

    protected SQLiteDatabase mDatabase;

//----------------------------------------------------------------------------------------------------------------------

    public DataSource(SQLiteDatabase database) {
        mDatabase = database;
    }

//----------------------------------------------------------------------------------------------------------------------

    //CRUD
    public abstract boolean insert(T elem);
    public abstract boolean delete(T elem);
    public abstract boolean update(T elem);
    public abstract List read();
    /**
     * Arguments mirror SQLiteDatabase.query. Both read methods declare a raw List, so subclasses
     * narrow the return to a typed list.
     */
    public abstract List read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

//----------------------------------------------------------------------------------------------------------------------

}
