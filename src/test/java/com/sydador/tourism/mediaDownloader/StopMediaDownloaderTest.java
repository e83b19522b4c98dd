/*
 * Tests the stop-level media download and supplies helpers that the circuit test reuses. The
 * helpers read a Stop by id, map media names to local file names and answer dialogs. The
 * runDownloads helper plays DownloadManager's system side: it fetches each queued request's URL
 * into its destination and broadcasts ACTION_DOWNLOAD_COMPLETE. Other helpers record local
 * broadcasts and inspect images and menu icons. The tests cover a full download shown offline then
 * deleted, a failed download, a later partial download driven by tracker dates, separate tracker
 * kinds, sync-controller outcomes, and the app image download.
 */
package com.sydador.tourism.mediaDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.ActivityNavigation;
import com.sydador.tourism.activities.ImageGalleryActivity;
import com.sydador.tourism.activities.StopActivity;
import com.sydador.tourism.adapters.StopDetailsPagerAdapter;
import com.sydador.tourism.adapters.StopMediasAdapter;
import com.sydador.tourism.contentProviders.MetaDataContentProvider;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.controller.StopSyncController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.data.model.MetaDataMediaSyncTracker;
import com.sydador.tourism.data.model.StopMediaSyncTracker;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.Stop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * For a stop: the offline action downloads its media through Android's DownloadManager,
 * records it and shows it from disk; delete removes it. Needs the stand-in backend (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StopMediaDownloaderTest {

    /**
     * Read once per test instance; restoreZone puts it back because two tests here switch the JVM
     * default to Tokyo.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * The id must exist: the Stop is built from the first row without checking what moveToFirst
     * returned.
     */
    public static Stop stop(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(StopContentProvider.CONTENT_URI, Stop.projection,
                "id = ?", new String[]{id}, null);
        cursor.moveToFirst();
        Stop stop = new Stop(cursor);
        cursor.close();
        return stop;
    }

    /** A media file as the stand-in backend serves it. */
    static String media(String name) {
        // For example, "stop-1-audio.mp3" becomes the API URL followed by media/stop-1-audio.mp3,
        // which files() then passes to getLocalFilename.
        return TourismApplication.config.getServerConfig().getApiURL() + "media/" + name;
    }

    /** The local file names the app gives these media files. */
    static HashSet<String> files(String... media) {
        // A set, so order does not matter when it is compared with filesIn.
        HashSet<String> names = new HashSet<>();
        for (String name : media) {
            names.add(BaseMediaDownloader.getLocalFilename(media(name)));
        }
        return names;
    }

    static HashSet<String> filesIn(File folder) {
        // File.list returns null when the folder does not exist; that maps to an empty set, so a
        // deleted folder compares as empty.
        String[] names = folder.list();
        return names == null ? new HashSet<String>() : new HashSet<>(Arrays.asList(names));
    }

    /** Answers the app's download dialogs (first-download warning, mobile data) with Download. */
    static void confirmDialogs() {
        // Two passes cover the warning and the mobile-data dialog. A pass clicks only a dialog
        // that is still showing, so when fewer dialogs appear, the extra pass does nothing.
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling lets the click's handler run and show the next dialog before the second
                // pass looks.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * The system's part of DownloadManager, run until the condition holds: each queued request is
     * fetched to its destination, marked successful (or failed) and announced with
     * ACTION_DOWNLOAD_COMPLETE. Returns the number of requests handled.
     */
    static int runDownloads(final Context context, final boolean fail, final Callable<Boolean> done) throws Exception {
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // An array, so the anonymous Callable can increment a count that the enclosing method
        // returns.
        final int[] handled = {0};
        TestHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Request ids are walked from 0 upward; the scan ends at the first id with no
                // request.
                for (long id = 0; downloads.getRequest(id) != null; id++) {
                    ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
                    // Finished requests are skipped, so across repeated polls each request is
                    // handled and counted once.
                    if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                        continue;
                    }
                    if (fail) {
                        request.setStatus(DownloadManager.STATUS_FAILED);
                    } else {
                        // Copies the served bytes to the path the app chose, so the app finds the
                        // file where DownloadManager would have written it.
                        try (InputStream in = new URL(request.getUri().toString()).openStream();
                             OutputStream out = new FileOutputStream(request.getDestination().getPath())) {
                            byte[] buffer = new byte[8192];
                            // Loops until read returns -1 at the end of the stream.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    }
                    handled[0]++;
                    // The id extra identifies the completed request, as the system's broadcast
                    // does.
                    context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                    // Idling after each broadcast runs the receivers before the next id is probed;
                    // requests queued meanwhile are picked up by this poll or a later one.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The caller's condition decides when to stop. The runUntil result, with its 30000
                // ms limit, is not checked, so a timeout shows up only as a wrong count.
                return done.call();
            }
        }, 30000);
        return handled[0];
    }

    /**
     * Registers a LocalBroadcastManager receiver for the actions given as string resources and
     * returns the live list it appends to. The receiver stays registered for the rest of the test.
     */
    static List<String> record(Context context, int... actions) {
        final List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (int action : actions) {
            filter.addAction(context.getString(action));
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        return received;
    }

    /** A plain blue image in place of a downloaded file, to tell the local copy from the served one. */
    static void writeBlueImage(File file) throws Exception {
        // The bitmap is 40 by 40 ARGB. PNG is lossless and ignores the quality argument, so the
        // centre pixel reads back exactly as Color.BLUE.
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picasso hands finished images over in batches, after 200 ms of the host's clock. */
    static void waitForImage(final ImageView view) throws Exception {
        // Each poll advances the main clock 250 ms, more than the 200 ms batch delay, then checks
        // for a drawable; the limit is 10000 ms.
        assertTrue(TestHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable() != null;
        }, 10000));
    }

    static int centerPixel(Drawable drawable) {
        // Draws at intrinsic size; a drawable with no intrinsic size reports -1, and createBitmap
        // rejects that.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        // Integer division picks the centre, for example (20, 20) for a 40 by 40 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int offlineIcon(Activity activity, int itemId) {
        // Returns the resource id the menu icon was created from, so tests compare it against
        // R.drawable ids.
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(itemId).getIcon()).getCreatedFromResId();
    }

    public static StopActivity openStop(Intent intent) throws Exception {
        StopActivity activity = Robolectric.buildActivity(StopActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.viewpager);
        // The screen is built once Picasso has handed over the cover (see waitForImage).
        assertTrue(TestHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return pager.getAdapter() != null;
        }, 10000));
        return activity;
    }

    /**
     * The same tall screen as the circuit test, so media rows 1 and 3 used below are laid out as
     * children.
     */
    @Config(qualifiers = "w360dp-h900dp")
    @Test
    public void offlineActionDownloadsTheStopsMediaShowsItFromDiskAndDeletesIt() throws Exception {
        TestHost.syncAll();
        final Context app = RuntimeEnvironment.getApplication();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A null circuit id opens the stop on its own, not from a circuit.
        ActivityNavigation.navigateToStopDetailsActivity(host, stop(app, "stop-1"), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        StopActivity activity = openStop(intent);
        // The download icon shows before any download; it turns to cloud-off afterwards and back
        // again after delete.
        assertEquals(R.drawable.ic_cloud_download_white_24dp, offlineIcon(activity, R.id.action_offlineAccess));

        shadowOf(activity).clickMenuItem(R.id.action_offlineAccess);
        confirmDialogs();
        // Five requests, one for each file listed below: profile, cover, two photos and the audio.
        assertEquals(5, runDownloads(app, false, () -> ShadowToast.getLatestToast() != null));

        File folder = StopMediaDownloader.getStopDirectory(app, "stop-1");
        assertEquals(files("stop-1-profile.png", "stop-1-cover.jpg", "stop-1-photo-1.jpg", "stop-1-photo-2.jpg",
                "stop-1-audio.mp3"), filesIn(folder));
        assertNotNull(TourismApplication.dbHelper.getMediaSyncTrackerForStopId("stop-1"));
        assertEquals(app.getString(R.string.synching_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_cloud_off_white_24dp, offlineIcon(activity, R.id.action_offlineAccess));

        // Offline, the media tab shows the photos from disk (the local copy of photo 1 is made to
        // differ from the served one) and plays the audio from disk, without a no-connection stop.
        writeBlueImage(new File(folder, BaseMediaDownloader.getLocalFilename(media("stop-1-photo-1.jpg"))));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connectivity; the screen must still
        // load from disk.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Recorded before the offline screen opens, so every audio event from the playback below
        // is captured.
        List<String> events = record(app, R.string.audio_started, R.string.audio_failed);
        // The same intent as before, reopened with no network.
        StopActivity offline = openStop(intent);
        ViewPager pager = offline.findViewById(R.id.viewpager);
        pager.setCurrentItem(StopDetailsPagerAdapter.MEDIAS);
        RecyclerView rows = ((StopDetailsPagerAdapter) pager.getAdapter()).getItem(StopDetailsPagerAdapter.MEDIAS)
                .getView().findViewById(R.id.list_view);
        // In this stop's media list, row 3 holds the photos and row 1 the audio.
        ImageView photo = ((StopMediasAdapter.PhotoViewHolder) rows.getChildViewHolder(rows.getChildAt(3)))
                .listView.getChildAt(0).findViewById(R.id.imageitem_imagelayout);
        waitForImage(photo);
        assertEquals(Color.BLUE, centerPixel(photo.getDrawable()));
        ((View) photo.getParent()).performClick();
        // Advancing 300 ms runs the click's delayed work before the gallery intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Activity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        ImageView fullScreen = gallery.findViewById(R.id.layout_fullscreen_image_imageView);
        waitForImage(fullScreen);
        // The full-screen image is blue too, so the gallery also reads the local file.
        assertEquals(Color.BLUE, centerPixel(fullScreen.getDrawable()));

        View audio = ((StopMediasAdapter.AudioViewHolder) rows.getChildViewHolder(rows.getChildAt(1))).listView.getChildAt(0);
        audio.findViewById(R.id.play_button).performClick();
        // One second of clock lets the play button's work show the media controller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.media_controller).getVisibility());
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. Here the source is the local file's URI, with a 1000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(folder,
                BaseMediaDownloader.getLocalFilename(media("stop-1-audio.mp3"))))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio.findViewById(R.id.customized_mediacontroller_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only audio_started, with no audio_failed, confirms that playback from the local file
        // worked offline.
        assertEquals(Arrays.asList(app.getString(R.string.audio_started)), events);

        // The same action now deletes the stop's folder and its tracker.
        shadowOf(activity).clickMenuItem(R.id.action_offlineAccess);
        assertFalse(folder.exists());
        assertNull(TourismApplication.dbHelper.getMediaSyncTrackerForStopId("stop-1"));
        assertEquals(R.drawable.ic_cloud_download_white_24dp, offlineIcon(activity, R.id.action_offlineAccess));
    }

    @Test
    public void aFailedDownloadIsReportedAndRecordsNothing() throws Exception {
        TestHost.syncAll();
        Context app = RuntimeEnvironment.getApplication();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityNavigation.navigateToStopDetailsActivity(host, stop(app, "stop-2"), null);
        StopActivity activity = openStop(shadowOf(host).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.action_offlineAccess);
        confirmDialogs();
        // With fail set, the first request is marked failed; a count of 1 shows that nothing more
        // was queued after the failure.
        assertEquals(1, runDownloads(app, true, () -> ShadowToast.getLatestToast() != null));

        assertEquals(app.getString(R.string.synching_impossible), ShadowToast.getTextOfLatestToast());
        assertNull(TourismApplication.dbHelper.getMediaSyncTrackerForStopId("stop-2"));
        // A request count of 0 afterwards shows that the failed download's requests were removed
        // from DownloadManager.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(R.drawable.ic_cloud_download_white_24dp, offlineIcon(activity, R.id.action_offlineAccess));
    }

    @Test
    public void aLaterDownloadFetchesOnlyMissingMediaUpdatedSinceTheTrackerAndKeepsTheStopsImages() throws Exception {
        // The stored dates are in UTC; a device in another zone reads them as the same instants.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        TestHost.syncAll();
        Context app = RuntimeEnvironment.getApplication();
        // The success action marks when the first full download of 5 files ends.
        List<String> results = record(app, R.string.stop_media_download_success);
        StopMediaDownloadManager.get(app).startDownloadForStop(stop(app, "stop-1"));
        assertEquals(5, runDownloads(app, false, () -> !results.isEmpty()));
        // Cleared so that the second run waits for a new success broadcast.
        results.clear();

        // Both photos and the cover go missing; only the photo and the stop images whose media
        // changed after the tracker (an hour after it) are fetched.
        File folder = StopMediaDownloader.getStopDirectory(app, "stop-1");
        for (String file : files("stop-1-photo-1.jpg", "stop-1-photo-2.jpg", "stop-1-cover.jpg")) {
            assertTrue(new File(folder, file).delete());
        }
        // The formatter's zone is set to UTC so the written text matches the stored form despite
        // the Tokyo default.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String anHourLater = utc.format(new Date(System.currentTimeMillis() + 3600000));
        // Only stop-1-image-1 and the stop row get a later media date; photo-2's image row keeps
        // its old one.
        TourismApplication.dbHelper.getWritableDatabase().execSQL("UPDATE stopimage SET mediaupdatedat = ? WHERE id = ?",
                new Object[]{anHourLater, "stop-1-image-1"});
        TourismApplication.dbHelper.getWritableDatabase().execSQL("UPDATE stop SET mediaupdatedat = ? WHERE id = ?",
                new Object[]{anHourLater, "stop-1"});
        StopMediaDownloadManager.get(app).startDownloadForStop(stop(app, "stop-1"));
        // Two requests: photo-1 and the stop's cover. Photo-2 is missing but older than the
        // tracker, so it is not fetched, and the profile is still on disk.
        assertEquals(2, runDownloads(app, false, () -> !results.isEmpty()));

        // Photo-2 stays absent, while the profile, present throughout, is kept.
        assertEquals(files("stop-1-profile.png", "stop-1-cover.jpg", "stop-1-photo-1.jpg", "stop-1-audio.mp3"), filesIn(folder));
    }

    @Test
    public void theMetaDataTrackerIsKeptApartFromTheStopsTrackers() {
        DBHelper db = TourismApplication.dbHelper;
        // Upserting the metadata tracker again after a stop tracker must replace only the metadata
        // value, 2000, and leave stop-1 at 5000.
        db.upsertMediaSyncTracker(new MetaDataMediaSyncTracker(1000L));
        assertEquals(1000L, db.getMetaDataMediaSyncTracker().getMediaLastUpdated());

        db.upsertMediaSyncTracker(new StopMediaSyncTracker("stop-1", 5000L));
        db.upsertMediaSyncTracker(new MetaDataMediaSyncTracker(2000L));
        assertEquals(2000L, db.getMetaDataMediaSyncTracker().getMediaLastUpdated());
        assertEquals(5000L, db.getMediaSyncTrackerForStopId("stop-1").getMediaLastUpdated());
    }

    /** Presses one button of the dialog on screen. */
    static void answerDialog(int button) {
        // Requires a dialog to be showing, since getLatestAlertDialog returns null when none has
        // been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSyncThatStartsNoDownloadReportsFailureAndLeavesNoListenerBehind() throws Exception {
        TestHost.syncAll();
        final Context app = RuntimeEnvironment.getApplication();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<String> outcomes = new ArrayList<>();
        StopSyncController.SyncHandler handler = new StopSyncController.SyncHandler() {
            @Override
            public void onStopSyncComplete() {
                outcomes.add(StopMediaDownloader.mediaDownloadedOnce(app, "stop-1") ? "complete" : "too early");
            }

            @Override
            public void onStopSyncFailed() {
                outcomes.add("failed");
            }
        };

        // Cancelled at the first-download warning, declined on mobile data, and offline.
        new StopSyncController(host, handler).syncContent(stop(app, "stop-1"));
        // Negative on the warning cancels the sync, which gives the first "failed".
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        new StopSyncController(host, handler).syncContent(stop(app, "stop-1"));
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the download that does start.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new StopSyncController(host, handler).syncContent(stop(app, "stop-1"));
        // Positive with no network still ends in failure, the third "failed".
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("failed", "failed", "failed"), outcomes);

        // The download that does start is reported once, when it ends, though another stop's
        // download ends first.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        StopMediaDownloadManager.get(app).startDownloadForStop(stop(app, "stop-2"));
        // Stop-2's 5 requests are queued first and get lower ids, so they finish before stop-1's,
        // which checks that the handler ignores another stop's completion.
        assertTrue(TestHost.runUntil(() -> downloads.getRequestCount() == 5, 10000));
        new StopSyncController(host, handler).syncContent(stop(app, "stop-1"));
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        // The count of 10 is 5 for stop-2 plus 5 for stop-1; the loop stops once a fourth outcome
        // arrives.
        assertEquals(10, runDownloads(app, false, () -> outcomes.size() > 3));
        // The fourth outcome is "complete", not "too early", so it was reported after stop-1's
        // media counted as downloaded.
        assertEquals(Arrays.asList("failed", "failed", "failed", "complete"), outcomes);
    }

    @Test
    public void theAppImageDownloadReportsSuccessAlsoWhenNothingIsLeftToDownload() throws Exception {
        TestHost.syncAll();
        Context app = RuntimeEnvironment.getApplication();
        // Reads the metadata row stored by the sync, taking the first row.
        Cursor cursor = app.getContentResolver().query(MetaDataContentProvider.CONTENT_URI, MetaData.projection, null, null, null);
        cursor.moveToFirst();
        MetaData metaData = new MetaData(cursor);
        cursor.close();
        List<String> results = record(app, R.string.metadata_media_download_success, R.string.metadata_media_download_fail);
        new MetaDataMediaDownloader(app, metaData).startDownloadingMedia();
        // A single request is handled for the app image.
        assertEquals(1, runDownloads(app, false, () -> !results.isEmpty()));
        results.clear();

        // The image is on disk and the tracker is up to date.
        new MetaDataMediaDownloader(app, metaData).startDownloadingMedia();
        // The wait only bounds the time; the assertion below requires a success broadcast although
        // nothing was downloaded.
        TestHost.runUntil(() -> !results.isEmpty(), 2000);
        assertEquals(Arrays.asList(app.getString(R.string.metadata_media_download_success)), results);
    }
}
