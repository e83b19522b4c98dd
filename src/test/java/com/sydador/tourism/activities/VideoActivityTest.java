/*
 * Opens the stop screen for stop-2 and clicks the first item in its video row. It then builds
 * VideoActivity from the intent that the stop screen launched. The test checks that the
 * VideoView's URI is the API URL plus the media path, fires the prepared callback by hand, and
 * expects the video to be started.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.StopMediasAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A stop's video opens VideoActivity, which plays the video's URL. The stand-in backend
 * must be running (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {

    @Test
    public void aVideoOpensThePlayerOnItsUrl() throws Exception {
        StopActivity stop = StopActivityTest.openStopFromItsCard("stop-2");
        StopActivityTest.section(stop, StopMediasAdapter.VideoViewHolder.class).getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and passed to buildActivity below.
        Intent intent = shadowOf(stop).getNextStartedActivity();

        // setup() runs create, start and resume with the clicked item's intent, so the player
        // finds its video through that intent.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(TourismApplication.config.getServerConfig().getApiURL() + "media/stop-2-video.mp4",
                shadowOf(video).getVideoURIString());
        // The host's part: the player has prepared the video.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
