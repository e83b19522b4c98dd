package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IThumbnailData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video media for a stop: the shared StopMedia fields plus a thumbnail URL through IThumbnailData.
 * Rows live in the "stopvideo" table.
 */
public class StopVideo extends StopMedia implements Serializable, Parcelable, IThumbnailData {

    /**
     * The table name
     */
    public static final String TABLE_NAME = "stopvideo";

    /**
     * Android looks this field up by name to rebuild the object from a parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<StopVideo> CREATOR =
            new Creator<StopVideo>() {

                @Override
                public StopVideo createFromParcel(Parcel parcel) {
                    return new StopVideo(parcel);
                }

                @Override
                public StopVideo[] newArray(int size) {
                    return new StopVideo[size];
                }
            };

    /**
     * The unique ID
     */
    @SerializedName("id")
    protected String uniqueId;

    /**
     * The thumbnail URL
     */
    @SerializedName(IThumbnailData.SYNC_COLUMN_THUMB_URL)
    protected String thumbnailImageURL;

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
            SYNC_COLUMN_THUMB_URL,
    };

    /**
     * Builder
     */
    public StopVideo() {
        super();
    }

    /**
     * Build a new object from a cursor
     *
     * @param cursor
     */
    public StopVideo(Cursor cursor) {
        super(cursor);

        // The thumbnail column may be missing; log and continue
        try {
            // If the column is absent or the read fails, thumbnailImageURL stays null and the
            // parent's fields are kept.
            this.thumbnailImageURL = cursor.getString(
                    cursor.getColumnIndexOrThrow(SYNC_COLUMN_THUMB_URL));
        }
        catch(Exception e) {
            Log.e("StopMedia", "Error retrieving the StopVideo's thumbnailImageURL column");
        }
    }

    /**
     * from a parcel. This is used to support the parcelable interface
     * *MUST* match the order of what is in writeToParcel
     *
     * @param parcel
     */
    protected StopVideo(Parcel parcel) {
        // First, set up parent's fields
        super(parcel);
        // Read order after the parent is unique ID, then thumbnail URL, matching writeToParcel.
        // This differs from StopScratch, where the unique ID comes last.
        this.uniqueId = parcel.readString();
        // thumbnail image url
        this.thumbnailImageURL = parcel.readString();
    }

    /**
     * From a list of entities.
     *
     * @param entities
     * @return
     */
    public static ArrayList<StopVideo> getVideoMediaListFromEntityList(
            List<Entity> entities) {

        // An empty input gives an empty list; a null input throws NullPointerException at the
        // loop.
        ArrayList<StopVideo> videoItems = new ArrayList<StopVideo>();

        for (Entity entity : entities) {
            // Throws ClassCastException as soon as an entity is not a StopVideo. A null element
            // passes the cast and is added as null.
            final StopVideo videoItem =
                    (StopVideo) entity;
            videoItems.add(videoItem);
        }

        return videoItems;
    }

    @Override
    public void writeToParcel(Parcel source, int flags) {
        // Parent fields are written first because the parcel constructor calls super(parcel)
        // before reading the two strings below.
        super.writeToParcel(source, flags);

        // Add fields here with the same naming as class variable to
        // make the code easier to read
        source.writeString(this.uniqueId);
        source.writeString(this.thumbnailImageURL);
    }

    /**
     * Describe this in the Parcelable context.
     *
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

            // For the thumbnail URL
            columns.put(IThumbnailData.SYNC_COLUMN_THUMB_URL, ColumnDataType.String);
        }

        return StopVideo.columns;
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

    /**
     * The thumbnail URL
     *
     * @return
     */
    @Override
    public String getThumbnailImageURL() {
        return thumbnailImageURL;
    }

    /**
     * The thumbnail URL
     *
     * @param thumbnailImageURL
     */
    @Override
    public void setThumbnailImageURL(String thumbnailImageURL) {
        this.thumbnailImageURL = thumbnailImageURL;
    }
}
