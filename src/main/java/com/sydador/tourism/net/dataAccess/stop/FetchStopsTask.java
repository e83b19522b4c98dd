/*
 * Fetches the stop list for one StopRequest in an AsyncTask and hands a FetchStopsTaskResult to a
 * FetchStopsTaskHandler. The background step asks StopStore for the list with a completion that
 * stores a success or failure result in a field, then returns that field. onPostExecute sends a
 * result with a nonzero success code to onStopFetchSuccess and anything else, including null, to
 * onStopFetchFail.
 */
package com.sydador.tourism.net.dataAccess.stop;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sydador.tourism.entitiesRequests.StopRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.net.dataSync.store.StopStore;

import java.util.ArrayList;

public class FetchStopsTask extends AsyncTask<Void, Void, FetchStopsTaskResult> {

    public static final String TAG = "FetchStopsTask";

    private StopRequest stopRequest;
    private int loadingType;

    private FetchStopsTaskHandler listener;
    private FetchStopsTaskResult result;

    private Context mContext;

    public FetchStopsTask(StopRequest _stopRequest, int newLoadingType, FetchStopsTaskHandler newListener, Context context) {
        stopRequest = _stopRequest;
        loadingType = newLoadingType;
        listener = newListener;
        mContext = context;
    }

    @Override
    protected FetchStopsTaskResult doInBackground(Void... params) {
        // With no request nothing is fetched and null is returned, which ends in
        // onStopFetchFail(null).
        if (stopRequest != null) {

            // A null Context returns null before any store call, which is likewise reported as a
            // failure with a null result.
            if (mContext == null) {
                Log.d(TAG, "Context is dead, not fetching stops.");
                return null;
            }

            Log.i(TAG,"Fetching Stops ...");
            StopStore.getStopListFromRequest(mContext, stopRequest, new ItemArrayServiceCompletion<Entity>() {
                @Override
                public void onFail (Exception exception) {
                    result = new FetchStopsTaskResult(loadingType, exception);
                }

                @Override
                public void onSuccess(ArrayList<Entity> itemsArray) {
                    Log.i(TAG,"end getStopListFromRequest()");
                    result = new FetchStopsTaskResult(loadingType,itemsArray);
                }
            });
        } else {
            Log.i(TAG, "stopRequest is null");
        }

        // Holds a result only if StopStore has already called back; otherwise it is still null.
        return result;
    }

    @Override
    protected void onPostExecute(FetchStopsTaskResult result) {
        // Logged on every outcome, failures included.
        Log.i(TAG, "Stops Fetched!");
        if(result != null &&  result.getSuccessCode() != 0) {
            listener.onStopFetchSuccess(result);
        } else {
            listener.onStopFetchFail(result);
        }
    }
}
