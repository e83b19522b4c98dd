/*
 * Describes a query for circuits, where the type code from CircuitRequestType selects which of the
 * other fields matter: an ID list, a location with a result cap, or neither. Each convenience
 * constructor sets the type that matches the fields it fills, while the four- and five-argument
 * constructors take the type from the caller. Fields a constructor does not set keep their
 * defaults: null references, a zero maxLoadSize and includeDeletedItems false.
 */
package com.sydador.tourism.entitiesRequests;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class CircuitRequest {

    private ArrayList<String> circuitItemsIDs;
    private LatLng location;
    private int maxLoadSize;
    private Boolean includeDeletedItems = false;
    private int type;


    /**
     * On this path includeDeletedItems keeps its false default.
     */
    public CircuitRequest(ArrayList<String> _circuitItemsIDs, int _maxLoadSize, LatLng _location, int _type){

        this.circuitItemsIDs = _circuitItemsIDs;
        this.maxLoadSize = _maxLoadSize;
        this.location = _location;
        this.type = _type;
    }

    public CircuitRequest(LatLng location, int maxLoadSize, Boolean includeDeletedItems){

        this.type = CircuitRequestType.Nearby;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = includeDeletedItems;
    }

    public CircuitRequest(ArrayList<String> circuitItemsIDs, Boolean includeDeletedItems){

        this.circuitItemsIDs = circuitItemsIDs;
        this.includeDeletedItems = includeDeletedItems;
        this.type = CircuitRequestType.IDs;
    }

    /**
     * A true flag selects Random and false selects All; a null Boolean throws NullPointerException
     * when unboxed.
     */
    public CircuitRequest(Boolean random, int maxLoadSize, Boolean includeDeletedItems){

        if(random){
            this.type = CircuitRequestType.Random;
        }else{
            this.type = CircuitRequestType.All;
        }
        this.maxLoadSize = maxLoadSize;
        this.includeDeletedItems = includeDeletedItems;
    }

    public CircuitRequest(ArrayList<String> circuitItemsIDs, Boolean includeDeletedItems, LatLng location, int maxLoadSize, int type){

        this.circuitItemsIDs = circuitItemsIDs;
        this.includeDeletedItems = includeDeletedItems;
        this.location = location;
        this.maxLoadSize = maxLoadSize;
        this.type = type;
    }

    public ArrayList<String> getCircuitItemsIDs() {
        return circuitItemsIDs;
    }

    public int getType() {
        return type;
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
     * These codes differ from StopRequestType's, so the two sets are not interchangeable; for
     * example, IDs is 1 here but 3 there.
     */
    public static class CircuitRequestType {
        public final static int All = 0;
        public final static int IDs = 1;
        public final static int Nearby = 2;
        public final static int Random = 3;
    }
}
