/*
 * Binds a stop's videos as thumbnails inside the grid of a StopMediasAdapter video card. For each
 * thumbnail it first tries to resolve a local file URL, then loads the image with Picasso, and it
 * passes taps on to the shared StopMediaItemClickListener. The context it uses comes from the
 * MediaListAdapter superclass, which receives it through super(context).
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.StopVideo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoListAdapter extends MediaListAdapter {
    private static final String TAG = "VideoListAdapter";

    private ArrayList<StopVideo> videos;
    private String circuitId;
    private LayoutInflater mInflater;
    private StopMediasAdapter.StopMediaItemClickListener listener;

    public VideoListAdapter(Context context,
                            ArrayList<StopVideo> videos,
                            String circuitId,
                            StopMediasAdapter.StopMediaItemClickListener listener) {
        super(context);
        this.videos = videos;
        this.circuitId = circuitId;
        mInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Holds only the thumbnail ImageView, which also serves as the shared view passed to click
     * callbacks.
     */
    public static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public VideoItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageitem_imagelayout);
        }
    }

    @Override
    public VideoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.listview_thumb_item, parent, false);
        VideoItemViewHolder holder = new VideoItemViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Resolves the thumbnail URL, tags the image for transitions, loads it, and then wires the
     * click callback for this row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int lPosition = position;
        final StopVideo stopVideo = videos.get(lPosition);
        String mediaURL;
        // With the circuit feature on, the URL is looked up by circuitId; otherwise it is looked
        // up by the video's stop id.
        if (TourismApplication.config.usesCircuitFeature()) {
            mediaURL = CircuitMediaDownloader.getMediaURL(context, stopVideo.getThumbnailImageURL(), circuitId);
        } else {
            mediaURL = StopMediaDownloader.getMediaURL( context, stopVideo.getThumbnailImageURL(), stopVideo.getStopId());
        }
        // A stop's download and a circuit's both put the thumbnail in its stop's folder.
        if (!mediaURL.startsWith("file://")) {
            mediaURL = StopMediaDownloader.getMediaURL( context, stopVideo.getThumbnailImageURL(), stopVideo.getStopId());
        }

        // setTransitionName exists only from API 21. Adding the video's unique id gives every
        // thumbnail a distinct transition name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((VideoItemViewHolder) holder).imageView.setTransitionName("stop_video_" + stopVideo.getUniqueId());
            Log.d(TAG, "Setting videolist transition name to " + ((VideoItemViewHolder) holder).imageView.getTransitionName());
        }
        isMediaAvailable(mediaURL, true);
        // fit() with centerCrop() fills the ImageView bounds, and no_media_video is shown if
        // loading fails.
        Picasso.with(context).load(mediaURL).centerCrop().fit().error(R.drawable.no_media_video).into(((VideoItemViewHolder) holder).imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(TAG, "Clicked on video with transition name : " + ((VideoItemViewHolder) holder).imageView.getTransitionName());
                }
                // lPosition was captured at bind time, so the click reports the video at that
                // position. The ImageView is passed so that the receiver can use it as a
                // transition view.
                listener.onClickVideoItem(((VideoItemViewHolder) holder).imageView, videos.get(lPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the same list object that was passed in, which StopMediasAdapter also holds as
        // its videos list.
        return videos.size();
    }
}
