/*
 * Exposes the CircuitPathPoint table through its own authority and content URI. The superclass
 * receives the table name, authority, base path, an ORDER BY string and the column list. Points
 * are ordered by orderingvalue, and circuitid links each point to its circuit.
 */
package com.sydador.tourism.contentProviders;

import android.net.Uri;

/**
 * Content Provider for the table CircuitPathPoint
 */
public class CircuitPathPointContentProvider extends TableContentProvider {

    private static final String AUTHORITY = "com.sydador.tourism.contentProviders.circuitPathPoints";
    private static final String BASE_PATH = "circuitPathPoints";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    public CircuitPathPointContentProvider() {
        super("CircuitPathPoint", AUTHORITY, BASE_PATH, "orderingvalue ASC",
                "_id",
                "id",
                "clientid",
                "version",
                "createdat",
                "updatedat",
                "__deleted",
                "orderingvalue",
                "latitude",
                "longitude",
                "circuitid");
    }
}
