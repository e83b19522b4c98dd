/*
 * Describes an image item attached to a stop, kept in the stopimage table. It reuses StopMedia for
 * the shared fields, for reading a database row and for parceling, and adds its own uniqueId,
 * which maps to the JSON "id" and is appended last to the parcel. Unlike StopAudio, its column map
 * and projection include reference, so StopMedia's Cursor constructor fills that field for image
 * rows instead of logging that it is missing.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopImage
        extends StopMedia
        implements Serializable, Parcelable {

    public static final String TABLE_NAME = "stopimage";

    public static final String SYNC_COLUMN_PUBLISHED= "published";

    @SerializedName("id")
    protected String uniqueId;

    public StopImage() {
    }

    /**
     * A static field belongs to its own class, so this map is separate from those of Stop and
     * StopAudio. It is built once on the first call and then shared by every caller.
     */
    protected static Map<String, ColumnDataType> columns;
    /**
     * All of the column names that will be part of the local database.
     * @return  A map that stores the column name as the key and the
     *          ColumnDataType (what data will be stored in the column) as the value.
     */
    public static Map<String, ColumnDataType> getColumns(){
        if ( columns == null ){
            columns = new HashMap<String, ColumnDataType>();

            columns.put("id", ColumnDataType.String);
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);

            columns.put("clientid", ColumnDataType.String);
            columns.put(StopMedia.SYNC_COLUMN_STOP_ID, ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            // Present here but not for audio. With this column in the query, the guarded reference
            // read in StopMedia's Cursor constructor succeeds.
            columns.put("reference", ColumnDataType.String);
            columns.put("mediaurl", ColumnDataType.String);
            columns.put(SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
        }
        return columns;
    }

    /**
     * All of the columns will be returned when querying our database.
      */
    public static final String projection[] = {
            "id",   // [0]
            "version",     // [1]
            "updatedat",  // [2]
            "createdat",  // [3]
            "__deleted",     // [4]

            "clientid",   // [5]
            StopMedia.SYNC_COLUMN_STOP_ID,   // [6]
            "orderingvalue",      // [7]
            "mediaupdatedat",    // [8]
            "title",       // [9]
            "text",        // [10]
            "reference",   // [11]
            "mediaurl",    // [12]
            SYNC_COLUMN_PUBLISHED    // [13]
    };

    /**
     * Every column, reference included, is read by StopMedia's constructor. Nothing here reads the
     * id column into uniqueId.
     */
    public StopImage(Cursor data) {
        super(data);
    }

    /**
     * An element that is not a StopImage throws ClassCastException. Null elements are added as
     * null, and an empty list gives an empty result.
     */
    public static ArrayList<StopImage> getImageMediaListFromEntityList(List<Entity> entityList) {
        ArrayList<StopImage> imageItemList = new ArrayList<StopImage>();

        for (Entity entityItem : entityList) {
            StopImage item = (StopImage) entityItem;
            imageItemList.add(item);
        }

        return imageItemList;
    }

    /**
     * uniqueId is read after the parts written by Entity and StopMedia, because writeToParcel
     * appends it after calling super.
     */
    protected StopImage(Parcel in) {
        super(in);

        uniqueId = in.readString();
    }

    /**
     * Declared here so that unparceling yields a StopImage rather than a plain StopMedia from the
     * parent's CREATOR.
     */
    public static final Creator<StopImage> CREATOR = new Creator<StopImage>() {
        @Override
        public StopImage createFromParcel(Parcel in) {
            return new StopImage(in);
        }

        @Override
        public StopImage[] newArray(int size) {
            return new StopImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(uniqueId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
