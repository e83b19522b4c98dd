/*
 * Reads the published circuits of the configured client and reports them through an
 * ItemArrayServiceCompletion. queryWithCircuit builds the server-side filter: client, published
 * and deleted flag, plus either orderingvalue ordering or a set of circuit IDs.
 * getCircuitListFromRequest runs that query through the sync table and blocks on the result. It
 * then re-sorts the rows by distance when the request has a location and cuts them to the
 * request's maximum size. Bad input and every exception end in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.CircuitRequest;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.utils.CalculHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircuitStore {

    public static void getCircuitListFromRequest(Context cxt, CircuitRequest request, ItemArrayServiceCompletion<Entity> serviceCompletion){
        if (request == null) {
            serviceCompletion.onFail(null);
        } else if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            MobileServiceSyncTable<Circuit> circuitTable;
            circuitTable = TourismApplication.dataSyncher.getClient().getSyncTable(Circuit.class);
            // Another clientId equality is chained onto the query returned by queryWithCircuit
            // before the query is executed.
            Query query = queryWithCircuit(request, TourismApplication.dataSyncher.getClient().getTable(Circuit.class)).field("clientId").eq(TourismApplication.config.getServerConfig().getClientId());
            ArrayList<Entity> list = new ArrayList<>();

            try {
                MobileServiceList<Circuit> results = circuitTable.read(query).get();
                // The rows are copied into an ArrayList so that Collections.sort can reorder them
                // in place.
                ArrayList<Circuit> circuitArray = new ArrayList<Circuit>();

                for (Circuit object : results){
                    circuitArray.add(object);
                }

                // With a location, distance order replaces the orderingvalue order from the query;
                // without one, the query order is kept.
                if (request.getLocation() != null) {
                    sortCircuits(circuitArray, request.getLocation());
                }
                // Truncation happens after sorting, so the nearest circuits are the ones kept. For
                // example, with 5 circuits and a max of 2, the first 2 after the sort are
                // returned. A max of zero or less returns everything.
                if (request.getMaxLoadSize() > 0){
                    int counter=0;
                    ArrayList<Circuit> circuitListHolder = new ArrayList<>();
                    for (Circuit circuit : circuitArray){
                        if (counter >= request.getMaxLoadSize()){
                            break;
                        }
                        counter+=1;
                        circuitListHolder.add(circuit);
                    }
                    circuitArray = circuitListHolder;
                }
                // The result is copied into an Entity list because the callback is typed on
                // Entity.
                list.addAll(circuitArray);
                serviceCompletion.onSuccess(list);

            }catch (Exception e) {
                e.printStackTrace();
                serviceCompletion.onFail(null);
            }

        }


    }

    /**
     * The base filter keeps rows of the configured client with published true. Deleted rows are
     * excluded unless the request asks to include them.
     */
    private static ExecutableQuery<Circuit> queryWithCircuit(CircuitRequest request, MobileServiceTable circuitsMobileServiceTable){
        ExecutableQuery<Circuit> circuitExecutableQuery = circuitsMobileServiceTable.where().field("clientId").eq(TourismApplication.config.getServerConfig().getClientId())
                .field("published").eq(true);
        if (!request.getIncludeDeletedItems()){
            circuitExecutableQuery.and().field("__deleted").eq(false);
        }
        // All orders by orderingvalue. IDs keeps only the requested circuit IDs: one or() clause
        // per ID, grouped and and-ed with the base filter. Any other type adds nothing.
        switch (request.getType()){
            case CircuitRequest.CircuitRequestType.All:
                circuitExecutableQuery.orderBy("orderingvalue", QueryOrder.Ascending);
                break;
            case CircuitRequest.CircuitRequestType.IDs:
                // The ID list is iterated without a null check, so IDs needs a non-null list.
                ExecutableQuery<Circuit> circuitIdsQuery = circuitsMobileServiceTable.where();
                for (String circuitId : request.getCircuitItemsIDs()){
                    circuitIdsQuery.or().field("id").eq(circuitId);
                }
                circuitExecutableQuery.and(circuitIdsQuery);
                break;
        }
        return circuitExecutableQuery;
    }

    /**
     * Sorts ascending by the distance from each circuit's coordinates to location, so the nearest
     * circuit comes first. Both distances are recomputed on every comparison. Collections.sort is
     * stable, so circuits at equal distance keep their previous relative order. The list is
     * changed in place.
     */
    public static void sortCircuits(ArrayList<Circuit> list, final LatLng location) {
        Collections.sort(list, new Comparator<Circuit>() {
            @Override
            public int compare(Circuit circuitOne, Circuit circuitTwo) {
                Float distTo1 = CalculHandler.distanceBetweenCoordinates(circuitOne.getLatitude(), circuitOne.getLongitude(), location.latitude, location.longitude);
                Float distTo2 = CalculHandler.distanceBetweenCoordinates(circuitTwo.getLatitude(), circuitTwo.getLongitude(), location.latitude, location.longitude);
                return distTo1.compareTo(distTo2);
            }
        });
    }

}
