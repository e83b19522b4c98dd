package com.sydador.tourism.mediaDownloader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.entitiesRequests.MediaRequest;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.net.dataAccess.media.FetchMediaTask;
import com.sydador.tourism.net.dataAccess.media.MediaFetchResult;
import com.sydador.tourism.net.dataAccess.media.MediaLoaderListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Starts one fetch per media type for the stop. The four lists are handed to the listener
 * together, once every fetch has either succeeded or failed.
 */
public class StopMediaLoader implements MediaLoaderListener {

    private static final String TAG = "StopMediaLoader";
    // Media Types list to hold fetched media from each media type,
    // with a getter that the parent class can use to get the fetched media
    private ArrayList<StopImage> stopImages;
    private ArrayList<StopVideo> stopVideos;
    private ArrayList<StopAudio> stopAudios;
    private ArrayList<StopScratch> stopScratches;
    // Loaded media types counter, used to synchronise after loading all types of media
    private int mediaTypesLoaded;
    // Context used to show Alert Dialog in case of error loading
    private Context context;
    // Stop to which media items are referenced
    private Stop stop;
    // Listener to signal media has been loaded
    private MediaLoadedListener listener;
    // BroadcastReceiver to get status messages from media downloaders
    private BroadcastReceiver mediaLoaderReceiver;

    /**
     * The receiver is registered right here in the constructor. It stays registered until the
     * fourth result arrives.
     */
    public StopMediaLoader(Context context, MediaLoadedListener listener, Stop stop){
        this.mediaTypesLoaded = 0;
        this.context = context;
        this.stop = stop;
        this.listener = listener;
        init();
    }

    private void init() {

        mediaLoaderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get Intent info
                String action = intent.getAction();
                // The extra key and all four action names come from string resources, so the
                // senders must use the same resources.
                String stopID = intent.getStringExtra(context.getResources().getString(R.string.stop_id));
                // Check if the broadcast is for this loader's stop
                if (stopID != null && stopID.equals(stop.getUniqueId())) {
                    // Only the failure action opens a dialog. Started, progress and success
                    // broadcasts are received and then ignored.
                    if (Objects.equals(action, context.getResources().getString(R.string.stop_media_download_fail))) {
                        showErrorAlertDialog();
                    }
                }
            }
        };

        // Register receiver with LocalBroadcastManager
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // One receiver is registered under four filters. The single unregisterReceiver call in
        // unregisterListeners removes it from all of them.
        manager.registerReceiver(mediaLoaderReceiver, new IntentFilter(context.getResources().getString(R.string.stop_media_download_fail)));
        manager.registerReceiver(mediaLoaderReceiver, new IntentFilter(context.getResources().getString(R.string.stop_media_download_success)));
        manager.registerReceiver(mediaLoaderReceiver, new IntentFilter(context.getResources().getString(R.string.stop_media_download_started)));
        manager.registerReceiver(mediaLoaderReceiver, new IntentFilter(context.getResources().getString(R.string.stop_media_download_progress)));
    }

    /**
     * The numeric type codes passed here must match the case labels in onMediaLoaded. All four
     * tasks share one MediaRequest for this stop's unique id.
     */
    public void load() {
        MediaRequest request = new MediaRequest(stop.getUniqueId());

        // Images
        FetchMediaTask task = new FetchMediaTask(FetchMediaTask.MediaType.IMAGE, request, 0, this, context);
        task.execute();
        // Videos
        task = new FetchMediaTask(FetchMediaTask.MediaType.VIDEO, request, 0, this, context);
        task.execute();
        // Audios
        task = new FetchMediaTask(FetchMediaTask.MediaType.AUDIO, request, 0, this, context);
        task.execute();
        // Scratches
        task = new FetchMediaTask(FetchMediaTask.MediaType.SCRATCH, request, 0, this, context);
        task.execute();
    }

    /**
     * The counter is raised before the switch, so a result whose type code has no case still
     * counts towards the four.
     */
    @Override
    public void onMediaLoaded(MediaFetchResult result) {
        // increment number of media types loaded
        mediaTypesLoaded += 1;
        // Determine which type of media has been loaded and cast the result data
        // to the appropriate media
        switch (result.getMediaType()){
            case FetchMediaTask.MediaType.IMAGE:
                stopImages = StopImage.getImageMediaListFromEntityList(result.getData());
                break;
            case FetchMediaTask.MediaType.VIDEO:
                stopVideos = StopVideo.getVideoMediaListFromEntityList(result.getData());
                break;
            case FetchMediaTask.MediaType.AUDIO:
                stopAudios = StopAudio.getAudioMediaListFromEntityList(result.getData());
                break;
            case FetchMediaTask.MediaType.SCRATCH:
                stopScratches = StopScratch.getScratchMediaListFromEntityList(result.getData());
                break;
        }

        // Unregister listeners as needed
        unregisterListeners();
    }

    /**
     * A failed type also counts as finished. Its list keeps whatever it held before, which is null
     * if it never loaded.
     */
    @Override
    public void onMediaLoadingFailed(MediaFetchResult result) {
        // increment number of media types loaded
        mediaTypesLoaded += 1;
        if (result.getException() != null) {
            Log.d(TAG, "Error loading media of type : " + result.getMediaType() + ". " +
                    "Exception : " + result.getException().getMessage());
        } else {
            Log.d(TAG, "Error loading media of type : " + result.getMediaType());
        }

        // Unregister listeners as needed
        unregisterListeners();
    }

    private void unregisterListeners() {
        // Once all four media types are done, unregister and notify the listener
        if (mediaTypesLoaded >= 4) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(mediaLoaderReceiver);
            this.listener.onMediaLoaded(stopImages, stopAudios, stopVideos, stopScratches);
        }
    }

    private void showErrorAlertDialog() {
        // Create alert dialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Set title, message and positive button on dialog builder
        alertDialogBuilder.setTitle(context.getString(R.string.download_error))
                .setMessage(context.getString(R.string.stop_download_error))
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // dismiss the dialog
                        dialog.cancel();
                    }
                });

        // Create dialog from the builder
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public ArrayList<StopImage> getStopImages() {
        return stopImages;
    }

    public ArrayList<StopVideo> getStopVideos() {
        return stopVideos;
    }

    public ArrayList<StopAudio> getStopAudios() {
        return stopAudios;
    }

    public ArrayList<StopScratch> getStopScratches() {
        return stopScratches;
    }

    /**
     * Counts finished fetches, whether they succeeded or failed. Four means every type has
     * reported.
     */
    public int getMediaTypesLoaded() {
        return mediaTypesLoaded;
    }

    /**
     * Arguments arrive as images, audios, videos, scratches. This is not the order in which load
     * starts the fetches.
     */
    public interface MediaLoadedListener {
        void onMediaLoaded(ArrayList<StopImage> stopImages, ArrayList<StopAudio> stopAudios,
                           ArrayList<StopVideo> stopVideos, ArrayList<StopScratch> stopScratches);
    }
}
