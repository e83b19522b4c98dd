package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scratch media for a stop: the shared StopMedia fields plus a before image URL and an after image
 * URL. Rows live in the "stopscratch" table, and the object can travel as a Parcelable or a
 * Serializable.
 */
public class StopScratch extends StopMedia implements Parcelable, Serializable {

    /**
     * The table name
     */
    public static final String TABLE_NAME = "stopscratch";

    /**
     * beforeImageURL
     */
    public static final String SYNC_COLUMN_BEFORE_IMAGE_URL = "beforeImageURL";

    /**
     * afterImageURL
     */
    public static final String SYNC_COLUMN_AFTER_IMAGE_URL = "afterImageURL";

    /**
     * is published
     */
    public static final String SYNC_COLUMN_PUBLISHED = "published";

    /**
     * Android looks this field up by name to rebuild the object from a parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<StopScratch> CREATOR =
            new Parcelable.Creator<StopScratch>() {

                @Override
                public StopScratch createFromParcel(Parcel parcel) {
                    // Delegates to the parcel constructor, so that constructor's read order is
                    // what has to mirror writeToParcel.
                    return new StopScratch(parcel);
                }

                @Override
                public StopScratch[] newArray(int size) {
                    // Used when an array of these is unparcelled; every slot starts out null.
                    return new StopScratch[size];
                }
            };

    /**
     * beforeImageURL
     */
    @SerializedName(SYNC_COLUMN_BEFORE_IMAGE_URL)
    protected String beforeImageURL;

    /**
     * afterImageURL
     */
    @SerializedName(SYNC_COLUMN_AFTER_IMAGE_URL)
    protected String afterImageURL;

    /**
     * The unique ID
     */
    @SerializedName("id")
    protected String uniqueId;

    /**
     * Cached column types, built on first use
     */
    protected static Map<String, ColumnDataType> columns;


    /**
     * Default projection
     */
    public static final String[] projection = {
            "id",
            "version",
            "updatedat",
            "createdat",
            "__deleted",
            "clientid",
            "stopid",
            "orderingvalue",
            "mediaupdatedat",
            "title",
            "text",
            "reference",
            "mediaurl",
            SYNC_COLUMN_PUBLISHED,
            SYNC_COLUMN_BEFORE_IMAGE_URL,
            SYNC_COLUMN_AFTER_IMAGE_URL,
    };

    /**
     * Builder
     */
    public StopScratch() {
        super();
    }

    /**
     * Build a new object from a cursor
     *
     * @param cursor
     */
    public StopScratch(Cursor cursor) {
        // The parent reads the shared media columns first. Both reads below throw
        // IllegalArgumentException if the cursor lacks that column, so the query must select both
        // image URL columns, as projection does.
        super(cursor);

        // Get the info from the db
        this.beforeImageURL = cursor.getString(
                cursor.getColumnIndexOrThrow(StopScratch.SYNC_COLUMN_BEFORE_IMAGE_URL));
        this.afterImageURL = cursor.getString(
                cursor.getColumnIndexOrThrow(StopScratch.SYNC_COLUMN_AFTER_IMAGE_URL));
    }

    /**
     * from a parcel. This is used to support the parcelable interface
     * *MUST* match the order of what is in writeToParcel
     *
     * @param parcel
     */
    protected StopScratch(Parcel parcel) {
        // First set up parent's fields
        super(parcel);

        // Runs after super(parcel) has consumed the parent's values, and reads in the order
        // writeToParcel wrote: before URL, after URL, unique ID. Swapping any two on one side
        // alone puts each value into the wrong field.
        this.beforeImageURL = parcel.readString();
        this.afterImageURL = parcel.readString();
        this.uniqueId = parcel.readString();
    }

    /**
     * From a list of entities.
     *
     * @param entities
     * @return
     */
    public static ArrayList<StopScratch> getScratchMediaListFromEntityList(
            List<Entity> entities) {

        // An empty input gives an empty list; a null input throws NullPointerException at the
        // loop.
        ArrayList<StopScratch> imageItems = new ArrayList<StopScratch>();

        for (Entity entity : entities) {
            // Throws ClassCastException as soon as an entity is not a StopScratch. A null element
            // passes the cast and is added as null.
            final StopScratch scratchItem =
                    (StopScratch) entity;
            imageItems.add(scratchItem);
        }

        return imageItems;
    }

