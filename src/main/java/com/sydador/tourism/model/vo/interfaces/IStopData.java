package com.sydador.tourism.model.vo.interfaces;

/**
 * A stop data
 */
public interface IStopData {

    /**
     * The stop id
     */
    public static final String SYNC_COLUMN_STOP_ID = "stopid";

    /**
     * Getter
     *
     * @return
     */
    String getStopId();

    /**
     * Setter
     *
     * @param stopId
     */
    void setStopId(String stopId);
}
