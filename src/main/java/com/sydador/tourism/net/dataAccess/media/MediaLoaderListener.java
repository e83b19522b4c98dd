/*
 * Receives a finished media fetch on the UI thread; the failure result may be null.
 */
package com.sydador.tourism.net.dataAccess.media;

public interface MediaLoaderListener {
    public void onMediaLoaded(MediaFetchResult result);
    public void onMediaLoadingFailed(MediaFetchResult result);
}
