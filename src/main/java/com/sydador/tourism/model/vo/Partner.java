/*
 * Holds one partner entry of a client, with title, media link and timestamp, website, ordering
 * value and priority, and converts it between a cursor row, Gson JSON and Android parcels. The
 * cursor constructor reads named columns from the current row and parses the media timestamp as
 * UTC text, while the Parcel constructor and writeToParcel mirror each other after the base Entity
 * part. getColumns lazily builds and caches the sync store column types, adding five extra columns
 * to the eight that projection lists.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IPrioritizedData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 *  Used to represent a business partner of the client.
 */
public class Partner extends Entity
        implements IClientData, IOrderedData, ITitleData, IMediaData, IMediaUpdatedData,
        IPrioritizedData, IWebsiteData {

    /////////
    // Public Constants
    /////////

    public static final String TABLE_NAME = "partner";

    /**
     * Android rebuilds instances from a parcel through this static field; createFromParcel defers
     * to the Parcel constructor, whose read order must match writeToParcel.
     */
    public static final Parcelable.Creator<Partner> CREATOR = new Parcelable.Creator<Partner>() {
        public Partner createFromParcel(Parcel in) {
            return new Partner(in);
        }
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };

    /**
     * The eight columns the cursor constructor reads; getColumns adds five more that this list
     * omits.
     */
    public static final String projection[] = {"id", "clientid", "title", "orderingvalue", "mediaupdatedat",
            "mediaurl", "priority", "websiteurl"};


    /////////
    // Protected Static Properties
    /////////

    protected static Map<String, ColumnDataType> columns;


    /////////
    // Protected Instance Properties
    /////////

    @SerializedName("id")
    protected String uniqueId;

    @SerializedName("clientid")
    protected String clientId;

    /**
     * orderingValue and priority are primitives, so unlike the String fields they hold 0 rather
     * than null when never set.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;

    @SerializedName("title")
    protected String title;

    @SerializedName("mediaurl")
    protected String mediaURL;

    @SerializedName("priority")
    protected int priority;

    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;

    @SerializedName("websiteurl")
    protected String websiteURL;


    /////////
    // Constructors
    /////////

    public Partner(Cursor rawData) {
        // Unlike MetaData, there is no empty-cursor check here, so the cursor must already be on a
        // row. Dates look like "2016-03-04T10:20:30.400Z", with the Z matched as literal text;
        // it marks UTC, so the format parses in UTC.
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.getDefault());
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // getColumnIndexOrThrow throws IllegalArgumentException for a column absent from the
        // query, so the cursor must include all eight projection columns.
        this.uniqueId = rawData.getString(rawData.getColumnIndexOrThrow("id"));
        this.clientId = rawData.getString(rawData.getColumnIndexOrThrow("clientid"));
        this.orderingValue = rawData.getFloat(rawData.getColumnIndexOrThrow("orderingvalue"));
        this.title = rawData.getString(rawData.getColumnIndexOrThrow("title"));
        this.mediaURL = rawData.getString(rawData.getColumnIndexOrThrow("mediaurl"));
        this.priority = rawData.getInt(rawData.getColumnIndexOrThrow("priority"));
        try {
            this.mediaUpdatedAt = iso8601Format.parse(rawData.getString(
                    rawData.getColumnIndexOrThrow("mediaupdatedat")));
        } catch (Exception e) {
            // A null or bad date is printed and skipped, leaving mediaUpdatedAt null, and reading
            // goes on with websiteurl.
            e.printStackTrace();
        }
        this.websiteURL = rawData.getString(rawData.getColumnIndexOrThrow("websiteurl"));
    }

    public Partner(Parcel in) {
        // The reads follow writeToParcel's order, in which the date sits between mediaURL and
        // priority, not at the end as in MetaData; changing the order on only one side misaligns
        // every later field.
        super(in);
        this.uniqueId = in.readString();
        this.clientId = in.readString();
        this.orderingValue = in.readFloat();
        this.title = in.readString();
        this.mediaURL = in.readString();
        // A serialized Date, so null survives the round trip.
        this.mediaUpdatedAt = (Date) in.readSerializable();
        this.priority = in.readInt();
        this.websiteURL = in.readString();
    }


    /////////
    // Public Instance Methods
    /////////

    @Override
    public String getClientId() {

        return this.clientId;
    }

    @Override
    public void setClientId(String clientId) {

        this.clientId = clientId;
    }

    @Override
    public String getMediaURL() {

        return this.mediaURL;
    }

    @Override
    public void setMediaURL(String url) {

        this.mediaURL = url;
    }

    @Override
    public Date getMediaUpdatedAt() {
        return this.mediaUpdatedAt;
    }

    @Override
    public void setMediaUpdatedAt(Date mediaUpdatedAt) {
        this.mediaUpdatedAt = mediaUpdatedAt;
    }

    @Override
    public Float getOrderingValue() {

        // The float field is boxed to Float on return, so this never returns null.
        return this.orderingValue;
    }

    @Override
    public void setOrderingValue(Float orderingValue) {

        // The argument is unboxed into the float field, so passing null throws
        // NullPointerException and the old value stays.
        this.orderingValue = orderingValue;
    }

    @Override
    public String getTitle() {

        return this.title;
    }

    @Override
    public void setTitle(String title) {

        this.title = title;
    }

    @Override
    public String getWebsiteURL() {

        return this.websiteURL;
    }

    @Override
    public void setWebsiteURL(String websiteURL) {

        this.websiteURL = websiteURL;
    }

    @Override
    public int getPriority() {

        return this.priority;
    }

    @Override
    public void setPriority(int priority) {

        this.priority = priority;
    }


    /////////
    // Public Static Methods
    /////////

    public static Map<String, ColumnDataType> getColumns() {

        // Built on the first call and returned unchanged afterwards; this static map is separate
        // from the one MetaData keeps.
        if (columns == null) {
            columns = new HashMap<>();

            // The first five keys are extra columns not in projection; orderingvalue is typed Real
            // and priority Integer to match the float and int fields.
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("title", ColumnDataType.String);
            columns.put("mediaurl", ColumnDataType.String);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("priority", ColumnDataType.Integer);
            columns.put("websiteurl", ColumnDataType.String);
        }
        return columns;
    }


    /////////
    // Parcelable
    /////////

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base Entity data comes first to match super(in), then the fields in the order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);

        dest.writeString(this.uniqueId);
        dest.writeString(this.clientId);
        dest.writeFloat(this.orderingValue);
        dest.writeString(this.title);
        dest.writeString(this.mediaURL);
        // mediaUpdatedAt may be null, as after a bad date.
        dest.writeSerializable(this.mediaUpdatedAt);
        dest.writeInt(this.priority);
        dest.writeString(this.websiteURL);
    }

}
