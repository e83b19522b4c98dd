/*
 * Describes a query for stops, where the type code from StopRequestType says which of the other
 * fields apply: a circuit, an ID list, a location with a result cap, a name, or none. Each
 * convenience constructor fixes the type that fits the fields it sets, and the eight-argument
 * constructor takes every field, including the type, from the caller. pointID holds a point ID in
 * the nearby form and the point to exclude in the ID-list form. Unset fields keep their defaults:
 * null references, a zero maxLoadSize and includeDeletedItems false.
 */
package com.sydador.tourism.entitiesRequests;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Stop;

import java.util.ArrayList;

public class StopRequest {


    private Circuit circuitItem;
    private String circuitID;
    private String pointID;
    private int type;
    private ArrayList<String> stopItemsIDs;
    private LatLng location = null;
    private String name;
    private Boolean includeDeletedItems = false;


    private int maxLoadSize;

    /**
     * Builds an All request with no filter fields; maxLoadSize stays 0.
     */
    public StopRequest(){
        type =StopRequestType.All;
    }

    public StopRequest(LatLng location, int maxLoadSize){

        this.location = location;
        this.maxLoadSize = maxLoadSize;
        includeDeletedItems = false;
        type = StopRequestType.Nearby;
    }

    public StopRequest(String pointID, String circuitID, LatLng location, int maxLoadSize){

        this.location = location;
        this.maxLoadSize = maxLoadSize;
        includeDeletedItems = false;
        type = StopRequestType.Nearby;
        this.circuitID = circuitID;
        this.pointID = pointID;
    }

    /**
     * This is the only constructor that can build Favorites, Name or Random requests, and it
     * leaves includeDeletedItems at false.
     */
    public StopRequest(Circuit _circuitItem, String _pointID, String _circuitID, ArrayList<String> _stopItemsIDs, int _type, String _name, LatLng _location, int _maxLoadSize){

        this.circuitItem = _circuitItem;
        this.pointID = _pointID;
        this.circuitID = _circuitID;
        this.stopItemsIDs = _stopItemsIDs;
        this.type = _type;
        this.name = _name;
        this.location = _location;
        this.maxLoadSize = _maxLoadSize;
    }

    public StopRequest(Circuit _circuitItem, Boolean includeDeletedItems, LatLng location){

        this.circuitItem = _circuitItem;
        this.type = StopRequestType.Circuit;
        this.includeDeletedItems = includeDeletedItems;
        this.location = location;
    }

    /**
     * The last argument is stored as pointID, so for this request form getPointID returns the ID
     * to exclude.
     */
    public StopRequest(ArrayList<String> stopItemsIDs, Boolean includeDeletedItems, LatLng location, String excludePointID){

        this.includeDeletedItems = includeDeletedItems;
        this.stopItemsIDs = stopItemsIDs;
        this.type = StopRequestType.IDs;
        this.location = location;
        this.pointID = excludePointID;
    }

    public Circuit getCircuitItem() {
        return circuitItem;
    }

    public String getPointID() {
        return pointID;
    }

    public String getCircuitID() {
        return circuitID;
    }

    public ArrayList<String> getStopItemsIDs() {
        return stopItemsIDs;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getMaxLoadSize() {
        return maxLoadSize;
    }

    public Boolean getIncludeDeletedItems() {
        return includeDeletedItems;
    }

    /**
     * Wraps one stop as a one-element IDs request using its getUniqueId value; a null stop throws
     * NullPointerException.
     */
    public StopRequest(Stop stop){
        this.type = StopRequestType.IDs;
        this.includeDeletedItems = false;

        stopItemsIDs = new ArrayList<String>();
        stopItemsIDs.add(stop.getUniqueId());
    }

    public static class StopRequestType {

        public final static int All = 0;
        public final static int Circuit = 1;
        public final static int Favorites = 2;
        public final static int IDs = 3;
        public final static int Name = 4;
        public final static int Nearby = 5;
        public final static int Random = 6;
    }
}
