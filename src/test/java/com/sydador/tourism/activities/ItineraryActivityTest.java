/*
 * Robolectric test that follows the navigation helper from a set-up HomeActivity to the Itinerary
 * screen. It checks that the captured start intent names ItineraryActivity, then builds that
 * activity from the same intent, so the screen receives exactly what the home screen sent.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.MapView;
import com.sydador.tourism.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Itinerary screen opens with its map layout (fragment_map) and its filter menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ItineraryActivityTest {

    @Test
    public void itineraryOpensWithItsMapLayout() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActivityNavigation.navigateToItineraryActivity(home);
        // Robolectric records the intent instead of launching it; getNextStartedActivity takes it
        // off the queue, so the test builds the activity itself below.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ItineraryActivity.class.getName(), intent.getComponent().getClassName());

        ItineraryActivity itinerary = Robolectric.buildActivity(ItineraryActivity.class, intent).setup().get();
        // instanceof is false for null, so this single check covers both that the map view exists
        // and that it is a MapView.
        assertTrue(itinerary.findViewById(R.id.mapfragment) instanceof MapView);
        assertNotNull(itinerary.findViewById(R.id.marker_button));
        assertNotNull(itinerary.findViewById(R.id.action_view));
    }
}