    /**
     * Writes this object to a parcel.
     *
     * @param source
     */
    @Override
    public void writeToParcel(Parcel source, int flags) {
        // Parent fields are written first because the parcel constructor calls super(parcel)
        // before reading the three strings below.
        super.writeToParcel(source, flags);

        // Add fields here with the same naming as class variable to
        // make the code easier to read
        source.writeString(this.beforeImageURL);
        source.writeString(this.afterImageURL);
        source.writeString(this.uniqueId);
    }

    /**
     * Describe how this was built
     * @return
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /********************************************
     * Properties follow here
     ********************************************/
    public static Map<String,ColumnDataType> getColumns() {
        // Built on the first call only. Every later caller gets this same map instance, so a
        // change made through the returned map is seen by all of them.
        if (columns == null) {

            // The keys here are the same column names listed in projection, each mapped to its
            // local store type.
            columns = new HashMap<String, ColumnDataType>();

            // Add all your member variables here, so they can be
            // serialized to the sqlite db.
            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);

            // This column represents the client ID
            columns.put("clientid", ColumnDataType.String);

            // For basic media (images, videos, scratch)
            columns.put("stopid", ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            columns.put("reference", ColumnDataType.String);
            columns.put("mediaurl", ColumnDataType.String);

            // For these
            columns.put(SYNC_COLUMN_BEFORE_IMAGE_URL, ColumnDataType.String);
            columns.put(SYNC_COLUMN_AFTER_IMAGE_URL, ColumnDataType.String);

            // published
            columns.put(SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);

        }

        return StopScratch.columns;
    }

    /**
     * The client ID
     *
     * @return
     */
    @Override
    public String getClientId() {
        return clientId;
    }

    /**
     * The client ID
     *
     * @param id
     */
    @Override
    public void setClientId(String id) {
        this.clientId = id;
    }

    /**
     * The media URL property
     *
     * @return
     */
    @Override
    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * The media URL property
     * @param localURL
     */
    @Override
    public void setMediaURL(String localURL) {
        this.mediaURL = localURL;
    }

    /**
     * When the media was last updated
     * @return
     */
    @Override
    public Date getMediaUpdatedAt() {
        return mediaUpdatedAt;
    }

    /**
     * When the media was last updated
     * @param mediaUpdatedAt
     */
    @Override
    public void setMediaUpdatedAt(Date mediaUpdatedAt) {
        this.mediaUpdatedAt = mediaUpdatedAt;
    }

    /**
     * The ordering value
     * @return
     */
    @Override
    public Float getOrderingValue() {
        return orderingValue;
    }

    /**
     * The ordering value
     * @param orderingValue
     */
    @Override
    public void setOrderingValue(Float orderingValue) {
        this.orderingValue = orderingValue;
    }

    /**
     * The reference
     * @return
     */
    @Override
    public String getReference() {
        return reference;
    }

    /**
     * The reference
     * @param reference
     */
    @Override
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * The stop ID
     * @return
     */
    @Override
    public String getStopId() {
        return stopId;
    }

    /**
     * The stop ID
     * @param stopId
     */
    @Override
    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    /**
     * The text
     * @return
     */
    @Override
    public String getText() {
        return text;
    }

    /**
     * The text
     * @param text
     */
    @Override
    public void setText(String text) {
        this.text = text;
    }

    /**
     * The title
     * @return
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The title
     * @param title
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The before image URL
     * @return
     */
    public String getBeforeImageURL() {
        return beforeImageURL;
    }

    /**
     * The before image URL
     * @param beforeImageURL
     */
    public void setBeforeImageURL(String beforeImageURL) {
        this.beforeImageURL = beforeImageURL;
    }

    /**
     * The after image URL
     * @return
     */
    public String getAfterImageURL() {
        return afterImageURL;
    }

    /**
     * The after Image URL
     *
     * @param afterImageURL
     */
    public void setAfterImageURL(String afterImageURL) {
        this.afterImageURL = afterImageURL;
    }

    /**
     * The unique ID
     *
     * @return
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * The unique ID
     *
     * @param uniqueId
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
