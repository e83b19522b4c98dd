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
 * Content Provider for the table metadata
 */
public class MetaDataContentProvider extends ContentProvider {

    private static final String TAG = "MetaDataContentProvider";

    private static final String TABLE_NAME = "metadata";

    // used for the UriMatcher
    private static final int METADATA = 10;
    private static final int METADATA_ID = 20;

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.metadata";
    private static final String BASE_PATH = "metadata";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Order used when the caller gives no sort order.
     */
    private static final String DEFAULT_SORT_ORDER = null;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, METADATA);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/*", METADATA_ID);
    }

    private DBHelper dbHelper;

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
        queryBuilder.setTables(TABLE_NAME);

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case METADATA:
                break;
            case METADATA_ID:
                // The row id is bound, and ANDed with the caller's selection
                selection = whereWithId(selection);
                selectionArgs = argsWithId(uri.getLastPathSegment(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        String order = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, order, null);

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
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case METADATA:
                id = sqlDB.insert(TABLE_NAME, null, values);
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
        switch (uriType) {
            case METADATA:
                // A null selection deletes every row of the table.
                rowsDeleted = sqlDB.delete(TABLE_NAME, selection, selectionArgs);
                break;
            case METADATA_ID:
                rowsDeleted = sqlDB.delete(TABLE_NAME, whereWithId(selection),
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
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case METADATA:
                rowsUpdated = sqlDB.update(TABLE_NAME, values, selection, selectionArgs);
                break;
            case METADATA_ID:
                rowsUpdated = sqlDB.update(TABLE_NAME, values, whereWithId(selection),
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
     * Throws when the projection names any column outside this list. A null projection skips the
     * check.
     */
    private void checkColumns(String[] projection) {

        String[] available = { "_id",
                "id",
                "clientid",
                "version",
                "createdat",
                "updatedat",
                "__deleted",
                "about",
                "phonenumber",
                "email",
                "websiteurl",
                "facebookid",
                "twittername",
                "youtubename",
                "newsletterurl",
                "coverimageurl",
                "mediaupdatedat" };

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection - "
                        + "Available : " + availableColumns.toString() + "\n"
                        + " - Requested : " + requestedColumns.toString() + "\n");
            } else {
                Log.d(TAG, "Requested columns : " + requestedColumns.toString());
            }
        }
    }
}
