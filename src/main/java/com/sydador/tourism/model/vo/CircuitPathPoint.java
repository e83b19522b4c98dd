/*
 * Holds one point of a circuit's path, tied to its circuit by circuitId and placed in sequence by
 * orderingValue. A point is built from a cursor row through the projection columns, from Gson
 * through the SerializedName keys, or from a parcel, and getColumns supplies the table's column
 * types. The parcel reads mirror writeToParcel field for field after the Entity part. Points
 * compare equal and hash by their id column value, so a HashSet keeps one point per id.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.ICircuitData;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ILocationData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;

import java.util.HashMap;
import java.util.Map;

public class CircuitPathPoint extends Entity
        implements IClientData,
        IOrderedData,
        ILocationData,
        ICircuitData {

    /**
     * Table name for path points; unlike the circuit table name, it is written with capitals.
     */
    public static final String TABLE_NAME = "CircuitPathPoint";
    /**
     * Cache for getColumns; it is built on the first call and the same map is then returned to
     * every caller.
     */
    protected static Map<String, ColumnDataType> columns;
    public static final Parcelable.Creator<CircuitPathPoint> CREATOR = new Parcelable.Creator<CircuitPathPoint>() {
        @Override
        public CircuitPathPoint createFromParcel(Parcel in) {
            return new CircuitPathPoint(in);
        }

        @Override
        public CircuitPathPoint[] newArray(int size) {
            return new CircuitPathPoint[size];
        }
    };
    /**
     * Columns the cursor constructor reads; each must be present in the cursor, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static final String[] projection = {
            "_id",
            "id",
            "clientid",
            "orderingvalue",
            "latitude",
            "longitude",
            "circuitid"
    };

    protected LatLng coordinates;
    @SerializedName("id")
    protected String uniqueId;
    @SerializedName("circuitid")
    protected String circuitId;
    @SerializedName("clientid")
    protected String clientId;
    /**
     * Primitive float, so it defaults to 0 and is never null; getOrderingValue boxes it.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;
    @SerializedName("latitude")
    protected Double latitude;
    @SerializedName("longitude")
    protected Double longitude;

    public CircuitPathPoint() {
    }

    public CircuitPathPoint(Cursor cursor) {
        this.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        // Stored as plain text; nothing here checks that a matching circuit exists.
        this.circuitId = cursor.getString(cursor.getColumnIndexOrThrow("circuitid"));
        this.clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        this.orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
    }

    protected CircuitPathPoint(Parcel in) {
        // Reads mirror writeToParcel: the Entity part, then clientId, orderingValue, latitude,
        // longitude, uniqueId, id and circuitId. Reordering either side misaligns every later
        // field.
        super(in);
        clientId = in.readString();
        orderingValue = in.readFloat();
        latitude = in.readDouble();
        longitude = in.readDouble();
        uniqueId = in.readString();
        id = in.readString();
        circuitId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(clientId);
        dest.writeFloat(orderingValue);
        // latitude and longitude are unboxed here, so both must be set before parcelling a point
        // built by the no-argument constructor.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(uniqueId);
        dest.writeString(id);
        dest.writeString(circuitId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two path points are equal when they hold the same "id"; a point without one equals only
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof CircuitPathPoint && uniqueId != null
                && uniqueId.equals(((CircuitPathPoint) obj).uniqueId));
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a point without an id falls back to
        // Entity's hashCode. If setUniqueId changes the id while the point sits in a hash-based
        // collection, the point stays filed under its old hash.
        return uniqueId != null ? uniqueId.hashCode() : super.hashCode();
    }

    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<>();
            /*BaseEntity Columns*/
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);

            /*CircuitPathPoint Specific Columns*/
            columns.put("clientid", ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put("circuitid", ColumnDataType.String);
        }
        return columns;
    }

    /**
     * Built once from the latitude and longitude at the first call and then cached, so later
     * coordinate setters do not change the result; a null latitude or longitude throws
     * NullPointerException.
     */
    public LatLng getCoordinates() {
        if (coordinates == null) {
            coordinates = new LatLng(latitude, longitude);
        }
        return coordinates;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(String clientID) {
        clientId = clientID;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public Float getOrderingValue() {
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float orderingValue) {
        // The value is unboxed into the primitive field, so passing null throws
        // NullPointerException.
        this.orderingValue = orderingValue;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String getCircuitId() {
        return circuitId;
    }

    @Override
    public void setCircuitId(String circuitId) {
        this.circuitId = circuitId;
    }
}
