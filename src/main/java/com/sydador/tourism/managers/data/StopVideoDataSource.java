/*
 * Reads and writes StopVideo rows in the stopvideo SQLite table using the inherited mDatabase
 * handle. Queries use the column list from getAllColumns, and each cursor row is turned into a
 * StopVideo through generateObjectFromCursor. Insert, update and delete report success as a
 * boolean taken from the database's result. Update and delete match on _id, while the single-item
 * read binds its argument to the id column.
 */
package com.sydador.tourism.managers.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.StopVideo;

import java.util.ArrayList;
import java.util.List;

public class StopVideoDataSource extends DataSource<StopVideo> {

	public static final String TABLE_NAME = "stopvideo";

	public StopVideoDataSource(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public boolean insert(StopVideo entity) {
		boolean inserted = false;
		if (entity != null) {
			// A return of -1 from SQLiteDatabase.insert signals an error; any other value is the
			// id of the new row.
			long insertId = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(entity));
			if (insertId != -1) {
				inserted = true;
			}
		}
		return inserted;
	}

	@Override
	public boolean delete(StopVideo entity) {
		boolean entityDeleted = false;
		if (entity != null) {
			int deleted = mDatabase.delete(TABLE_NAME, "_id = " + entity.getId(), null);
			if (deleted != 0) {
				entityDeleted = true;
			}
		}
		return entityDeleted;
	}

	@Override
	public boolean update(StopVideo entity) {
		boolean entityUpdated = false;
		if (entity != null) {
			// update returns how many rows matched the _id clause; zero, as when the id is absent,
			// yields false.
			int updated = mDatabase.update(TABLE_NAME, generateContentValuesFromObject(entity), "_id = " + entity.getId(), null);
			if (updated != 0) {
				entityUpdated = true;
			}
		}
		return entityUpdated;
	}

	@Override
	public List<StopVideo> read() {
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
		List<StopVideo> stopVideos = new ArrayList<StopVideo>();
		// An empty result makes moveToFirst false, so the method returns an empty list rather than
		// null.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				StopVideo stopVideo = generateObjectFromCursor(cursor);
				stopVideos.add(stopVideo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return stopVideos;
	}

	public StopVideo read(String id) {
		String[] args = { id };
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", args, null, null, null);
		StopVideo stopVideo = null;
		if (cursor != null && cursor.moveToFirst()) {
			// The loop keeps only the last matching row; with no match the method returns null.
			while (!cursor.isAfterLast()) {
				stopVideo = generateObjectFromCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return stopVideo;
	}

	@Override
	public List<StopVideo> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The clauses are handed to SQLiteDatabase.query unchanged; a null clause is left out of
		// the SQL, so passing all nulls reads the whole table.
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, orderBy);
		List<StopVideo> stopVideos = new ArrayList<StopVideo>();
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				StopVideo stopVideo = generateObjectFromCursor(cursor);
				stopVideos.add(stopVideo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return stopVideos;
	}

	public String[] getAllColumns() {
		return StopVideo.projection;
	}

	public StopVideo generateObjectFromCursor(Cursor cursor) {
		StopVideo stopVideo = null;
		if (cursor != null) {
			stopVideo = new StopVideo(cursor);
		}
		return stopVideo;
	}

	public ContentValues generateContentValuesFromObject(StopVideo stopVideo) {
		ContentValues values = null;
		if (stopVideo != null) {
			// No columns are put into the new ContentValues; a null object gives null.
			values = new ContentValues();
		}
		return values;
	}

}
