/*
 * Shows a stop in an animated card over the map. show(stop) stores the stop, shrinks the card to
 * zero scale and alpha, and posts a runnable that loads the cover image through Picasso, fills in
 * the title and distance, and wires the buttons. Picasso's success or failure callback starts
 * playShowAnimation, so the card appears whether or not the image loads. The sync button's look
 * comes from checkOfflineMediaStatus, which re-reads the download manager's state and is called
 * again from local broadcasts received while attached and from StopSyncController callbacks. Taps
 * go to onClick, which dispatches on view id; show must run first, since those paths read stop
 * without a null check.
 */
package com.sydador.tourism.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.mediaDownloader.BaseMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.ShareContentUtility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The SyncHandler side lets the StopSyncController started from the sync button report its outcome
 * back to this popup.
 */
public class MarkerPopup extends RelativeLayout implements StopSyncController.SyncHandler, PopupMenu.OnMenuItemClickListener, View.OnClickListener {
    /**
     * Milliseconds used by every ViewPropertyAnimator here, so the show, hide, text and exit
     * animations share one pace.
     */
    private static final int FADE_IN_ANIMATION_DURATION = 300;
    private static final String TAG = "MarkerInterface";

    /**
     * Created on the constructing thread, so the runnable that show posts runs later on that
     * thread's looper, after show has returned.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field because Picasso holds targets only weakly; a local RippleTarget could be
     * collected before the image arrives, and then the delegate would never start the show
     * animation.
     */
    private RippleTarget target;

    private ImageView coverImage;

    private Stop stop;

    private FontTextView name;

    /**
     * Read by the share_button branch of onClick; this class never assigns it, so it holds
     * whatever a caller stores here.
     */
    public Bitmap bitmap;
    private ImageButton shareButton;
    private ImageButton directionsButton, overflowButton;
    private ImageButton favoriteButton;
    /**
     * Its icon and spinner are set by checkOfflineMediaStatus, the broadcast receiver and the sync
     * branch of onClick.
     */
    private SyncButton syncButton;
    private TextView distance;

    /**
     * Every constructor calls init, so popups built in code and popups inflated from XML get the
     * same children and listeners.
     */
    public MarkerPopup(Context context) {
        super(context);
        init();
    }

