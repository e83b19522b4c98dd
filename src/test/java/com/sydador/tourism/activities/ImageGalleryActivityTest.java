/*
 * Opens a stop from its card, clicks the first photo of its photo section, and builds
 * ImageGalleryActivity from the intent that click starts. The test checks that the gallery starts
 * on that photo, and that the action bar title, text and reference follow the pager to the next
 * photo. It also checks that a tap on the full-screen image toggles the text block, including
 * after the activity returns from the background. Graphics run in native mode.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.StopMediasAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

/**
 * A stop's photo opens the full-screen gallery at that photo, which swipes to the next one
 * and toggles its texts on a tap. The stand-in backend must be running (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryActivityTest {

    /** The full-screen image of the photo, found by the transition name its page gives it. */
    private static ImageView image(ViewPager pager, String imageId) {
        // Only pages currently attached to the pager are searched. If none carries the transition
        // name, the result is null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.layout_fullscreen_image_imageView);
            // Each page names its image's transition "stop_image_" followed by the image id.
            if (("stop_image_" + imageId).equals(image.getTransitionName())) {
                return image;
            }
        }
        return null;
    }

    /**
     * Sends a down event then an up event 50 ms later at (50, 50), and runs the clock 500 ms so
     * any delayed handling of the tap has happened before the caller checks.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aPhotoOpensTheGalleryAtThatPhotoThatSwipesToTheNextAndATapTogglesTheTexts() throws Exception {
        StopActivity stop = StopActivityTest.openStopFromItsCard("stop-1");
        StopActivityTest.section(stop, StopMediasAdapter.PhotoViewHolder.class).getChildAt(0).performClick();
        // The 300 ms let the click start the gallery, whose intent is then taken from the stop
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(stop).getNextStartedActivity();

        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup();
        ImageGalleryActivity gallery = controller.get();
        ViewPager pager = gallery.findViewById(R.id.activity_image_gallery_pager);
        TextView text = gallery.findViewById(R.id.activity_image_gallery_textTextView);
        TextView reference = gallery.findViewById(R.id.activity_image_gallery_referenceTextView);
        // Waits until the first photo's image has loaded.
        CircuitActivityTest.waitFor(() -> image(pager, "stop-1-image-1").getDrawable() != null);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Arrays.asList("Lilacs in May", "The lilacs planted by the residents in 2015.", "Photo: the neighbours"),
                Arrays.asList(gallery.getSupportActionBar().getTitle(), text.getText().toString(), reference.getText().toString()));

        // Moves to the second photo. Idling lets the texts update.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Alley party", "The yearly alley party.", "Photo: the committee"),
                Arrays.asList(gallery.getSupportActionBar().getTitle(), text.getText().toString(), reference.getText().toString()));

        tap(image(pager, "stop-1-image-2"));
        // A tap hides the texts as INVISIBLE, not GONE, and the next tap shows them again.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.textContent).getVisibility());
        tap(image(pager, "stop-1-image-2"));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textContent).getVisibility());

        // back from the background, a tap still toggles them
        controller.pause().stop().restart().start().resume();
        tap(image(pager, "stop-1-image-2"));
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.textContent).getVisibility());
    }
}
