/*
 * Maps StopScratch objects to and from rows of the stopscratch SQLite table through the inherited
 * mDatabase handle. Every read queries with the column list from getAllColumns and walks the
 * cursor, turning each row into an object with generateObjectFromCursor. Writes take their column
 * values from generateContentValuesFromObject and turn the database's row id or changed-row count
 * into a boolean. Delete and update pick rows by the _id column, while the single-item read
 * filters on the id column.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.StopScratch;

import java.util.ArrayList;
import java.util.List;

public class StopScratchDataSource extends DataSource<StopScratch> {

	public static final String TABLE_NAME = "stopscratch";

	public StopScratchDataSource(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public boolean insert(StopScratch entity) {
		boolean inserted = false;
		if (entity != null) {
			// SQLiteDatabase.insert returns -1 on failure and otherwise the new row id, so any
			// other value counts as inserted.
			long insertId = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(entity));
			if (insertId != -1) {
				inserted = true;
			}
		}
		return inserted;
	}

	@Override
	public boolean delete(StopScratch entity) {
		boolean entityDeleted = false;
		if (entity != null) {
			// The value from getId is written straight into the where clause; if no row has that
			// _id, zero rows are removed and the method returns false.
			int deleted = mDatabase.delete(TABLE_NAME, "_id = " + entity.getId(), null);
			if (deleted != 0) {
				entityDeleted = true;
			}
		}
		return entityDeleted;
	}

	@Override
	public boolean update(StopScratch entity) {
		boolean entityUpdated = false;
		if (entity != null) {
			int updated = mDatabase.update(TABLE_NAME, generateContentValuesFromObject(entity), "_id = " + entity.getId(), null);
			if (updated != 0) {
				entityUpdated = true;
			}
		}
		return entityUpdated;
	}

	@Override
	public List<StopScratch> read() {
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
		List<StopScratch> stopScratches = new ArrayList<StopScratch>();
		// moveToFirst is false for an empty result, so an empty table gives an empty list, never
		// null.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				StopScratch stopScratch = generateObjectFromCursor(cursor);
				stopScratches.add(stopScratch);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return stopScratches;
	}

	public StopScratch read(String id) {
		String[] args = { id };
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", args, null, null, null);
		StopScratch stopScratch = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Each matching row overwrites the previous one, so with duplicate ids the last row
			// returned wins; no match leaves null.
			while (!cursor.isAfterLast()) {
				stopScratch = generateObjectFromCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return stopScratch;
	}

	@Override
	public List<StopScratch> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, orderBy);
		List<StopScratch> stopScratches = new ArrayList<StopScratch>();
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				StopScratch stopScratch = generateObjectFromCursor(cursor);
				stopScratches.add(stopScratch);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return stopScratches;
	}

	public String[] getAllColumns() {
		return StopScratch.projection;
	}

	public StopScratch generateObjectFromCursor(Cursor cursor) {
		StopScratch stopScratch = null;
		if (cursor != null) {
			stopScratch = new StopScratch(cursor);
		}
		return stopScratch;
	}

	public ContentValues generateContentValuesFromObject(StopScratch stopScratch) {
		ContentValues values = null;
		if (stopScratch != null) {
			// The returned ContentValues holds no columns, and insert and update hand it to the
			// database as it is.
			values = new ContentValues();
		}
		return values;
	}
}
