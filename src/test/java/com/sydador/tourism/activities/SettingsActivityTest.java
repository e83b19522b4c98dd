/*
 * Robolectric test that opens SettingsActivity through the home screen's menu and inspects its
 * preference list. It checks the titles and the on state of the four notification switches, taps
 * one, and reads every key back from the default shared preferences with true as the fallback. An
 * unset key also reads true, so only the tapped key, reading false, proves that a write happened.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.sydador.tourism.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Settings screen opened from the home screen's menu writes the default shared
 * preferences under the keys GeofenceTransitionsIntentService reads (each true when unset).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Row 0 is the category; rows 1 to 4 the switches, in this order. */
    private static final int[] KEYS = {R.string.pref_key_show_notifications, R.string.pref_key_ringtone_notifications,
            R.string.pref_key_led_notifications, R.string.pref_key_vibrate_notifications};

    private static ListView openFromHomeMenu() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // android.R.id.list is the list the preference screen fills; its direct children are the
        // rows that KEYS describes.
        return settings.findViewById(android.R.id.list);
    }

    private static void click(ListView list, int row) {
        // performItemClick goes through the list's item-click handling as a tap would. Idling the
        // looper lets posted work finish before the preferences are read.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean read(ListView list, int key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(list.getContext());
        // The true default follows the rule that an unset key means on, so a key that was never
        // written still reads as on.
        return preferences.getBoolean(list.getContext().getString(key), true);
    }

    @Test
    public void settingsShowsFourSwitchesOnAndTurningOneOffIsWhatTheNotificationReads() throws Exception {
        ListView list = openFromHomeMenu();
        String[] titles = {"Nearby circuit notifications", "Sound", "Light", "Vibrate"};
        for (int i = 0; i < titles.length; i++) {
            // Index i+1 skips the category row at position 0.
            assertEquals(titles[i], ((TextView) list.getChildAt(i + 1).findViewById(android.R.id.title)).getText().toString());
            assertTrue(((Checkable) list.getChildAt(i + 1).findViewById(android.R.id.switch_widget)).isChecked());
        }

        // Row 2 is the second switch (Sound), so KEYS[1] is the only key expected to read false
        // afterwards.
        click(list, 2);
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(i != 1, read(list, KEYS[i]));
        }
    }
}
