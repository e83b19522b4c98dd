/*
 * Holds one tour circuit and moves it between a local database row, Gson JSON and Android parcels.
 * The cursor constructor reads a row by the column names in projection. getColumns gives the
 * name-to-type map for the table, which adds the version, created, updated and deleted columns
 * that the cursor constructor never reads. The no-argument constructor leaves every field unset so
 * Gson can fill it by the SerializedName keys. Parcelling writes and reads the fields in one fixed
 * order after the Entity part, and getCoordinates lazily pairs latitude and longitude into a
 * LatLng.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ICoverImageData;
import com.sydador.tourism.model.vo.interfaces.IDraftData;
import com.sydador.tourism.model.vo.interfaces.IFeaturedData;
import com.sydador.tourism.model.vo.interfaces.ILocationData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IProfileImageData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Circuit extends Entity
        implements IClientData,
        IDraftData,
        IOrderedData,
        IFeaturedData,
        IProfileImageData,
        ICoverImageData,
        ILocationData,
        IMediaUpdatedData,
        ITitleData,
        ITextData,
        Serializable, Parcelable {

    /**
     * Name of the local table that holds circuit rows.
     */
    public static final String TABLE_NAME = "circuit";
    /**
     * Cache for getColumns; it stays null until the first call and is then shared by every caller.
     */
    protected static Map<String, ColumnDataType> columns;
    /**
     * Android uses this to rebuild circuits from parcels; it delegates to the Parcel constructor.
     */
    public static final Creator<Circuit> CREATOR = new Creator<Circuit>() {
        @Override
        public Circuit createFromParcel(Parcel in) {
            return new Circuit(in);
        }

        @Override
        public Circuit[] newArray(int size) {
            return new Circuit[size];
        }
    };
    /**
     * Columns the cursor constructor reads; a cursor missing any of them makes
     * getColumnIndexOrThrow throw IllegalArgumentException, so queries feeding that constructor
     * must select at least these.
     */
    public static final String[] projection = {
            "_id",
            "id",
            "clientid",
            "published",
            "orderingvalue",
            "featured",
            "mediaupdatedat",
            "title",
            "text",
            "latitude",
            "longitude",
            "profileimageurl",
            "coverimageurl"
    };

    /**
     * Filled only by getCoordinates; no constructor sets it.
     */
    protected LatLng coordinates;
    @SerializedName("id")
    protected String uniqueId;
    @SerializedName("clientid")
    protected String clientId;
    @SerializedName("published")
    protected Boolean published;
    /**
     * Primitive float, so it is never null and holds 0 until set; getOrderingValue boxes it on the
     * way out.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;
    @SerializedName("featured")
    protected Boolean featured;
    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;
    @SerializedName("title")
    protected String title;
    @SerializedName("text")
    protected String text;
    @SerializedName("latitude")
    protected Double latitude;
    @SerializedName("longitude")
    protected Double longitude;
    @SerializedName("profileimageurl")
    protected String profileImageURL;
    @SerializedName("coverimageurl")
    protected String coverImageURL;

    public Circuit() {
    }

    public Circuit(Cursor cursor) {
        // Expects milliseconds and a trailing Z, which marks UTC. A null value or text that does
        // not match this exact pattern is caught, leaving mediaUpdatedAt null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        // Parsing in UTC gives the literal trailing Z its meaning; without it the same text would
        // be read as device-local time.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        this.uniqueId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        this.clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientid"));
        // Only a stored 1 reads as true; 0, 2 or any other value reads as false.
        this.published = cursor.getInt(cursor.getColumnIndexOrThrow("published")) == 1;
        this.orderingValue = cursor.getFloat(cursor.getColumnIndexOrThrow("orderingvalue"));
        this.featured = cursor.getInt(cursor.getColumnIndexOrThrow("featured")) == 1;
        try {
            this.mediaUpdatedAt = formatter.parse(cursor.getString(cursor.getColumnIndexOrThrow("mediaupdatedat")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        this.text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        // getDouble returns a primitive that is boxed here, so after this constructor latitude and
        // longitude are never null.
        this.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        this.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        this.profileImageURL = cursor.getString(cursor.getColumnIndexOrThrow("profileimageurl"));
        this.coverImageURL = cursor.getString(cursor.getColumnIndexOrThrow("coverimageurl"));
    }

    protected Circuit(Parcel in) {
        // The Entity part is read first because writeToParcel writes it first; every read below
        // must keep the same order and type as its matching write, or each later field is read
        // from the wrong bytes.
        super(in);
        clientId = in.readString();
        // writeToParcel writes 1 or 0, and any non-zero byte reads as true.
        published = in.readByte() != 0;
        orderingValue = in.readFloat();
        featured = in.readByte() != 0;
        // The date travels as a serialized Date, so null survives the round trip.
        mediaUpdatedAt = (Date) in.readSerializable();
        title = in.readString();
        text = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        profileImageURL = in.readString();
        coverImageURL = in.readString();
        uniqueId = in.readString();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(clientId);
        // published, featured, latitude and longitude are unboxed here, so each must be non-null
        // before a circuit built by the no-argument constructor is parcelled.
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeFloat(orderingValue);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeSerializable(mediaUpdatedAt);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(profileImageURL);
        dest.writeString(coverImageURL);
        dest.writeString(uniqueId);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Builds the map on the first call and returns that same instance afterwards, so a caller that
     * changes the map changes it for every later caller.
     */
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

            /*Circuit Specific Columns*/
            columns.put("clientid", ColumnDataType.String);
            columns.put("published", ColumnDataType.Boolean);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("featured", ColumnDataType.Boolean);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);
            columns.put("profileimageurl", ColumnDataType.String);
            columns.put("coverimageurl", ColumnDataType.String);
        }
        return columns;
    }

    /**
     * Casts each element in iteration order and keeps that order; an empty list gives an empty
     * result, and any element that is not a Circuit throws ClassCastException.
     */
    public static ArrayList<Circuit> getCircuitListFromEntityList(ArrayList<Entity> entityList) {
        ArrayList<Circuit> circuitItemList = new ArrayList<>();
        Iterator<Entity> it = entityList.iterator();
        while (it.hasNext()) {
            Circuit item = (Circuit) it.next();
            circuitItemList.add(item);
        }
        return circuitItemList;
    }

    /**
     * Built once from the latitude and longitude at the first call and then reused, so setLatitude
     * or setLongitude after that call does not change the returned LatLng. A null latitude or
     * longitude throws NullPointerException when unboxed.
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
    public String getCoverImageURL() {
        return coverImageURL;
    }

    @Override
    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    @Override
    public Boolean getIsPublished() {
        return published;
    }

    @Override
    public void setIsPublished(Boolean isPublished) {
        published = isPublished;
    }

    @Override
    public Boolean getIsFeatured() {
        return featured;
    }

    @Override
    public void setIsFeatured(Boolean isFeatured) {
        featured = isFeatured;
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
    public Date getMediaUpdatedAt() {
        return mediaUpdatedAt;
    }

    @Override
    public void setMediaUpdatedAt(Date mediaUpdatedAt) {
        this.mediaUpdatedAt = mediaUpdatedAt;
    }

    @Override
    public Float getOrderingValue() {
        return orderingValue;
    }

    /**
     * The value is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    @Override
    public void setOrderingValue(Float orderingValue) {
        this.orderingValue = orderingValue;
    }

    @Override
    public String getProfileImageURL() {
        return profileImageURL;
    }

    @Override
    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the value of the id column (JSON key id), which is separate from the _id column
     * stored in the inherited id field.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
