/*
 * Carries the parameters of a media query: either one stop ID or a list of stop IDs, depending on
 * the constructor, with the other left null. includeDeletedItems stays false unless the caller
 * passes a value.
 */
package com.sydador.tourism.entitiesRequests;

import java.util.ArrayList;

public class MediaRequest {

    private String stopID;
    private ArrayList<String> stopIDs;
    private Boolean includeDeletedItems = false;

    public MediaRequest(String _stopID){
        stopID = _stopID;
    }

    public MediaRequest(Boolean includeDeletedItems, String stopID){
        this.includeDeletedItems = includeDeletedItems;
        this.stopID = stopID;
    }

    public MediaRequest(ArrayList<String> stopIDs, Boolean includeDeletedItems){
        this.includeDeletedItems = includeDeletedItems;
        this.stopIDs = stopIDs;
    }

    public String getStopID() {
        return stopID;
    }

    public Boolean getIncludeDeletedItems() {
        return includeDeletedItems;
    }

    public ArrayList<String> getStopIDs() {
        return stopIDs;
    }
}
