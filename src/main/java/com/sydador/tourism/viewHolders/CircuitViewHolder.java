/*
 * Binds one circuit card, with its cover image, title, sync button and share button, and keeps the
 * sync button in step with the circuit's media download state. setData stores the circuit and
 * calls updateView. updateView loads the cover at the size computed in the constructor and derives
 * the sync state from the download manager. While the card is attached, a local broadcast receiver
 * updates the button for broadcasts about the bound circuit. Clicks go to onClick: the image opens
 * the circuit screen, and sync and share are handed to the listener.
 */
package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.adapters.CircuitListRecyclerCursorAdapter;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.views.SyncButton;
import com.squareup.picasso.Picasso;

public class CircuitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    public TextView titleTextView;
    public ImageView imageView;
    public SyncButton syncButton;
    public ImageButton shareButton;

    private CircuitListRecyclerCursorAdapter.ICircuitCardHandler listener;
    private Circuit data;

    private int itemWidth;
    private int itemHeight;

    /**
     * Broadcasts carrying another circuit's id are ignored; for the bound circuit, the action
     * string decides which state the sync button shows.
     */
    private BroadcastReceiver mediaUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            String circuitId = bundle.getString(context.getString(R.string.circuit_id));

            if (circuitId.equals(data.getUniqueId())) {
                if (action.equals(context.getString(R.string.circuit_media_download_started))) {
                    syncButton.isSynching(true);
                } else if (action.equals(context.getString(R.string.circuit_media_download_success))) {
                    syncButton.setIsSynched(true);
                } else if (action.equals(context.getString(R.string.circuit_media_unsynched))) {
                    syncButton.setIsSynched(false);
                }
            }
        }
    };

    public CircuitViewHolder(Context context, View view, CircuitListRecyclerCursorAdapter.ICircuitCardHandler listener) {
        super(view);
        this.context = context;

        titleTextView = (TextView) view.findViewById(R.id.circuititem_circuitname);
        imageView = (ImageView)view.findViewById(R.id.circuititem_circuitimage);
        syncButton = (SyncButton) view.findViewById(R.id.sync_button);
        shareButton = (ImageButton) view.findViewById(R.id.share_button);

        this.listener = listener;

        // Raw pixels, not dp. On a small screen 1080 px wide, itemWidth is 1064. itemHeight is
        // 1064*9 = 9576, divided by 16 with integer division gives 598, plus 16 gives 614. On a
        // large screen 1600 px wide, itemWidth is 800 and itemHeight is 450 + 16 = 466.
        int margin = 16;

        if (DeviceUtils.isScreenLarge(view.getResources())) {
            itemWidth = DeviceUtils.getScreenResolution(context).x / 2;
        } else {
            itemWidth = DeviceUtils.getScreenResolution(context).x - margin;
        }

        itemHeight = (itemWidth * 9/16) + margin;

        if (DeviceUtils.isScreenLarge(view.getResources())) {
        }

        // LocalBroadcastManager delivers only in-process broadcasts. The same receiver is
        // registered once per action, and only while the card is attached, so the manager does not
        // keep detached cards and their activity; the card is updated again when it comes back.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LocalBroadcastManager.getInstance(context).registerReceiver(mediaUpdateReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_started)));
                LocalBroadcastManager.getInstance(context).registerReceiver(mediaUpdateReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_success)));
                LocalBroadcastManager.getInstance(context).registerReceiver(mediaUpdateReceiver, new IntentFilter(context.getString(R.string.circuit_media_unsynched)));
                // A card can be attached before setData has run; it is refreshed here only once a
                // circuit is bound.
                if (data != null) {
                    updateView();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mediaUpdateReceiver);
            }
        });
    }

    /**
     * Needs data to be set. Each call rebinds the image, title, click listeners and sync state
     * from scratch, so it also serves as the refresh after reattachment.
     */
    private void updateView() {
        String imageURL = CircuitMediaDownloader.getMediaURL(itemView.getContext(), data.getCoverImageURL(), data.getUniqueId());
        String title = data.getTitle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name is built from the circuit id, so each card's image has a
            // distinct name; setTransitionName exists only from API 21.
            String transitionName = "circuit_cover_image_" + data.getUniqueId();
            imageView.setTransitionName(transitionName);
        }

        // The image is resized to the card size and center-cropped, and gets a bottom gradient;
        // no_media is shown if loading fails.
        Picasso.with(context)
                .load(imageURL)
                .error(R.drawable.no_media)
                .transform(GradientOverlayTransform.buildBottom())
                .resize(itemWidth, itemHeight).centerCrop()
                .into(imageView);
        titleTextView.setText(title);
        syncButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        imageView.setOnClickListener(this);

        CircuitMediaDownloadManager downloadManager = CircuitMediaDownloadManager.get(context);
        int downloadState = downloadManager.getDownloadStateForCircuit(data.getUniqueId());
        boolean downloadeOnce = CircuitMediaDownloader.mediaDownloadedOnce(data.getUniqueId());

        // An active download takes precedence. Otherwise, media downloaded at least once shows
        // either the needs-update state or the synced state. With no download ever made, the
        // button is only taken out of the syncing state.
        if (downloadState == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        } else if (downloadeOnce) {
            syncButton.isSynching(false);
            if (CircuitMediaDownloader.needsUpdateMediaForCircuit(data)) {
                syncButton.setNeedsUpdate(true);
            } else {
                syncButton.setIsSynched(true);
            }
        } else {
            syncButton.isSynching(false);
        }
    }

    public Circuit getData() {
        return data;
    }

    public void setData(Circuit data) {
        this.data = data;

        updateView();
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            // From API 22 the shared-element navigation starts after a 350 ms delay, and the view
            // context is cast to an Activity. Older versions navigate without a transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigation.navigateToCircuitActivityWithTransition((Activity)itemView.getContext(), data, imageView, titleTextView);
                    }
                }, 350);

            } else {
                ActivityNavigation.navigateToCircuitActivity(context, data);
            }
        } else if (v == syncButton) {
            // The button switches to syncing at once; the broadcasts later move it to synced.
            syncButton.isSynching(true);
            listener.onSyncCircuit(data);
        } else if (v == shareButton) {
            listener.onShareCircuit(data, imageView);
        }
    }

}
