/*
 * Represents one link between a circuit and a stop, tagged with a client, and moves it between
 * three forms: Gson fields named by the annotations, a local query row read through a Cursor, and
 * an Android Parcel. getColumns gives the local table's column types. projection lists the columns
 * a query should return, so the Cursor constructor finds every name it looks up. The Parcel
 * constructor must read values in exactly the order writeToParcel writes them: the Entity fields
 * first, then id, clientId, circuitId, stopId and uniqueId.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.ICircuitData;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IStopData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircuitStop extends Entity implements IClientData, ICircuitData, IStopData, Serializable, Parcelable {

    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("circuitid")
    protected String circuitId;

    @SerializedName("stopid")
    protected String stopId;

    /**
     * Bound to the JSON key "id", while the inherited id field is bound to "_id", so the two
     * fields hold separate values.
     */
    @SerializedName("id")
    protected String uniqueId;

    public CircuitStop() {
    }

    /**
     * Sets only the sync metadata and the two link ids; clientId, uniqueId and the inherited id
     * stay null.
     */
    public CircuitStop(boolean _deleted, String _version, Date _created_at, Date _updated_at,
                       String _circuitId, String _stopId) {

        super(_deleted, _version, _created_at, _updated_at);
        circuitId = _circuitId;
        stopId = _stopId;
    }

    /**
     * Each lookup uses getColumnIndexOrThrow, so a cursor missing any of these columns throws
     * IllegalArgumentException instead of yielding null; the inherited id is not read here.
     */
    public CircuitStop(Cursor cursor) {
        super(cursor);
        clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        circuitId = cursor.getString(cursor.getColumnIndexOrThrow("circuitid"));
        stopId = cursor.getString(cursor.getColumnIndexOrThrow("stopid"));
        uniqueId = cursor.getString(cursor.getColumnIndexOrThrow(Entity.SYNC_COLUMN_UNIQUE_ID));
    }

    public static final String TABLE_NAME = "CircuitStop";
    /**
     * Built lazily by getColumns and then handed to every caller as the same mutable map.
     */
    protected static Map<String, ColumnDataType> columns;
    /**
     * Lets Android rebuild a CircuitStop from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<CircuitStop> CREATOR = new Creator<CircuitStop>() {
        @Override
        public CircuitStop createFromParcel(Parcel in) {
            return new CircuitStop(in);
        }

        @Override
        public CircuitStop[] newArray(int size) {
            return new CircuitStop[size];
        }
    };

    /**
     * Includes the version column read by Entity(Cursor) and the four id columns read by the
     * Cursor constructor.
     */
    public static final String[] projection = new String[]{
            Entity.SYNC_COLUMN_ID,
            Entity.SYNC_COLUMN_UNIQUE_ID,
            "clientid",
            Entity.SYNC_COLUMN_VERSION,
            "circuitid",
            Entity.SYNC_COLUMN_CREATED_AT,
            Entity.SYNC_COLUMN_UPDATED_AT,
            Entity.SYNC_COLUMN_DELETED,
            "stopid",
            "circuitid"
    };


    /**
     * Returns nine name-to-type entries: the six Entity sync columns plus the three link ids. All
     * are String except the two timestamps (Date) and the deleted flag (Boolean).
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<>();
            columns.put(Entity.SYNC_COLUMN_ID, ColumnDataType.String);
            columns.put(Entity.SYNC_COLUMN_UNIQUE_ID, ColumnDataType.String);
            columns.put(Entity.SYNC_COLUMN_VERSION, ColumnDataType.String);
            columns.put(Entity.SYNC_COLUMN_CREATED_AT, ColumnDataType.Date);
            columns.put(Entity.SYNC_COLUMN_UPDATED_AT, ColumnDataType.Date);
            columns.put(Entity.SYNC_COLUMN_DELETED, ColumnDataType.Boolean);
            columns.put("clientid", ColumnDataType.String);
            columns.put("circuitid", ColumnDataType.String);
            columns.put("stopid", ColumnDataType.String);
        }

        return columns;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(final String id) {
        clientId = id;
    }

    @Override
    public String getCircuitId() {
        return circuitId;
    }

    @Override
    public void setCircuitId(String id) {
        circuitId = id;
    }

    @Override
    public String getStopId() {
        return stopId;
    }

    @Override
    public void setStopId(String id) {
        stopId = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Casts every element. An empty list gives an empty result, a null element is copied as null,
     * and an element of any other Entity subclass throws ClassCastException.
     */
    public static ArrayList<CircuitStop> getPoiListFromEntityList(List<Entity> entityList) {

        ArrayList<CircuitStop> stopItemList = new ArrayList<>();

        for (Entity entity : entityList) {
            CircuitStop item = (CircuitStop) entity;
            stopItemList.add(item);
        }

        return stopItemList;
    }

    /**
     * Entity(in) consumes the base fields first, and the remaining reads mirror writeToParcel.
     * Reordering either side shifts every later value into the wrong field.
     */
    protected CircuitStop(Parcel in) {
        super(in);
        id = in.readString();
        clientId = in.readString();
        circuitId = in.readString();
        stopId = in.readString();
        uniqueId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(clientId);
        dest.writeString(circuitId);
        dest.writeString(stopId);
        dest.writeString(uniqueId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
