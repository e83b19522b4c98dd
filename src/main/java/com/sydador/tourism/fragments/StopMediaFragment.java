/*
 * Shows a stop's media as a vertical list and expands an audio item in place into a playing media
 * controller. newInstance packs the stop, circuit id and page color into the arguments, and
 * onCreate reads them back and starts a StopMediaLoader. The loader's onMediaLoaded callback
 * builds the StopMediasAdapter, which reports taps to the listener field. selectedAudioFab and
 * selectedAudioMediaController hold the expanded audio item; the listener, animateReveal and
 * animateUnreveal all read and set them. From Lollipop on, items expand and collapse with circular
 * reveals; older versions fade and scale the views while animating the row's background color.
 */
package com.sydador.tourism.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.StopActivity;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaLoader;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.NetworkConnectivity;
import com.sydador.tourism.views.CustomizedMediaController;

import java.util.ArrayList;

/**
 * Receives the loaded media lists through MediaLoadedListener and hands them to the adapter.
 */
public class StopMediaFragment extends Fragment implements StopMediaLoader.MediaLoadedListener {
    public final String TAG = "StopMediaFragment";
    protected View rootView;
    /**
     * Duration in milliseconds shared by the circular reveal, the circular collapse and both
     * background color animations.
     */
    private static final long REVEAL_ANIMATION_DUATION = 500;
    /**
     * Delay in milliseconds applied only to the Lollipop reveal, so playback starts about 350 +
     * 500 = 850 ms after the tap is handled.
     */
    private static final long REVEAL_ANIMATION_DELAY = 350;
    /**
     * Read from the arguments and passed on to the adapter and to every navigation call.
     */
    private String circuitId;

    private StopMediasAdapter adapter;
    /**
     * FAB of the expanded audio item. The reveal start sets it, and the circular collapse start
     * sets it back to null.
     */
    private View selectedAudioFab;
    /**
     * Player of the expanded audio item. Reveal paths assign it and start it playing;
     * stopSelectedAudioItem and a new reveal stop it.
     */
    private CustomizedMediaController selectedAudioMediaController;
    /**
     * Passed to the adapter, and used as the expanded color of the row background on the
     * pre-Lollipop path.
     */
    private int pageColor;
    private RecyclerView mHomeListView;

