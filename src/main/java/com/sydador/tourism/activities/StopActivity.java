/*
 * Shows one tour stop taken from the launching intent, with a cover image, themed colours, media
 * content and an options menu. onCreate reads the circuit id and the stop, postpones the enter
 * transition and calls init. init loads the cover with Picasso; whether the load succeeds or
 * fails, the transition resumes and initColors derives the muted colours. Small screens then get a
 * tabbed ViewPager, while large screens use a StopMediaLoader whose onMediaLoaded callback fills a
 * two-column grid. The anonymous media listener expands audio rows into inline players, the menu
 * drives favourites, sharing and offline downloads, and a receiver registered only while resumed
 * offers to enable Wi-Fi.
 */
package com.sydador.tourism.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.StopDetailsAdapter;
import com.sydador.tourism.adapters.StopDetailsPagerAdapter;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaLoader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.utils.NetworkConnectivity;
import com.sydador.tourism.utils.PaletteGeneratorTransform;
import com.sydador.tourism.utils.ShareContentUtility;
import com.sydador.tourism.views.CustomizedMediaController;
import com.sydador.tourism.views.LoadingView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Acts as the StopSyncController handler, so offline-download results come back to
 * onStopSyncComplete and onStopSyncFailed. On large screens it is also the StopMediaLoader
 * listener that builds the media grid.
 */
public class StopActivity extends AppCompatEngagementActivity implements StopSyncController.SyncHandler, StopMediaLoader.MediaLoadedListener {

    private static final String TAG = "StopActivity";

