/*
 * Holds one client's set of per-table last-update timestamps as a syncable entity. The same string
 * constants name both the Gson keys on the fields and the keys of the column-type map returned by
 * getColumns. writeToParcel and the Parcel constructor share one fixed layout: the Entity fields,
 * then uniqueId and clientId, then the ten timestamps as epoch milliseconds.
 */
package com.sydador.tourism.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataSyncTracker extends Entity implements Serializable, Parcelable {

    public static final String TABLE_NAME = "DataSyncTracker";
    /**
     * Same value as Entity.SYNC_COLUMN_UNIQUE_ID; inside this class the unqualified name refers to
     * this copy, which hides the inherited one.
     */
    public static final String SYNC_COLUMN_UNIQUE_ID = "id";
    /**
     * Each constant here serves as a Gson key and as a column-map key. Gson matches keys
     * case-sensitively, so changing the spelling or case of one, such as the lowercase
     * circuitsupdatedat, changes which JSON field it binds.
     */
    public static final String SYNC_COLUMN_CLIENT_ID = "clientId";
    public static final String SYNC_COLUMN_STOP_VIDEOS_UPDATED_AT = "stopVideosUpdatedAt";
    public static final String SYNC_COLUMN_STOP_SCRATCHES_UPDATED_AT = "stopScratchesUpdatedAt";
    public static final String SYNC_COLUMN_STOP_IMAGES_UPDATED_AT = "stopImagesUpdatedAt";
    public static final String SYNC_COLUMN_STOP_AUDIOS_UPDATED_AT = "stopAudiosUpdatedAt";
    public static final String SYNC_COLUMN_STOPS_UPDATED_AT = "stopsUpdatedAt";
    public static final String SYNC_COLUMN_PARTNERS_UPDATED_AT = "partnersUpdatedAt";
    public static final String SYNC_COLUMN_METADATA_UPDATED_AT = "metadataUpdatedAt";
    public static final String SYNC_COLUMN_CIRCUIT_STOPS_UPDATED_AT = "circuitStopsUpdatedAt";
    public static final String SYNC_COLUMN_CIRCUIT_PATH_POINTS_UPDATED_AT = "circuitPathPointsUpdatedAt";
    public static final String SYNC_COLUMN_CIRCUIT_LAST_UPDATED_AT = "circuitsupdatedat";

    /**
     * Bound to "id" while the inherited id field is bound to "_id", so the two are distinct
     * values.
     */
    @SerializedName(SYNC_COLUMN_UNIQUE_ID)
    protected String uniqueId;

    @SerializedName(SYNC_COLUMN_CLIENT_ID)
    protected String clientId;

    /**
     * Each timestamp stays null until Gson, a setter or the Parcel constructor fills it; the
     * default constructor sets none of them.
     */
    @SerializedName(SYNC_COLUMN_STOP_VIDEOS_UPDATED_AT)
    protected Date stopVideosUpdatedAt;

    @SerializedName(SYNC_COLUMN_STOP_SCRATCHES_UPDATED_AT)
    protected Date stopScratchesUpdatedAt;

    @SerializedName(SYNC_COLUMN_STOP_IMAGES_UPDATED_AT)
    protected Date stopImagesUpdatedAt;

    @SerializedName(SYNC_COLUMN_STOP_AUDIOS_UPDATED_AT)
    protected Date stopAudiosUpdatedAt;

    @SerializedName(SYNC_COLUMN_STOPS_UPDATED_AT)
    protected Date stopsUpdatedAt;

    @SerializedName(SYNC_COLUMN_PARTNERS_UPDATED_AT)
    protected Date partnersUpdatedAt;

    @SerializedName(SYNC_COLUMN_METADATA_UPDATED_AT)
    protected Date metaDataUpdatedAt;

    @SerializedName(SYNC_COLUMN_CIRCUIT_STOPS_UPDATED_AT)
    protected Date circuitStopsUpdatedAt;

    @SerializedName(SYNC_COLUMN_CIRCUIT_PATH_POINTS_UPDATED_AT)
    protected Date circuitPathPointsUpdatedAt;

    @SerializedName(SYNC_COLUMN_CIRCUIT_LAST_UPDATED_AT)
    protected Date circuitLastUpdatedAt;

    /**
     * Creates a tracker whose ids and ten timestamps are all null, so every date setter must be
     * called before writeToParcel can succeed.
     */
    public DataSyncTracker() {
        super();

    }

    /**
     * Used by Android to rebuild a tracker from a Parcel through the protected constructor, which
     * expects the layout writeToParcel produces.
     */
    public static final Creator<DataSyncTracker> CREATOR = new Creator<DataSyncTracker>() {
        @Override
        public DataSyncTracker createFromParcel(Parcel in) {
            return new DataSyncTracker(in);
        }

        @Override
        public DataSyncTracker[] newArray(int size) {
            return new DataSyncTracker[size];
        }
    };

    /**
     * Built lazily on the first getColumns call and then returned as the same mutable map to every
     * caller.
     */
    private static Map<String, ColumnDataType> columns;

    /**
     * Returns sixteen entries. The unique id, client id and version are String, the deleted flag
     * is Boolean, and the two Entity timestamps plus the ten table timestamps are Date;
     * Entity.SYNC_COLUMN_ID has no entry here.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<>();
            columns.put(SYNC_COLUMN_UNIQUE_ID, ColumnDataType.String);
            columns.put(SYNC_COLUMN_CLIENT_ID, ColumnDataType.String);
            columns.put(Entity.SYNC_COLUMN_VERSION, ColumnDataType.String);
            columns.put(Entity.SYNC_COLUMN_CREATED_AT, ColumnDataType.Date);
            columns.put(Entity.SYNC_COLUMN_UPDATED_AT, ColumnDataType.Date);
            columns.put(Entity.SYNC_COLUMN_DELETED, ColumnDataType.Boolean);
            columns.put(SYNC_COLUMN_STOP_VIDEOS_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_STOP_SCRATCHES_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_STOP_IMAGES_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_STOP_AUDIOS_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_STOPS_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_PARTNERS_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_METADATA_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_CIRCUIT_STOPS_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_CIRCUIT_PATH_POINTS_UPDATED_AT, ColumnDataType.Date);
            columns.put(SYNC_COLUMN_CIRCUIT_LAST_UPDATED_AT, ColumnDataType.Date);
        }

        return columns;
    }

    /**
     * Reads back what writeToParcel wrote, in the same order. Each long becomes a new Date, so a
     * tracker built here has all ten timestamps non-null.
     */
    protected DataSyncTracker(Parcel in) {
        super(in);

        uniqueId = in.readString();
        clientId = in.readString();
        // A stored value of 1000 comes back as new Date(1000); precision is milliseconds on both
        // sides.
        stopVideosUpdatedAt = new Date(in.readLong());
        stopScratchesUpdatedAt = new Date(in.readLong());
        stopImagesUpdatedAt = new Date(in.readLong());
        stopAudiosUpdatedAt = new Date(in.readLong());
        stopsUpdatedAt = new Date(in.readLong());
        partnersUpdatedAt = new Date(in.readLong());
        metaDataUpdatedAt = new Date(in.readLong());
        circuitStopsUpdatedAt = new Date(in.readLong());
        circuitPathPointsUpdatedAt = new Date(in.readLong());
        circuitLastUpdatedAt = new Date(in.readLong());
    }

    /**
     * Each timestamp is written through getTime, so all ten dates must be non-null here or a
     * NullPointerException is thrown. Entity writes the base fields first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(uniqueId);
        dest.writeString(clientId);
        dest.writeLong(stopVideosUpdatedAt.getTime());
        dest.writeLong(stopScratchesUpdatedAt.getTime());
        dest.writeLong(stopImagesUpdatedAt.getTime());
        dest.writeLong(stopAudiosUpdatedAt.getTime());
        dest.writeLong(stopsUpdatedAt.getTime());
        dest.writeLong(partnersUpdatedAt.getTime());
        dest.writeLong(metaDataUpdatedAt.getTime());
        dest.writeLong(circuitStopsUpdatedAt.getTime());
        dest.writeLong(circuitPathPointsUpdatedAt.getTime());
        dest.writeLong(circuitLastUpdatedAt.getTime());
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

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Getters return, and setters store, the same Date reference the caller holds, so mutating
     * that Date afterwards also changes the tracker's value.
     */
    public Date getStopVideosUpdatedAt() {
        return stopVideosUpdatedAt;
    }

    public void setStopVideosUpdatedAt(Date stopVideosUpdatedAt) {
        this.stopVideosUpdatedAt = stopVideosUpdatedAt;
    }

    public Date getStopScratchesUpdatedAt() {
        return stopScratchesUpdatedAt;
    }

    public void setStopScratchesUpdatedAt(Date stopScratchesUpdatedAt) {
        this.stopScratchesUpdatedAt = stopScratchesUpdatedAt;
    }

    public Date getStopImagesUpdatedAt() {
        return stopImagesUpdatedAt;
    }

    public void setStopImagesUpdatedAt(Date stopImagesUpdatedAt) {
        this.stopImagesUpdatedAt = stopImagesUpdatedAt;
    }

    public Date getStopAudiosUpdatedAt() {
        return stopAudiosUpdatedAt;
    }

    public void setStopAudiosUpdatedAt(Date stopAudiosUpdatedAt) {
        this.stopAudiosUpdatedAt = stopAudiosUpdatedAt;
    }

    public Date getStopsUpdatedAt() {
        return stopsUpdatedAt;
    }

    public void setStopsUpdatedAt(Date stopsUpdatedAt) {
        this.stopsUpdatedAt = stopsUpdatedAt;
    }

    public Date getPartnersUpdatedAt() {
        return partnersUpdatedAt;
    }

    public void setPartnersUpdatedAt(Date partnersUpdatedAt) {
        this.partnersUpdatedAt = partnersUpdatedAt;
    }

    public Date getMetaDataUpdatedAt() {
        return metaDataUpdatedAt;
    }

    public void setMetaDataUpdatedAt(Date metaDataUpdatedAt) {
        this.metaDataUpdatedAt = metaDataUpdatedAt;
    }

    public Date getCircuitStopsUpdatedAt() {
        return circuitStopsUpdatedAt;
    }

    public void setCircuitStopsUpdatedAt(Date circuitStopsUpdatedAt) {
        this.circuitStopsUpdatedAt = circuitStopsUpdatedAt;
    }

    public Date getCircuitPathPointsUpdatedAt() {
        return circuitPathPointsUpdatedAt;
    }

    public void setCircuitPathPointsUpdatedAt(Date circuitPathPointsUpdatedAt) {
        this.circuitPathPointsUpdatedAt = circuitPathPointsUpdatedAt;
    }

    public Date getCircuitLastUpdatedAt() {
        return circuitLastUpdatedAt;
    }

    public void setCircuitLastUpdatedAt(Date circuitLastUpdatedAt) {
        this.circuitLastUpdatedAt = circuitLastUpdatedAt;
    }

}
