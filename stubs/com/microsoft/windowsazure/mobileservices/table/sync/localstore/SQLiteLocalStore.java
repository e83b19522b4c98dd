// Stand-in for the Azure Mobile Services Android client's SQLiteLocalStore (that library is not
// served here): the local SQLite tables that pull fills and read queries. It opens the app's own
// database file (the name given, e.g. "sk_tourism_database", under the context's database path),
// the same file DBHelper opens. It leaves the file's version to DBHelper, so the version argument
// is not used.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Keeps JSON rows in SQLite tables in one database file, which is opened lazily, shared by every
 * call and reopened on the next call after close. defineTable must come first for a table: it
 * creates or widens the table with quoted names that checkName has limited to letters, digits and
 * underscores, and records its columns under the lower-cased name. upsert and read look that
 * record up, so an undefined table throws IllegalStateException. upsert runs in one transaction,
 * skips rows without an "id", and tries an update before an insert. read builds SELECT from the
 * query's WHERE and ORDER BY and turns each cell back into JSON by its column type, so Boolean 1/0
 * reads back as true/false.
 */
public class SQLiteLocalStore {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final Context context;
    private final String databaseName;
    private final SQLiteDatabase.CursorFactory factory;
    /** Defined table name and its columns, by lower-cased table name (SQLite names ignore case). */
    private final Map<String, String> tableNames = new HashMap<String, String>();
    private final Map<String, Map<String, ColumnDataType>> tableColumns = new HashMap<String, Map<String, ColumnDataType>>();
    private SQLiteDatabase db;

