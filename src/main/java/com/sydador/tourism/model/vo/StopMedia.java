/*
 * Holds the fields shared by the media items of a stop: client id, owning stop id, ordering value,
 * media update time, title, text, reference and media URL. These fields are filled from Gson, from
 * a database row or from a Parcel. StopImage and StopAudio extend it, reuse its Cursor constructor
 * and parcel layout, and append their own uniqueId after it. The parcel holds Entity's part and
 * then these eight fields in a fixed order, which writeToParcel and the Parcel constructor must
 * keep in step.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.IMediaData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IOrderedData;
import com.sydador.tourism.model.vo.interfaces.IReferenceData;
import com.sydador.tourism.model.vo.interfaces.IStopData;
import com.sydador.tourism.model.vo.interfaces.ITextData;
import com.sydador.tourism.model.vo.interfaces.ITitleData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StopMedia
        extends Entity
        implements IClientData, IStopData, IOrderedData, IMediaUpdatedData, IMediaData, ITitleData,
        ITextData, IReferenceData, Parcelable, Serializable {
    public static final String TAG = "StopMedia";

    public static final String TABLE_NAME = "stopimage";

    /**
     * The subclasses' column maps and projections use this constant, so the stop link column name
     * is spelled in one place.
     */
    public static final String SYNC_COLUMN_STOP_ID = "stopid";


    @SerializedName("clientid")
    protected String clientId;
    @SerializedName("stopid")
    protected String stopId;
    /**
     * A primitive float, so it defaults to 0 and can never be null.
     */
    @SerializedName("orderingvalue")
    protected float orderingValue;
    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;
    @SerializedName("title")
    protected String title;
    @SerializedName("text")
    protected String text;
    @SerializedName("reference")
    protected String reference;
    @SerializedName("mediaurl")
    protected String mediaURL;

    public StopMedia() {
    }

    /**
     * Reads the cursor's current row after Entity's constructor has taken its part. clientid,
     * stopid, orderingvalue, title, text and mediaurl must be present, or getColumnIndexOrThrow
     * throws IllegalArgumentException out of the constructor. mediaupdatedat and reference are
     * guarded and may be absent.
     */
    public StopMedia(Cursor data) {
        super(data);

        clientId = (data.getString(data.getColumnIndexOrThrow("clientid")));
        stopId = (data.getString(data.getColumnIndexOrThrow(StopMedia.SYNC_COLUMN_STOP_ID)));
        orderingValue = (data.getFloat(data.getColumnIndexOrThrow("orderingvalue")));
        // Stored as the same formatted text that Stop parses from its column of this name, in UTC.
        // A null value or text that does not match leaves mediaUpdatedAt null.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            mediaUpdatedAt = formatter.parse(data.getString(data.getColumnIndexOrThrow("mediaupdatedat")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        title = (data.getString(data.getColumnIndexOrThrow("title")));
        text = (data.getString(data.getColumnIndexOrThrow("text")));
        // Present in StopImage's projection and absent from StopAudio's, so audio rows reach this
        // catch, log an error and keep reference null.
        try {
            reference = (data.getString(data.getColumnIndexOrThrow("reference")));
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving the StopMedia's reference column");
        }

        mediaURL = (data.getString(data.getColumnIndexOrThrow("mediaurl")));
    }

    /**
     * Reads the eight fields in the same order writeToParcel writes them, after Entity's part.
     * Subclasses read their own fields only after this constructor returns.
     */
    protected StopMedia(Parcel in) {
        super(in);

        clientId = in.readString();
        stopId = in.readString();
        orderingValue = in.readFloat();
        mediaUpdatedAt = (Date) in.readSerializable();
        title = in.readString();
        text = in.readString();
        reference = in.readString();
        mediaURL = in.readString();
    }

    /**
     * Builds only a plain StopMedia. StopImage and StopAudio each declare their own CREATOR so
     * that their type and uniqueId survive unparceling.
     */
    public static final Creator<StopMedia> CREATOR = new Creator<StopMedia>() {
        @Override
        public StopMedia createFromParcel(Parcel in) {
            return new StopMedia(in);
        }

        @Override
        public StopMedia[] newArray(int size) {
            return new StopMedia[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Entity's part goes first. Subclasses call this method before appending their own fields,
        // so those fields always sit after mediaURL.
        super.writeToParcel(dest, flags);

        dest.writeString(clientId);
        dest.writeString(stopId);
        dest.writeFloat(orderingValue);
        dest.writeSerializable(mediaUpdatedAt);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(reference);
        dest.writeString(mediaURL);
    }

    @Override
    public int describeContents() {
        return 0;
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
    public String getMediaURL() {
        return mediaURL;
    }

    @Override
    public void setMediaURL(String url) {
        mediaURL = url;
    }

    @Override
    public Date getMediaUpdatedAt() {
        return mediaUpdatedAt;
    }

    @Override
    public void setMediaUpdatedAt(Date date) {
        mediaUpdatedAt = date;
    }

    @Override
    public Float getOrderingValue() {
        // Boxes the primitive, so the result is never null and defaults to 0.
        return orderingValue;
    }

    @Override
    public void setOrderingValue(Float value) {
        // Unboxes the argument, so passing null throws NullPointerException.
        this.orderingValue = value;
    }

    @Override
    public String getReference() {
        return reference;
    }

    @Override
    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public String getStopId() {
        return stopId;
    }

    @Override
    public void setStopId(String id) {
        stopId = id;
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
}
