/*
 * Extends Entity with an ordering value and a nullable published flag. getColumns describes only
 * these two columns. The Parcel constructor reads the base fields through super(in) and then the
 * two values in the order writeToParcel writes them.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManagedEntity extends Entity implements Serializable, Parcelable {

    public static final String SYNC_COLUMN_ORDER = "orderingvalue";
    public static final String SYNC_COLUMN_PUBLISHED = "published";

    @SerializedName(SYNC_COLUMN_ORDER)
    protected double orderingValue;

    @SerializedName(SYNC_COLUMN_PUBLISHED)
    protected Boolean published;

    /**
     * Leaves orderingValue at 0.0 and published null.
     */
    public ManagedEntity() {
    }

    public ManagedEntity(boolean _deleted, String _version, Date _created_at, Date _updated_at, double _order, Boolean _published) {

        super(_deleted, _version, _created_at, _updated_at);
        this.orderingValue = _order;
        this.published = _published;
    }

    /**
     * A non-null cursor sets the order to 1.0 and published to true without reading either from
     * the row; a null cursor leaves them at 0.0 and null.
     */
    public ManagedEntity(Cursor cursor)  {
        super(cursor);

        if (cursor != null) {
            this.orderingValue = 1.0;
            this.published = true;
        }
    }

    public static final Creator<ManagedEntity> CREATOR = new Creator<ManagedEntity>() {
        @Override
        public ManagedEntity createFromParcel(Parcel in) {
            return new ManagedEntity(in);
        }

        @Override
        public ManagedEntity[] newArray(int size) {
            return new ManagedEntity[size];
        }
    };

    /**
     * Built on first use by getColumns and then returned to every caller as the same mutable map.
     */
    private static Map<String, ColumnDataType> columns;


    /**
     * Returns just two entries, orderingvalue as Real and published as Boolean, without the base
     * Entity columns.
     */
    public static Map<String, ColumnDataType> getColumns() {
        if (columns == null) {
            columns = new HashMap<String, ColumnDataType>();
            columns.put(SYNC_COLUMN_ORDER, ColumnDataType.Real);
            columns.put(SYNC_COLUMN_PUBLISHED, ColumnDataType.Boolean);
        }

        return columns;
    }

    public double getOrderingValue() {
        return orderingValue;
    }

    public Boolean getPublished() {
        return published;
    }

    public void setOrderingValue(double order) {
        this.orderingValue = order;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * published travels as a value, so a null flag stays null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.orderingValue);
        dest.writeValue(this.published);
    }

    /**
     * The class loader argument lets readValue rebuild the Boolean written by writeValue, which
     * may be null.
     */
    public ManagedEntity(Parcel in) {
        super(in);
        this.orderingValue = in.readDouble();
        this.published = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }
}
