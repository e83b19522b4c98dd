/*
 * Binds one stop to a card and handles every interaction on it. setData stores the stop, and
 * updateView fills the title, sizes the card on large screens, loads the cover image, decides
 * whether the directions button fits, routes clicks to this holder, and shows the distance and
 * offline-media state. The sync button's state comes from three sources: checkOfflineMediaStatus
 * reading the download manager and the disk, local broadcasts received while the card is attached,
 * and StopSyncController callbacks. Tapping the card or its image slides the title away before
 * opening the detail screen, and the title slides back on the next layout. The context is cast to
 * Activity in several places, so it must be an Activity.
 */
package com.sydador.tourism.viewHolders;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.AppLauncher;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.utils.ShareContentUtility;
import com.sydador.tourism.views.SyncButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StopViewHolder extends RecyclerView.ViewHolder
        implements StopSyncController.SyncHandler, PopupMenu.OnMenuItemClickListener,
        View.OnClickListener {
    private static final String TAG = "StopViewHolder";
    public TextView titleTextView;
    public TextView distanceTextView;
    public ImageView imageView;
    public ImageButton favoriteButton;
    public ImageButton shareButton;
    public ImageButton directionsButton;
    public ImageButton overflowButton;
    public SyncButton syncButton;
    public Bitmap bitmap;
    private Stop data;
    private Context context;
    /**
     * One receiver serves all three registrations. It compares the stop id extra with the bound
     * stop, so each card updates only its own sync button.
     */
    private BroadcastReceiver mediaUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String id = intent.getExtras().getString(context.getString(R.string.stop_id));
            if (id.equals(data.getUniqueId())) {
                if (action.equals(context.getString(R.string.stop_media_download_started))) {
                    syncButton.isSynching(true);
                } else if (action.equals(context.getString(R.string.stop_media_download_success))) {
                    syncButton.setIsSynched(true);
                } else if (action.equals(context.getString(R.string.stop_media_unsynched))) {
                    syncButton.setIsSynched(false);
                }
            }
        }
    };

    public StopViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.titleTextView = (TextView) itemView.findViewById(R.id.stopitem_stopname);
        this.distanceTextView = (TextView) itemView.findViewById(R.id.text_distance);
        this.imageView = (ImageView) itemView.findViewById(R.id.image);
        this.favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite_button);
        this.shareButton = (ImageButton) itemView.findViewById(R.id.share_button);
        this.directionsButton = (ImageButton) itemView.findViewById(R.id.directions_button);
        this.syncButton = (SyncButton) itemView.findViewById(R.id.sync_button);
        this.overflowButton = (ImageButton) itemView.findViewById(R.id.overflow_button);

        if (!TourismApplication.config.usesFavoritesFeature())
            favoriteButton.setVisibility(View.GONE);

        // Registered only while the card is attached, so the manager does not keep detached cards
        // and their activity; what was missed meanwhile is read again from the stored state. Each
        // filter carries a single action, so the receiver is registered three times, once per
        // action.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LocalBroadcastManager.getInstance(context).registerReceiver(mediaUpdateReceiver,
                        new IntentFilter(context.getString(R.string.stop_media_download_started)));
                LocalBroadcastManager.getInstance(context).registerReceiver(mediaUpdateReceiver,
                        new IntentFilter(context.getString(R.string.stop_media_download_success)));
                LocalBroadcastManager.getInstance(context).registerReceiver(mediaUpdateReceiver,
                        new IntentFilter(context.getString(R.string.stop_media_unsynched)));
                // data is null until setData is called, and setData runs the same check itself, so
                // the check is skipped before binding.
                if (data != null)
                    checkOfflineMediaStatus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A single unregister call removes the receiver from all three filters it was
                // registered with.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mediaUpdateReceiver);
            }
        });
    }

    private void updateView() {
        titleTextView.setText(data.getTitle());

        final String url = StopMediaDownloader.getMediaURL(context, data.getCoverImageURL(), data.getUniqueId());
        int newSize;
        // The card side is a quarter of the screen width on large screens and half of it
        // otherwise, minus 16 px. For a 1080 px wide screen that gives 254 on a large screen and
        // 524 otherwise.
        if (DeviceUtils.isScreenLarge(this.itemView.getResources())) {
            newSize = DeviceUtils.getScreenResolution(context).x / 4 - 16;
        } else {
            newSize = DeviceUtils.getScreenResolution(context).x / 2 - 16;
        }
        // Only large screens resize the card itself, to newSize by 1.2 times newSize, so 254
        // becomes 254 × 304. Elsewhere newSize is only the image size.
        if (DeviceUtils.isScreenLarge(this.itemView.getResources())) {
            this.itemView.getLayoutParams().width = newSize;
            this.itemView.getLayoutParams().height = (int) (newSize * 1.2);
        }
        // Each card's image gets a transition name built from the stop id. This same image view is
        // handed to the transition navigation in hideTextAndNavigateToStopDetails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName = "stop_cover_image_" + data.getUniqueId();
            imageView.setTransitionName(transitionName);
        }
