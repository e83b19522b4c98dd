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
 * Content Provider for one table: the list uri (content://authority/basePath) and the single-row
 * uri (basePath + "/" + id). Subclasses give the table, uris, columns and default sort order.
 */
public abstract class TableContentProvider extends ContentProvider {

    // used for the UriMatcher
    private static final int ROWS = 10;
    private static final int ROW_ID = 20;

    private final String tag = getClass().getSimpleName();

    private final String tableName;
    private final String basePath;
    private final String defaultSortOrder;
    private final String[] availableColumns;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private DBHelper dbHelper;

    /**
     * @param defaultSortOrder order used when the caller gives no sort order; may be null
     * @param availableColumns the only columns a projection may name
     */
    protected TableContentProvider(String tableName, String authority, String basePath,
                                   String defaultSortOrder, String... availableColumns) {
        this.tableName = tableName;
        this.basePath = basePath;
        this.defaultSortOrder = defaultSortOrder;
        this.availableColumns = availableColumns;
        uriMatcher.addURI(authority, basePath, ROWS);
        uriMatcher.addURI(authority, basePath + "/*", ROW_ID);
    }

    /**
     * The LIMIT clause for a query on this uri, or null for no limit.
     */
    protected String getLimit(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = TourismApplication.dbHelper;
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Check if the caller has requested a column which does not exists
        checkColumns(projection);

        // Set the table
        queryBuilder.setTables(tableName);

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case ROWS:
                break;
            case ROW_ID:
                // The row id is bound, and ANDed with the caller's selection
                selection = whereWithId(selection);
                selectionArgs = argsWithId(uri.getLastPathSegment(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        String order = TextUtils.isEmpty(sortOrder) ? defaultSortOrder : sortOrder;
        String limit = getLimit(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, order, limit);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // not using the MIME type so this can be null
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case ROWS:
                id = sqlDB.insert(tableName, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(basePath + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            case ROWS:
                // A null selection deletes every row of the table.
                rowsDeleted = sqlDB.delete(tableName, selection, selectionArgs);
                break;
            case ROW_ID:
                rowsDeleted = sqlDB.delete(tableName, whereWithId(selection),
                        argsWithId(uri.getLastPathSegment(), selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case ROWS:
                rowsUpdated = sqlDB.update(tableName, values, selection, selectionArgs);
                break;
            case ROW_ID:
                rowsUpdated = sqlDB.update(tableName, values, whereWithId(selection),
                        argsWithId(uri.getLastPathSegment(), selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * "id=?" alone, or ANDed with the caller's selection.
     */
    private static String whereWithId(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return "id=?";
        }
        return "id=? AND (" + selection + ")";
    }

    /**
     * The id comes first, matching the placeholder order of whereWithId.
     */
    private static String[] argsWithId(String id, String[] selectionArgs) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = id;
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * Throws when the projection names any column outside availableColumns. A null projection
     * skips the check.
     */
    private void checkColumns(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> available = new HashSet<String>(Arrays.asList(availableColumns));

            // Check if all columns which are requested are available
            if (!available.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection - "
                        + "Available : " + available.toString() + "\n"
                        + " - Requested : " + requestedColumns.toString() + "\n");
            } else {
                Log.d(tag, "Requested columns : " + requestedColumns.toString());
            }
        }
    }
}
