/*
 * Holds the server config plus the feature switches and map defaults the app reads. build()
 * returns a fresh config with the defaults below, and each chained setter changes one value and
 * returns that same instance, so a whole config is built in one expression. Values without a
 * setter keep their defaults.
 */
package com.sydador.tourism.config;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * The app's configuration: its server and which features it uses. Built with build() and the
 * chained setters, each returning this config.
 */
public class TourismAppConfig {

    /**
     * Null until setServerConfig is called, and getServerConfig returns null until then.
     */
    private ServerConfig serverConfig;

    /**
     * Feature switches start off, except nearby stops, which starts on.
     */
    private boolean usesCircuitFeature = false;
    private boolean usesCircuitPathFeature = false;
    private boolean usesFavoritesFeature = false;
    private boolean usesGeofenceFeature = false;
    private boolean usesNearbyStopsFeature = true;

    /**
     * A GoogleMap map type constant, normal by default.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    // Montreal, shown when there is nothing to zoom on
    private LatLng defaultCoordinates = new LatLng(45.5017, -73.5673);
    private float defaultZoomLevel = 12f;

    /**
     * Each call gives a new config, so nothing is shared between instances.
     */
    public static TourismAppConfig build() {
        return new TourismAppConfig();
    }

    /////////
    // Setters (chained)
    /////////

    public TourismAppConfig setServerConfig(ServerConfig serverConfig) {
        // Returning this lets calls chain, e.g.
        // build().setServerConfig(c).setUsesCircuitFeature(true).
        this.serverConfig = serverConfig;
        return this;
    }

    public TourismAppConfig setUsesCircuitFeature(boolean usesCircuitFeature) {
        this.usesCircuitFeature = usesCircuitFeature;
        return this;
    }

    public TourismAppConfig setUsesCircuitPathFeature(boolean usesCircuitPathFeature) {
        this.usesCircuitPathFeature = usesCircuitPathFeature;
        return this;
    }

    public TourismAppConfig setUsesFavoritesFeature(boolean usesFavoritesFeature) {
        this.usesFavoritesFeature = usesFavoritesFeature;
        return this;
    }

    public TourismAppConfig setUsesGeofenceFeature(boolean usesGeofenceFeature) {
        this.usesGeofenceFeature = usesGeofenceFeature;
        return this;
    }

    /////////
    // Getters
    /////////

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean usesCircuitFeature() {
        return usesCircuitFeature;
    }

    public boolean usesCircuitPathFeature() {
        return usesCircuitPathFeature;
    }

    public boolean usesFavoritesFeature() {
        return usesFavoritesFeature;
    }

    public boolean usesNearbyStopsFeature() {
        return usesNearbyStopsFeature;
    }

    public int getMapType() {
        return mapType;
    }

    public LatLng getDefaultCoordinates() {
        return defaultCoordinates;
    }

    public float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }
}
