/*
 * Manages the local SQLite database that keeps favorite stops, the time of the last data sync, and
 * media sync timestamps for stops, circuits and metadata. onCreate builds six tables with CREATE
 * TABLE IF NOT EXISTS. onUpgrade drops those six and the content tables, then rebuilds the same
 * six. The query and write methods get the database from SQLiteOpenHelper, read rows through the
 * model classes' cursor wrappers and write their ContentValues. Each upsert looks up the row by
 * key and then updates it or inserts a new one, and every change to favorites sends a local
 * broadcast.
 */
package com.sydador.tourism.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.sydador.tourism.R;
import com.sydador.tourism.data.model.CircuitMediaSyncTracker;
import com.sydador.tourism.data.model.LastDataSyncItem;
import com.sydador.tourism.data.model.MetaDataMediaSyncTracker;
import com.sydador.tourism.data.model.StopMediaSyncTracker;
import com.sydador.tourism.model.vo.FavoriteItem;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SQLiteOpenHelper for local bookkeeping: favorite stops, last data sync time, and media sync
 * timestamps per stop, per circuit and for the metadata.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteHelper";
    /**
     * Kept after construction for resource strings and for the LocalBroadcastManager used by
     * broadcastFavoritesChanged.
     */
    private Context mContext;

    public static final String DB_NAME = "sk_tourism_database";
    public static final String DB_PREFIX = "sk_tourism_";

    public static final String FAVORITESTOPITEM_TABLE_NAME = "FavoriteStopItem";

    /**
     * Static, but every constructor call assigns a new instance, so the most recently created
     * DBHelper decides its default locale; the pattern has millisecond precision.
     */
    public static SimpleDateFormat formatter;

    /**
     * When this is passed as the constructor's version, raising it makes SQLiteOpenHelper run
     * onUpgrade on the next open, which empties the local tables.
     */
    public static final int DB_VERSION = 3;

    /**
     * Set only by init; the other methods ask SQLiteOpenHelper each time, and it returns its
     * cached open database.
     */
    private SQLiteDatabase db;

    /**
     * SQL fragments padded with spaces so they stay apart when joined; createFavoriteStopitemTable
     * builds CREATE TABLE IF NOT EXISTS FavoriteStopItem(id TEXT  PRIMARY KEY );
     */
    public class FieldTypes {
        public static final String primaryKey = " PRIMARY KEY ";
        public static final String autoIncrement = " AUTOINCREMENT ";

        public static final String Integer = " INTEGER ";
        public static final String Text = " TEXT ";
        public static final String Date = " DATE ";
        public static final String Double = " DOUBLE ";
        public static final String Char = " CHAR ";

        public static final String openBracket = "(";
        public static final String closeBracket = ")";
        public static final String comma = " , ";
        public static final String semicolon = ";";

    }

    public DBHelper(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
        this.formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    }

    public void init() {
        // The first open creates or upgrades the file, running onCreate or onUpgrade according to
        // the stored version.
        db = this.getWritableDatabase();
    }


    /**
     * Any version change drops every listed table and recreates only the six local tables. All
     * favorites and sync timestamps are lost, and the other dropped tables are not recreated here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop all tables
        db.execSQL("DROP TABLE IF EXISTS CircuitMediaSyncTrackers");
        db.execSQL("DROP TABLE IF EXISTS StopMediaSyncTrackers");
        db.execSQL("DROP TABLE IF EXISTS MetaDataMediaSyncTrackers");
        db.execSQL("DROP TABLE IF EXISTS Favorites");
        db.execSQL("DROP TABLE IF EXISTS LastDataSync");
        db.execSQL("DROP TABLE IF EXISTS DataSyncTracker");

        db.execSQL("DROP TABLE IF EXISTS metadata");
        db.execSQL("DROP TABLE IF EXISTS partner");
        db.execSQL("DROP TABLE IF EXISTS stopscratch");
        db.execSQL("DROP TABLE IF EXISTS stopaudio");
        db.execSQL("DROP TABLE IF EXISTS stopvideo");
        db.execSQL("DROP TABLE IF EXISTS stopimage");
        db.execSQL("DROP TABLE IF EXISTS stop");
        db.execSQL("DROP TABLE IF EXISTS circuit");
        db.execSQL("DROP TABLE IF EXISTS CircuitStop");
        db.execSQL("DROP TABLE IF EXISTS CircuitPathPoint");

        // execSQL throws Android's unchecked SQLException, which the generic catch below handles;
        // the error is printed, the creates after the failed one are skipped, and the upgrade
        // still returns normally.
        try {
            createLastDataSyncTable(db);
            createCircuitMediaSyncTrackersTable(db);
            createFavoritesTable(db);
            createFavoriteStopitemTable(db);
            createStopMediaSyncTrackersTable(db);
            createMetaDataMediaSyncTrackersTable(db);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    public void onCreate(SQLiteDatabase db) {


        // Same six tables as onUpgrade. IF NOT EXISTS makes running this against an existing
        // database harmless.
        try {

            createLastDataSyncTable(db);
            createCircuitMediaSyncTrackersTable(db);
            createFavoritesTable(db);
            createFavoriteStopitemTable(db);
            createStopMediaSyncTrackersTable(db);
            createMetaDataMediaSyncTrackersTable(db);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void createFavoritesTable(SQLiteDatabase db) throws SQLException {
        // stop_id as the primary key keeps at most one row per stop.
        String createFTableQuery = "CREATE TABLE IF NOT EXISTS Favorites (stop_id string primary key)";

        db.execSQL(createFTableQuery);
    }

    private void createFavoriteStopitemTable(SQLiteDatabase db) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS " + FAVORITESTOPITEM_TABLE_NAME +
                FieldTypes.openBracket +
                "id" + " TEXT " +  // 0
                FieldTypes.primaryKey +
                FieldTypes.closeBracket +
                FieldTypes.semicolon;

        db.execSQL(query);
    }

    private void createStopMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // One row per stop, keyed by stop_id; media_last_updated holds the value carried by
        // StopMediaSyncTracker.
        String createFTableQuery = "CREATE TABLE IF NOT EXISTS StopMediaSyncTrackers (stop_id string primary key, media_last_updated bigint)";

        db.execSQL(createFTableQuery);
    }

    private void createMetaDataMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {
        // The table has no key column, so the single-row rule comes from
        // upsertMediaSyncTracker(MetaDataMediaSyncTracker), not from the schema.
        String createFTableQuery = "CREATE TABLE IF NOT EXISTS MetaDataMediaSyncTrackers (mediaupdatedat bigint)";

        db.execSQL(createFTableQuery);
    }

    private void createCircuitMediaSyncTrackersTable(SQLiteDatabase db) throws SQLException {

        String createFTableQuery = "CREATE TABLE IF NOT EXISTS CircuitMediaSyncTrackers (circuit_id string primary key, media_last_updated bigint)";

        db.execSQL(createFTableQuery);
    }

    private void createLastDataSyncTable(SQLiteDatabase db) throws SQLException {
        // The timestamp itself is the key; upsertLastDataSyncItem, the only caller of
        // insertLastDataSyncItem, empties the table before each insert, so the table holds at most
        // one row.
        String createLDSTableQuery = "CREATE TABLE IF NOT EXISTS LastDataSync (data_last_saved bigint primary key)";

        db.execSQL(createLDSTableQuery);
    }

    public LastDataSyncItem getLastDataSyncItem() {

        SQLiteDatabase db = getReadableDatabase();
        // The query has no filter and no ordering; moveToFirst takes whichever single row
        // upsertLastDataSyncItem left, and what an empty table yields depends on the wrapper.
        Cursor cursor = db.query("LastDataSync", null, null, null, null, null, null);

        LastDataSyncItem.LastDataSyncCursorWrapper ldsCursorWrapper = new LastDataSyncItem.LastDataSyncCursorWrapper(cursor);

        ldsCursorWrapper.moveToFirst();
        LastDataSyncItem lastDataSyncItem = ldsCursorWrapper.getLastDataSyncItem();
        ldsCursorWrapper.close();
        cursor.close();

        return lastDataSyncItem;
    }

    public void upsertMediaSyncTracker(CircuitMediaSyncTracker mediaSyncTracker) {
        // The lookup by circuit id decides the branch: non-null means a row exists, null means the
        // tracker is inserted as given.
        CircuitMediaSyncTracker circuitMediaSyncTrackerToUpdate = getMediaSyncTrackerForCircuitId(mediaSyncTracker.getCircuitId());

        // Only the incoming timestamp is copied onto the stored tracker, whose full ContentValues
        // are then written back to the row with the same circuit id.
        if (circuitMediaSyncTrackerToUpdate != null) {
            //update
            circuitMediaSyncTrackerToUpdate.setMediaLastUpdated(mediaSyncTracker.getMediaLastUpdated());

            String whereClause = "circuit_id=?";
            String[] whereArgs = new String[]{circuitMediaSyncTrackerToUpdate.getCircuitId()};

            SQLiteDatabase db = getWritableDatabase();
            db.update("CircuitMediaSyncTrackers",  circuitMediaSyncTrackerToUpdate.contentValuesForItem(), whereClause, whereArgs);
        } else {
            insertMediaSyncTracker(mediaSyncTracker);
        }
    }

    public void insertMediaSyncTracker(CircuitMediaSyncTracker mediaSyncTracker) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("CircuitMediaSyncTrackers", null, (mediaSyncTracker.contentValuesForItem()));
    }

    public CircuitMediaSyncTracker getMediaSyncTrackerForCircuitId(String circuitId) {

        String whereClause = "circuit_id=?";
        String[] whereArgs = new String[] { circuitId };


        SQLiteDatabase db = getReadableDatabase();
        // circuit_id is the primary key, so at most one row matches, and moveToFirst lands on it
        // if it exists.
        Cursor cursor = db.query("CircuitMediaSyncTrackers", null, whereClause, whereArgs, null, null, null);

        CircuitMediaSyncTracker.MediaSyncTrackerCursorWrapper mediaSyncTrackerCursorWrapper = new CircuitMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);

        mediaSyncTrackerCursorWrapper.moveToFirst();
        CircuitMediaSyncTracker circuitMediaSyncTracker = mediaSyncTrackerCursorWrapper.getMediaSyncTracker();
        mediaSyncTrackerCursorWrapper.close();
        cursor.close();

        return circuitMediaSyncTracker;

    }

    /**
     * SQLiteDatabase.delete returns the number of rows removed, which is 0 when the circuit has no
     * tracker and at most 1 because of the key.
     */
    public int deleteMediaSyncTrackerForCircuitId(String circuitId) {
        String whereClause = "circuit_id=?";
        String[] whereArgs = new String[] { circuitId };

        SQLiteDatabase db = getWritableDatabase();
        return db.delete("CircuitMediaSyncTrackers", whereClause, whereArgs);
    }


    public void upsertMediaSyncTracker(StopMediaSyncTracker mediaSyncTracker) {
        StopMediaSyncTracker stopMediaSyncTrackerToUpdate = getMediaSyncTrackerForStopId(mediaSyncTracker.getStopId());

        if (stopMediaSyncTrackerToUpdate != null) {
            //update
            stopMediaSyncTrackerToUpdate.setMediaLastUpdated(mediaSyncTracker.getMediaLastUpdated());

            String whereClause = "stop_id=?";
            String[] whereArgs = new String[]{stopMediaSyncTrackerToUpdate.getStopId()};

            SQLiteDatabase db = getWritableDatabase();
            db.update("StopMediaSyncTrackers",  stopMediaSyncTrackerToUpdate.contentValuesForItem(), whereClause, whereArgs);
        } else {
            insertMediaSyncTracker(mediaSyncTracker);
        }

    }

    public StopMediaSyncTracker getMediaSyncTrackerForStopId(String stopId) {

        String whereClause = "stop_id=?";
        String[] whereArgs = new String[] { stopId };


        SQLiteDatabase db = getReadableDatabase();
        if (db == null){
            onCreate(db);
        }
        Cursor cursor = db.query("StopMediaSyncTrackers", null, whereClause, whereArgs, null, null, null);

        StopMediaSyncTracker.MediaSyncTrackerCursorWrapper mediaSyncTrackerCursorWrapper = new StopMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);

        mediaSyncTrackerCursorWrapper.moveToFirst();
        StopMediaSyncTracker stopMediaSyncTracker = mediaSyncTrackerCursorWrapper.getMediaSyncTracker();
        mediaSyncTrackerCursorWrapper.close();
        cursor.close();

        return stopMediaSyncTracker;
    }

    public void insertMediaSyncTracker(StopMediaSyncTracker mediaSyncTracker) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("StopMediaSyncTrackers", null, (mediaSyncTracker.contentValuesForItem()));
    }


    /**
     * Delete followed by insert keeps LastDataSync at a single row holding the newest value; the
     * two steps run as separate statements.
     */
    public void upsertLastDataSyncItem(LastDataSyncItem lastDataSyncItem) {
        deleteLastDataSyncItem();
        insertLastDataSyncItem(lastDataSyncItem);
    }


    public int deleteMediaSyncTrackerForStopId(String stopId) {
        String whereClause = "stop_id=?";
        String[] whereArgs = new String[] { stopId };

        SQLiteDatabase db = getWritableDatabase();
        return db.delete("StopMediaSyncTrackers", whereClause, whereArgs);
    }

    public void deleteLastDataSyncItem() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("LastDataSync", null, null);

    }

    private void insertLastDataSyncItem(LastDataSyncItem lastDataSyncItem) {
        SQLiteDatabase db = getWritableDatabase();

        db.insert("LastDataSync", null, (lastDataSyncItem.contentValuesForItem()));
    }


    /**
     * Collects every stop_id in the order the table returns it; an empty table gives an empty
     * list, not null.
     */
    public ArrayList<String> getFavoriteIDsList() {
        ArrayList<String> favoriteIDs = new ArrayList<String>();

        FavoriteItem.FavoriteCursorWrapper favCursorWrapper = queryAllFavoriteItems();

        // A new cursor sits before the first row, so moveToNext visits every row, including the
        // first.
        while (favCursorWrapper.moveToNext()) {
            FavoriteItem favoriteItem = favCursorWrapper.getFavoriteItem();
            favoriteIDs.add(favoriteItem.getStopId());
        }

        favCursorWrapper.close();

        return favoriteIDs;
    }

    // The caller closes the returned wrapper, which also closes the underlying cursor
    public FavoriteItem.FavoriteCursorWrapper queryAllFavoriteItems() {

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("Favorites", null, null, null, null, null, null);


        return new FavoriteItem.FavoriteCursorWrapper(cursor);
    }

    /**
     * Depends only on whether getFavoriteItemForStopId returns an item for this id.
     */
    public boolean hasFavoriteItemForStopId(String stopId) {
        FavoriteItem favItem = getFavoriteItemForStopId(stopId);

        return (favItem != null);
    }

    public FavoriteItem getFavoriteItemForStopId(String stopId) {

        String whereClause = "stop_id=?";
        String[] whereArgs = new String[] { stopId };


        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("Favorites", null, whereClause, whereArgs, null, null, null);

        FavoriteItem.FavoriteCursorWrapper favCursorWrapper = new FavoriteItem.FavoriteCursorWrapper(cursor);

        favCursorWrapper.moveToFirst();
        FavoriteItem favItem = favCursorWrapper.getFavoriteItem();
        favCursorWrapper.close();
        cursor.close();

        return favItem;


    }

    public void insertFavoriteItemForStopId(String stopId) {
        FavoriteItem favoriteItem = new FavoriteItem(stopId);

        SQLiteDatabase db = getWritableDatabase();
        // A duplicate stop id breaks the primary key; SQLiteDatabase.insert then returns -1
        // instead of throwing, and the broadcast below is still sent.
        db.insert("Favorites", null, (favoriteItem.contentValuesForItem()));

        // Receivers registered with LocalBroadcastManager for this action in the same process are
        // told after every insert and every delete.
        broadcastFavoritesChanged();
    }

    public void deleteFavoriteItemForStopId(String stopId) {
        String whereClause = "stop_id=?";
        String[] whereArgs = new String[] { stopId };

        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that is not a favorite removes nothing, but the broadcast is sent all the
        // same.
        db.delete("Favorites", whereClause, whereArgs);

        broadcastFavoritesChanged();
    }

    private void broadcastFavoritesChanged() {
        // The action comes from a string resource, so receivers must build their IntentFilter from
        // the same R.string.favorites_changed.
        Intent intent = new Intent(mContext.getString(R.string.favorites_changed));
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(intent);

    }


    /**
     * Reads the first row of MetaDataMediaSyncTrackers, which upsertMediaSyncTracker keeps to a
     * single row.
     */
    public MetaDataMediaSyncTracker getMetaDataMediaSyncTracker() {

        SQLiteDatabase db = getReadableDatabase();
        if (db == null){
            onCreate(db);
        }
        // The query has no filter and no ordering; because the upsert keeps one row, this returns
        // that row.
        Cursor cursor = db.query("MetaDataMediaSyncTrackers", null, null, null, null, null, null);

        MetaDataMediaSyncTracker.MediaSyncTrackerCursorWrapper mediaSyncTrackerCursorWrapper = new MetaDataMediaSyncTracker.MediaSyncTrackerCursorWrapper(cursor);

        mediaSyncTrackerCursorWrapper.moveToFirst();
        MetaDataMediaSyncTracker metaDataMediaSyncTracker = mediaSyncTrackerCursorWrapper.getMediaSyncTracker();
        mediaSyncTrackerCursorWrapper.close();
        cursor.close();

        return metaDataMediaSyncTracker;
    }

    public void upsertMediaSyncTracker(MetaDataMediaSyncTracker mediaSyncTracker) {
        // An existing row means update, and an empty table means insert, which is how the first
        // and only row is created.
        MetaDataMediaSyncTracker metaDataMediaSyncTrackerToUpdate = getMetaDataMediaSyncTracker();

        if (metaDataMediaSyncTrackerToUpdate != null) {
            //update
            metaDataMediaSyncTrackerToUpdate.setMediaLastUpdated(mediaSyncTracker.getMediaLastUpdated());

            SQLiteDatabase db = getWritableDatabase();
            // With no where clause, every row in the table gets the new value, so even several
            // rows would end up equal.
            db.update("MetaDataMediaSyncTrackers",  metaDataMediaSyncTrackerToUpdate.contentValuesForItem(), null, null);
        } else {
            insertMediaSyncTracker(mediaSyncTracker);
        }

    }

    public void insertMediaSyncTracker(MetaDataMediaSyncTracker mediaSyncTracker) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("MetaDataMediaSyncTrackers", null, (mediaSyncTracker.contentValuesForItem()));
    }

}
