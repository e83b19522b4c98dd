/*
 * Drives the About screen under Robolectric after a full sync through TestHost. The first two
 * tests reach the screen from the home screen, by the about card on normal screens and by the
 * about button on large ones, and both hand the intent the home screen started to
 * openAndWaitForPartners. That helper builds the activity and polls until the text row and the
 * logo row are laid out with every logo drawn. The third test puts NoCursorProvider behind the
 * partners authority and checks that a null cursor ends the loading after one query.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.viewHolders.AboutViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The About screen opened from the home screen, with the metadata and partners synced from
 * the stand-in backend (which must be running, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Opens the About screen from the intent the home screen started, and waits for its two rows
     * and the partners' logos. Picasso batches its results on a delayed message, so the clock moves.
     */
    private static RecyclerView openAndWaitForPartners(Intent intent, final int partners) throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its list is
        // attached and lays out rows as the looper runs.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        final RecyclerView list = about.findViewById(R.id.list);
        // runUntil returns the condition's last value, so the test fails here if ten seconds pass
        // without both rows and every expected logo.
        assertTrue(TestHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moving the clock 250 ms on each poll lets delayed messages run; a plain idle
                // would only run messages that are already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // Row 0 holds the about text and row 1 the nested logo list, so nothing can be
                // checked until both exist.
                if (list.getChildCount() < 2) {
                    return false;
                }
                // The inner list shares the id R.id.list, so it is looked up from row 1 to avoid
                // matching the outer list.
                RecyclerView logos = list.getChildAt(1).findViewById(R.id.list);
                // Any logo laid out without its drawable keeps the poll going.
                for (int i = 0; i < logos.getChildCount(); i++) {
                    if (((ImageView) logos.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                        return false;
                    }
                }
                // The count is checked only after the drawables, so an early layout fails. With
                // partners = 2 and one logo row drawn, the loop passes but 1 != 2, so polling goes
                // on.
                return logos.getChildCount() == partners;
            }
        }, 10000));
        return list;
    }

    @Test
    public void aboutCardOpensTheAboutTextAndOneLogoPerPartnerThatOpensItsWebSite() throws Exception {
        // The home screen reads synced content, so the sync has to end before it is built.
        TestHost.syncAll();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView featured = home.findViewById(R.id.homefragment_listview);
        // Waits until position 1 of the featured list is bound as an about card, since the click
        // that follows targets that row.
        assertTrue(TestHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return featured.getChildCount() > 1
                        && featured.getChildViewHolder(featured.getChildAt(1)) instanceof AboutViewHolder;
            }
        }, 10000));
        featured.getChildAt(1).performClick();
        // Robolectric records the start instead of launching it, and the recorded intent is what
        // opens the About screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        RecyclerView list = openAndWaitForPartners(intent, 2);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString()
                .startsWith("Some back lanes of the city"));
        // Priority 1 spans the whole row, priority 2 half of it, in priority order.
        RecyclerView logos = list.getChildAt(1).findViewById(R.id.list);
        assertTrue(logos.getChildAt(0).getWidth() > logos.getChildAt(1).getWidth());
        String[] sites = {"https://example.org/partners/eco-quartier", "https://example.org/partners/rosemont"};
        for (int i = 0; i < sites.length; i++) {
            logos.getChildAt(i).performClick();
            // getNextStartedActivity consumes each intent as it is read, so every loop pass sees
            // the start made by that pass's click.
            Intent site = shadowOf((AboutActivity) list.getContext()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(sites[i], site.getData().toString());
        }
    }

    /** Large screens have no about card: the home screen's about button opens the screen. */
    @Test
    @Config(qualifiers = "large-land")
    public void aboutButtonOpensTheAboutScreenOnLargeScreens() throws Exception {
        TestHost.syncAll();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the large-land qualifiers the about button is what opens the screen, so no card is
        // looked for.
        home.findViewById(R.id.about_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        openAndWaitForPartners(intent, 2);
    }

    /** A partners provider that gives no cursor, and counts the queries it is asked. */
    public static class NoCursorProvider extends ContentProvider {
        /**
         * Incremented on every query, then read by the test to tell one query from several.
         */
        int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queries++;
            // The null cursor is the case under test.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void partnersThatGiveNoCursorEndTheLoadingInsteadOfAskingAgain() throws Exception {
        TestHost.syncAll();
        final NoCursorProvider partners = new NoCursorProvider();
        // Registering this instance under the partners authority routes the activity's queries to
        // it.
        ShadowContentResolver.registerProviderInternal("com.sydador.tourism.contentProviders.partners", partners);
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The result is ignored: the wait is meant to run the full three seconds, ending early
        // only if a second query comes, which the assertion below then rejects.
        TestHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return partners.queries > 1;
            }
        }, 3000);
        // Exactly one query shows the loading stopped at the null cursor.
        assertEquals(1, partners.queries);
    }
}
