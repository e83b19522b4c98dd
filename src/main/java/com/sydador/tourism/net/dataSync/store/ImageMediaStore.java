/*
 * Fetches the image records of stops for a MediaRequest and reports them through an
 * ItemArrayServiceCompletion. queryWithMediaRequest narrows the read by one stop ID and orders it
 * by orderingvalue. The read runs through the sync table and blocks until it completes. A non-null
 * stop ID list then filters the rows in memory. Bad input and every exception end in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.MediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class ImageMediaStore extends Store {

    /**
     * A null request and a null context both give onFail(null). Otherwise the method blocks on
     * get() until the read finishes.
     */
    public static void getImageMediaListFromPoiId(final Context cxt, MediaRequest request, ItemArrayServiceCompletion<Entity> serviceCompletion){
        if (request == null) {
            serviceCompletion.onFail(null);
        } else if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            ArrayList<Entity> list = new ArrayList<>();

           MobileServiceSyncTable<StopImage> imageMediaTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopImage.class);
            Query query = queryWithMediaRequest(request, TourismApplication.dataSyncher.getClient().getTable(StopImage.class));
            try {
                MobileServiceList<StopImage> results = imageMediaTable.read(query).get();
                for (StopImage object : results){
                    // The in-memory filter keeps the row order from the query. With stop IDs
                    // ["s1"], only images of s1 remain, still in orderingvalue order. A null list
                    // keeps every row.
                    if (request.getStopIDs() != null){
                        if (request.getStopIDs().contains(object.getStopId())){
                            list.add(object);
                        }
                    }else {
                        list.add(object);
                    }
                }
                // onSuccess runs inside the try, so a callback exception is caught and followed by
                // onFail.
                serviceCompletion.onSuccess(list);
            } catch (Exception e){
                e.printStackTrace();
                serviceCompletion.onFail(null);
            }
        }
    }

    /**
     * Filters on "stopid" when getStopID is set. Ascending orderingvalue then fixes the display
     * order of the images.
     */
    private static ExecutableQuery<StopImage> queryWithMediaRequest(MediaRequest request, MobileServiceTable stopImageMobileServiceTable){
        ExecutableQuery<StopImage> query = stopImageMobileServiceTable.where();
        if (request.getStopID() != null){
            query.field("stopid").eq(request.getStopID());
        }
        query.orderBy("orderingvalue", QueryOrder.Ascending);
        return query;
    }
}
