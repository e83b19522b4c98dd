package com.sydador.tourism.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.sydador.tourism.R;
import com.sydador.tourism.utils.NetworkConnectivity;

/**
 * Base class for media adapters that shares the media availability check.
 */
public abstract class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected Context context;

    public MediaListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Check if a media is currently available. Either local on this device or remote and
     * the connection is available
     * @param medialURL The url of the media file to check
     * @param dispatchEvent Whether or not the method should dispatch a local intent to signal the
     *                      media is unavailable
     * @return True if the media file is available to be displayed
     */
    protected Boolean isMediaAvailable(String medialURL, Boolean dispatchEvent) {
        Boolean isAvailable = true;

        //Check if media file url is local file.
        int fileSchemeIndex = medialURL.indexOf("file://");

        // Remote media is unavailable only while offline. Receivers must register for the same
        // media_unavailable string, since that string is the broadcast action.
        if (fileSchemeIndex == -1 && !NetworkConnectivity.isConnected(context.getApplicationContext())) {
            if (dispatchEvent) {
                Intent mediaUnavailableIntent = new Intent(context.getResources().getString(R.string.media_unavailable));
                LocalBroadcastManager.getInstance(context).sendBroadcast(mediaUnavailableIntent);
            }

            isAvailable = false;
        }

        return isAvailable;
    }

}
