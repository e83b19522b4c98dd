/*
 * Holds one client's profile and social details (about text, phone, email, website, social names,
 * newsletter and cover image links, and a media timestamp) and moves them between a database
 * cursor, Gson JSON and Android parcels. The cursor constructor reads named columns from the
 * cursor's current row and parses the timestamp as UTC text. The Parcel constructor and
 * writeToParcel mirror each other field by field after the base Entity part. getColumns describes
 * the same columns, plus five more, as a lazily built static map of Azure Mobile Services sync
 * store types, and getDataListFromEntityList narrows a generic Entity list to this type.
 */
package com.sydador.tourism.model.vo;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.sydador.tourism.model.vo.interfaces.IClientData;
import com.sydador.tourism.model.vo.interfaces.ICoverImageData;
import com.sydador.tourism.model.vo.interfaces.IMediaUpdatedData;
import com.sydador.tourism.model.vo.interfaces.IWebsiteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 *  Contains profile and social media info about client.
 */
public class MetaData extends Entity
        implements IClientData, IWebsiteData, IMediaUpdatedData, ICoverImageData, Parcelable {

    public static final String TABLE_NAME = "metadata";

    /**
     * Android rebuilds instances from a parcel through this static field; createFromParcel hands
     * the parcel to the Parcel constructor, which must read in the order writeToParcel wrote.
     */
    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
        public MetaData createFromParcel(Parcel in) {
            return new MetaData(in);
        }
        // Returns a typed array of the requested size with every slot null, for parcels that carry
        // arrays of this type.
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    /**
     * Each value equals the SerializedName of its field and the column name the cursor constructor
     * reads, and getColumns uses it as a key, so renaming one means renaming all three.
     */
    public static final String SYNC_COLUMN_CLIENT_ABOUT = "about";

    public static final String SYNC_COLUMN_CLIENT_PHONE_NUMBER = "phonenumber";

    public static final String SYNC_COLUMN_CLIENT_EMAIL = "email";

    public static final String SYNC_COLUMN_CLIENT_FACEBOOK_ID = "facebookid";

    public static final String SYNC_COLUMN_CLIENT_TWITTER_NAME  = "twittername";

    public static final String SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL = "youtubename";

    public static final String SYNC_COLUMN_CLIENT_NEWSLETTER = "newsletterurl";

    /**
     * The same twelve column names the cursor constructor reads, for use as a query projection; it
     * leaves out the five extra columns that getColumns adds.
     */
    public static final String projection[] = {"id", "clientid", "about", "phonenumber", "email",
            "websiteurl", "facebookid", "twittername", "youtubename", "newsletterurl", "coverimageurl",
            "mediaupdatedat"};

    /**
     * Built on the first getColumns call and kept for the life of the class; Partner declares its
     * own static field of the same name, so the two maps stay separate.
     */
    protected static Map<String, ColumnDataType> columns;


    /////////
    // Protected Instance Variables
    /////////

    @SerializedName("id")
    protected String uniqueId;

    /**
     * Gson maps each JSON key in these annotations to its field, and the keys match the database
     * column names, so JSON, cursor and getColumns all use one naming.
     */
    @SerializedName("clientid")
    protected String clientId;

    @SerializedName("about")
    protected String clientAbout;

    @SerializedName("phonenumber")
    protected String clientPhoneNumber;

    @SerializedName("email")
    protected String clientEmail;

    @SerializedName("facebookid")
    protected String clientFacebookID;

    @SerializedName("websiteurl")
    protected String websiteURL;

    @SerializedName("newsletterurl")
    protected String clientNewsLetter;

    @SerializedName("youtubename")
    protected String clientYoutubeName;

    @SerializedName("twittername")
    protected String clientTwitterName;

    @SerializedName("coverimageurl")
    protected String coverURL;

    /**
     * Either null or an instant parsed as UTC; it is the only field that is not a String.
     */
    @SerializedName("mediaupdatedat")
    protected Date mediaUpdatedAt;


    /////////
    // Constructors
    /////////

    public MetaData(Cursor rawData) {

        // With zero rows nothing is read and every field stays null; otherwise the values come
        // from whichever row the cursor is on, so the caller must position it first.
        if (rawData.getCount() > 0) {
            // Accepts text such as "2016-03-04T10:20:30.400Z". The trailing Z is a quoted literal,
            // so it is matched as text; it marks UTC, so the format parses in UTC.
            SimpleDateFormat iso8601Format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.getDefault());
            iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // getColumnIndexOrThrow throws IllegalArgumentException for a column absent from the
            // query, so the cursor must include every column in projection.
            this.uniqueId = rawData.getString(rawData.getColumnIndexOrThrow("id"));
            this.clientId = rawData.getString(rawData.getColumnIndexOrThrow("clientid"));
            this.clientAbout = rawData.getString(rawData.getColumnIndexOrThrow("about"));
            this.clientPhoneNumber = rawData.getString(rawData.getColumnIndexOrThrow("phonenumber"));
            this.clientEmail = rawData.getString(rawData.getColumnIndexOrThrow("email"));
            this.clientFacebookID = rawData.getString(rawData.getColumnIndexOrThrow("facebookid"));
            this.websiteURL = rawData.getString(rawData.getColumnIndexOrThrow("websiteurl"));
            this.clientNewsLetter = rawData.getString(rawData.getColumnIndexOrThrow("newsletterurl"));
            this.clientYoutubeName = rawData.getString(rawData.getColumnIndexOrThrow("youtubename"));
            this.clientTwitterName = rawData.getString(rawData.getColumnIndexOrThrow("twittername"));
            this.coverURL = rawData.getString(rawData.getColumnIndexOrThrow("coverimageurl"));
            try {
                // A value without the time part, such as "2016-03-04", stops at the missing 'T'
                // and throws ParseException, which the catch below handles.
                this.mediaUpdatedAt = iso8601Format.parse(rawData.getString(
                        rawData.getColumnIndexOrThrow("mediaupdatedat")));
            } catch (Exception e) {
                // A null or bad date is logged and skipped, so mediaUpdatedAt stays null while the
                // other fields keep their values.
                Log.e("MetaData", "Error parsing date : " + e.getMessage());
            }
        }
    }

    public MetaData(Parcel in) {
        // Entity's fields are read first because writeToParcel writes them first; the reads below
        // must follow its write order exactly, or every later field is shifted.
        super(in);
        this.uniqueId = in.readString();
        this.clientId = in.readString();
        this.clientAbout = in.readString();
        this.clientPhoneNumber = in.readString();
        this.clientEmail = in.readString();
        this.clientFacebookID = in.readString();
        this.websiteURL = in.readString();
        this.clientNewsLetter = in.readString();
        this.clientYoutubeName = in.readString();
        this.clientTwitterName = in.readString();
        this.coverURL = in.readString();
        // The date travels as a serialized Date, so null survives the round trip.
        this.mediaUpdatedAt = (Date) in.readSerializable();
    }


    /////////
    // Public Instance Methods
    /////////

    @Override
    public String getClientId() {

        return this.clientId;
    }

    @Override
    public void setClientId(final String clientId) {

        this.clientId = clientId;
    }

    @Override
    public String getWebsiteURL() {

        return this.websiteURL;
    }

    @Override
    public void setWebsiteURL(final String websiteURL) {

        this.websiteURL = websiteURL;
    }

    public String getClientAbout() {
        return this.clientAbout;
    }

    public void setClientAbout(final String about) {
        this.clientAbout = about;
    }

    public String getClientPhoneNumber() {
        return this.clientPhoneNumber;
    }

    public void setClientPhoneNumber(final String phoneNumber) {
        this.clientPhoneNumber = phoneNumber;
    }

    public String getClientEmail() {
        return this.clientEmail;
    }

    public void setClientEmail(final String email) {
        this.clientEmail = email;
    }

    public String getClientFacebookID() {
        return this.clientFacebookID;
    }

    public void setClientFacebookID(final String clientFacebookID) {
        this.clientFacebookID = clientFacebookID;
    }

    public String getClientNewsLetter() {
        return this.clientNewsLetter;
    }

    public void setClientNewsLetter(final String clientNewsLetter) {
        this.clientNewsLetter = clientNewsLetter;
    }

    public String getClientYoutubeName() {
        return this.clientYoutubeName;
    }

    public void setClientYoutubeName(final String clientYoutubeName) {
        this.clientYoutubeName = clientYoutubeName;
    }

    public String getClientTwitterName() {
        return this.clientTwitterName;
    }

    public void setClientTwitterName(final String clientTwitterName) {
        this.clientTwitterName = clientTwitterName;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(final String id) {
        this.uniqueId = id;
    }

    @Override
    public String getCoverImageURL() {

        return this.coverURL;
    }

    @Override
    public void setCoverImageURL(final String coverURL) {

        this.coverURL = coverURL;
    }

    @Override
    public Date getMediaUpdatedAt() {
        return this.mediaUpdatedAt;
    }

    @Override
    public void setMediaUpdatedAt(Date mediaUpdatedAt) {
        this.mediaUpdatedAt = mediaUpdatedAt;
    }


    /////////
    // Public Static Methods
    /////////

    public static Map<String, ColumnDataType> getColumns() {

        // The first call builds the map and every later call returns that same instance, so any
        // change a caller makes to it is seen by all callers.
        if (columns == null) {
            columns = new HashMap<>();

            // version, createdat, updatedat, __deleted and _id are five columns beyond the twelve
            // data columns; neither projection nor the cursor constructor names them.
            columns.put("version", ColumnDataType.String);
            columns.put("createdat", ColumnDataType.Date);
            columns.put("updatedat", ColumnDataType.Date);
            columns.put("__deleted", ColumnDataType.Boolean);
            columns.put("_id", ColumnDataType.String);
            columns.put("id", ColumnDataType.String);
            columns.put("clientid", ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_ABOUT, ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_PHONE_NUMBER, ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_EMAIL, ColumnDataType.String);
            columns.put("websiteurl", ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_FACEBOOK_ID, ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_TWITTER_NAME, ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_YOUTUBE_CHANNEL, ColumnDataType.String);
            columns.put(MetaData.SYNC_COLUMN_CLIENT_NEWSLETTER, ColumnDataType.String);
            columns.put("coverimageurl", ColumnDataType.String);
            // Typed Date here, although the cursor constructor reads this column with getString
            // and parses the text itself.
            columns.put("mediaupdatedat", ColumnDataType.Date);
        }
        return columns;
    }

    public static ArrayList<MetaData> getDataListFromEntityList(final ArrayList<Entity> entityList) {

        ArrayList<MetaData> dataList = new ArrayList<>();
        Iterator<Entity> it = entityList.iterator();
        while (it.hasNext()) {
            // The cast throws ClassCastException for an element of another Entity type; a null
            // element is added as null, and an empty list yields an empty result.
            dataList.add((MetaData) it.next());
        }
        return dataList;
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
        // Entity's data goes first to match super(in); the twelve writes after it follow the same
        // order the Parcel constructor reads.
        super.writeToParcel(dest, flags);

        dest.writeString(this.uniqueId);
        dest.writeString(this.clientId);
        dest.writeString(this.clientAbout);
        dest.writeString(this.clientPhoneNumber);
        dest.writeString(this.clientEmail);
        dest.writeString(this.clientFacebookID);
        dest.writeString(this.websiteURL);
        dest.writeString(this.clientNewsLetter);
        dest.writeString(this.clientYoutubeName);
        dest.writeString(this.clientTwitterName);
        dest.writeString(this.coverURL);
        // mediaUpdatedAt may be null, as after an empty cursor or a bad date.
        dest.writeSerializable(this.mediaUpdatedAt);
    }
}