    public MarkerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarkerPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflation must come before the findViewById calls.
     */
    private void init() {
        // setup layout
        LayoutInflater.from(getContext()).inflate(R.layout.marker_popup, this, true);
        // The casts assume marker_popup declares these ids with these view types; a mismatch
        // throws ClassCastException during construction.
        coverImage = (ImageView) findViewById(R.id.image);
        name = (FontTextView) findViewById(R.id.stopitem_stopname);
        distance = (TextView) findViewById(R.id.text_distance);
        shareButton = (ImageButton) findViewById(R.id.share_button);
        overflowButton = (ImageButton) findViewById(R.id.overflow_button);
        directionsButton = (ImageButton) findViewById(R.id.directions_button);
        favoriteButton = (ImageButton) findViewById(R.id.favorite_button);
        syncButton = (SyncButton) findViewById(R.id.sync_button);

        // click listeners
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Until show runs, a tap anywhere on the card opens the details screen; the posted
                // setup in show later replaces this listener with the class's own onClick.
                showStopDetailsActivity();
            }
        });

        // Hide favorites button if disabled in config
        if (!TourismApplication.config.usesFavoritesFeature()) {
            // showPopupMenu applies the same config check to the overflow menu, so favorites stay
            // hidden in both places.
            favoriteButton.setVisibility(GONE);
        }
    }

    /**
     * The receivers are registered while the popup is attached, so the manager does not keep it
     * and its activity once detached. What was missed meanwhile is read again from the stored
     * state.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same receiver is registered three times, once per action filter, and the single
        // unregisterReceiver call in onDetachedFromWindow removes all three registrations.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mediaUpdateReceiver, new IntentFilter(getContext().getString(R.string.stop_media_download_started)));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mediaUpdateReceiver, new IntentFilter(getContext().getString(R.string.stop_media_download_success)));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mediaUpdateReceiver, new IntentFilter(getContext().getString(R.string.stop_media_unsynched)));
        // On a first attach show may not have run yet, and checkOfflineMediaStatus would throw on
        // a null stop.
        if (stop != null) {
            checkOfflineMediaStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering happens before super so no broadcast reaches a view that is being torn
        // down.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaUpdateReceiver);
        super.onDetachedFromWindow();
    }

    public void show(Stop newStop) {
        // newStop must be non-null; its id is read for this log line before anything else.
        Log.d(TAG, "show():: show marker popup with stop id : " + newStop.getUniqueId());

        // set stop
        stop = newStop;
        // Run at once so the sync button matches the download state while the posted setup is
        // still pending; it runs again at the end of that setup.
        checkOfflineMediaStatus();

        // reset animation parameters
        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        // Visible with zero alpha and scale, the card takes part in layout but shows nothing until
        // playShowAnimation grows it.
        setVisibility(VISIBLE);

        // Everything below runs on a later pass of the handler's looper; the card stays at zero
        // scale until an image callback fires.
        handler.post(new Runnable() {

            @Override
            public void run() {
                String coverImageURL = StopMediaDownloader.getMediaURL(getContext(), stop.getCoverImageURL(), stop.getUniqueId());
                // Lollipop and later load into the RippleTarget, whose delegate starts the show
                // animation on load or failure; older versions load straight into the ImageView
                // with a fallback drawable and call playShowAnimation from either callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    target = new RippleTarget(getContext(), coverImage, delegate);
                    Picasso.with(getContext()).load(coverImageURL)
                            .noFade().into(target);
                } else {
                    Picasso.with(getContext()).load(coverImageURL)
                            .centerCrop().fit()
                            .noFade()
                            .error(R.drawable.no_media_image)
                            .into(coverImage, new Callback() {

                                // play animation
                                @Override
                                public void onSuccess() {
                                    playShowAnimation();
                                }

                                // play animation
                                @Override
                                public void onError() {
                                    Log.d(TAG, "Cover Image Could Not Be Loaded !");
                                    playShowAnimation();
                                }
                            });
                }

                // This marker-specific name is replaced by showStopDetailsActivity with a
                // stop_cover_image_ name just before the shared-element transition starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String transitionName = "marker_cover_image_" + stop.getUniqueId();
                    coverImage.setTransitionName(transitionName);
                }

                // set name and distance
                name.setText(stop.getTitle());
                // Stays empty when no GPS fix is known, so the label is blanked rather than left
                // with a previous stop's distance.
                String distanceToLastLocation = "";
                if (TourismApplication.apiController.getLastGPSLocation() != null) {
                    distanceToLastLocation = CalculHandler.getDistanceToLastLocation(TourismApplication.apiController.getLastGPSLocation(), stop.getCoordinates());
                }
                distance.setText(distanceToLastLocation);

                // total width taken by the buttons including their margins
                int totalWidth = syncButton.getLayoutParams().width + shareButton.getLayoutParams().width + directionsButton.getLayoutParams().width;
                totalWidth += ((LinearLayout.LayoutParams) syncButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) syncButton.getLayoutParams()).rightMargin;
                totalWidth += ((LinearLayout.LayoutParams) shareButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) shareButton.getLayoutParams()).rightMargin;
                totalWidth += ((LinearLayout.LayoutParams) directionsButton.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) directionsButton.getLayoutParams()).rightMargin;

                // show overflow menu if the buttons take too much width
                if (totalWidth >= (MarkerPopup.this.getLayoutParams().width / 2)) {
                    directionsButton.setVisibility(GONE);
                    overflowButton.setVisibility(VISIBLE);
                    overflowButton.setOnClickListener(MarkerPopup.this);
                }

                // click listeners
                favoriteButton.setOnClickListener(MarkerPopup.this);
                syncButton.setOnClickListener(MarkerPopup.this);
                shareButton.setOnClickListener(MarkerPopup.this);
                directionsButton.setOnClickListener(MarkerPopup.this);
                coverImage.setOnClickListener(MarkerPopup.this);
                // This replaces the listener set just above, so a share tap sends a snapshot of
                // the shown cover from its drawing cache rather than the bitmap field.
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String msg = getResources().getString(R.string.share_stop);
                        String title = getResources().getString(R.string.share_message_title);
                        // The cache is built first so getDrawingCache returns the image as
                        // currently drawn; the cast needs the popup's context to be an Activity.
                        coverImage.buildDrawingCache();
                        ShareContentUtility.navigateToSharingContent((Activity) getContext(), coverImage.getDrawingCache(), msg, title);
                    }
                });
                // From here on, taps on the card reach onClick, whose last branch compares the
                // view id with this view's own id.
                setOnClickListener(MarkerPopup.this);
                checkOfflineMediaStatus();
            }
        });
    }

    /**
     * Precedence: an active download shows the spinner; otherwise media downloaded once shows the
     * refresh icon when needsUpdateMediaForStop is true and the synched icon when it is false;
     * with no download at all, only the spinner is cleared.
     */
    public void checkOfflineMediaStatus() {
        StopMediaDownloadManager downloadManager = StopMediaDownloadManager.get(getContext());
        int downloadState = downloadManager.getDownloadStateForStop(stop.getUniqueId());
        boolean downloadeOnce = StopMediaDownloader.mediaDownloadedOnce(getContext(),stop.getUniqueId());
        // download in progress
        if (downloadState == BaseMediaDownloader.DownloadingState.Downloading) {
            syncButton.isSynching(true);
        } else if (downloadeOnce) {
            syncButton.isSynching(false);

            if(StopMediaDownloader.needsUpdateMediaForStop(stop)){
                syncButton.setNeedsUpdate(true);
            }else {
                syncButton.setIsSynched(true);
            }
        } else {
            syncButton.isSynching(false);
        }
    }

    private void showStopDetailsActivity() {
        // On Lollipop MR1 and later the title first slides down and fades with an anticipate
        // curve, and navigation with a shared cover image starts only when that animation ends;
        // older versions navigate immediately without a transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            name.animate().scaleY(0).alpha(0).y(name.getBottom()).setDuration(FADE_IN_ANIMATION_DURATION)
                    .setInterpolator(new AnticipateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // clean up animation
                            animator.removeAllListeners();
                            animator.removeListener(this);

                            // set transition name and navigate to stop details
                            String transitionName = "stop_cover_image_" + stop.getUniqueId();
                            coverImage.setTransitionName(transitionName);
                            // The cast requires the popup's context to be an Activity.
                            ActivityNavigation.navigateToStopDetailsActivityWithTransition(((Activity) getContext()), stop, coverImage);
                        }
                    });
        } else {
            ActivityNavigation.navigateToStopDetailsActivity(getContext(), stop, null);
        }
    }

    /**
     * The card grows with an overshoot for 300 ms; only when that ends does the title fade, scale
     * and slide back up for another 300 ms.
     */
    private void playShowAnimation() {
        Log.i(TAG, "playShowAnimation");

        // reset for new animation
        setAlpha(0);
        setScaleX(0);
        setScaleY(0);
        setVisibility(VISIBLE);
        // The title's laid-out y is captured before it is moved to the parent's bottom, so the
        // second stage slides it back to where layout placed it.
        float posY = name.getY();
        name.setScaleY(0);
        name.setAlpha(0);
        name.setY(((View) name.getParent()).getBottom());
        animate().setDuration(FADE_IN_ANIMATION_DURATION).scaleX(1).scaleY(1)
                .setInterpolator(new OvershootInterpolator())
                .alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.removeAllListeners();
                // show text
                name.animate().alpha(1).setDuration(FADE_IN_ANIMATION_DURATION)
                        .setInterpolator(new OvershootInterpolator())
                        .scaleY(1).y(posY);
            }
        });
    }

    /**
     * Alpha starts at 1 so the fade begins fully opaque even if a show animation was cut off; the
     * view becomes GONE only after the 300 ms shrink ends.
     */
    public void hide() {
        // reset animation parameters
        setAlpha(1);

        // hide marker popup animation
        animate().setDuration(FADE_IN_ANIMATION_DURATION).alpha(0).scaleX(0).scaleY(0).setInterpolator(new OvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // clean up animation
                        animator.removeAllListeners();

                        setVisibility(View.GONE);
                    }
                });
    }

    public void showText() {
        // Animating y to getTop() brings translationY back to zero, undoing the slide from
        // showStopDetailsActivity. The null listener clears the one that method left on the
        // title's animator, which would otherwise start navigation again when this animation ends.
        name.animate().scaleY(1).alpha(1).setInterpolator(new OvershootInterpolator())
                .y(name.getTop())
                .setDuration(FADE_IN_ANIMATION_DURATION)
                .setListener(null);
    }

    @Override
    public void onStopSyncComplete() {
        Log.d(TAG, "onStopSyncComplete");
        // Both sync outcomes just re-read the stored state, which reflects whatever the download
        // finished with.
        checkOfflineMediaStatus();
    }

    @Override
    public void onStopSyncFailed() {
        Log.d(TAG, "onStopSyncFailed");
        checkOfflineMediaStatus();
    }

    private BroadcastReceiver mediaUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts for the stop on show are applied: started shows the spinner, success
            // shows the synched icon, and unsynched restores the download icon. The stop id is
            // read from the extra keyed by the stop_id string.
            if (stop != null) {
                String action = intent.getAction();
                String stopId = intent.getExtras().getString(context.getString(R.string.stop_id));
                if (stopId.equals(stop.getUniqueId())) {
                    if (action.equals(context.getString(R.string.stop_media_download_started))) {
                        syncButton.isSynching(true);
                    } else if (action.equals(context.getString(R.string.stop_media_download_success))) {
                        syncButton.setIsSynched(true);
                    }else if(action.equals(context.getString(R.string.stop_media_unsynched))){
                        syncButton.setIsSynched(false);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.favorite_button) {
            // check if stop is in the favorites table in db
            DBHelper dbHelper = TourismApplication.dbHelper;
            // Toggles the favorite row: an existing row is deleted, a missing one inserted, and
            // updateFavoriteButton then re-reads the table for the icon.
            boolean isFavorited = dbHelper.hasFavoriteItemForStopId(stop.getUniqueId());

            // add or delete item from favorites table
            if (isFavorited) {
                dbHelper.deleteFavoriteItemForStopId(stop.getUniqueId());
            } else {
                dbHelper.insertFavoriteItemForStopId(stop.getUniqueId());
            }

            // update button icon
            updateFavoriteButton();
        } else if (viewId == R.id.share_button) {
            String msg = getContext().getResources().getString(R.string.share_stop);
            String title = getContext().getResources().getString(R.string.share_message_title);
            ShareContentUtility.navigateToSharingContent((Activity) getContext(), bitmap, msg, title);
        } else if (viewId == R.id.directions_button) {
            // The card shrinks away before the maps app is opened.
            hide();
            ActivityNavigation.navigateToStopInMapsApp(getContext(), stop);
        } else if (viewId == R.id.sync_button) {
            // The spinner shows at once. Media already downloaded means this tap deletes the stop
            // folder: on success the download icon returns; on failure the spinner clears and the
            // previous icon stays. Otherwise a StopSyncController downloads the media and later
            // calls onStopSyncComplete or onStopSyncFailed.
            syncButton.isSynching(true);
            Boolean downloaded = StopMediaDownloader.mediaDownloadedOnce(getContext(), stop.getUniqueId());
            if (downloaded) {
                Boolean folderDeleted = StopMediaDownloadManager.get(getContext()).deleteStopFolder(stop);
                if(folderDeleted){
                    Log.d(TAG, "Deleted folder");
                    syncButton.setIsSynched(false);
                }else{
                    Log.d(TAG, "Error deleting folder");
                    syncButton.isSynching(false);
                }
            }else{
                StopSyncController syncController = new StopSyncController(getContext(), this);
                syncController.syncContent(stop);
            }
        } else if (viewId == R.id.overflow_button) {
            showPopupMenu();
        } else if (viewId == R.id.image || viewId == getId()) {
            showStopDetailsActivity();
        }
    }

    /**
     * Both outcomes start the animation, so a failed image download still reveals the card.
     */
    private RippleTarget.RippleTargetDelegate delegate = new RippleTarget.RippleTargetDelegate() {
        @Override
        public void onRippleTargetLoadComplete() {
            playShowAnimation();
        }

        @Override
        public void onRippleTargetLoadFailed() {
            playShowAnimation();
        }
    };

    private void showPopupMenu() {
        // The menu is rebuilt from menu_stop_details on every tap; the first two items are hidden,
        // and the fourth follows the favorites config.
        PopupMenu popup = new PopupMenu(getContext(), overflowButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_stop_details, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(3).setVisible(TourismApplication.config.usesFavoritesFeature());
        popup.setGravity(Gravity.TOP);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_directions:
                return true;
            case R.id.action_favStop:
                return true;
            default:
                return false;
        }
    }

    public void updateFavoriteButton() {
        // Filled heart when the favorites table has a row for this stop, outline otherwise.
        boolean isFavorited = TourismApplication.dbHelper.hasFavoriteItemForStopId(stop.getUniqueId());
        int imageResource = isFavorited ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp;
        favoriteButton.setImageResource(imageResource);
    }
}
