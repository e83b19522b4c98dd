/*
 * Shows a stop's scratch images. It always tries the circuit download's local file first and falls
 * back to the stop's lookup, checks availability, and then loads the image. On Lollipop and later
 * the image goes into a RippleTarget held in a list; on older versions it loads straight into the
 * view. A tap on the image passes the clicked view and the scratch to the listener.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.views.RippleTarget;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ScratchListAdapter extends MediaListAdapter {
	private static final String TAG = "PhotoListAdapter";

	private LayoutInflater mInflater;

	// List of available scratches
	private ArrayList<StopScratch> scratches;

	/**
	 * Used for the first lookup of each scratch image, with no config check.
	 */
	private String circuitId;
	private StopMediasAdapter.StopMediaItemClickListener listener;

	//In order to avoid picasso from garbage collecting the targets(weak reference)
	private ArrayList<RippleTarget> targets = new ArrayList<>();

	public ScratchListAdapter(Context context, ArrayList<StopScratch> scratches, String circuitId, StopMediasAdapter.StopMediaItemClickListener listener) {
		super(context);

		this.scratches = scratches;
		this.circuitId = circuitId;
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public ScratchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflater.inflate(R.layout.listview_scratch_item, parent, false);
		ScratchItemViewHolder viewHolder = new ScratchItemViewHolder(itemView);
  		itemView.setTag(viewHolder);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		StopScratch scratch = scratches.get(position);

		// Unlike PhotoListAdapter, this always tries the circuit lookup first.
		String imageURL = CircuitMediaDownloader.getMediaURL(context, scratch.getMediaURL(), circuitId);
		// A stop's download and a circuit's both put the image in its stop's folder.
		if (!imageURL.startsWith("file://")) {
			imageURL = StopMediaDownloader.getMediaURL(context, scratch.getMediaURL(), scratch.getStopId());
		}

		// Called only for its media-unavailable broadcast; the result does not change the load.
		isMediaAvailable(imageURL, true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The target wraps the holder's image view and is given the application context.
			RippleTarget target = new RippleTarget(context.getApplicationContext(), ((ScratchItemViewHolder)holder).imageView);

			Picasso.with(context)
					.load(imageURL)
					.noFade()
					.error(R.drawable.no_media_image)
					.into(target);

			// One target is added on every bind, recycled holders included.
			targets.add(target);
		} else {
			// Before Lollipop the image loads straight into the view, fitted and center-cropped.
			Picasso.with(context)
					.load(imageURL)
					.centerCrop()
					.fit().error(R.drawable.no_media_image)
					.into(((ScratchItemViewHolder)holder).imageView);
		}

		((ScratchItemViewHolder)holder).imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is set on the image view, not the row, so v is that image view, and
				// position is the one captured at bind.
				listener.onClickScratchItem(v, scratches.get(position));
			}
		});
	}

	@Override
	public int getItemCount() {
		return scratches.size();
	}

	public static class ScratchItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public ScratchItemViewHolder(View v){
			super(v);

			this.imageView = v.findViewById(R.id.imageitem_imagelayout);
		}
	}
}