    /**
     * Built only on small screens when there is no saved state; it feeds the ViewPager that
     * initTabLayout binds to the tabs.
     */
    private StopDetailsPagerAdapter pagerAdapter;
    /**
     * Created only in onMediaLoaded on large screens. The image-click handler and the grid's span
     * lookup both read it, so they rely on onMediaLoaded having run first.
     */
    private StopDetailsAdapter stopDetailsAdapter;
    private ViewPager mViewPager;
    /**
     * Assigned in onCreateOptionsMenu; the icon-updating methods read it, so they depend on the
     * menu having been created.
     */
    private Menu mMenu;
    /**
     * The stop passed as a parcelable intent extra; when it is null, onCreate skips toolbar setup
     * and init.
     */
    private Stop mStopItem;
    private String circuitId = null;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Both colours stay 0 until initColors runs after the cover load; they tint the scrims, the
     * audio reveal backgrounds and the adapters.
     */
    private int mutedColor;
    private int mutedDarkColor;
    /**
     * Bitmap of the loaded cover, handed to the share sheet; it stays null when the cover had no
     * drawable.
     */
    private Bitmap bitmap;
    /**
     * Created during construction, so it posts to the thread that built the activity; initColors
     * uses it to run colour extraction after the Picasso callback returns.
     */
    private Handler handler = new Handler();
    /**
     * Assigned only in onMediaLoaded; the shared-element image scan walks its visible rows.
     */
    private RecyclerView listView;
    /**
     * Keeps repeated media-unavailable broadcasts from stacking dialogs; both buttons reset it to
     * false.
     */
    private Boolean isPopupShown = false;
    /**
     * Listens for the local media-unavailable action while the activity is resumed and offers to
     * turn Wi-Fi on.
     */
    private BroadcastReceiver mediaUnavailableListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first broadcast shows a dialog; later ones are ignored until a button
            // clears the flag.
            if (!isPopupShown) {
                isPopupShown = true;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StopActivity.this);
                alertDialogBuilder.setTitle(context.getString(R.string.no_connection))
                        .setMessage(context.getString(R.string.no_connection_message))
                        .setCancelable(true)
                        .setNegativeButton(context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                isPopupShown = false;
                            }
                        })
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The positive button asks WifiManager to enable Wi-Fi before it
                                // dismisses the dialog.
                                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                wifiManager.setWifiEnabled(true);
                                dialog.cancel();
                                isPopupShown = false;
                            }
                        }).create().show();

            }
        }
    };

    /**
     * Handed to StopDetailsAdapter in onMediaLoaded. The two fields below remember the audio
     * player that is currently expanded and the button it replaced, so another click or a close
     * can stop and collapse it.
     */
    private StopMediasAdapter.StopMediaItemClickListener listener = new StopMediasAdapter.StopMediaItemClickListener() {

        private CustomizedMediaController selectedAudioMediaController;
        private View selectedAudioFab;
        // Both values are milliseconds: the reveal runs for 500 ms after a 350 ms delay.
        private static final long REVEAL_ANIMATION_DURATION = 500;
        private static final long REVEAL_ANIMATION_DELAY = 350;

        @Override
        public void onClickAudioItem(final View fab, final CustomizedMediaController mediaController) {

            if (StopMediaDownloader.getMediaURL(StopActivity.this, mediaController.getStopAudio().getMediaURL(), mediaController.getStopAudio().getStopId()).indexOf("file://") == -1 && !NetworkConnectivity.isConnected(StopActivity.this)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StopActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_connection_message)).setCancelable(true)
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                wifiManager.setWifiEnabled(true);
                                dialog.cancel();
                            }
                        }).create().show();

            } else {
                // Runs on the controller's own message queue. The reveal centre is the button's
                // right edge at its vertical midpoint: a button at x=16, y=8 that is 56 by 56
                // gives x=72, y=36.
                mediaController.getHandler().post(new Runnable() {
                    public void run() {
                        mediaController.setBufferColor(mutedDarkColor);
                        int x = (int) fab.getX() + fab.getWidth();
                        int y = (int) fab.getY() + fab.getHeight() / 2;
                        animateReveal(x, y, fab, mediaController);
                    }
                });
            }
        }

        @Override
        public void onClickCloseAudioItem() {
            // Closing releases the player and collapses it back to its button.
            stopSelectedAudioItem(true);
        }


        @Override
        public void onClickImageItem(View view, StopImage image) {
            // Other media types stop any playing audio without the collapse animation, because the
            // activity is about to leave the screen.
            stopSelectedAudioItem(false);
            // The position of the tapped image in the adapter's full image list, so the gallery
            // opens on that image.
            int imageIndex = stopDetailsAdapter.getImageIndex(image);
            final ArrayList<View> imageViews = new ArrayList<>();
            // From Lollipop on, the on-screen ImageViews are gathered for a shared-element
            // transition. Each visible outer row whose tag is a PhotoViewHolder holds a nested
            // RecyclerView, and the first child of each of its image containers is collected when
            // it is an ImageView. Rows scrolled off screen are not children, so their images are
            // not included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    final View listItem = listView.getChildAt(i);
                    if (listItem.getTag() instanceof StopMediasAdapter.PhotoViewHolder) {
                        StopMediasAdapter.PhotoViewHolder holder = (StopMediasAdapter.PhotoViewHolder) listItem.getTag();
                        RecyclerView photoList = holder.listView;
                        for (int j = 0; j < photoList.getChildCount(); j++) {
                            ViewGroup imageContainer = (ViewGroup) photoList.getChildAt(j);
                            if (imageContainer.getChildAt(0) instanceof ImageView) {
                                imageViews.add(imageContainer.getChildAt(0));
                            }
                        }
                    }
                }
                ActivityNavigation.navigateToImageGalleryActivityWithTransition(StopActivity.this, stopDetailsAdapter.getImages(), imageIndex, circuitId, imageViews);
            } else {
                // Before Lollipop the gallery opens without shared elements.
                ActivityNavigation.navigateToImageGalleryActivity(StopActivity.this, stopDetailsAdapter.getImages(), imageIndex, circuitId);
            }

        }

        @Override
        public void onClickVideoItem(View view, StopVideo video) {
            stopSelectedAudioItem(false);
            ActivityNavigation.navigateToVideoActivity(StopActivity.this, video, circuitId);
        }

        @Override
        public void onClickScratchItem(View view, StopScratch scratch) {
            stopSelectedAudioItem(false);
            ActivityNavigation.navigateToScratchActivity(StopActivity.this, scratch, circuitId);
        }

        // Stops and releases the selected player. The selected fields are cleared only by
        // animateUnreveal when its animation starts, so with collapse false they keep pointing at
        // the released controller.
        private void stopSelectedAudioItem(Boolean collapse) {
            if (selectedAudioMediaController != null) {
                selectedAudioMediaController.stop();
                selectedAudioMediaController.release();
                if (collapse) {
                    animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
                }
            }
        }

        // Grows the player out of the button. The final radius is the diagonal of the player's
        // parent, so the circle covers the whole row from any centre: a 300 by 400 parent gives
        // 500.
        private void animateReveal(int cx, int cy, final View sourceView, final View destinationView) {
            Animator anim;
            float startRadius;
            float finalRadius = (float) Math.hypot(((ViewGroup) destinationView.getParent()).getWidth(), ((ViewGroup) destinationView.getParent()).getHeight());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The circle starts as large as the button's height, so the player appears to grow
                // out of the button.
                startRadius = sourceView.getHeight();
                anim = ViewAnimationUtils.createCircularReveal(destinationView, cx, cy, startRadius, finalRadius);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Any previously expanded player is stopped and collapsed before this
                        // button and controller are recorded as the selected pair.
                        if (selectedAudioMediaController != null) {
                            selectedAudioMediaController.stop();
                            animateUnreveal(selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
                        }
                        selectedAudioFab = sourceView;
                        selectedAudioMediaController = (CustomizedMediaController) destinationView;
                        TextView titleTextView = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);
                        // The button and the title are hidden as the player becomes visible inside
                        // the growing circle.
                        sourceView.setVisibility(View.INVISIBLE);
                        titleTextView.setVisibility(View.GONE);
                        destinationView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Playback begins only when the reveal finishes, which is 350 ms of delay
                        // plus 500 ms of animation after start.
                        selectedAudioMediaController.play();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(REVEAL_ANIMATION_DURATION);
                anim.setStartDelay(REVEAL_ANIMATION_DELAY);
                anim.start();
            } else {
                // Without circular reveal, the row's grandparent background fades from white to
                // mutedColor over 500 ms. Meanwhile the button shrinks, the title fades out and
                // the player fades in, each over 400 ms.
                final TextView titleTextView = (TextView) ((ViewGroup) sourceView.getParent()).findViewById(R.id.title);
                int colorFrom = ContextCompat.getColor(StopActivity.this, android.R.color.white);
                int colorTo = mutedColor;

                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);

                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Only the button is recorded at start; the controller is recorded in
                        // onAnimationEnd, so a stopSelectedAudioItem call during these 500 ms
                        // finds no controller to stop.
                        selectedAudioFab = sourceView;
                        sourceView.animate().scaleX(0.0f).scaleY(0.0f).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
                        titleTextView.animate().alpha(0.0f).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
                        // Alpha is set to 0 before the view is made visible, so the player becomes
                        // visible fully transparent and only then fades in.
                        destinationView.setAlpha(0.0f);
                        destinationView.setVisibility(View.VISIBLE);
                        destinationView.animate().alpha(1.0f).setDuration(400).setInterpolator(new AnticipateInterpolator()).start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sourceView.setVisibility(View.INVISIBLE);
                        titleTextView.setVisibility(View.GONE);
                        selectedAudioMediaController = (CustomizedMediaController) destinationView;
                        selectedAudioMediaController.play();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        ((View) sourceView.getParent().getParent()).setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.start();
            }
        }

        // Collapses the player back into its button. The circular path needs a view attached to a
        // window, so a detached controller falls back to the colour animation even on Lollipop and
        // later.
        private void animateUnreveal(final CustomizedMediaController mediaController, final FloatingActionButton fab) {
            Animator anim;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaController.isAttachedToWindow()) {
                // The circle shrinks toward the button's centre, from the player's diagonal down
                // to 0: a 300 by 400 player starts at 500.
                int cx = (int) fab.getX() + fab.getWidth() / 2;
                int cy = (int) fab.getY() + fab.getHeight() / 2;

                float initialRadius = (float) Math.hypot(mediaController.getWidth(), mediaController.getHeight());
                anim = ViewAnimationUtils.createCircularReveal(mediaController, cx, cy, initialRadius, 0);

                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The selection is cleared at start, so a reveal that begins afterwards
                        // does not try to collapse this player again.
                        selectedAudioFab = null;
                        selectedAudioMediaController = null;
                        TextView titleTextView = (TextView) ((ViewGroup) mediaController.getParent()).findViewById(R.id.title);
                        titleTextView.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The player is hidden only at the end, so the shrinking circle stays
                        // visible throughout.
                        mediaController.setVisibility(View.INVISIBLE);
                    }
                });
                anim.setDuration(REVEAL_ANIMATION_DURATION);
                anim.start();
            } else {
                final TextView titleTextView = (TextView) ((ViewGroup) mediaController.getParent()).findViewById(R.id.title);
                // This reverses the fallback reveal: the background fades back from mutedColor to
                // white.
                int colorFrom = mutedColor;
                int colorTo = ContextCompat.getColor(StopActivity.this, android.R.color.white);
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(REVEAL_ANIMATION_DURATION);

                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Cleared when the collapse starts, as on the circular path.
                        selectedAudioFab = null;
                        selectedAudioMediaController = null;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // After the colour fade, the player fades to alpha 0 and stays VISIBLE.
                        // The button's scale and the title's alpha, set to 0 by the fallback
                        // reveal, return to 1; the fallback reveal resets the player's alpha to 0
                        // before showing it again.
                        mediaController.animate().alpha(0.0f).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
                        fab.setVisibility(View.VISIBLE);
                        fab.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
                        titleTextView.setVisibility(View.VISIBLE);
                        titleTextView.animate().alpha(1.0f).setDuration(400).setInterpolator(new OvershootInterpolator()).start();

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        ((View) fab.getParent().getParent()).setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.start();
            }
        }
    };


    /**
     * The enter transition is postponed until the cover load callback, so shared elements animate
     * onto the finished image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityCompat.postponeEnterTransition(this);

        // Orientation is requested before super.onCreate: landscape for large screens, portrait
        // otherwise.
        if (DeviceUtils.isScreenLarge(getResources()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
        Intent intent = getIntent();
        // Both extras are keyed by string resources, so the launching code has to use the same
        // resource keys.
        this.circuitId = intent.getStringExtra(getResources().getString(R.string.circuit_id));
        this.mStopItem = intent.getParcelableExtra(getResources().getString(R.string.stop));
        if (mStopItem != null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitleEnabled(false);

            // Toolbar title views get the transition name title_text_ followed by the stop's
            // unique id, which pairs them with that stop's shared element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    final View v = toolbar.getChildAt(i);
                    if (v instanceof TextView) {
                        v.setTransitionName("title_text_" + mStopItem.getUniqueId());
                    }
                }
            }
            this.init(savedInstanceState);

        }
    }

    /**
     * The receiver is registered here and unregistered in onPause, so the Wi-Fi dialog can only
     * appear while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mediaUnavailableListener, new IntentFilter(getString(R.string.media_unavailable)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaUnavailableListener);
    }

    /**
     * The stop's cover URL is resolved through CircuitMediaDownloader with the circuit id, and
     * everything after the cover load is chained off the Picasso callback.
     */
    private void init(final Bundle savedInstanceState) {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        final ImageView mCoverImageView = (ImageView) findViewById(R.id.cover_image);

        String coverImageURL = CircuitMediaDownloader.getMediaURL(this, mStopItem.getCoverImageURL(), circuitId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cover's transition name follows the title's pattern, using the prefix
            // stop_cover_image_ with the same unique id.
            String transitionName = "stop_cover_image_" + mStopItem.getUniqueId();
            mCoverImageView.setTransitionName(transitionName);
        }

        PaletteGeneratorTransform paletteTransform = PaletteGeneratorTransform.instance();
        // The gradient overlay is applied before the palette transform. Success and error run the
        // same steps, so the postponed transition always resumes and the colours are always set,
        // even when the image fails.
        Picasso.with(this).load(coverImageURL).transform(new GradientOverlayTransform(this)).transform(paletteTransform).into(mCoverImageView, new com.squareup.picasso.Callback.EmptyCallback() {
            @Override
            public void onError() {
                super.onError();
                ActivityCompat.startPostponedEnterTransition(StopActivity.this);
                initColors();
                Picasso.with(StopActivity.this).cancelRequest(mCoverImageView);
            }

            @Override
            public void onSuccess() {
                ActivityCompat.startPostponedEnterTransition(StopActivity.this);
                initColors();
                Picasso.with(StopActivity.this).cancelRequest(mCoverImageView);
            }

            private void initColors() {
                // Posted so that the drawable is read after the callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = (BitmapDrawable) mCoverImageView.getDrawable();
                        // With no drawable, the theme's primary and primary-dark colours are used.
                        // With one, the palette's muted colours are used, falling back to the same
                        // theme colours when the palette lacks those swatches.
                        if (drawable != null) {
                            bitmap = ((BitmapDrawable) mCoverImageView.getDrawable()).getBitmap();
                            Palette generatedPalette = PaletteGeneratorTransform.getPalette(bitmap);
                            mutedColor = generatedPalette.getMutedColor(ContextCompat.getColor(StopActivity.this, R.color.colorPrimary));
                            mutedDarkColor = generatedPalette.getDarkMutedColor(ContextCompat.getColor(StopActivity.this, R.color.colorPrimaryDark));
                        } else {
                            mutedColor = ContextCompat.getColor(StopActivity.this, R.color.colorPrimary);
                            mutedDarkColor = ContextCompat.getColor(StopActivity.this, R.color.colorPrimaryDark);
                        }

                        collapsingToolbar.setContentScrimColor(mutedColor);
                        collapsingToolbar.setStatusBarScrimColor(mutedDarkColor);
                        // Content is built only on first creation. When the activity is recreated
                        // with saved state, neither the pager adapter nor the media loader is set
                        // up here.
                        if (savedInstanceState == null) {
                            // Small screens get the tabbed pager, which slides up into view. Large
                            // screens start StopMediaLoader, which calls back onMediaLoaded with
                            // the stop's media lists.
                            if (!DeviceUtils.isScreenLarge(getResources())) {
                                pagerAdapter = new StopDetailsPagerAdapter(getSupportFragmentManager(), StopActivity.this, mStopItem, circuitId, mutedColor);
                                if (mViewPager != null) {
                                    mViewPager.setAdapter(pagerAdapter);
                                    mViewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
                                    initTabLayout();
                                }
                            } else {
                                StopMediaLoader mediaLoader = new StopMediaLoader(StopActivity.this, StopActivity.this, mStopItem);
                                mediaLoader.load();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fixed tabs fill the bar's width and are bound to the pager, so each page of
     * StopDetailsPagerAdapter gets a tab.
     */
    private void initTabLayout() {
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setupWithViewPager(mViewPager);
        tabs.requestFocus();
    }


    /**
     * The database is queried on every call, so the icon follows the stored state: a filled heart
     * when the stop is a favourite, an outlined one otherwise.
     */
    private void updateFavoriteMenuItem() {
        DBHelper dbHelper = TourismApplication.dbHelper;
        boolean isStopInFavorites = dbHelper.hasFavoriteItemForStopId(mStopItem.getUniqueId());
        MenuItem menuItem = mMenu.findItem(R.id.action_favStop);

        int iconResource = isStopInFavorites ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp;
        if (mMenu != null) {
            menuItem.setIcon(iconResource);
        }
    }

    /**
     * Toggles against the stored state rather than a cached flag, so repeated taps alternate
     * between insert and delete; the icon is then refreshed.
     */
    private void changeFavoriteStatus() {
        DBHelper dbHelper = TourismApplication.dbHelper;
        boolean isStopInFavorites = dbHelper.hasFavoriteItemForStopId(mStopItem.getUniqueId());
        if (isStopInFavorites) {
            dbHelper.deleteFavoriteItemForStopId(mStopItem.getUniqueId());

        } else {
            dbHelper.insertFavoriteItemForStopId(mStopItem.getUniqueId());
        }
        updateFavoriteMenuItem();
    }

    /**
     * Three icon states: never downloaded shows the download icon; downloaded but needing an
     * update shows the refresh icon; downloaded and current shows the cloud-off icon.
     */
    private void checkOfflineMediaStatus() {
        boolean mediaDownloadedOnce = StopMediaDownloader.mediaDownloadedOnce(this, mStopItem.getUniqueId());
        boolean needsUpdateStopMedia = StopMediaDownloader.needsUpdateMediaForStop(mStopItem);
        MenuItem menuItem = mMenu.findItem(R.id.action_offlineAccess);

        if (mediaDownloadedOnce) {
            if (needsUpdateStopMedia) {
                menuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_refresh_24dp));
            } else {
                menuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_off_white_24dp));
            }
        } else {
            menuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_download_white_24dp));
        }

    }

    /**
     * The menu reference is stored first, because updateFavoriteMenuItem and
     * checkOfflineMediaStatus both read it. The favourite item is hidden when the app config turns
     * that feature off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stop_details, menu);
        mMenu = menu;

        if (TourismApplication.config.usesFavoritesFeature()) {
            updateFavoriteMenuItem();
        } else {
            mMenu.findItem(R.id.action_favStop).setVisible(false);
        }

        getSupportActionBar().setTitle(mStopItem.getTitle());
        checkOfflineMediaStatus();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up navigation runs the reverse shared-element transition from Lollipop on and plain
        // finish before that.
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ActivityCompat.finishAfterTransition(this);
            else finish();
        } else if (id == R.id.action_shareStop) {
            shareStopDetails();
        } else if (id == R.id.action_favStop) {
            changeFavoriteStatus();
        } else if (id == R.id.action_offlineAccess) {
            onClickSync();
        } else if (id == R.id.action_directions) {
            ActivityNavigation.navigateToStopInMapsApp(this, mStopItem);
        }

        // Returning true marks every selected item as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // From Lollipop MR1 on, the pager slides down while the activity finishes after its
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mViewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down));
            ActivityCompat.finishAfterTransition(this);
        } else {
            finish();
        }

    }

    /**
     * Toggles offline storage. A stop that was downloaded has its folder deleted and the download
     * icon restored. Otherwise a StopSyncController downloads the media and reports back through
     * the two sync callbacks.
     */
    private void onClickSync() {
        Boolean downloaded = StopMediaDownloader.mediaDownloadedOnce(this, mStopItem.getUniqueId());
        if (downloaded) {
            if (StopMediaDownloadManager.get(this).deleteStopFolder(mStopItem)) {
                Log.d(TAG, "Deleted folder");
                mMenu.findItem(R.id.action_offlineAccess).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_download_white_24dp));
            } else {
                Log.d(TAG, "Error deleting folder");
            }
        } else {
            StopSyncController syncController = new StopSyncController(this, this);
            syncController.syncContent(mStopItem);
        }
    }

    /**
     * Shares the cover bitmap, which is null when initColors found no cover drawable.
     */
    private void shareStopDetails() {
        String msg = getResources().getString(R.string.share_stop);
        String title = getResources().getString(R.string.share_message_title);
        ShareContentUtility.navigateToSharingContent(this, bitmap, msg, title);
    }

    /**
     * Success and failure both recompute the offline icon from what is actually stored.
     */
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


    /**
     * Stays 0 until initColors has run after the cover load.
     */
    public int getMutedDarkColor() {
        return mutedDarkColor;
    }


    /**
     * Called back by StopMediaLoader on large screens; it builds the two-column media grid and
     * replaces the loading view with it.
     */
    @Override
    public void onMediaLoaded(ArrayList<StopImage> images, ArrayList<StopAudio> audios, ArrayList<StopVideo> videos, ArrayList<StopScratch> scratches) {
        Log.d(TAG, "onMediaLoaded");
        listView = (RecyclerView) findViewById(R.id.list);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, position 1 always takes one column, and position 4 takes both
                // columns when its section has 5 items but one column when it has 2.
                int mediaCount = stopDetailsAdapter.getCountForItemsAtPosition(position);
                // the first two positions and sections with fewer than three items take one column
                if (position < 2) return 1;
                if (mediaCount < 3) return 1;
                return 2;
            }
        });
        // Auto-measure lets the grid size itself to its content.
        manager.setAutoMeasureEnabled(true);
        listView.setLayoutManager(manager);
        LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.hide();

        // The media listener and mutedColor are passed in so that item clicks and tints use the
        // colours derived from the cover.
        stopDetailsAdapter = new StopDetailsAdapter(this, mStopItem, circuitId, mutedColor, images, audios, videos, scratches, listener);
        listView.setAdapter(stopDetailsAdapter);
    }
}
