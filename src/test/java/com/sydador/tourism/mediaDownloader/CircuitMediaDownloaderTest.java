/*
 * Tests the circuit-level media download, reusing helpers from StopMediaDownloaderTest. The first
 * test opens CircuitActivity for circuit-1, triggers the sync menu action, answers the dialogs and
 * runs DownloadManager's side by hand. It checks the cover, each stop's folder and tracker, and
 * that stop 2's thumbnail and video come from disk. It also checks that a later UTC media date
 * marks the circuit for update under Tokyo time, and that the same action deletes everything. The
 * second test removes circuit-2's stops, cancels one sync, and checks that a later sync is
 * reported once although circuit-1's download ends first.
 */
package com.sydador.tourism.mediaDownloader;

import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.centerPixel;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.files;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.filesIn;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.media;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.offlineIcon;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.stop;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.waitForImage;
import static com.sydador.tourism.mediaDownloader.StopMediaDownloaderTest.writeBlueImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.activities.CircuitActivityTest;
import com.sydador.tourism.activities.StopActivity;
import com.sydador.tourism.activities.VideoActivity;
import com.sydador.tourism.adapters.CircuitPagerAdapter;
import com.sydador.tourism.adapters.StopDetailsPagerAdapter;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.contentProviders.CircuitContentProvider;
import com.sydador.tourism.controller.CircuitSyncController;
import com.sydador.tourism.model.vo.Circuit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * For a circuit: its download covers its own cover and its stops' media, records the
 * circuit's tracker, and the stops' media then load from disk. Needs the stand-in backend (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircuitMediaDownloaderTest {

    /**
     * Captured when JUnit creates the instance, which it does for each test, before the test
     * changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is JVM-wide; leaving Tokyo set would shift date handling in the tests
        // that run afterwards.
        TimeZone.setDefault(zone);
    }

    /**
     * A tall screen keeps more rows laid out; the loop further down only sees rows that the
     * RecyclerView has created as children.
     */
    @Config(qualifiers = "w360dp-h900dp")
    @Test
    public void circuitDownloadCoversItsStopsAndItsVideoThenPlaysFromDisk() throws Exception {
        TestHost.syncAll();
        Context app = RuntimeEnvironment.getApplication();
        // Granted at the home screen before a circuit's map is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A bare activity acts as the caller for ActivityNavigation; its next started intent is
        // then used to build the real screen.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Cursor cursor = app.getContentResolver().query(CircuitContentProvider.CONTENT_URI, Circuit.projection,
                "id = ?", new String[]{"circuit-1"}, null);
        cursor.moveToFirst();
        ActivityNavigation.navigateToCircuitActivity(host, new Circuit(cursor));
        cursor.close();
        final CircuitActivity activity = Robolectric.buildActivity(CircuitActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final CircuitPagerAdapter pages = (CircuitPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // Waits, with a 20000 ms limit, until the list tab's fragment has a view and its
        // RecyclerView has an adapter, before the menu action is used.
        assertTrue(TestHost.runUntil(() -> {
            View list = pages.getItem(CircuitPagerAdapter.LIST).getView();
            return list != null && ((RecyclerView) list.findViewById(R.id.list)).getAdapter() != null;
        }, 20000));

        shadowOf(activity).clickMenuItem(R.id.action_sync);
        StopMediaDownloaderTest.confirmDialogs();
        // The count is 15. That is 1 circuit cover, plus the 5 stop-2 files and 4 stop-3 files
        // listed below, plus stop-1's 5 (the same count as in the stop test). The loop ends once a
        // toast appears.
        assertEquals(15, StopMediaDownloaderTest.runDownloads(app, false, () -> ShadowToast.getLatestToast() != null));

        assertEquals(app.getString(R.string.synching_complete), ShadowToast.getTextOfLatestToast());
        assertNotNull(TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId("circuit-1"));
        // The icon switches from download to cloud-off once the circuit counts as downloaded; the
        // delete step at the end expects it back.
        assertEquals(R.drawable.ic_cloud_off_white_24dp, offlineIcon(activity, R.id.action_sync));
        // The circuit folder holds only its cover; the stops' media goes into each stop's own
        // folder.
        assertEquals(files("circuit-1-cover.jpg"), filesIn(CircuitMediaDownloader.getCircuitDirectory(app, "circuit-1")));
        File stop2 = StopMediaDownloader.getStopDirectory(app, "stop-2");
        assertEquals(files("stop-2-profile.png", "stop-2-cover.jpg", "stop-2-photo-1.jpg", "stop-2-video.mp4",
                "stop-2-video-thumb.jpg"), filesIn(stop2));
        assertEquals(files("stop-3-profile.png", "stop-3-cover.jpg", "stop-3-scratch-before.jpg",
                "stop-3-scratch-after.jpg"), filesIn(StopMediaDownloader.getStopDirectory(app, "stop-3")));
        // Stop-1's files are not listed, but its tracker must exist, so all three stops were
        // recorded by the circuit download.
        for (String stop : new String[]{"stop-1", "stop-2", "stop-3"}) {
            assertNotNull(TourismApplication.dbHelper.getMediaSyncTrackerForStopId(stop));
        }

        // Stop 2 opened from the circuit shows the video's thumbnail from disk (made to differ from
        // the served one) and plays the video from disk.
        writeBlueImage(new File(stop2, BaseMediaDownloader.getLocalFilename(media("stop-2-video-thumb.jpg"))));
        // Stop-2 is opened in circuit-1's context, which is the download that put its files on
        // disk.
        ActivityNavigation.navigateToStopDetailsActivity(host, stop(app, "stop-2"), "circuit-1");
        StopActivity stopActivity = StopMediaDownloaderTest.openStop(shadowOf(host).getNextStartedActivity());
        ViewPager pager = stopActivity.findViewById(R.id.viewpager);
        pager.setCurrentItem(StopDetailsPagerAdapter.MEDIAS);
        RecyclerView rows = ((StopDetailsPagerAdapter) pager.getAdapter()).getItem(StopDetailsPagerAdapter.MEDIAS)
                .getView().findViewById(R.id.list_view);
        View video = null;
        // Scans the rows that are laid out for the video holder and takes the first item of its
        // inner list.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof StopMediasAdapter.VideoViewHolder) {
                video = ((StopMediasAdapter.VideoViewHolder) rows.getChildViewHolder(rows.getChildAt(i))).listView.getChildAt(0);
            }
        }
        ImageView thumbnail = video.findViewById(R.id.imageitem_imagelayout);
        waitForImage(thumbnail);
        // Blue can only come from the rewritten local file, so the thumbnail was read from disk
        // rather than fetched.
        assertEquals(Color.BLUE, centerPixel(thumbnail.getDrawable()));

        video.performClick();
        // Advancing the clock 300 ms runs delayed work queued by the click before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent play = shadowOf(stopActivity).getNextStartedActivity();
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView videoView = videoActivity.findViewById(R.id.video_view);
        assertEquals("file://" + new File(stop2, BaseMediaDownloader.getLocalFilename(media("stop-2-video.mp4"))).getAbsolutePath(),
                shadowOf(videoView).getVideoURIString());

        // A circuit media change an hour after the download shows as an update, also on a device
        // in another zone (the stored dates are in UTC).
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // A literal Z with the zone set to UTC matches the stored form. Without setTimeZone, the
        // Tokyo default would shift the text by nine hours.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // One hour past now is later than the tracker written by the download just made, so the
        // circuit must report that it needs an update.
        TourismApplication.dbHelper.getWritableDatabase().execSQL("UPDATE circuit SET mediaupdatedat = ? WHERE id = ?",
                new Object[]{utc.format(new Date(System.currentTimeMillis() + 3600000)), "circuit-1"});
        cursor = app.getContentResolver().query(CircuitContentProvider.CONTENT_URI, Circuit.projection,
                "id = ?", new String[]{"circuit-1"}, null);
        cursor.moveToFirst();
        assertTrue(CircuitMediaDownloader.needsUpdateMediaForCircuit(new Circuit(cursor)));
        cursor.close();

        // The same action deletes the circuit's folder, its stops' folders and the trackers.
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        assertFalse(CircuitMediaDownloader.getCircuitDirectory(app, "circuit-1").exists());
        assertFalse(stop2.exists());
        assertNull(TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId("circuit-1"));
        assertNull(TourismApplication.dbHelper.getMediaSyncTrackerForStopId("stop-2"));
        assertEquals(R.drawable.ic_cloud_download_white_24dp, offlineIcon(activity, R.id.action_sync));
    }

    @Test
    public void aCircuitWithoutStopsDownloadsItsCoverAndACancelledSyncLeavesNoListenerBehind() throws Exception {
        TestHost.syncAll();
        Context app = RuntimeEnvironment.getApplication();
        // With no CircuitStop rows left, circuit-2's download consists of its cover alone.
        TourismApplication.dbHelper.getWritableDatabase().execSQL("DELETE FROM CircuitStop WHERE circuitid = ?",
                new Object[]{"circuit-2"});
        Circuit circuit = CircuitActivityTest.circuit(app, "circuit-2");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> outcomes = new ArrayList<>();
        // Records whether the media counts as downloaded at the moment completion is reported, so
        // a premature report reads "too early".
        CircuitSyncController.SyncHandler handler = new CircuitSyncController.SyncHandler() {
            @Override
            public void onCircuitSyncComplete() {
                outcomes.add(CircuitMediaDownloader.mediaDownloadedOnce("circuit-2") ? "complete" : "too early");
            }

            @Override
            public void onCircuitSyncFailed() {
                outcomes.add("failed");
            }
        };

        // Cancelled at the first-download warning; then a download that is reported once, when it
        // ends, though another circuit's download ends first.
        new CircuitSyncController(host, handler).syncContent(circuit);
        // Negative cancels the first sync. Unlike the stop controller's, the cancelled circuit
        // sync adds nothing to outcomes; the final list holds only "complete".
        StopMediaDownloaderTest.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        CircuitMediaDownloadManager.get(app).startDownloadForCircuit(CircuitActivityTest.circuit(app, "circuit-1"));
        // Waiting until all 15 of circuit-1's requests are queued makes circuit-2's single request
        // the 16th one handled below.
        assertTrue(TestHost.runUntil(() -> downloads.getRequestCount() == 15, 10000));
        new CircuitSyncController(host, handler).syncContent(circuit);
        StopMediaDownloaderTest.confirmDialogs();
        // The count of 16 is circuit-1's 15 plus circuit-2's cover. runDownloads walks ids upward,
        // so circuit-1's completions are broadcast first and must not trigger the handler.
        assertEquals(16, StopMediaDownloaderTest.runDownloads(app, false, () -> !outcomes.isEmpty()));

        // A single "complete" means the sync was reported once, after circuit-2's media counted as
        // downloaded.
        assertEquals(Arrays.asList("complete"), outcomes);
        assertEquals(files("circuit-2-cover.jpg"), filesIn(CircuitMediaDownloader.getCircuitDirectory(app, "circuit-2")));
        assertNotNull(TourismApplication.dbHelper.getMediaSyncTrackerForCircuitId("circuit-2"));
    }
}
