/*
 * Receives the stop fetch outcome on the UI thread; the failure result may be null.
 */
package com.sydador.tourism.net.dataAccess.stop;

public interface FetchStopsTaskHandler {

    public void onStopFetchSuccess(FetchStopsTaskResult result);
    public void onStopFetchFail(FetchStopsTaskResult result);

}
