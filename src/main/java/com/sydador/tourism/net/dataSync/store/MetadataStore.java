/*
 * Reads the metadata table through the sync table with an unfiltered query and reports only its
 * first record. The method blocks on the read. A null context or any exception ends in
 * onFail(null).
 */
package com.sydador.tourism.net.dataSync.store;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;

import java.util.ArrayList;

public class MetadataStore {

    public static void getMetadataFromRequest(Context cxt, ItemArrayServiceCompletion<Entity> serviceCompletion){
        if (cxt == null) {
            serviceCompletion.onFail(null);
        } else {
            MobileServiceSyncTable<MetaData> metadataTable;
            metadataTable = TourismApplication.dataSyncher.getClient().getSyncTable(MetaData.class);
            ExecutableQuery<MetaData> metadataQuery = TourismApplication.dataSyncher.getClient().getTable(MetaData.class).where();
            try {
                // With an empty table, results.get(0) throws, and the catch turns that into
                // onFail(null). With several rows, only the first in read order is passed on.
                MobileServiceList<MetaData> results = metadataTable.read(metadataQuery).get();
                ArrayList<Entity> mediaList = new ArrayList<>();
                // Only the first metadata record is returned
                mediaList.add(results.get(0));
                serviceCompletion.onSuccess(mediaList);
            }catch (Exception e){
                // onFail is called before the stack trace is printed.
                serviceCompletion.onFail(null);
                e.printStackTrace();
            }

        }
    }

}
