/*
 * Builds intents that open the app's screens, attaching the stop, circuit, scratch, video or image
 * list each one shows. Each screen has a plain launcher using startActivity, and most have a
 * transition variant that pairs the given views with their transition names and passes the
 * shared-element animation bundle along. Extra keys come from string resources, except for the
 * image gallery, which uses literal keys that its receiving activity must read back unchanged. The
 * helpers hold no state, and the maps helper reads the Google API controller that
 * TourismApplication creates in onCreate.
 */
package com.sydador.tourism.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.utils.AppLauncher;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityNavigation {

    /**
     * Opens the itinerary screen with no extras.
     */
    public static void navigateToItineraryActivity(Context context) {
        Intent it = new Intent(context, ItineraryActivity.class);
        context.startActivity(it);
    }

    /**
     * Logging the stop's unique id dereferences stopItem first, so a null stop fails before any
     * intent is built. The stop is cast to Parcelable, so Stop must implement it or the cast
     * throws; the circuit id goes under the circuit_id resource key and may be null.
     */
    public static void navigateToStopDetailsActivity(Context context, Stop stopItem, String activeCircuitId) {

        Log.i("tag", "Navigate to stop detail activity: " + stopItem.getUniqueId());
        Intent it = new Intent(context, StopActivity.class);
        it.putExtra(context.getResources().getString(R.string.circuit_id), activeCircuitId);
        it.putExtra(context.getResources().getString(R.string.stop), (Parcelable) stopItem);

        context.startActivity(it);
    }

    @TargetApi(21)
    public static void navigateToStopDetailsActivityWithTransition(Activity activity, Stop stopItem, View... views) {

        Intent it = new Intent(activity.getApplicationContext(), StopActivity.class);
        it.putExtra(activity.getResources().getString(R.string.stop), (Parcelable) stopItem);

        // One pair per view in argument order, so two views give a length-2 array filled at slots
        // 0 and 1. Each name must match the shared element name in the target layout for the
        // transition to link them.
        Pair<View, String>[] animatedViews = new Pair[views.length];
        int i = 0;
        for (View view : views) {

            Pair<View, String> pair = Pair.create(view, view.getTransitionName());
            animatedViews[i] = pair;
            i++;
        }

        // The options bundle carries the shared-element pairs into startActivity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animatedViews);
        activity.startActivity(it, options.toBundle());
    }

    public static void navigateToCircuitActivity(Context context, Circuit circuitItem) {

        // Same key as the transition variant, read through getString, so both routes deliver the
        // circuit the same way.
        Intent it = new Intent(context, CircuitActivity.class);
        it.putExtra(context.getString(R.string.circuit), (Parcelable) circuitItem);

        context.startActivity(it);

    }

    @TargetApi(21)
    public static void navigateToCircuitActivityWithTransition(Activity activity, Circuit circuitItem, View... views) {

        Intent it = new Intent(activity, CircuitActivity.class);
        it.putExtra(activity.getString(R.string.circuit), (Parcelable) circuitItem);
        Pair<View, String>[] animatedViews = new Pair[views.length];

        int i = 0;
        for (View view : views) {

            Pair<View, String> pair = Pair.create(view, view.getTransitionName());
            animatedViews[i] = pair;
            i++;
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animatedViews);
        activity.startActivity(it, options.toBundle());
    }

    public static void navigateToImageGalleryActivity(Context context,
                                                      ArrayList<StopImage> imageItemsArrayList,
                                                      int startPosition,
                                                      String circuitId) {
        // Intent resolves an ArrayList to the Serializable putExtra overload, so the list and each
        // StopImage in it are serialized. startPosition travels as an int under its own key.
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("tourism.sidekickinteractive.com.tourismsidekick.stopimagespositionkey", startPosition);
        intent.putExtra("tourism.sidekickinteractive.com.tourismsidekick.stopimagescircuitidkey", circuitId);
        intent.putExtra("tourism.sidekickinteractive.com.tourismsidekick.stopimages", imageItemsArrayList);

        context.startActivity(intent);
    }

    @TargetApi(21)
    public static void navigateToImageGalleryActivityWithTransition(Activity activity,
                                                                    ArrayList<StopImage> imageItemsArrayList,
                                                                    int startPosition,
                                                                    String circuitId,
                                                                    ArrayList<View> views) {

        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putExtra("tourism.sidekickinteractive.com.tourismsidekick.stopimagespositionkey", startPosition);
        intent.putExtra("tourism.sidekickinteractive.com.tourismsidekick.stopimagescircuitidkey", circuitId);
        intent.putExtra("tourism.sidekickinteractive.com.tourismsidekick.stopimages", imageItemsArrayList);

        // Each slot index comes from indexOf, a linear search of the list, so the pairs follow the
        // list's order.
        Pair<View, String>[] animatedViews = new Pair[views.size()];

        for (View view : views) {

            Pair<View, String> pair = Pair.create(view, view.getTransitionName());
            animatedViews[views.indexOf(view)] = pair;
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animatedViews);
        activity.startActivity(intent, options.toBundle());
    }

    public static void navigateToScratchActivity(Context context, StopScratch scratch, String circuitId) {
        Intent intent = new Intent(context, ScratchActivity.class);
        intent.putExtra(context.getResources().getString(R.string.circuit_id), circuitId);
        // The scratch travels as Serializable, so StopScratch must implement it or the cast
        // throws.
        intent.putExtra(context.getResources().getString(R.string.stop_scratch), (Serializable) scratch);

        context.startActivity(intent);
    }

    public static void navigateToAboutActivity(Context context) {

        Intent it = new Intent(context, AboutActivity.class);

        context.startActivity(it);

    }

    @TargetApi(21)
    public static void navigateToAboutActivityWithTransition(Activity activity, View... views) {

        // Pairs are built before the intent here; the order of these two steps does not matter,
        // since neither depends on the other.
        Pair<View, String>[] animatedViews = new Pair[views.length];

        int i = 0;
        for (View view : views) {

            Pair<View, String> pair = Pair.create(view, view.getTransitionName());
            animatedViews[i] = pair;
            i++;
        }

        Intent it = new Intent(activity.getApplicationContext(), AboutActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animatedViews);
        activity.startActivity(it, options.toBundle());
    }

    @TargetApi(21)
    public static void navigateToVideoActivityWithTransition(Activity activity, StopVideo video, String circuitId, View... views) {
        Intent intent = new Intent(activity, VideoActivity.class);
        // The video is sent as Serializable under the stop_video key alongside the circuit id,
        // matching the plain video launcher.
        intent.putExtra(activity.getResources().getString(R.string.stop_video), (Serializable) video);
        intent.putExtra(activity.getResources().getString(R.string.circuit_id), circuitId);

        Pair<View, String>[] animatedViews = new Pair[views.length];

        int i = 0;
        for (View view : views) {

            Pair<View, String> pair = Pair.create(view, view.getTransitionName());
            animatedViews[i] = pair;
            i++;
        }

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animatedViews);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * Same extras as the transition variant but with no animation bundle, so it can be used below
     * API 21.
     */
    public static void navigateToVideoActivity(Activity activity, StopVideo video, String circuitId) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra(activity.getResources().getString(R.string.stop_video), (Serializable) video);
        intent.putExtra(activity.getResources().getString(R.string.circuit_id), circuitId);

        activity.startActivity(intent);
    }

    public static void navigateToStopInMapsApp(Context context, Stop stop){
        // TourismApplication sets apiController in onCreate, so this must run after the
        // application has been created. The stop's coordinates and the last known LatLng are
        // handed to AppLauncher in that order.
        AppLauncher.launchMapWithItinerary(context, stop.getCoordinates(), TourismApplication.apiController.getLastLatLng());
    }
}
