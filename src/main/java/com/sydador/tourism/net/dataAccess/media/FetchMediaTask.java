/*
 * Runs one media lookup in an AsyncTask and reports the outcome to a MediaLoaderListener.
 * doInBackground picks a store by the media type code and hands it a completion callback. That
 * callback stores a MediaFetchResult in the result field, and the method then returns the field as
 * it stands after the store call. onPostExecute reads the field, not its argument, and calls
 * onMediaLoaded when the result has a nonzero success code, otherwise onMediaLoadingFailed.
 */
package com.sydador.tourism.net.dataAccess.media;

import android.content.Context;
import android.os.AsyncTask;

import com.sydador.tourism.entitiesRequests.MediaRequest;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.ItemArrayServiceCompletion;
import com.sydador.tourism.net.dataSync.store.AudioMediaStore;
import com.sydador.tourism.net.dataSync.store.ImageMediaStore;
import com.sydador.tourism.net.dataSync.store.StopScratchStore;
import com.sydador.tourism.net.dataSync.store.VideoMediaStore;

import java.util.ArrayList;

public class FetchMediaTask extends AsyncTask<Void, Void, MediaFetchResult>{

    /**
     * Codes for the mediaType constructor argument; each one selects one store in doInBackground.
     */
    public static class MediaType {
        public static final int AUDIO = 0;
        public static final int VIDEO = 1;
        public static final int SCRATCH = 2;
        public static final int IMAGE = 3;
    }

    private int mediaType;
    private MediaRequest mediaRequest;
    private int loadingType;
    private MediaLoaderListener listener;
    private Context mContext;

    private MediaFetchResult result;
    /**
     * Completion shared by all four stores; either branch replaces result with a MediaFetchResult
     * tagged by this task's loading and media type, with success code 0 for an exception and 1 for
     * a list.
     */
    private ItemArrayServiceCompletion mediaLoadedListener = new ItemArrayServiceCompletion<Entity>() {
        @Override
        public void onFail(Exception exception) {
            result = new MediaFetchResult(loadingType,mediaType,exception);
        }

        @Override
        public void onSuccess(ArrayList<Entity> itemsArray) {
            result = new MediaFetchResult(loadingType,mediaType,itemsArray);
        }
    };

    public FetchMediaTask(int newMediaType, MediaRequest newMediaRequest, int newLoadingType, MediaLoaderListener newListener, Context context) {
        mediaType = newMediaType;
        mediaRequest = newMediaRequest;
        loadingType = newLoadingType;
        listener = newListener;
        mContext = context;
    }

    @Override
    protected MediaFetchResult doInBackground(Void... params) {
        switch(mediaType) {
            case MediaType.AUDIO:
                AudioMediaStore.getMediaFromStopId(mContext, mediaRequest, mediaLoadedListener);
                break;
            case MediaType.VIDEO:
                VideoMediaStore.getVideoMediaListFromPoiId(mContext, mediaRequest, mediaLoadedListener);
                break;
            case MediaType.IMAGE:
                ImageMediaStore.getImageMediaListFromPoiId(mContext, mediaRequest, mediaLoadedListener);
                break;
            case MediaType.SCRATCH:
                StopScratchStore.getStopScratchListFromPoiId(mContext, mediaRequest, mediaLoadedListener);
                break;
            // An unknown code calls no store and leaves result null, so onPostExecute reports
            // failure with a null result.
            default:
                //nothing
                break;
        }

        // Returns whatever the completion has stored by now, which is still null if the store has
        // not yet called back.
        return result;
    }

    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(MediaFetchResult fetchResult) {
        // A null result goes to onMediaLoadingFailed as null, so that callback must handle a null
        // argument.
        if(result != null && result.getSuccessCode() != 0) {
            listener.onMediaLoaded(result);
        } else {
            listener.onMediaLoadingFailed(result);
        }
    }
}
