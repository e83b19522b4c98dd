/*
 * Abstract base for table-specific data sources: it holds the SQLiteDatabase handle that
 * subclasses query and modify, and declares the insert, update, delete and two read operations
 * they implement.
 */
package com.sydador.tourism.managers.loaders;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class DataSource<T> {

	protected SQLiteDatabase mDatabase;

	public DataSource(SQLiteDatabase database) {
		mDatabase = database;
	}

	public abstract boolean insert(T entity);

	public abstract boolean update(T entity);

	public abstract boolean delete(T entity);

	public abstract List read();

	public abstract List read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy);
}
