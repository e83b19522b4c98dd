/*
 * Exposes the stop table of the shared application database through two kinds of content URI: the
 * collection path stops and a single-row path stops/<number>. Each call matches the URI by path
 * and runs its SQL against the writable database from TourismApplication.dbHelper. After each
 * write, observers of that URI are notified. query first checks the projection against a fixed
 * column list, then sorts by ordering value and title and applies an optional LIMIT query
 * parameter. A single-row URI adds an id condition to whatever selection the caller passes.
 */
package com.sydador.tourism.contentProviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.DBHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Content Provider for the table stop
 */
public class StopContentProvider extends ContentProvider {

    private static final String TAG = "StopContentProvider";

    // used for the UriMatcher
    private static final int STOPS = 10;
    /**
     * Match codes returned by sURIMatcher; query, update and delete each branch on them and reject
     * any other URI with IllegalArgumentException.
     */
    private static final int STOP_ID = 20;

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.stops";
    private static final String BASE_PATH = "stops";

    /**
     * UriMatcher compares only authority and path, so these query parameters do not change the
     * match: this URI resolves to STOPS like the bare stops path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH)
            .buildUpon()
            .appendQueryParameter("published", "true")
            .appendQueryParameter("__deleted", "false")
            .build();


    private static final String QUERY_PARAMETER_LIMIT = "LIMIT";
    /**
     * Of a URI's query parameters, query reads only LIMIT, so results through this URI are capped
     * at 10 rows in the provider's fixed order.
     */
    public static final Uri HOME_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH)
            .buildUpon().appendQueryParameter(QUERY_PARAMETER_LIMIT, String.valueOf(10))
            .appendQueryParameter("featured", "1").build();

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, STOPS);
        // The # wildcard matches only a run of digits, so stops/12 maps to STOP_ID while stops/abc
        // matches nothing and is rejected.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", STOP_ID);
    }

    /**
     * Taken from the application-wide helper in onCreate rather than created here, so this
     * provider shares its database with the rest of the app; it is null until onCreate runs.
     */
    private DBHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = TourismApplication.dbHelper;
        return false;
    }

    /**
     * Validates the projection, builds the query on table stop and ignores the caller's sortOrder
     * in favour of orderingvalue then title. The returned cursor is registered to watch the
     * request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Check if the caller has requested a column which does not exists
        checkColumns(projection);

        // Set the table
        queryBuilder.setTables("stop");
        String stopSortOrder = "orderingvalue ASC, title ASC";

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case STOPS:
                uri.buildUpon().appendQueryParameter("published", "true");
                uri.buildUpon().appendQueryParameter("__deleted", "false");
                break;
            case STOP_ID:
                // The stop id is bound ahead of the caller's arguments, as appendWhere comes first
                queryBuilder.appendWhere("id=?");
                // Example: stops/12 with selection published=? and args {"1"} gives {"12", "1"},
                // so the ? in id=? takes 12 and the caller's ? takes 1; with null args the array
                // is just {"12"}.
                String[] idAndSelectionArgs = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                idAndSelectionArgs[0] = uri.getLastPathSegment();
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, idAndSelectionArgs, 1, selectionArgs.length);
                }
                selectionArgs = idAndSelectionArgs;
                uri.buildUpon().appendQueryParameter("published", "true");
                uri.buildUpon().appendQueryParameter("__deleted", "false");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;

        String limit = uri.getQueryParameter(QUERY_PARAMETER_LIMIT);

        // A missing or empty LIMIT parameter means no row limit; any other value is passed to
        // SQLite as the LIMIT clause text.
        if (limit == null || limit.isEmpty()) {
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, stopSortOrder);        }
        else {
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, stopSortOrder, limit);
        }

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // not using the MIME type so this can be null
        return null;
    }

    /**
     * Only the collection URI accepts inserts. The result is a relative URI, stops/<new row id>,
     * with no scheme or authority; when SQLiteDatabase.insert fails it returns -1, giving
     * stops/-1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case STOPS:
                id = sqlDB.insert("stop", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(BASE_PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case STOPS:
                // A null selection here deletes every row of stop.
                rowsDeleted = sqlDB.delete("stop", selection, selectionArgs);
                break;
            case STOP_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    // The matcher only lets digits through as the last segment, so the id is
                    // concatenated as a number; a caller selection is ANDed onto it and keeps its
                    // own arguments.
                    rowsDeleted = sqlDB.delete("stop","id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("stop", "id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        String id;
        switch (uriType) {
            case STOPS:
                // As with delete, a null selection on the collection URI updates every row.
                rowsUpdated = sqlDB.update("stop", values, selection, selectionArgs);
                break;
            case STOP_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("stop", values,
                            "id=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("stop", values,
                            "id=" + id + " and " + selection,
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Throws IllegalArgumentException when any requested column is outside the list below, naming
     * both sets. A null projection skips the check and so requests all columns, and duplicate
     * names collapse in the set before the comparison.
     */
    private void checkColumns(String[] projection) {

        String[] available = { "_id",
                "id",
                "clientid",
                "published",
                "orderingvalue",
                "featured",
                "mediaupdatedat",
                "title",
                "text",
                "street",
                "city",
                "province",
                "country",
                "postalcode",
                "latitude",
                "longitude",
                "websiteurl",
                "profileimageurl",
                "coverimageurl",
                "version"};

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection - "
                        + "Available : " + availableColumns.toString() + "\n"
                        + " - Requested : " + requestedColumns.toString() + "\n");
            }
            else {
                Log.i(TAG, "Columns are valid");
                Log.i(TAG, "Available columns : "+ availableColumns.toString());
                Log.i(TAG, "Requested columns : "+requestedColumns.toString());
                Log.i(TAG,"------------------------------------------------");
            }
        }
    }
}
