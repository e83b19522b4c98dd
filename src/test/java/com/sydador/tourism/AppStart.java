package com.sydador.tourism;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.net.dataSync.DataSyncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, as README says (`mvn -B test -Dtest=AppStart`, stand-in backend
 * running): Robolectric creates the Application from the manifest, this starts the launcher
 * activity, runs the main looper until the sync and loading are over, prints the texts on screen
 * and saves a picture of the window as app-start.png in the build directory. Not a test: the test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView featured = home.findViewById(R.id.homefragment_listview);

        TestHost.waitForSyncEnd();
        // the host's clock goes on meanwhile, as a device's does, so delayed work (the image
        // loader's batched deliveries) is done too
        TestHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return TourismApplication.dataSyncher.getSyncingState() == DataSyncher.DataSyncingState.Failed
                    || (home.getData() != null && featured.getAdapter() != null && imagesShown(featured));
        }, 30000);
        boolean loaded = home.getData() != null && imagesShown(featured);
        int state = TourismApplication.dataSyncher.getSyncingState();
        System.out.println("sync " + (state == DataSyncher.DataSyncingState.Success ? "succeeded"
                : state == DataSyncher.DataSyncingState.Failed ? "failed (is the backend running? see README)"
                : "state " + state) + (loaded ? ", content loaded" : ", loading not over"));

        View window = home.getWindow().getDecorView();
        System.out.println("---- on screen ----");
        printTexts(window);

        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // the build directory is the one that holds test-classes, where this class is
        File classes = new File(AppStart.class.getResource("AppStart.class").toURI());
        while (!classes.getName().equals("test-classes")) {
            classes = classes.getParentFile();
        }
        File png = new File(classes.getParentFile(), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- picture of the window: " + png + " ----");
    }

    /** Whether every shown image view under the view has its picture. */
    private static boolean imagesShown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!imagesShown(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Prints the text of every text view that shows within the window. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
