/*
 * Robolectric tests, with native graphics so that drawn pixels are real, that reach
 * ScratchActivity through a stop's scratch row and compare the scratch view's rendered centre
 * pixel with the centres of the before and after image files. Helpers render the view into a
 * bitmap, decode the same media from disk, compare colours with a tolerance, and read a tutorial
 * dialog's text by its fragment tag after draining the main looper. The second test opens the
 * scratch twice from one stop screen. It expects the tutorial only on the first opening, and
 * expects the info menu item to bring it back.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.views.ErasableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

/**
 * A stop's before/after scratch opens ScratchActivity, where scratching the before image
 * shows the after image; the tutorial shows once and menu info replays it. The stand-in backend
 * must be running (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchActivityTest {

    /** The colour at the centre of the view as drawn, and at the centre of a served image. */
    private static int centre(ErasableImageView view) {
        // Draws the view into an offscreen bitmap of its own size, which captures erased regions
        // as the user would see them. The view must already be laid out: a zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int centre(String mediaFile) throws Exception {
        Bitmap bitmap;
        // The path is resolved against the tests' working directory. It reads the image straight
        // from the backend's media folder, so the rendered view can be compared with the source
        // file.
        try (FileInputStream in = new FileInputStream("stubs/backend/media/" + mediaFile)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha, so small decoding or
     * scaling shifts still match. For example, (200,100,50) against (210,95,60) gives 10+5+10=25,
     * which is under 30, so the colours count as near.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    private static String tutorialText(ScratchActivity activity, String tag) {
        // Showing a dialog fragment commits a posted transaction, so the looper must run before
        // the tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tutorial = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null both when no tutorial fragment was added and when its dialog has been
        // dismissed.
        if (tutorial == null || !tutorial.getDialog().isShowing()) {
            return null;
        }
        return ((TextView) tutorial.getDialog().findViewById(R.id.tutorial_dialog_text)).getText().toString();
    }

    private static ScratchActivity openScratch(StopActivity stop) {
        // Taps the first item of the scratch row's nested list. The stop screen then records an
        // intent for ScratchActivity, which is built and set up from that intent.
        StopActivityTest.section(stop, StopMediasAdapter.ScratchViewHolder.class).getChildAt(0)
                .findViewById(R.id.imageitem_imagelayout).performClick();
        Intent intent = shadowOf(stop).getNextStartedActivity();
        return Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
    }

    @Test
    public void aScratchShowsItsBeforeImageOverItsAfterImageWithTheTutorial() throws Exception {
        StopActivity stop = StopActivityTest.openStopFromItsCard("stop-3");
        ScratchActivity scratch = openScratch(stop);
        ErasableImageView view = scratch.findViewById(R.id.scratch_view);
        // Guard: if the two image centres were already near each other, the later checks could not
        // tell which image is showing.
        assertFalse(near(centre("stop-3-scratch-before.jpg"), centre("stop-3-scratch-after.jpg")));
        // The image loads asynchronously, so the test polls until a drawable is set and the
        // rendered centre matches the before image.
        CircuitActivityTest.waitFor(() -> view.getDrawable() != null && near(centre(view), centre("stop-3-scratch-before.jpg")));
        assertEquals("Before and after", scratch.getSupportActionBar().getTitle());
        assertEquals(scratch.getString(R.string.scratchimageactivity_tutorialtext1), tutorialText(scratch, "tutorial_1"));

        // A scratch erases the before image around the image's centre (the view takes a touch at
        // x - (image width - view width) / 2 to that image column): the after image shows through.
        ((DialogFragment) scratch.getFragmentManager().findFragmentByTag("tutorial_1")).dismiss();
        // All three events share one down time, so they form a single gesture: down 5 pixels left
        // of centre, a move to the centre 400 ms later, then up. The y value is half the
        // drawable's intrinsic height, so the stroke crosses the image's middle row.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getDrawable().getIntrinsicHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_UP, x, y, 0));
        // After the stroke, the centre must match the after image, and the second tutorial step
        // must have opened.
        assertTrue(near(centre(view), centre("stop-3-scratch-after.jpg")));
        assertEquals(scratch.getString(R.string.scratchimageactivity_tutorialtext2), tutorialText(scratch, "tutorial_2"));
    }

    @Test
    public void theTutorialShowsOnceAndMenuInfoReplaysIt() throws Exception {
        StopActivity stop = StopActivityTest.openStopFromItsCard("stop-3");
        assertNotNull(tutorialText(openScratch(stop), "tutorial_1"));

        // A second opening from the same stop screen must not show the tutorial again.
        ScratchActivity again = openScratch(stop);
        assertNull(tutorialText(again, "tutorial_1"));
        shadowOf(again).clickMenuItem(R.id.action_info);
        assertEquals(again.getString(R.string.scratchimageactivity_tutorialtext1), tutorialText(again, "tutorial_1"));
    }
}
