/*
 * Describes an audio item attached to a stop, kept in the stopaudio table. It reuses StopMedia for
 * every shared field, for reading a database row and for parceling, and adds only its own
 * uniqueId, which maps to the JSON "id" and travels last in the parcel. Its column map and
 * projection add the bookkeeping columns version, createdat, updatedat and __deleted to the media
 * columns, but have no reference column.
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

public class StopAudio
        extends StopMedia
        implements Serializable, Parcelable {
    public static final String TABLE_NAME = "stopaudio";

    public static final String SYNC_COLUMN_PUBLISHED= "published";

    @SerializedName("id")
    protected String uniqueId;

    public StopAudio() {
    }

    /**
     * A static field belongs to its own class, so this map is separate from those of Stop and
     * StopImage even though it has the same name.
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

            // No reference column is listed. StopMedia's Cursor constructor reads reference inside
            // a try, so a row queried with this projection logs an error and leaves reference
            // null.
            columns.put("clientid", ColumnDataType.String);
            columns.put(StopMedia.SYNC_COLUMN_STOP_ID, ColumnDataType.String);
            columns.put("orderingvalue", ColumnDataType.Real);
            columns.put("mediaupdatedat", ColumnDataType.Date);
            columns.put("title", ColumnDataType.String);
            columns.put("text", ColumnDataType.String);
            columns.put("mediaurl", ColumnDataType.String);
            columns.put(SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
        }
        return columns;
    }

    /**
     * All of the columns will be returned when querying our database.
      */
    public static final String projection[] = {
            "id",
            "version",
            "updatedat",
            "createdat",
            "__deleted",

            "clientid",
            StopMedia.SYNC_COLUMN_STOP_ID,
            "orderingvalue",
            "mediaupdatedat",
            "title",
            "text",
            "mediaurl",
            SYNC_COLUMN_PUBLISHED
    };

    /**
     * All column reads happen in StopMedia's constructor. Nothing here reads the id column into
     * uniqueId.
     */
    public StopAudio(Cursor data) {
        super(data);
    }

    /**
     * An element that is not a StopAudio throws ClassCastException. Null elements are added as
     * null.
     */
    public static ArrayList<StopAudio> getAudioMediaListFromEntityList(List<Entity> entityList) {
        ArrayList<StopAudio> audioItemList = new ArrayList<StopAudio>();

        for (Entity entityItem : entityList) {
            StopAudio item = (StopAudio) entityItem;
            audioItemList.add(item);
        }

        return audioItemList;
    }

    /**
     * super(in) consumes Entity's and StopMedia's parts in their fixed order. uniqueId comes after
     * them, matching where writeToParcel puts it.
     */
    protected StopAudio(Parcel in) {
        super(in);

        uniqueId = in.readString();
    }

    /**
     * Declared here so that unparceling yields a StopAudio. Without it, Android would find
     * StopMedia's CREATOR and build a plain StopMedia.
     */
    public static final Creator<StopAudio> CREATOR = new Creator<StopAudio>() {
        @Override
        public StopAudio createFromParcel(Parcel in) {
            return new StopAudio(in);
        }

        @Override
        public StopAudio[] newArray(int size) {
            return new StopAudio[size];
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
