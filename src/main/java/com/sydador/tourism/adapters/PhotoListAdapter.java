/*
 * Shows a stop's photos as thumbnails. For each photo it first resolves a media URL through the
 * circuit or stop downloader, chosen by app config, and falls back to the stop's lookup when no
 * local file results. It checks availability so that a broadcast goes out when remote media can't
 * load, then loads the image with Picasso. A click hands the image view and the photo to the
 * listener, delayed by 250 ms on Lollipop and later.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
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
import com.sydador.tourism.model.vo.StopImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotoListAdapter extends MediaListAdapter {
	private static final String TAG = "PhotoListAdapter";

	private LayoutInflater mInflater;

	// List of available photos
	private ArrayList<StopImage> photos;

	/**
	 * Used to look for a copy of the photo downloaded with a circuit.
	 */
	private String circuitId;
	private StopMediasAdapter.StopMediaItemClickListener listener;

	public PhotoListAdapter(Context context, ArrayList<StopImage> photos, String circuitId, StopMediasAdapter.StopMediaItemClickListener listener) {
		super(context);

		this.photos = photos;
		this.circuitId = circuitId;
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public PhotoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflater.inflate(R.layout.listview_thumb_item, parent, false);
		PhotoItemViewHolder viewHolder = new PhotoItemViewHolder(itemView);
		itemView.setTag(viewHolder);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		StopImage photo = photos.get(position);

		String imageURL;
		// The config decides which downloader is asked first.
		if (TourismApplication.config.usesCircuitFeature()) {
			imageURL = CircuitMediaDownloader.getMediaURL(context, photo.getMediaURL(), circuitId);
		} else {
			imageURL = StopMediaDownloader.getMediaURL(context, photo.getMediaURL(), photo.getStopId());
		}
		// A stop's download and a circuit's both put the photo in its stop's folder.
		if (!imageURL.startsWith("file://")) {
			// Example: if the circuit lookup returns a remote http URL, the stop lookup is tried;
			// if that also isn't local, its result is used as returned.
			imageURL = StopMediaDownloader.getMediaURL(context, photo.getMediaURL(), photo.getStopId());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			((PhotoItemViewHolder)holder).imageView.setTransitionName("stop_image_" + photo.getUniqueId());
			Log.d(TAG, "Setting photolist transition name to " + ((PhotoItemViewHolder)holder).imageView.getTransitionName());
		}

        // The return value is ignored; the call is made only so that a media-unavailable broadcast
        // goes out when the URL is remote and there is no network.
        isMediaAvailable(imageURL, true);

		// fit with centerCrop scales the image to the view's bounds. On a failed load, offline
		// remote media included, the no_media_image drawable is shown.
		Picasso.with(context)
				.load(imageURL)
				.centerCrop()
				.fit().error(R.drawable.no_media_image)
                .into(((PhotoItemViewHolder)holder).imageView);

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Log.d(TAG, "Clicked on photo with transition name : " + ((PhotoItemViewHolder)holder).imageView.getTransitionName());

					// The Handler is created on the click thread, so the callback runs 250 ms
					// later on that same thread, using the position captured at bind time.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listener.onClickImageItem(((PhotoItemViewHolder) holder).imageView, photos.get(position));
						}
					}, 250);
				} else {
					listener.onClickImageItem(((PhotoItemViewHolder)holder).imageView, photos.get(position));
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		// The count follows the list passed to the constructor, which the adapter holds by
		// reference.
		return photos.size();
	}

	public static class PhotoItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public PhotoItemViewHolder(View v){
			super(v);

			this.imageView = v.findViewById(R.id.imageitem_imagelayout);
		}
	}

}
