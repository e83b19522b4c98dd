/*
 * Base class for the synced records, holding the columns every table shares: the local _id,
 * version, creation and update times, and a deleted flag. Subclasses extend the Parcel layout by
 * calling super.writeToParcel before appending their own fields. Their Parcel constructors call
 * super(in) first, so the base fields sit at the front of the parcel.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public abstract class Entity implements Serializable, Parcelable {

    // Known remote table columns
    public final static String SYNC_COLUMN_ID = "_id";
    public final static String SYNC_COLUMN_UNIQUE_ID = "id";
    public final static String SYNC_COLUMN_VERSION = "version";
    public final static String SYNC_COLUMN_CREATED_AT = "createdat";
    public final static String SYNC_COLUMN_UPDATED_AT = "updatedat";
    public final static String SYNC_COLUMN_DELETED = "__deleted";

    @SerializedName(SYNC_COLUMN_ID)
    protected String id;

    @SerializedName(SYNC_COLUMN_CREATED_AT)
    protected Date created_at;

    @SerializedName(SYNC_COLUMN_UPDATED_AT)
    protected Date updated_at;

    @SerializedName(SYNC_COLUMN_VERSION)
    protected String __version;

    @SerializedName(SYNC_COLUMN_DELETED)
    protected boolean __deleted;

    public Entity() {
    }

    public Entity(String id, Date created_at, Date updated_at, boolean __deleted, String __version) {
        this.id = id;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.__deleted = __deleted;
        this.__version = __version;
    }

    /**
     * Leaves id null, unlike the five-argument constructor.
     */
    public Entity(boolean _deleted, String _version, Date _created_at, Date _updated_at) {

        this.__deleted = _deleted;
        this.__version = _version;
        this.created_at = _created_at;
        this.updated_at = _updated_at;
    }

    /**
     * A null cursor leaves every field at its default (null dates, null version, false). Otherwise
     * only the version is read from the row: both timestamps are set to the current time, the
     * deleted flag to false, and id stays null.
     */
    public Entity(Cursor cursor) {
        if (cursor != null) {
            this.created_at = new Date();
            this.updated_at = new Date();
            this.__version = cursor.getString(cursor.getColumnIndexOrThrow(Entity.SYNC_COLUMN_VERSION));
            this.__deleted = false;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String uniqueId) {
        this.id = uniqueId;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(Date createdAt) {
        this.created_at = createdAt;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updated_at = updatedAt;
    }

    public boolean isDeleted() {
        return __deleted;
    }

    public void setDeleted(boolean __deleted) {
        this.__deleted = __deleted;
    }

    public String getVersion() {
        return __version;
    }

    public void setVersion(String version) {
        this.__version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the deleted flag as a byte, 1 for true and 0 for false. The dates go through
     * writeSerializable, so null dates survive the round trip, unlike values written as raw longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.__deleted ? 1 : 0));
        dest.writeString(this.__version);
        dest.writeSerializable(this.created_at);
        dest.writeSerializable(this.updated_at);
        dest.writeString(this.id);
    }

    /**
     * Must read the five values in the order writeToParcel writes them; any byte other than 0
     * reads back as deleted.
     */
    public Entity(Parcel in) {
        this.__deleted = in.readByte() != 0;
        this.__version = in.readString();
        this.created_at = (Date) in.readSerializable();
        this.updated_at = (Date) in.readSerializable();
        this.id = in.readString();
    }
}
