/*
 * Fetches the stops of the configured client for a StopRequest and reports them through an
 * ItemArrayServiceCompletion. Without a circuit, getStopListFromRequest queries stops directly.
 * With a circuit, it first reads that circuit's CircuitStop rows to collect stop IDs. It then
 * issues a new request for those IDs through fetchStopsFromRequest. Each read is blocking.
 * fetchStopsFromRequest then filters by ID, sorts by distance or by title, and truncates to the
 * maximum load size. Bad input and every exception end in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.StopRequest;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StopStore extends Store {
    private static final String TAG = "StopStore";

    /**
     * The request is dereferenced here before any null check, so a null request throws instead of
     * reaching onFail. A circuit ID or a circuit item is enough to choose the two-stage path.
     */
    public static void getStopListFromRequest(Context context, StopRequest request, ItemArrayServiceCompletion<Entity> serviceCompletion){
        Log.i(TAG,"start getStopListFromRequest()");
        if ((request.getCircuitID() == null) && (request.getCircuitItem() == null)){
            fetchStopsFromRequest(request,context,serviceCompletion);
        } else {
            fetchPointIDs(request, context, serviceCompletion);
        }
    }

    public static void fetchStopsFromRequest(StopRequest request, Context cxt, ItemArrayServiceCompletion<Entity> serviceCompletion){
        Log.i(TAG,"start getStopListFromRequest()");
        if (request == null) {
            serviceCompletion.onFail(null);
        } else if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            MobileServiceSyncTable<Stop> stopMobileServiceSyncTable = TourismApplication.dataSyncher.getClient().getSyncTable(Stop.class);
            Query query = queryWithStopRequest(request, TourismApplication.dataSyncher.getClient().getTable(Stop.class));
            try {
                MobileServiceList<Stop> results = stopMobileServiceSyncTable.read(query).get();
                ArrayList<Stop> stopsArray = new ArrayList<Stop>();
                for (Stop object : results){
                    // getStopItemsIDs is matched against each stop's own ID. On the circuit path,
                    // this is how the stop table is narrowed to the circuit's stops.
                    if (request.getStopItemsIDs() != null){
                        if (request.getStopItemsIDs().contains(object.getId())){
                            stopsArray.add(object);
                        }
                    }else {
                        stopsArray.add(object);
                    }
                }
                // Location takes priority: with a location, stops are ordered nearest first,
                // otherwise alphabetically by title. On the circuit path, this means the order of
                // the CircuitStop rows is not kept.
                if (request.getLocation() != null) {
                    sortStopsByLocation(stopsArray, request.getLocation());
                } else {
                    sortStopsByName(stopsArray);
                }

                int counter = 0;
                ArrayList<Stop> stopsListHolder = new ArrayList<>();

                // A positive max keeps the first N stops after sorting. For example, 10 stops with
                // a max of 3 return the 3 nearest, or the first 3 titles. Zero or less keeps the
                // sorted list whole.
                if (request.getMaxLoadSize() > 0) {
                    for (Stop object : stopsArray) {
                        if (counter >= request.getMaxLoadSize()) {
                            break;
                        }
                        counter += 1;
                        stopsListHolder.add(object);
                    }
                } else {
                    stopsListHolder = stopsArray;
                }

                ArrayList<Entity> stopList = new ArrayList<>();
                stopList.addAll(stopsListHolder);

                serviceCompletion.onSuccess(stopList);
            }catch (Exception e){
                serviceCompletion.onFail(null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stage one of the circuit path: it collects the circuit's stop IDs and hands them to
     * fetchStopsFromRequest.
     */
    private static void fetchPointIDs(StopRequest request, Context cxt, ItemArrayServiceCompletion<Entity> serviceCompletion){
        if (request == null) {
            serviceCompletion.onFail(null);
        } else if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            MobileServiceSyncTable<CircuitStop> circuitStopMobileServiceSyncTable = TourismApplication.dataSyncher.getClient().getSyncTable(CircuitStop.class);
            Query query = circuitStopQuery(request, TourismApplication.dataSyncher.getClient().getTable(CircuitStop.class));
            try {
                /*
                Get List of PointIDs
                 */
                MobileServiceList<CircuitStop> results = circuitStopMobileServiceSyncTable.read(query).get();
                ArrayList<String> stopsIDsArray = new ArrayList<String>();
                for (CircuitStop object : results){
                    // A stop listed twice in the circuit adds its ID twice. The contains filter
                    // still lets each stop row through only once, so [s1,s2,s1] yields stops s1
                    // and s2.
                    stopsIDsArray.add(object.getStopId());
                }

                /*
                Create new request for stops with specified stopIDs
                 */
                StopRequest stopRequest = new StopRequest(stopsIDsArray, request.getIncludeDeletedItems(), request.getLocation(), request.getPointID());

                /*
                Pass the request onto stop store for further processing
                 */
                fetchStopsFromRequest(stopRequest, cxt, serviceCompletion);
            }catch (Exception e){
                serviceCompletion.onFail(null);
                e.printStackTrace();
            }

        }
    }

    /**
     * The explicit circuit ID wins. Only when it is null is the circuit item's unique ID used, so
     * one of the two must be set. Rows are matched on both clientId and "circuitid".
     */
    private static ExecutableQuery<CircuitStop> circuitStopQuery(StopRequest request, MobileServiceTable circuitStopMobileServiceTable){
        String ID;
        if (request.getCircuitID() != null){
            ID = request.getCircuitID();
        }
        else {
            ID = request.getCircuitItem().getUniqueId();
        }

        ExecutableQuery<CircuitStop> circuitStopExecutableQuery;
        circuitStopExecutableQuery = circuitStopMobileServiceTable.where().field("clientId").eq(TourismApplication.config.getServerConfig().getClientId()).and().field("circuitid").eq((ID));
        return circuitStopExecutableQuery;
    }

    /**
     * Always restricts to the configured client. A non-null pointID excludes that one stop with a
     * not-equal test on "id".
     */
    private static ExecutableQuery<Stop> queryWithStopRequest(StopRequest request, MobileServiceTable stopMobileServiceTable){

        ExecutableQuery<Stop> stopExecutableQuery = stopMobileServiceTable.where().field("clientId").eq(TourismApplication.config.getServerConfig().getClientId());
        if (request.getPointID() != null){
            stopExecutableQuery.and().field("id").ne(request.getPointID());
        }
        // Only the Name type adds a title prefix match on the request name. Other types keep just the
        // client and point filters.
        switch (request.getType()){
            case StopRequest.StopRequestType.Name:
                stopExecutableQuery.and().startsWith("title",request.getName());
                break;
        }
        return stopExecutableQuery;
    }

    /**
     * Orders stops ascending by the distance from their coordinates to location, recomputing both
     * distances on each comparison. The sort is stable and changes the list in place.
     */
    public static void sortStopsByLocation(ArrayList<Stop> list, final LatLng location) {
        Collections.sort(list, new Comparator<Stop>() {
            @Override
            public int compare(Stop poiOne, Stop poiTwo) {
                Float distTo1 = CalculHandler.distanceBetweenCoordinates(poiOne.getLatitude(), poiOne.getLongitude(), location.latitude, location.longitude);
                Float distTo2 = CalculHandler.distanceBetweenCoordinates(poiTwo.getLatitude(), poiTwo.getLongitude(), location.latitude, location.longitude);
                return distTo1.compareTo(distTo2);
            }
        });
    }

    /**
     * String.compareTo is case-sensitive and compares character codes, so "Zoo" sorts before
     * "abbey". A null title throws, and the calling fetch turns that into onFail.
     */
    public static void sortStopsByName(ArrayList<Stop> poiList){
        Collections.sort(poiList, new Comparator<Stop>() {
            @Override
            public int compare(Stop poi, Stop otherPoi) {
                return poi.getTitle().compareTo(otherPoi.getTitle());
            }
        });
    }

}
