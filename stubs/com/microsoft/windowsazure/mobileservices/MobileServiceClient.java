// Stand-in for the Azure Mobile Services Android client's MobileServiceClient (that library is not
// served here). Written from the app's calls only: it knows the backend URL and key, hands out
// tables by the entity class's simple name, and owns one sync context.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.net.MalformedURLException;
import java.net.URL;

public class MobileServiceClient {

    private final URL appUrl;
    private final String appKey;
    private final Context context;
    private final MobileServiceSyncContext syncContext = new MobileServiceSyncContext();

    /**
     * The URL is the backend's root; a missing trailing slash is added so "tables/..." resolves
     * under it.
     */
    public MobileServiceClient(String appUrl, String appKey, Context context) throws MalformedURLException {
        if (appUrl == null) {
            throw new MalformedURLException("No backend URL");
        }
        this.appUrl = new URL(appUrl.endsWith("/") ? appUrl : appUrl + "/");
        this.appKey = appKey;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public URL getAppUrl() {
        return appUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public MobileServiceSyncContext getSyncContext() {
        return syncContext;
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<E>();
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(Class<E> clazz) {
        return new MobileServiceSyncTable<E>(this, clazz.getSimpleName(), clazz);
    }
}
