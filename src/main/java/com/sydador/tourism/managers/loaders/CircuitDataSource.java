/*
 * Stores and fetches Circuit rows in the circuit SQLite table through the mDatabase field set up
 * by DataSource. Each read runs a query with Circuit's projection and builds one Circuit per
 * cursor row with generateObjectFromCursor. Writes convert the Circuit with
 * generateContentValuesFromObject and turn the database's result into a boolean. CircuitLoader
 * calls the five-argument read to build its list and calls the write methods from its background
 * tasks.
 */
package com.sydador.tourism.managers.loaders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydador.tourism.model.vo.Circuit;

import java.util.ArrayList;
import java.util.List;

public class CircuitDataSource extends DataSource<Circuit> {

	public static final String TABLE_NAME = "circuit";

	public CircuitDataSource(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public boolean insert(Circuit entity) {
		boolean inserted = false;
		if (entity != null) {
			long insertId = mDatabase.insert(TABLE_NAME, null, generateContentValuesFromObject(entity));
			// -1 is SQLiteDatabase's failure value; any other value is the new row id.
			if (insertId != -1) {
				inserted = true;
			}
		}
		return inserted;
	}

	@Override
	public boolean delete(Circuit entity) {
		boolean entityDeleted = false;
		if (entity != null) {
			// The id is concatenated into a "_id = " clause, and the method returns true only if
			// at least one row was removed.
			int deleted = mDatabase.delete(TABLE_NAME, "_id = " + entity.getId(), null);
			if (deleted != 0) {
				entityDeleted = true;
			}
		}
		return entityDeleted;
	}

	@Override
	public boolean update(Circuit entity) {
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
	public List<Circuit> read() {
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), null, null, null, null, null);
		List<Circuit> circuits = new ArrayList<Circuit>();
		// A null cursor or an empty result skips the loop, so the caller gets an empty list, never
		// null.
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Circuit circuit = generateObjectFromCursor(cursor);
				circuits.add(circuit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return circuits;
	}

	public Circuit read(String id) {
		String[] args = { id };
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), "id=?", args, null, null, null);
		Circuit circuit = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Later rows overwrite earlier ones, so with several matches the last row returned
			// wins; with none the result stays null.
			while (!cursor.isAfterLast()) {
				circuit = generateObjectFromCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return circuit;
	}

	@Override
	public List<Circuit> read(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// CircuitLoader passes its stored clauses here; any clause left null is omitted from the
		// query.
		Cursor cursor = mDatabase.query(TABLE_NAME, getAllColumns(), selection, selectionArgs, groupBy, having, orderBy);
		List<Circuit> circuits = new ArrayList<Circuit>();
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Circuit circuit = generateObjectFromCursor(cursor);
				circuits.add(circuit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return circuits;
	}

	public String[] getAllColumns() {
		return Circuit.projection;
	}

	public Circuit generateObjectFromCursor(Cursor cursor) {
		Circuit circuit = null;
		if (cursor != null) {
			circuit = new Circuit(cursor);
		}
		return circuit;
	}

	public ContentValues generateContentValuesFromObject(Circuit circuit) {
		ContentValues values = null;
		if (circuit != null) {
			// The ContentValues is created empty and given no columns before it is returned.
			values = new ContentValues();
		}
		return values;
	}
}
