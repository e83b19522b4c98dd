/*
 * Serves the metadata table through TableContentProvider, under a list uri and a single-row uri
 * built from the authority and base path. A projection naming any column outside the list below
 * throws an IllegalArgumentException.
 */
package com.sydador.tourism.contentProviders;

import android.net.Uri;

/**
 * Content Provider for the table metadata
 */
public class MetaDataContentProvider extends TableContentProvider {

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.metadata";
    private static final String BASE_PATH = "metadata";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public MetaDataContentProvider() {
        // A null default sort order means a query that gives no sort order of its own has no ORDER
        // BY.
        super("metadata", AUTHORITY, BASE_PATH, null,
                "_id",
                "id",
                "clientid",
                "version",
                "createdat",
                "updatedat",
                "__deleted",
                "about",
                "phonenumber",
                "email",
                "websiteurl",
                "facebookid",
                "twittername",
                "youtubename",
                "newsletterurl",
                "coverimageurl",
                "mediaupdatedat");
    }
}
