/*
 * Exposes the CircuitStop table, whose rows pair a circuitid with a stopid, through its own
 * authority and content URI.
 */
package com.sydador.tourism.contentProviders;

import android.net.Uri;

/**
 * Content Provider for the table CircuitStop
 */
public class CircuitStopContentProvider extends TableContentProvider {

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.circuitStops";
    private static final String BASE_PATH = "circuitStops";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    /**
     * Passes null where the other providers pass an ORDER BY string, so no order is requested for
     * these rows.
     */
    public CircuitStopContentProvider() {
        super("CircuitStop", AUTHORITY, BASE_PATH, null,
                "_id",
                "id",
                "clientid",
                "version",
                "createdat",
                "updatedat",
                "__deleted",
                "circuitid",
                "stopid");
    }
}
