package com.sydador.tourism.model.vo.interfaces;

/**
 * Lat/long pair for a location
 */
public interface ILocationData {

    /**
     * Latitude column
     */
    public static final String SYNC_COLUMN_LATITUDE = "latitude";

    /**
     * Longitude column
     */
    public static final String SYNC_COLUMN_LONGITUDE = "longitude";

    /**
     * Gets the current objects' latitude
     *
     * @return the latitude
     */
    public Double getLatitude();

    /**
     * Sets the current object's latitude
     */
    public void setLatitude(Double latitude);

    /**
     * Gets the current objects' longitude
     */
    public Double getLongitude();

    /**
     * Sets the current object's longitude
     */
    public void setLongitude(Double longitude);
}
