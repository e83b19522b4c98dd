/*
 * Opens InfoActivity the way the home menu does, by clicking the menu item on a HomeActivity and
 * building the info screen from the intent it starts. One test, on synced content, checks the five
 * row titles and the intent each row fires: dial, mail with recipients and subject, and two web
 * links. The other opens the screen offline, restores the network, starts a sync and follows the
 * status view until the rows arrive.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The Info screen opened from the home screen's menu; its rows come from the metadata
 * synced from the stand-in backend (which must be running, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private static InfoActivity openFromHomeMenu() {
        // The home is not waited on. Only the intent its menu starts is used.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_info);
        return Robolectric.buildActivity(InfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static boolean waitForRows(final RecyclerView list) throws Exception {
        return TestHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows count as loaded once the list is visible and holds at least the five rows
                // the tests read.
                return list.getVisibility() == View.VISIBLE && list.getChildCount() >= 5;
            }
        }, 10000);
    }

    /**
     * A row is read by child index, so it must already be laid out.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns the intent the row's click started, taking it off the shadow's queue.
     */
    private static Intent click(InfoActivity info, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void infoShowsTheContactRowsAndEachRowFiresItsIntent() throws Exception {
        TestHost.syncAll();
        InfoActivity info = openFromHomeMenu();
        RecyclerView list = info.findViewById(R.id.listView);
        assertTrue(waitForRows(list));

        assertEquals(info.getString(R.string.app_name), title(list, 0));
        assertEquals(info.getString(R.string.call_us), title(list, 1));
        assertEquals(info.getString(R.string.write_us), title(list, 2));
        assertEquals(info.getString(R.string.website), title(list, 3));
        assertEquals(info.getString(R.string.follow_youtube), title(list, 4));

        Intent call = click(info, list, 1);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent's scheme-specific part is the phone number.
        assertEquals("+1 514 555 0100", call.getData().getSchemeSpecificPart());
        Intent mail = click(info, list, 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@example.org", mail.getData().getSchemeSpecificPart());
        assertArrayEquals(new String[]{"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is formatted with the app name and the installed version name.
        assertEquals(info.getString(R.string.client_email_subject, info.getString(R.string.app_name),
                info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.org", click(info, list, 3).getData().toString());
        assertEquals("https://www.youtube.com/user/tourism-guide-example", click(info, list, 4).getData().toString());
    }

    /**
     * Opened before any content (offline at start), the screen shows the sync's progress once the
     * sync runs, then the rows of the metadata it brought.
     */
    @Test
    public void loadingViewFollowsTheSyncAndTheRowsComeWhenItEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline at start, so the screen opens before any content exists.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        InfoActivity info = openFromHomeMenu();
        RecyclerView list = info.findViewById(R.id.listView);
        TextView status = info.findViewById(R.id.statusTextView);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back, so the sync can now run.
        TourismApplication.dataSyncher.syncDataIfNeeded();
        shadowOf(Looper.getMainLooper()).idle();
        // While the sync runs, the status view shows the synching text.
        assertEquals(info.getString(R.string.synching), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());

        TestHost.waitForSyncEnd();
        // The metadata's rows replace the loading view once its load ends.
        assertTrue(TestHost.runUntil(() -> status.getVisibility() == View.GONE, 10000));
        assertTrue(waitForRows(list));
        // Row 1 of the loaded rows dials the synced number.
        assertEquals("+1 514 555 0100", click(info, list, 1).getData().getSchemeSpecificPart());
    }
}