    public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.databaseName = name;
        this.factory = factory;
    }

    /**
     * Creates the table if absent ("id" TEXT PRIMARY KEY plus the given columns) and adds any given
     * column it lacks.
     */
    public synchronized void defineTable(String tableName, Map<String, ColumnDataType> columns) {
        checkName(tableName);
        Map<String, ColumnDataType> byName = new HashMap<String, ColumnDataType>();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (\"id\" TEXT PRIMARY KEY");
        for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
            checkName(column.getKey());
            byName.put(column.getKey(), column.getValue());
            if (!column.getKey().equalsIgnoreCase("id")) {
                create.append(", \"").append(column.getKey()).append("\" ").append(sqlType(column.getValue()));
            }
        }
        create.append(")");

        SQLiteDatabase database = database();
        database.execSQL(create.toString());

        Set<String> existing = new HashSet<String>();
        Cursor info = database.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            while (info.moveToNext()) {
                existing.add(info.getString(info.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        } finally {
            info.close();
        }
        for (Map.Entry<String, ColumnDataType> column : columns.entrySet()) {
            if (!existing.contains(column.getKey().toLowerCase(Locale.ROOT))) {
                database.execSQL("ALTER TABLE \"" + tableName + "\" ADD COLUMN \"" + column.getKey() + "\" "
                        + sqlType(column.getValue()));
            }
        }

        String key = tableName.toLowerCase(Locale.ROOT);
        tableNames.put(key, tableName);
        tableColumns.put(key, byName);
    }

    /**
     * Closes the file; the store opens it again when used after this.
     */
    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Inserts each row, or updates the row with the same "id". Only the defined columns are kept
     * (JSON names matched ignoring case), each converted to its column type.
     */
    public synchronized void upsert(String tableName, List<JsonObject> rows) {
        String table = definedName(tableName);
        Map<String, ColumnDataType> columns = tableColumns.get(table.toLowerCase(Locale.ROOT));
        Map<String, String> columnNames = new HashMap<String, String>();
        for (String column : columns.keySet()) {
            columnNames.put(column.toLowerCase(Locale.ROOT), column);
        }

        SQLiteDatabase database = database();
        database.beginTransaction();
        try {
            for (JsonObject row : rows) {
                JsonElement id = row.get("id");
                if (id == null || id.isJsonNull()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("id", id.getAsString());
                for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
                    String column = columnNames.get(entry.getKey().toLowerCase(Locale.ROOT));
                    if (column != null && !column.equalsIgnoreCase("id")) {
                        putValue(values, column, columns.get(column), entry.getValue());
                    }
                }
                String[] idArg = new String[]{id.getAsString()};
                if (database.update("\"" + table + "\"", values, "\"id\" = ?", idArg) == 0) {
                    database.insertOrThrow("\"" + table + "\"", null, values);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The rows matching the query, in its order, each as a JSON object named by column, with
     * values typed by the defined column types (Boolean columns as true/false).
     */
    public synchronized List<JsonObject> read(String tableName, Query query) {
        String table = definedName(tableName);
        Map<String, ColumnDataType> columns = new HashMap<String, ColumnDataType>();
        for (Map.Entry<String, ColumnDataType> column : tableColumns.get(table.toLowerCase(Locale.ROOT)).entrySet()) {
            columns.put(column.getKey().toLowerCase(Locale.ROOT), column.getValue());
        }

        List<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT * FROM \"" + table + "\"");
        String where = query == null ? null : query.toSqlWhere(args);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        String order = query == null ? null : query.toSqlOrderBy();
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }

        List<JsonObject> rows = new ArrayList<JsonObject>();
        Cursor cursor = database().rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    row.add(name, jsonValue(cursor, i, columns.get(name.toLowerCase(Locale.ROOT))));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * The name the table was defined with, matched ignoring case (a sync table is named after its
     * entity class, e.g. MetaData for "metadata").
     */
    private String definedName(String tableName) {
        String name = tableNames.get(tableName.toLowerCase(Locale.ROOT));
        if (name == null) {
            throw new IllegalStateException("Table not defined in the local store: " + tableName);
        }
        return name;
    }

    private SQLiteDatabase database() {
        if (db == null || !db.isOpen()) {
            File file = context.getDatabasePath(databaseName);
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(file, factory);
        }
        return db;
    }

    private static void checkName(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Not a table or column name: " + name);
        }
    }

    private static String sqlType(ColumnDataType type) {
        switch (type) {
            case Boolean:
            case Integer:
                return "INTEGER";
            case Real:
                return "REAL";
            default:
                return "TEXT";
        }
    }

    private static void putValue(ContentValues values, String column, ColumnDataType type, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            values.putNull(column);
            return;
        }
        if (!value.isJsonPrimitive()) {
            values.put(column, value.toString());
            return;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        switch (type) {
            case Boolean:
                boolean flag;
                if (primitive.isBoolean()) {
                    flag = primitive.getAsBoolean();
                } else if (primitive.isNumber()) {
                    flag = primitive.getAsDouble() != 0;
                } else {
                    flag = primitive.getAsString().equalsIgnoreCase("true") || primitive.getAsString().equals("1");
                }
                values.put(column, flag ? 1 : 0);
                break;
            case Real:
                values.put(column, primitive.getAsDouble());
                break;
            case Integer:
                values.put(column, primitive.getAsLong());
                break;
            default:
                values.put(column, primitive.getAsString());
                break;
        }
    }

    private static JsonElement jsonValue(Cursor cursor, int index, ColumnDataType type) {
        if (cursor.isNull(index)) {
            return JsonNull.INSTANCE;
        }
        if (type == null) {
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    return new JsonPrimitive(cursor.getLong(index));
                case Cursor.FIELD_TYPE_FLOAT:
                    return new JsonPrimitive(cursor.getDouble(index));
                default:
                    return new JsonPrimitive(cursor.getString(index));
            }
        }
        switch (type) {
            case Boolean:
                return new JsonPrimitive(cursor.getLong(index) != 0);
            case Real:
                return new JsonPrimitive(cursor.getDouble(index));
            case Integer:
                return new JsonPrimitive(cursor.getLong(index));
            default:
                return new JsonPrimitive(cursor.getString(index));
        }
    }
}
