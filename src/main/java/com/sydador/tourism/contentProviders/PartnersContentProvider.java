/*
 * Serves the partner table through TableContentProvider. The singular table name is used in SQL,
 * while the plural base path forms the uris and the uri that insert returns.
 */
package com.sydador.tourism.contentProviders;

import android.net.Uri;

/**
 * Content Provider for the table partner
 */
public class PartnersContentProvider extends TableContentProvider {

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.partners";
    private static final String BASE_PATH = "partners";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public PartnersContentProvider() {
        // Without a caller sort order, rows come by priority, then by orderingvalue for equal
        // priorities.
        super("partner", AUTHORITY, BASE_PATH, "priority ASC, orderingvalue ASC",
                "_id",
                "id",
                "clientid",
                "version",
                "createdat",
                "updatedat",
                "__deleted",
                "title",
                "orderingvalue",
                "mediaurl",
                "mediaupdatedat",
                "priority",
                "websiteurl");
    }
}
