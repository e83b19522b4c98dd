/*
 * Fetches the audio records of stops for a MediaRequest and reports them through an
 * ItemArrayServiceCompletion. The query comes from queryWithMediaRequest and runs through the sync
 * table. Rows are then filtered in memory by the request's stop ID list. Bad input and every
 * exception end in onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.entitiesRequests.MediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class AudioMediaStore {

    /**
     * A null request and a null context give the same onFail(null), so the caller cannot tell them
     * apart. The method blocks the calling thread on get() until the read completes.
     */
    public static void getMediaFromStopId(final Context cxt, MediaRequest request, ItemArrayServiceCompletion<Entity> serviceCompletion){
        if (request == null) {
            serviceCompletion.onFail(null);
        } else if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            ArrayList<Entity> list = new ArrayList<>();

            MobileServiceSyncTable<StopAudio> audioTable = TourismApplication.dataSyncher.getClient().getSyncTable(StopAudio.class);
            // The online table supplies only the filter here; the sync table on the previous line
            // runs it.
            Query query = queryWithMediaRequest(request, TourismApplication.dataSyncher.getClient().getTable(StopAudio.class));
            try {
                MobileServiceList<StopAudio> results = audioTable.read(query).get();
                for (StopAudio object : results){
                    // A non-null getStopIDs list keeps only rows whose stop ID it contains: with
                    // ["a","b"] and rows for stops a and c, only a is kept. A null list keeps
                    // every row.
                    if (request.getStopIDs() != null){
                        if (request.getStopIDs().contains(object.getStopId())){
                            list.add(object);
                        }
                    }else {
                        list.add(object);
                    }
                }
                // onSuccess runs inside the try, so an exception thrown by the callback is also
                // caught and is followed by onFail.
                serviceCompletion.onSuccess(list);
            }catch (Exception e){
                e.printStackTrace();
                serviceCompletion.onFail(null);
            }
        }
    }

    /**
     * Narrows on "stopid" only when getStopID is set and adds no ordering, unlike the image and
     * scratch stores.
     */
    private static ExecutableQuery<StopAudio> queryWithMediaRequest(MediaRequest request, MobileServiceTable stopAudioMobileServiceTable){
        ExecutableQuery<StopAudio> query = stopAudioMobileServiceTable.where();
        if (request.getStopID() != null){
            query.field("stopid").eq(request.getStopID());
        }
        return query;
    }
}
