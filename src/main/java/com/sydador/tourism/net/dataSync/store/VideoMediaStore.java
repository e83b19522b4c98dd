/*
 * Fetches the video records of stops for a MediaRequest and reports them through an
 * ItemArrayServiceCompletion. queryWithMediaRequest optionally narrows the read by one stop ID and
 * adds no ordering. The read runs through the sync table and blocks until it completes. A non-null
 * stop ID list then filters the rows in memory, and each row's media URL is logged. Bad input and
 * every exception end in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.MediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class VideoMediaStore {

    /**
     * A null request and a null context both end in onFail(null). The read blocks on get().
     */
    public static void getVideoMediaListFromPoiId(final Context cxt, MediaRequest request, ItemArrayServiceCompletion<Entity> serviceCompletion){
        if (request == null) {
            serviceCompletion.onFail(null);
        } else if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            ArrayList<Entity> list = new ArrayList<>();
            MobileServiceSyncTable<StopVideo> videoTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopVideo.class);
            Query query = queryWithMediaRequest(request, TourismApplication.dataSyncher.getClient().getTable(StopVideo.class));
            try {
                MobileServiceList<StopVideo> results = videoTable.read(query).get();
                for (StopVideo object : results){
                    // With stop IDs ["a"], only videos whose stop ID is a are kept. A null list
                    // keeps every row.
                    if (request.getStopIDs() != null){
                        if (request.getStopIDs().contains(object.getStopId())){
                            list.add(object);
                        }
                    }else {
                        list.add(object);
                    }
                    // The log line sits outside the filter, so it also prints the URLs of rows
                    // that were dropped.
                    Log.d("Video Store",object.getMediaURL());
                }

                // Being inside the try, an exception from onSuccess is caught and followed by
                // onFail.
                serviceCompletion.onSuccess(list);

            }
            catch (Exception e){
                e.printStackTrace();
                serviceCompletion.onFail(null);
            }
        }
    }

    /**
     * Only the "stopid" equality is added, and only when getStopID is non-null. Row order is
     * whatever the read returns.
     */
    private static ExecutableQuery<StopVideo> queryWithMediaRequest(MediaRequest request, MobileServiceTable stopVideoMobileServiceTable){
        ExecutableQuery<StopVideo> query = stopVideoMobileServiceTable.where();
        if (request.getStopID() != null){
            query.field("stopid").eq(request.getStopID());
        }
        return query;
    }
}
