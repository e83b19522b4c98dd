/*
 * Holds one tour stop as a value object that can be filled in three ways: by Gson through the
 * serialized field names, from a row of the local database through the Cursor constructor, or from
 * a Parcel through CREATOR. getColumns and projection name the same twenty columns, the first
 * describing the local table and the second requesting every column in a query, and the Cursor
 * constructor reads those columns back by name. writeToParcel and the Parcel constructor move the
 * fields in one fixed order after the Entity part. Coordinates are kept as two Doubles and are
 * wrapped in a LatLng only when first asked for.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IAddressData;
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
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Stop
        extends Entity
        implements IClientData, IDraftData, IOrderedData, IFeaturedData, IProfileImageData,
        ICoverImageData, ILocationData, IMediaUpdatedData, IAddressData, ITitleData, ITextData,
        IWebsiteData, Serializable, Parcelable {
    public static final String TAG = "Stop";

    public static final String TABLE_NAME = "stop";

    /**
     * Maps to the JSON "id". The Cursor constructor stores the separate "_id" column in the id
     * field from Entity, so the two identifiers are distinct values.
     */
    @SerializedName("id")
    protected String uniqueId;
    @SerializedName("clientid")
    protected String clientId;
    @SerializedName("published")
    protected Boolean published;
    /**
     * A primitive float, so it starts at 0 and cannot hold null, unlike the Boolean and Double
     * fields around it.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;
    @SerializedName("featured")
    protected Boolean featured;
    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;

    // Text Data
    @SerializedName("title")
    protected String title;
    @SerializedName("text")
    protected String text;


    // Address Data
    @SerializedName("street")
    protected String street;
    @SerializedName("city")
    protected String city;
    @SerializedName("province")
    protected String province;
    @SerializedName("country")
    protected String country;
    @SerializedName("postalcode")
    protected String postalCode;

    // Coordinates
    @SerializedName("latitude")
    protected Double latitude;
    @SerializedName("longitude")
    protected Double longitude;
    // A google maps object which wraps the lat and long
    protected LatLng coordinates;

    @SerializedName("websiteurl")
    protected String websiteURL;
    @SerializedName("profileimageurl")
    protected String profileImageURL;
    @SerializedName("coverimageurl")
    protected String coverImageURL;


    /**
     * Leaves every object field null and orderingValue at 0, so callers or Gson must fill the
     * fields afterwards.
     */
    public Stop() {
    }

    /**
     * Built on the first getColumns call and then shared by every caller, so a change made to the
     * returned map is seen by all later callers.
     */
    protected static Map<String, ColumnDataType> columns;

    /**
     * All of the column names that will be part of the local database.
     *
     * @return A map that stores the column name as the key and the
     * ColumnDataType (what data will be stored in the column) as the value.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();

            // "_id" is the local row key that the Cursor constructor reads into the inherited id.
            // "id" is the JSON identifier held in uniqueId.
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            columns.put("published", ColumnDataType.Boolean);
            columns.put("featured", ColumnDataType.Boolean);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("featured", ColumnDataType.Boolean);
            columns.put("mediaupdatedat", ColumnDataType.Date);

            columns.put("title", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);

            columns.put("street", ColumnDataType.String);
            columns.put("city", ColumnDataType.String);
            columns.put("province", ColumnDataType.String);
            columns.put("country", ColumnDataType.String);
            columns.put("postalcode", ColumnDataType.String);

            columns.put("latitude", ColumnDataType.Real);
            columns.put("longitude", ColumnDataType.Real);

            columns.put("websiteurl", ColumnDataType.String);
            columns.put("profileimageurl", ColumnDataType.String);
            columns.put("coverimageurl", ColumnDataType.String);

            // Read back into the inherited __version field by the Cursor constructor, where a
            // missing column is tolerated.
            columns.put("version", ColumnDataType.String);

        }
        return columns;
    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. Columns
     * read outside a try must be present, or getColumnIndexOrThrow throws IllegalArgumentException
     * out of the constructor. The _id, mediaupdatedat, address, websiteurl and version reads only
     * log or print when they fail.
     */
    public Stop(Cursor data) {
        super();

        // The quoted 'T' and 'Z' must appear as literal text in the stored value. The Z marks
        // UTC, so the formatter parses in UTC.
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Failure here is caught and logged, so id stays unset and the remaining columns are
            // still read.
            id = data.getString(data.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's _id column");
            e.printStackTrace();
        }

        uniqueId = (data.getString(data.getColumnIndexOrThrow("id")));
        clientId = (data.getString(data.getColumnIndexOrThrow("clientid")));
        // Only a stored 1 reads as true. A stored 0, or any other number such as 2, gives false.
        // The same rule applies to featured.
        published = ((data.getInt(data.getColumnIndexOrThrow("published"))) == 1);
        orderingValue = (data.getFloat(data.getColumnIndexOrThrow("orderingvalue")));
        featured = ((data.getInt(data.getColumnIndexOrThrow("featured"))) == 1);
        // A null value or text that does not match the pattern leaves mediaUpdatedAt null.
        try {
            mediaUpdatedAt = formatter.parse(data.getString(data.getColumnIndexOrThrow("mediaupdatedat")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        title = (data.getString(data.getColumnIndexOrThrow("title")));
        text = (data.getString(data.getColumnIndexOrThrow("text")));

        // One try covers all five address columns. If, say, province is missing, street and city
        // keep the values already read, while province, country and postalCode stay null.
        try {
            street = (data.getString(data.getColumnIndexOrThrow("street")));
            city = (data.getString(data.getColumnIndexOrThrow("city")));
            province = (data.getString(data.getColumnIndexOrThrow("province")));
            country = (data.getString(data.getColumnIndexOrThrow("country")));
            postalCode = (data.getString(data.getColumnIndexOrThrow("postalcode")));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's address");
        }
        // getDouble returns a primitive, so after this line latitude and longitude are never null
        // for a Stop built from a cursor.
        latitude = (data.getDouble(data.getColumnIndexOrThrow("latitude")));
        longitude = (data.getDouble(data.getColumnIndexOrThrow("longitude")));

        try {
            websiteURL = (data.getString(data.getColumnIndexOrThrow("websiteurl")));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's website URL");
        }

        profileImageURL = (data.getString(data.getColumnIndexOrThrow("profileimageurl")));
        coverImageURL = (data.getString(data.getColumnIndexOrThrow("coverimageurl")));

        try {
            __version = (data.getString(data.getColumnIndexOrThrow("version")));
        } catch (Exception e) {
            Log.d(TAG, "Error retrieving the stop's version");
        }
    }

    /**
     * All of the columns will be returned when querying our database.
     */
    public static final String projection[] = {
            "_id",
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

            "version"
    };

    /**
     * super(in) must read Entity's part first. The fields then follow in exactly the order
     * writeToParcel writes them, and a change to one order must be made in the other, or every
     * later field is read from the wrong bytes. coordinates is not carried and is rebuilt on the
     * first getCoordinates call.
     */
    protected Stop(Parcel in) {
        super(in);

        clientId = in.readString();
        // Any nonzero byte reads as true. writeToParcel writes only 1 or 0.
        published = in.readByte() != 0;
        orderingValue = in.readFloat();
        featured = in.readByte() != 0;
        // The date travels as a serialized Date, so the instant, or null, survives the round trip
        // unchanged.
        mediaUpdatedAt = (Date) in.readSerializable();
        title = in.readString();
        text = in.readString();
        street = in.readString();
        city = in.readString();
        province = in.readString();
        country = in.readString();
        postalCode = in.readString();
        websiteURL = in.readString();
        profileImageURL = in.readString();
        coverImageURL = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        uniqueId = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild a Stop from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /**
     * published, featured, latitude and longitude must be non-null here. Unboxing them throws
     * NullPointerException on null. mediaUpdatedAt may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes Entity's part first, which the Parcel constructor's super(in) consumes before
        // reading clientId.
        super.writeToParcel(dest, flags);
        dest.writeString(clientId);
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeFloat(orderingValue);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeSerializable(mediaUpdatedAt);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(postalCode);
        dest.writeString(websiteURL);
        dest.writeString(profileImageURL);
        dest.writeString(coverImageURL);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // Written last and read last by the Parcel constructor.
        dest.writeString(uniqueId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Casts each element in list order. An element that is not a Stop throws ClassCastException, a
     * null element is added as null, and an empty list gives an empty result.
     */
    public static ArrayList<Stop> getPoiListFromEntityList(List<Entity> entityList) {
        ArrayList<Stop> stopItemList = new ArrayList<Stop>();

        for (Entity entityItem : entityList) {
            Stop item = (Stop) entityItem;
            stopItemList.add(item);
        }

        return stopItemList;
    }

    public static String getStopIdfromCursor(Cursor cursor) {
        // The stop id is in the first column; strip any quotes around it
        int index = 0;
        // replace removes every double quote in the value, not only the outer ones: a stored "abc"
        // becomes abc. A null value in column 0 makes replace throw NullPointerException.
        String stopId = cursor.getString(index).replace("\"", "");
        return stopId;
    }

    public LatLng getCoordinates() {
        // The LatLng is built once and cached, so later calls to setLatitude or setLongitude do
        // not change the object that is returned. A null latitude or longitude throws
        // NullPointerException on unboxing.
        if (coordinates == null) {
            coordinates = new LatLng(latitude, longitude);
        }
        return coordinates;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void setClientId(String id) {
        clientId = id;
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
    public void setMediaUpdatedAt(Date date) {
        this.mediaUpdatedAt = date;
    }

    @Override
    public Float getOrderingValue() {
        // Boxes the primitive field, so the result is never null, and a Stop that was never given
        // a value returns 0.
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float value) {
        // Unboxes the argument, so passing null throws NullPointerException.
        this.orderingValue = value;
    }

    @Override
    public String getProfileImageURL() {
        return profileImageURL;
    }

    @Override
    public void setProfileImageURL(String url) {
        this.profileImageURL = url;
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

    @Override
    public String getWebsiteURL() {
        return websiteURL;
    }

    @Override
    public void setWebsiteURL(String url) {
        this.websiteURL = url;
    }

    @Override
    public String getCoverImageURL() {
        return coverImageURL;
    }

    @Override
    public void setCoverImageURL(String url) {
        this.coverImageURL = url;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