//        Load the cover image in a posted runnable on the current thread's looper
        final int imageSize = newSize;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The image is resized to a square of imageSize, center-cropped and given a bottom
                // gradient overlay. If loading fails, the no_media_image placeholder is shown
                // instead.
                Picasso.with(context).load(url).resize(imageSize, imageSize)
                        .error(R.drawable.no_media_image)
                        .transform(GradientOverlayTransform.buildBottom())
                        .centerCrop().into(imageView, new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes call startPostponedEnterTransition, so a postponed
                        // entering transition resumes whether or not the image loads. The bitmap
                        // kept here is whatever the view now shows, and the share click sends it.
                        ActivityCompat.startPostponedEnterTransition((Activity) context);
                        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        titleTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        ActivityCompat.startPostponedEnterTransition((Activity) context);
                        bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        titleTextView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                    }
                });
            }
        });

//      If there isnt enough space hide the directions button
        int totalWidth = syncButton.getLayoutParams().width + shareButton.getLayoutParams().width + directionsButton.getLayoutParams().width;

        totalWidth += ((LinearLayout.LayoutParams) syncButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) syncButton.getLayoutParams()).rightMargin;
        totalWidth += ((LinearLayout.LayoutParams) shareButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) shareButton.getLayoutParams()).rightMargin;
        totalWidth += ((LinearLayout.LayoutParams) directionsButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) directionsButton.getLayoutParams()).rightMargin;

        // Directions gives way to the overflow menu once the buttons need half the card's layout
        // width or more. If that width is not a pixel count, for example MATCH_PARENT (-1), half
        // of it is 0, so any non-negative total hides directions.
        if (totalWidth >= itemView.getLayoutParams().width / 2) {
            directionsButton.setVisibility(View.GONE);
            overflowButton.setVisibility(View.VISIBLE);
            overflowButton.setOnClickListener(this);
        }

        // Listeners are set again on each bind, and all of them lead to this holder's onClick,
        // which tells the views apart by id.
        favoriteButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);

        imageView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        directionsButton.setOnClickListener(this);

        if (TourismApplication.config.usesFavoritesFeature())
            updateFavoriteButton();

        if (TourismApplication.apiController.getLastGPSLocation() != null) {
            String distance = CalculHandler.getDistanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), this.getData().getCoordinates());
            distanceTextView.setText(distance);
        } else {
            // Holders are reused, so the text is overwritten even without a location; otherwise a
            // previous stop's distance would remain.
            distanceTextView.setText(" ");
        }

        itemView.setOnClickListener(this);

        checkOfflineMediaStatus();
    }

    /**
     * A download in progress takes precedence. Next, media downloaded at least once shows either
     * needs-update or synced. Anything else shows not synced. The check runs on bind, on reattach
     * and after each sync outcome.
     */
    private void checkOfflineMediaStatus() {
        StopMediaDownloadManager manager = StopMediaDownloadManager.get(context);
        int downloadStatus = manager.getDownloadStateForStop(data.getUniqueId());
        boolean downloaded = StopMediaDownloader.mediaDownloadedOnce(context, data.getUniqueId());
        if (downloadStatus == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        } else if (downloaded) {
            syncButton.isSynching(false);
            if (StopMediaDownloader.needsUpdateMediaForStop(data)) {
                syncButton.setNeedsUpdate(true);
            } else {
                syncButton.setIsSynched(true);
            }
        } else {
            syncButton.isSynching(false);
        }
    }

    private void showPopupMenu() {
        PopupMenu popup = new PopupMenu(context, overflowButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_stop_details, popup.getMenu());
        popup.setOnMenuItemClickListener(this);

        // Items are hidden by position, so this depends on the order of items in
        // menu_stop_details. The fourth item is shown only when favorites are enabled.
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);

        popup.getMenu().getItem(3).setVisible(TourismApplication.config.usesFavoritesFeature());
        popup.setGravity(Gravity.TOP);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the two items as handled. Any other item returns false.
        switch (item.getItemId()) {
            case R.id.action_favStop:
                return true;
            case R.id.action_directions:
                return true;
            default:
                return false;
        }
    }

    /**
     * The filled icon shows when the database has a favorite row for this stop, and the outline
     * icon otherwise. It is called on bind and after each toggle.
     */
    public void updateFavoriteButton() {
        DBHelper dbHelper = TourismApplication.dbHelper;
        boolean hasFav = dbHelper.hasFavoriteItemForStopId(data.getUniqueId());
        int drawableID = (hasFav ? R.drawable.ic_favorite_black_24dp
                : R.drawable.ic_favorite_border_black_24dp);
        favoriteButton.setImageResource(drawableID);
    }

    public void hideTextAndNavigateToStopDetails() {
        // On API 22 and above, the title slides down with an anticipate interpolator and
        // navigation waits for the animation to end. Below that, navigation happens at once
        // without the shared image view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Animation anim1 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_down);
            anim1.setInterpolator(new AnticipateInterpolator());
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the listener keeps navigation to one run per animation.
                    animation.setAnimationListener(null);
                    ActivityNavigation.navigateToStopDetailsActivityWithTransition((Activity) context, data, imageView);
                    // This registers a one-shot layout listener, so the title slides back up on
                    // the card's next layout after navigation.
                    animateTitleOnReturn();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            titleTextView.startAnimation(anim1);
        } else {
            ActivityNavigation.navigateToStopDetailsActivity(context, data, null);
        }
    }

    public void animateTitleOnReturn() {
        itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so each navigation triggers the slide-up only
                // once.
                itemView.removeOnLayoutChangeListener(this);
                showText();
            }
        });
    }

    private void showText() {
        Animation anim1 = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_up);
        anim1.setInterpolator(new OvershootInterpolator());
        titleTextView.startAnimation(anim1);
    }

    public Stop getData() {
        return data;
    }

    /**
     * This must be called before any click or attach check, since those read data. The log line
     * also dereferences the stop, so it must not be null.
     */
    public void setData(Stop stop) {
        this.data = stop;
        Log.d(TAG, "Stop data set. Is published : " + data.getIsPublished());
        updateView();
    }

    @Override
    public void onStopSyncComplete() {
        Log.d(TAG, "onStopSyncComplete");
        checkOfflineMediaStatus();
    }

    @Override
    public void onStopSyncFailed() {
        Log.d(TAG, "onStopSyncFailed");
        checkOfflineMediaStatus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        final Stop mStopItem = this.getData();

        // The favorite toggle is decided by the current database row, then the icon is refreshed
        // from the database again.
        if (id == R.id.favorite_button) {
            // check if stop is in favorites already
            // and if so update table with no favorite
            // else add it
            DBHelper dbHelper = TourismApplication.dbHelper;
            boolean hasFav = dbHelper.hasFavoriteItemForStopId(mStopItem.getUniqueId());
            if (hasFav) {
                dbHelper.deleteFavoriteItemForStopId(mStopItem.getUniqueId());
            } else {
                dbHelper.insertFavoriteItemForStopId(mStopItem.getUniqueId());
            }
            this.updateFavoriteButton();
        } else if (id == R.id.share_button) {
            String msg = context.getResources().getString(R.string.share_stop);
            String title = context.getResources().getString(R.string.share_message_title);
            ShareContentUtility.navigateToSharingContent((Activity) context, bitmap, msg, title);

        } else if (id == R.id.directions_button) {
            LatLng destLatLong = new LatLng(mStopItem.getLatitude(), mStopItem.getLongitude());
            AppLauncher.launchMapWithItinerary(context, destLatLong, TourismApplication.apiController.getLastLatLng());

        } else if (id == R.id.sync_button) {
            // The spinner shows at once. If media was downloaded before, the stop's folder is
            // deleted: success shows not synced, failure just stops the spinner. Otherwise a sync
            // starts with this holder as handler, and its callbacks re-read the state.
            syncButton.isSynching(true);
            Boolean downloaded = StopMediaDownloader.mediaDownloadedOnce(context, mStopItem.getUniqueId());
            if (downloaded) {
                if (StopMediaDownloadManager.get(context).deleteStopFolder(mStopItem)) {
                    Log.d(TAG, "Deleted folder");
                    syncButton.setIsSynched(false);
                } else {
                    Log.d(TAG, "Error deleting folder");
                    syncButton.isSynching(false);
                }
            } else {
                StopSyncController syncController = new StopSyncController(context, this);
                syncController.syncContent(mStopItem);
            }

        } else if (id == R.id.overflow_button) {
            showPopupMenu();

        } else if (id == R.id.image || id == itemView.getId()) {
            hideTextAndNavigateToStopDetails();
        }
    }
}