    /**
     * @param circuitId the circuit context
     * @param stop the Stop details to show
     * @return a new instance of fragment {@link StopMediaFragment}.
     */
    public static StopMediaFragment newInstance(String circuitId, Stop stop, int pageColor) {
        // The keys "stop", "circuit" and "pageColor" must match the ones read in onCreate.
        StopMediaFragment fragment = new StopMediaFragment();
        Bundle args = new Bundle();
        args.putParcelable("stop", stop);
        args.putString("circuit", circuitId);
        args.putInt("pageColor", pageColor);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The framework re-creates fragments through this no-argument constructor, so state must come
     * from the arguments bundle.
     */
    public StopMediaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and returned on later calls, so the list and its adapter
        // survive view re-creation without inflating again.
        if (this.rootView != null) {
            return rootView;
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            this.rootView = inflater.inflate(R.layout.fragment_stop_details, container, false);

            mHomeListView = (RecyclerView) rootView.findViewById(R.id.list_view);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mHomeListView.setLayoutManager(linearLayoutManager);

            //Set padding equal to nav bar height
            int navBarHeight = DeviceUtils.getNavBarHeight(getContext());
            // With bottom padding equal to the navigation bar height, the last item can scroll
            // clear of that bar.
            mHomeListView.setPadding(0, 0, 0, navBarHeight);

            setHasOptionsMenu(true);
            super.onCreateView(inflater, container, savedInstanceState);
            return rootView;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Image changes are used for shared element enter and return transitions, which the
        // framework supports only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSharedElementEnterTransition(new ChangeImageTransform());
            setSharedElementReturnTransition(new ChangeImageTransform());
        }

        // Arguments are dereferenced without a check, so the fragment has to be created through
        // newInstance.
        Bundle args = getArguments();

        Stop parcelableStop = args.getParcelable("stop");
        circuitId = args.getString("circuit");
        pageColor = args.getInt("pageColor");

        // If no stop was passed, no loader runs and the list never gets an adapter.
        if(parcelableStop != null){
            // The loader reports back through onMediaLoaded, which sets the adapter on
            // mHomeListView; that view is only assigned in onCreateView.
            StopMediaLoader stopMediaLoader = new StopMediaLoader(getContext(), this, parcelableStop);
            stopMediaLoader.load();
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onMediaLoaded(ArrayList<StopImage> images, ArrayList<StopAudio> audios,
                              ArrayList<StopVideo> videos, ArrayList<StopScratch> scratches) {
        Log.d(TAG, "onMediaLoaded");
        //Load list
        if(getActivity() != null){
            adapter = new StopMediasAdapter(getActivity(), circuitId, audios, images, videos, scratches, pageColor, listener);
            mHomeListView.setAdapter(adapter);
        }
    }

    /**
     * Handles taps from the adapter. Every non-audio tap first stops the playing audio, because it
     * leaves this screen.
     */
    private StopMediasAdapter.StopMediaItemClickListener listener = new StopMediasAdapter.StopMediaItemClickListener() {
        @Override
        public void onClickAudioItem(final View fab, final CustomizedMediaController mediaController) {
            // Display alert dialog if no internet connection and the audio
            // is not downloaded.
            if
                (
                            //If the audio is not downloaded to a file
                            StopMediaDownloader.getMediaURL(getContext(), mediaController.getStopAudio().getMediaURL(), mediaController.getStopAudio().getStopId()).indexOf("file://") == -1
                       //And no internet connection is detected
                    && !NetworkConnectivity.isConnected(StopMediaFragment.this.getContext())
                )
            {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StopMediaFragment.this.getContext());
                dialogBuilder
                        .setTitle(StopMediaFragment.this.getContext().getString(R.string.no_connection))
                        .setMessage(StopMediaFragment.this.getContext().getString(R.string.no_connection_message)).setCancelable(true)
                        .setNegativeButton(StopMediaFragment.this.getContext().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setPositiveButton(StopMediaFragment.this.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // OK only turns Wi-Fi on and closes the dialog. Playback does not
                                // start, so the user has to tap the audio again.
                                WifiManager wifiManager = (WifiManager)StopMediaFragment.this.getContext().getSystemService(Context.WIFI_SERVICE);
                                wifiManager.setWifiEnabled(true);

                                dialog.cancel();
                            }
                        });

                dialogBuilder.create().show();
            }else{
                // Posting to the controller's handler runs the reveal on the UI thread after the
                // current click handling returns.
                mediaController.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // The cast means this fragment must be hosted by StopActivity.
                        mediaController.setBufferColor(((StopActivity)getActivity()).getMutedDarkColor());

                        // The reveal is centred on the FAB's right edge at mid-height. For
                        // example, a FAB at x=40, y=10 with size 56x56 gives the centre (96, 38).
                        int finalX = (int) (fab.getX()) + fab.getWidth();
                        int finalY = (int) (fab.getY()) + fab.getHeight() / 2;
                        animateReveal(finalX, finalY, fab, mediaController);
                    }
                });
            }
        }

        @Override
        public void onClickCloseAudioItem() {
            // The close button collapses the player with animation and also stops and releases it.
            stopSelectedAudioItem(true);
        }

        @Override
        public void onClickImageItem(View view, StopImage stopImage) {
            // The collapse animation is skipped because the screen is being left; the player is
            // still stopped and released.
            stopSelectedAudioItem(false);

            // Position of the tapped image in the adapter's image list, so the gallery opens on
            // it.
            int currentIndex = adapter.getImageIndex(stopImage);
            ArrayList<View> transitionViews = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Add all images to transition views
                for(int i =0; i < mHomeListView.getChildCount(); i++ ){
                    View itemView = mHomeListView.getChildAt(i);
                    if(itemView.getTag() instanceof StopMediasAdapter.PhotoViewHolder){
                        //Loop horizontal images
                        RecyclerView listView = ((StopMediasAdapter.PhotoViewHolder) itemView.getTag()).listView;
                        for(int j =0; j < listView.getChildCount(); j++){
                            ViewGroup layout = (ViewGroup) listView.getChildAt(j);
                            // Takes the first child of each horizontal item when it is an
                            // ImageView, and skips other layouts.
                            if(layout.getChildAt(0) instanceof  ImageView){
                                transitionViews.add(layout.getChildAt(0));
                            }
                        }
                    }
                }
                ActivityNavigation.navigateToImageGalleryActivityWithTransition(
                        getActivity(),
                        adapter.getImages(),
                        currentIndex,
                        circuitId,
                        transitionViews
                );
            } else {
                ActivityNavigation.navigateToImageGalleryActivity(getActivity(),
                        adapter.getImages(),
                        currentIndex,
                        circuitId
                );
            }
        }

        @Override
        public void onClickVideoItem(View view, StopVideo stopVideo) {
            stopSelectedAudioItem(false);
            ArrayList<View> transitionViews = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                //Add all images to transition views
                for(int i =0; i < mHomeListView.getChildCount(); i++ ){
                    View itemView = mHomeListView.getChildAt(i);
                    if(itemView.getTag() instanceof StopMediasAdapter.VideoViewHolder){
                        //Loop horizontal images
                        RecyclerView listView = ((StopMediasAdapter.VideoViewHolder) itemView.getTag()).listView;
                        for(int j =0; j < listView.getChildCount(); j++){
                            ViewGroup layout = (ViewGroup) listView.getChildAt(j);
                            if(layout.getChildAt(0) instanceof  ImageView){
                                transitionViews.add(layout.getChildAt(0));
                            }
                        }
                    }
                }

                // Opens the video screen for the tapped video. The Lollipop and older branches
                // differ only in whether a transition is used.
                ActivityNavigation.navigateToVideoActivityWithTransition(getActivity(),
                        stopVideo,
                        circuitId
                );
            } else {
                ActivityNavigation.navigateToVideoActivity(getActivity(),
                        stopVideo,
                        circuitId
                );
            }
        }

        @Override
        public void onClickScratchItem(View view, StopScratch stopScratch) {
            stopSelectedAudioItem(false);

            // Scratch items open the same way on every version, with no shared element transition.
            ActivityNavigation.navigateToScratchActivity(getActivity(),
                    stopScratch,
                    circuitId
            );
        }
        // Stops and releases the selected player. The collapse animation runs only when requested;
        // on Lollipop that animation also clears both selection fields.
        private void stopSelectedAudioItem(Boolean animationCollapse) {
            if (selectedAudioMediaController != null) {
                selectedAudioMediaController.stop();
                selectedAudioMediaController.release();

                if(animationCollapse){animateUnreveal(StopMediaFragment.this.selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);}
            }
        }
    };

    private void animateReveal(final int x, final int y,
                               final View fab, final View mediaCotroller) {

        // The final radius is the diagonal of the controller's parent, so the circle covers the
        // whole parent from any centre inside it. A 300x400 parent gives 500.
        float finalRadius = (float) Math.hypot(((ViewGroup) mediaCotroller.getParent()).getWidth(),
                ((ViewGroup) mediaCotroller.getParent()).getHeight());


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Animator animator =
                    ViewAnimationUtils.createCircularReveal(mediaCotroller, x, y, fab.getHeight(),
                            finalRadius);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //If there's another media controller show and expanded
                    //then stop it and hide it
                    if(selectedAudioMediaController != null) {
                        selectedAudioMediaController.stop();
                        animateUnreveal(StopMediaFragment.this.selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
                    }

                    //Set current expanded view as selected view
                    selectedAudioFab = fab;
                    selectedAudioMediaController = (CustomizedMediaController) mediaCotroller;

                    //When the expand animation starts, hide the FAB and title and show the media controller
                    TextView title = (TextView)((ViewGroup)fab.getParent()).findViewById(R.id.title);
                    // The FAB is made INVISIBLE rather than GONE, so it keeps its place and the
                    // collapse can still read its position.
                    fab.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.GONE);
                    mediaCotroller.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Playback begins only once the reveal has fully finished.
                    selectedAudioMediaController.play();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(REVEAL_ANIMATION_DUATION);
            animator.setStartDelay(REVEAL_ANIMATION_DELAY);
            animator.start();

        }else{
            // Before Lollipop, the row background fades from white to pageColor over 500 ms. At
            // the same time the FAB shrinks, the title fades out and the controller fades in over
            // 400 ms.
            final TextView title = (TextView)((ViewGroup)fab.getParent()).findViewById(R.id.title);

            int colorFrom = ContextCompat.getColor(StopMediaFragment.this.getContext(), android.R.color.white);
            int colorTo = pageColor;

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(REVEAL_ANIMATION_DUATION);
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //If there's another media controller show and expanded
                    //then stop it and hide it
                    if(selectedAudioMediaController != null) {
                        selectedAudioMediaController.stop();
                        animateUnreveal(StopMediaFragment.this.selectedAudioMediaController, (FloatingActionButton) selectedAudioFab);
                    }

                    // Only the FAB is recorded at start; the controller becomes selected at the
                    // end, just before it plays.
                    selectedAudioFab = fab;
                    fab.animate()
                            .scaleX(0)
                            .scaleY(0)
                            .setDuration(400)
                            .setInterpolator(new AnticipateInterpolator())
                            .start();

                    title.animate()
                            .alpha(0)
                            .setDuration(400)
                            .setInterpolator(new AnticipateInterpolator())
                            .start();

                    // Alpha is set to 0 before the view becomes visible, so the controller fades
                    // in instead of flashing at full opacity.
                    mediaCotroller.setAlpha(0);
                    mediaCotroller.setVisibility(View.VISIBLE);
                    mediaCotroller.animate()
                            .alpha(1)
                            .setDuration(400)
                            .setInterpolator(new AnticipateInterpolator())
                            .start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fab.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.GONE);
                    // The new controller replaces the selection only after the background reaches
                    // pageColor, and then plays.
                    StopMediaFragment.this.selectedAudioMediaController = (CustomizedMediaController) mediaCotroller;
                    StopMediaFragment.this.selectedAudioMediaController.play();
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
                    ((View)((View) fab.getParent()).getParent()).setBackgroundColor((int) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
        }
    }

    /**
     * Collapses an expanded player back to its FAB and title, mirroring animateReveal.
     */
    private void animateUnreveal(final CustomizedMediaController mediaController, final FloatingActionButton fab) {
        // Because of the short-circuit, isAttachedToWindow is called only on Lollipop or later. A
        // controller that is off screen takes the fade path even on newer versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaController.isAttachedToWindow()){
            // The collapse centres on the FAB's middle, while the reveal used the FAB's right
            // edge.
            int x = (int) (fab.getX()) + fab.getWidth() / 2;
            int y = (int) (fab.getY()) + fab.getHeight() / 2;
            // The diagonal of the controller is enough to cover it fully at the start of the
            // shrink.
            float maxRadius = (float) Math.hypot(mediaController.getWidth(), mediaController.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(mediaController, x, y, maxRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    //When start collapse animation destroy reference to
                    //current audio FAB and media controller
                    selectedAudioFab = null;
                    selectedAudioMediaController = null;

                    TextView title = (TextView)((ViewGroup)mediaController.getParent()).findViewById(R.id.title);
                    title.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The controller is hidden only at the end, so the shrinking circle stays
                    // visible.
                    mediaController.setVisibility(View.INVISIBLE);
                }
            });
            anim.setDuration(REVEAL_ANIMATION_DUATION);
            anim.start();
        }else{
            // The fade path animates the background from pageColor back to white. It does not
            // change selectedAudioFab or selectedAudioMediaController.
            final TextView title = (TextView)((ViewGroup)mediaController.getParent()).findViewById(R.id.title);

            int colorFrom = pageColor;
            int colorTo = ContextCompat.getColor(StopMediaFragment.this.getContext(), android.R.color.white);

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(REVEAL_ANIMATION_DUATION);
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the background is white, the controller fades out, and the FAB and
                    // title come back with an overshoot over 400 ms.
                    mediaController.animate()
                            .alpha(0)
                            .setDuration(400)
                            .setInterpolator(new OvershootInterpolator())
                            .start();

                    // The FAB is made visible before scaling, because the reveal left it hidden or
                    // at scale 0.
                    fab.setVisibility(View.VISIBLE);
                    fab.animate()
                            .scaleX(1)
                            .scaleY(1)
                            .setDuration(400)
                            .setInterpolator(new OvershootInterpolator())
                            .start();

                    // The title is made visible again before its alpha animates back to 1, since
                    // the reveal set it to GONE.
                    title.setVisibility(View.VISIBLE);
                    title.animate()
                            .alpha(1)
                            .setDuration(400)
                            .setInterpolator(new OvershootInterpolator())
                            .start();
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
                    ((View)fab.getParent().getParent()).setBackgroundColor((int) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();
        }
    }


}
