package com.sydador.tourism.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.StopVideo;

/**
 * Plays one stop video full screen, with the standard media controls. The local copy is played
 * when the video was downloaded, the remote file otherwise. The playback position survives a
 * rotation.
 */
public class VideoActivity extends AppCompatEngagementActivity {

    private static final String TAG = "VideoActivity";
    private static final String STATE_POSITION = "tourism.sidekickinteractive.com.tourismsidekick.videoactivity.position";

    private VideoView mVideoView;
    private StopVideo mStopVideo;
    private String mCircuitId;
    /**
     * Where playback resumes once the video is prepared, in milliseconds.
     */
    private int mPosition = 0;
    private boolean mWasPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Both extras are read with the same resource keys that ActivityNavigation writes them
        // with. The video travels as Serializable.
        Intent intent = getIntent();
        mStopVideo = (StopVideo) intent.getSerializableExtra(getResources().getString(R.string.stop_video));
        mCircuitId = intent.getStringExtra(getResources().getString(R.string.circuit_id));

        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(STATE_POSITION, 0);
        }

        mVideoView = (VideoView) findViewById(R.id.video_view);

        // Nothing to play without a video.
        if (mStopVideo == null || mStopVideo.getMediaURL() == null) {
            Log.e(TAG, "No video to play");
            finish();
            return;
        }

        if (mStopVideo.getTitle() != null) {
            setTitle(mStopVideo.getTitle());
        }

        // Same name as the thumbnail in the video list, so the thumbnail can grow into the player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mVideoView.setTransitionName("stop_video_" + mStopVideo.getUniqueId());
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (mPosition > 0) {
                    mVideoView.seekTo(mPosition);
                }
                mVideoView.start();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false lets the VideoView show its own error dialog.
                Log.e(TAG, "Could not play video " + mStopVideo.getMediaURL() + " (" + what + ", " + extra + ")");
                return false;
            }
        });

        String videoURL = getVideoURL();
        Log.d(TAG, "Playing video from " + videoURL);
        mVideoView.setVideoURI(Uri.parse(videoURL));
        mVideoView.requestFocus();
    }

    /**
     * Resolves the video the way the media lists do: against the circuit folder when the circuit
     * feature is on, against the stop folder otherwise. A video downloaded with its stop rather
     * than its circuit is looked up in the stop folder as well.
     */
    private String getVideoURL() {
        String remoteURL = mStopVideo.getMediaURL();
        String url;
        if (TourismApplication.config.usesCircuitFeature()) {
            url = CircuitMediaDownloader.getMediaURL(this, remoteURL, mCircuitId);
        } else {
            url = StopMediaDownloader.getMediaURL(this, remoteURL, mStopVideo.getStopId());
        }

        if (url == null || !url.startsWith("file://")) {
            url = StopMediaDownloader.getMediaURL(this, remoteURL, mStopVideo.getStopId());
        }
        return url;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is kept so that playback resumes where it stopped.
        if (mVideoView != null) {
            if (mVideoView.getCurrentPosition() > 0) {
                mPosition = mVideoView.getCurrentPosition();
            }
            mWasPlaying = mVideoView.isPlaying();
            if (mWasPlaying) {
                mVideoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A video that was playing when the screen was left goes on. When the player was released
        // meanwhile, the prepared listener seeks and starts it instead.
        if (mVideoView != null && mWasPlaying) {
            mWasPlaying = false;
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPosition);
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
