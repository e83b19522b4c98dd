package com.sydador.tourism.contentProviders;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Content Provider for the table circuit
 */
public class CircuitContentProvider extends TableContentProvider {

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.circuits";
    private static final String BASE_PATH = "circuits";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * The name must match what HOME_CONTENT_URI appends. query() passes its value to SQLite as
     * the LIMIT clause.
     */
    private static final String QUERY_PARAMETER_LIMIT = "LIMIT";
    /**
     * Same rows as CONTENT_URI, at most 10 of them. The caller's selection picks the featured
     * ones.
     */
    public static final Uri HOME_CONTENT_URI = CONTENT_URI.buildUpon()
            .appendQueryParameter(QUERY_PARAMETER_LIMIT, String.valueOf(10)).build();

    public CircuitContentProvider() {
        super("circuit", AUTHORITY, BASE_PATH, "orderingvalue ASC, title ASC",
                "_id",
                "id",
                "clientid",
                "version",
                "createdat",
                "updatedat",
                "__deleted",
                "published",
                "orderingvalue",
                "featured",
                "mediaupdatedat",
                "title",
                "text",
                "latitude",
                "longitude",
                "profileimageurl",
                "coverimageurl");
    }

    @Override
    protected String getLimit(Uri uri) {
        // No LIMIT parameter (or an empty one) means no limit
        String limit = uri.getQueryParameter(QUERY_PARAMETER_LIMIT);
        return TextUtils.isEmpty(limit) ? null : limit;
    }
}
