/*
 * Shows a player bar for one StopAudio (play, close, title, two timers and a seek bar) and drives
 * a MediaPlayer with it. setStopAudio must run before any play: it sets the title, resolves the
 * address through StopMediaDownloader and resets the player to idle. onClickPlay, reached from the
 * play button or play(), either loads and starts the audio or pauses it. It then swaps the icon,
 * refreshes the seek bar and sends a local broadcast with the audio's unique id and a started,
 * failed or stopped action. release() and detaching from the window drop the player, build a fresh
 * one and clear queued seek-bar updates.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sydador.tourism.R;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.utils.CalculHandler;

import java.io.IOException;

/*
 * Class that manage custom media contoller.
 */
public class CustomizedMediaController extends LinearLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "MediaController";
    public static final long MEDIA_PLAYER_ANIM_DURATION = 250;

    private ImageButton playButton;
    private ImageButton closeButton;
    private FontTextView titleText;
    private FontTextView currentTimerText;
    private FontTextView totalTimerText;
    private SeekBar seekBar;

    /**
     * Reposts updateSeekBar every 100 ms while audio plays; release() empties its queue so no
     * update reaches a discarded player.
     */
    private Handler seekbarHandler;

    /**
     * Replaced by release(), so it is set from the constructor on and never left null.
     */
    private MediaPlayer mediaPlayer;
    private StopAudio stopAudio;
    /**
     * Set by setStopAudio and used by onClickPlay as the data source on each fresh load.
     */
    private Uri audioURL;

    /**
     * Constructor
     *
     * @param context the context.
     * @param attrs   the attributes set.
     */
    public CustomizedMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initMediaPlayer();
    }

    /**
     * Init the view.
     */
    private void init() {

        // Inflate the view.
        LayoutInflater.from(this.getContext()).inflate(R.layout.customized_media_controller, this, true);

        // Add a listener to the play button to handle user click.
        this.playButton = (ImageButton) findViewById(R.id.customized_mediacontroller_play);
        this.closeButton = (ImageButton) findViewById(R.id.customized_mediacontroller_close);
        this.titleText = (FontTextView) findViewById(R.id.customized_mediacontroller_title);
        this.currentTimerText = (FontTextView) findViewById(R.id.customized_mediacontroller_currenttimer);
        this.totalTimerText = (FontTextView) findViewById(R.id.customized_mediacontroller_totaltimer);
        this.seekBar = (SeekBar) findViewById(R.id.customized_mediacontroller_bar);

        this.playButton.setOnClickListener(this);

        try {
            this.seekBar.setProgress(0);
            // A maximum of 100 makes progress a percentage, which both updateSeekBar and the
            // buffering percent in onBufferingUpdate rely on.
            this.seekBar.setMax(100);
            // A touch listener rather than a change listener, so seeking happens in onTouch while
            // the finger is on the bar.
            this.seekBar.setOnTouchListener(this);
            this.seekbarHandler = new Handler();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Focusable so that the requestFocus call in onClickPlay can take focus.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    private void initMediaPlayer() {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        // Listen for the end of the mediaplayer, in order to notify the user that the mediaplayer has finish.
        this.mediaPlayer.setOnCompletionListener(this);
    }

    private void updateSeekBar() {
        try {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            // Percentage of the track played, e.g. 30000 ms of 120000 ms gives 30000 * 100 /
            // 120000 = 25.
            int progress = (int) ((((int) currentDuration) * 100) / totalDuration);
            seekBar.setProgress(progress);
            Log.d(TAG, "updateSeekBar : " + progress + "%");
            currentTimerText.setText(CalculHandler.milliSecondsToTimer(currentDuration));
            totalTimerText.setText(CalculHandler.milliSecondsToTimer(totalDuration));
            // Reschedules only while playing, so pause or completion ends the loop and the next
            // start from onClickPlay begins it again.
            if (mediaPlayer.isPlaying()) {
                seekbarHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSeekBar();
                    }
                }, 100);
            }
        } catch (Exception e) {
            // The media player might have been released (on destroy).
            e.printStackTrace();
        }
    }

    public void play() {
        this.onClickPlay();
    }

    public void pause() {
        try {
            this.mediaPlayer.pause();
            this.playButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable
                    .ic_play_circle_outline_white_24dp));
        } catch (Exception e) {
            Log.e(TAG, "Could not pause");
        }
    }

    public void stop() {
        this.pause();
        // The data source stays set, so the next play takes the IllegalStateException path in
        // onClickPlay and starts again from the beginning.
        this.mediaPlayer.seekTo(0);
    }

    public void release() {
        this.mediaPlayer.release();
        // A released player cannot be used again, so the next play gets a new one, which the seek
        // bar updates still queued for the old one must not touch.
        this.seekbarHandler.removeCallbacksAndMessages(null);
        this.initMediaPlayer();
    }

    public void setStopAudio(StopAudio stopAudio) {
        this.stopAudio = stopAudio;
        this.titleText.setText(stopAudio.getTitle());
        // The context, the audio's address and its stop id go to StopMediaDownloader, and the
        // string it returns is parsed into the URI that onClickPlay loads.
        String url = StopMediaDownloader.getMediaURL(
                this.getContext(), stopAudio.getMediaURL(), stopAudio.getStopId());
        this.audioURL = Uri.parse(url);
        // Back to idle, so the next play loads this audio instead of resuming the previous one.
        this.mediaPlayer.reset();
    }

    public StopAudio getStopAudio() {
        return stopAudio;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d(TAG, "onBufferingUpdate : " + percent);
        this.seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.playButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable
                .ic_play_circle_outline_white_24dp));
    }

    @Override
    public void onClick(View v) {
        this.onClickPlay();
    }

    private void onClickPlay() {

        Intent intent = new Intent();
        // Receivers use this extra to tell which audio the broadcast is about, whatever action it
        // ends up with.
        intent.putExtra(getResources().getString(R.string.media_id), this.stopAudio.getUniqueId());

        if (!mediaPlayer.isPlaying()) {
            this.requestFocus();
            try {
                // setDataSource is only accepted in the idle state; after a pause or completion it
                // throws IllegalStateException, caught below, and start() resumes without
                // preparing again.
                mediaPlayer.setDataSource(this.getContext(), audioURL);
                mediaPlayer.prepare();
                intent.setAction(getResources().getString(R.string.audio_started));
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to start: the player goes back to idle, so a later play can load it
                // again.
                mediaPlayer.reset();
                // On a failed load the failure is broadcast at once and the method returns, so the
                // icon and the seek bar are left as they were.
                intent.setAction(getResources().getString(R.string.audio_failed));
                LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
                return;
            } catch (IllegalStateException e) {
                // The data source is already set: resuming after a pause or a completion.
                intent.setAction(getResources().getString(R.string.audio_started));
            }
            playButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable
                    .ic_pause_circle_outline_white_24dp));
            mediaPlayer.start();
        } else {
            playButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable
                    .ic_play_circle_outline_white_24dp));
            mediaPlayer.pause();
            intent.setAction(getResources().getString(R.string.audio_stopped));
        }

        // Runs in both branches: after start it begins the 100 ms refresh loop, and after pause it
        // updates the timers once without rescheduling.
        this.updateSeekBar();

        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before release so no buffering callback touches the seek bar afterwards. A list
        // attaches the row again when it scrolls back, so release() leaves a new player for it.
        this.mediaPlayer.setOnBufferingUpdateListener(null);
        this.release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a playing track is moved, e.g. 200000 ms at progress 40 seeks to (200000 / 100) *
        // 40 = 80000 ms; the division by 100 truncates first.
        if (mediaPlayer.isPlaying()) {
            int totalDuration = mediaPlayer.getDuration();
            int playPositionInMillisecconds = (totalDuration / 100) * seekBar.getProgress();
            mediaPlayer.seekTo(playPositionInMillisecconds);
        }
        // Returning false lets the SeekBar handle the touch itself and move its thumb.
        return false;
    }

    public void setBufferColor(int color) {
        // Requires the progress drawable to be a LayerDrawable whose secondaryProgress layer is a
        // GradientDrawable; any other drawable throws ClassCastException on these casts.
        LayerDrawable layerDrawable = (LayerDrawable) this.seekBar.getProgressDrawable();
        GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(android.R.id
                .secondaryProgress);
        shape.setColor(color);
    }

    /**
     * No listener is set on this button here, so the caller decides what closing does.
     */
    public ImageButton getCloseButton() {
        return closeButton;
    }

}
