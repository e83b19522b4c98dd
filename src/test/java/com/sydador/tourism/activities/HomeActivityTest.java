/*
 * Exercises the home screen under Robolectric. Tests start HomeActivity through launch, which sets
 * it up and waits for the sync and the data load to finish. They then drive its tabs, dialogs, map
 * and broadcasts through helpers that advance the main looper's clock, read the visible texts,
 * simulate GPS fixes and play the system's side of DownloadManager. Most tests call
 * TestHost.syncAll first so the local database holds content. Some cut connectivity by setting the
 * active network to null, and others change static state on TourismApplication (config, dbHelper,
 * dataSyncher) before launching.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.HomeListRecyclerCursorAdapter;
import com.sydador.tourism.data.model.LastDataSyncItem;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.net.dataSync.DataSyncher;
import com.sydador.tourism.viewHolders.CircuitViewHolder;
import com.sydador.tourism.viewHolders.StopViewHolder;
import com.sydador.tourism.views.MarkerPopup;
import com.sydador.tourism.views.SyncButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home screen, started as the launcher starts it, on content synced from the
 * stand-in backend (which must be running, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The Robolectric application. Its shadowed location, connectivity and download services are
     * what the helpers manipulate, and it also sends the download-complete broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts HomeActivity and runs the main looper until its sync and loading are over. */
    private static ActivityController<HomeActivity> launch() throws Exception {
        // setup() drives the activity through create, start and resume. The featured list is
        // looked up now so the wait below can check its adapter.
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final RecyclerView featured = controller.get().findViewById(R.id.homefragment_listview);
        // The data is polled only after the sync has ended. Both the loaded data and the list's
        // adapter must be set before runUntil's limit of 20000 runs out.
        TestHost.waitForSyncEnd();
        assertTrue("home loaded", TestHost.runUntil(() -> controller.get().getData() != null
                && featured.getAdapter() != null, 20000));
        // The extra 100 ms let posts queued by the load run, such as laying out the rows, before
        // tests read views.
        later(100);
        return controller;
    }

    /** Runs the main looper's clock on: delayed posts, camera moves and animations. */
    private static void later(long millis) {
        // Advances the paused main looper's clock by the span and runs every task that falls due
        // within it. Tasks scheduled further ahead stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of every shown TextView under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE is skipped together with all its children, so texts of
        // hidden popups or sections never appear in the result.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            // Depth-first, children in index order. The instanceof test in the condition ends the
            // loop at once for a plain view.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Selects the home tab and returns its page. */
    private static View tab(HomeActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // false switches pages without a smooth scroll. The following 100 ms let the pager lay out
        // the new page.
        pager.setCurrentItem(position, false);
        later(100);
        // Returns the pager child at the same index as the tab position.
        return pager.getChildAt(position);
    }

    /** The map that the Map tab's MapView hands out. */
    private static GoogleMap map(HomeActivity home) {
        // A one-element array lets the anonymous callback hand the map out of its scope.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.mapfragment)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idling runs the posted onMapReady. If it is not delivered by then, the method returns
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The device reports a GPS fix there. */
    private void moveTo(double latitude, double longitude) {
        // A fresh fix, timestamped now, is built for the GPS provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the listeners registered with the shadowed
        // LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Presses the button of the latest dialog, which must bear that title. */
    private static void press(Context context, int title, int button) {
        // The title check catches a press on the wrong dialog. With no dialog shown, the call
        // fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling lets the click's handlers run, along with anything they post such as a follow-up
        // dialog, before the next press looks for the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's part of DownloadManager, which Robolectric does not play: each enqueued file is
     * fetched to its destination, marked successful and announced.
     */
    private void completeDownloads(Set<Long> done) throws Exception {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Ids are scanned from 0 up to and including the request count. getRequest gives null for
        // ids with no request, and those are skipped.
        for (long id = 0; id <= shadowOf(downloads).getRequestCount(); id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            // done.add is false for an id already handled. Repeated calls from a polling loop
            // therefore fetch and announce each request only once.
            if (request != null && done.add(id)) {
                File file = new File(shadowOf(request).getDestination().getPath());
                // The destination's directory may not exist yet, so it is created first.
                file.getParentFile().mkdirs();
                // The file is fetched from the request's source URL and replaces any earlier copy
                // at the destination.
                try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The status is marked successful before the broadcast, so a receiver that queries
                // the download already sees it done.
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
                // Announced app-wide with the download id as the extra, the way the system reports
                // a finished download.
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    @Test
    public void featuredTabListsAboutFeaturedCircuitsAndStopsThenNearbyStopsByDistance() throws Exception {
        // Content is synced first, and the location permission is granted so the home screen can
        // request fixes.
        TestHost.syncAll();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // offline the stored content shows, and only the tab itself follows the location
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<HomeActivity> controller = launch();
        final RecyclerView featured = controller.get().findViewById(R.id.homefragment_listview);

        // no fix yet: no distances
        assertEquals(Arrays.asList("About", "Circuits Guide", "Featured circuits", "Plateau gardens walk",
                "Featured stops", "Ruelle des Lilas", " ", "Ruelle des Pommiers", " ", "Nearby stops"),
                texts(featured).subList(0, 10));

        // after a pause the location still reloads the list: a fix by Ruelle Soleil
        controller.pause().resume();
        // The fix sits on a stop's coordinates, which is why it shows 0 m below.
        moveTo(45.5465, -73.574);
        // The last adapter position holds the nearby section. It is scrolled into view so its row
        // gets a bound view holder.
        final int last = featured.getAdapter().getItemCount() - 1;
        featured.scrollToPosition(last);
        final List<String> nearby = Arrays.asList("Ruelle Soleil", "0 m", "Ruelle des Pommiers", "434 m");
        // Each poll runs the clock 20 ms so the location-triggered reload and layout can happen.
        // The row's first four texts must list the two nearest stops, nearest first, each with its
        // distance.
        assertTrue("nearby by distance", TestHost.runUntil(() -> {
            later(20);
            RecyclerView.ViewHolder row = featured.findViewHolderForAdapterPosition(last);
            return row != null && texts(row.itemView).size() >= 4 && texts(row.itemView).subList(0, 4).equals(nearby);
        }, 10000));
    }

    @Test
    public void circuitsTabCardOpensItsCircuitAndShares() throws Exception {
        TestHost.syncAll();
        HomeActivity home = launch().get();
        // Tab 1 holds the circuit cards when the circuit feature is on.
        RecyclerView circuits = tab(home, 1).findViewById(R.id.circuit_list);
        assertEquals(Arrays.asList("Plateau gardens walk", "Rosemont loop"), texts(circuits));

        // The second card, Rosemont loop, as the list order above shows.
        View card = circuits.getChildAt(1);
        card.findViewById(R.id.circuititem_circuitimage).performClick();
        // The 400 ms let any delayed start of the next screen run.
        later(400);
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call
        // returns the share intent.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CircuitActivity.class.getName(), opened.getComponent().getClassName());
        // The circuit travels as a parcelable extra keyed by the R.string.circuit text.
        Circuit circuit = opened.getParcelableExtra(home.getString(R.string.circuit));
        assertEquals("circuit-2", circuit.getUniqueId());
        assertEquals("Rosemont loop", circuit.getTitle());

        card.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void withoutTheCircuitFeatureTheSecondTabListsTheStops() throws Exception {
        // The flag is turned off before sync and launch so the tab is built as the stop list
        // (R.id.list) instead of circuit cards.
        TourismApplication.config.setUsesCircuitFeature(false);
        TestHost.syncAll();
        HomeActivity home = launch().get();
        final RecyclerView stops = tab(home, 1).findViewById(R.id.list);
        // Stop rows may arrive after the tab is shown, so the list is polled with the clock
        // running.
        assertTrue("stops", TestHost.runUntil(() -> {
            later(20);
            return texts(stops).contains("Ruelle des Lilas");
        }, 10000));
    }

    /**
     * The rows of the home cursor list over stops flagged featured (1) or not (0): the texts of its
     * headers and featured cards, and the view type of the others (1 stop, 4 about, 5 partners, 6
     * spacer).
     */
    private static List<Object> homeCursorRows(Activity host, int... featured) {
        // Each row fills only the named Stop.projection columns. Columns left unnamed stay null.
        MatrixCursor stops = new MatrixCursor(Stop.projection);
        for (int i = 0; i < featured.length; i++) {
            stops.newRow().add("_id", i).add("id", "stop-" + i).add("title", "Stop " + i).add("featured", featured[i])
                    .add("mediaupdatedat", "2020-01-01T00:00:00.000Z").add("latitude", 45.5).add("longitude", -73.5)
                    .add("coverimageurl", "http://localhost:8089/media/stop-" + i + ".jpg");
        }
        // Only the stops cursor is passed to the adapter.
        HomeListRecyclerCursorAdapter adapter = new HomeListRecyclerCursorAdapter(host, null, stops, null, null);
        FrameLayout parent = new FrameLayout(host);
        List<Object> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Every position gets a fresh holder of its view type under a detached FrameLayout,
            // with no RecyclerView involved.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            if (holder instanceof HomeListRecyclerCursorAdapter.HeaderViewHolder) {
                // Only headers and featured cards are bound, to read their titles. Other rows are
                // recorded by view type alone.
                adapter.bindViewHolder(holder, position);
                rows.add(((HomeListRecyclerCursorAdapter.HeaderViewHolder) holder).titleTextView.getText().toString());
            } else if (holder instanceof HomeListRecyclerCursorAdapter.FeaturedItemViewHolder) {
                adapter.bindViewHolder(holder, position);
                rows.add(((StopViewHolder) holder).titleTextView.getText().toString());
            } else {
                rows.add(adapter.getItemViewType(position));
            }
        }
        return rows;
    }

    @Test
    public void homeCursorListEndsWithThePartnersAndItsFeaturedCardsShowTheFeaturedStops() throws Exception {
        // A bare AppCompatActivity is enough as host, and no sync is needed.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Four unfeatured stops give an About header and card, a Nearby header, four stop rows,
        // then a Partners header and card.
        assertEquals(Arrays.asList("About", 4, "Nearby stops", 1, 1, 1, 1, "Partners", 5), homeCursorRows(host, 0, 0, 0, 0));
        // With five unfeatured stops, a spacer row (6) follows the stop rows. With four, none
        // does.
        assertEquals(Arrays.asList("About", 4, "Nearby stops", 1, 1, 1, 1, 1, 6, "Partners", 5),
                homeCursorRows(host, 0, 0, 0, 0, 0));
        // With flags 0,1,0,1, the Featured stops header lists Stop 1 and Stop 3, then a row with
        // empty text. All four stops still follow as stop rows, with no Nearby header.
        assertEquals(Arrays.asList("About", 4, "Featured stops", "Stop 1", "Stop 3", "", 1, 1, 1, 1, "Partners", 5),
                homeCursorRows(host, 0, 1, 0, 1));
    }

    @Test
    public void circuitCardDownloadsItsMediaThenDeletesThem() throws Exception {
        TestHost.syncAll();
        HomeActivity home = launch().get();
        RecyclerView circuits = tab(home, 1).findViewById(R.id.circuit_list);
        // The first card is the circuit with id circuit-1, as the later checks show.
        final SyncButton sync = circuits.getChildAt(0).findViewById(R.id.sync_button);

        // the first download warns once about offline use, then (not on Wi-Fi here) about mobile data
        sync.performClick();
        press(home, R.string.download_circuit, DialogInterface.BUTTON_POSITIVE);
        press(home, R.string.download_via_mobile, DialogInterface.BUTTON_POSITIVE);
        // The button reports synching once both warnings are confirmed.
        assertTrue(sync.getIsSynching());
        final Set<Long> done = new HashSet<>();
        // Each poll completes any requests enqueued since the last one. done keeps earlier ones
        // from being fetched again, until the button reports synched.
        assertTrue("downloaded", TestHost.runUntil(() -> {
            completeDownloads(done);
            return sync.getIsSynched();
        }, 20000));
        assertTrue(CircuitMediaDownloader.mediaDownloadedOnce("circuit-1"));
        // The media land in a directory per circuit.
        assertTrue(CircuitMediaDownloader.getCircuitDirectory(home, "circuit-1").isDirectory());

        // once downloaded, the same action deletes them, without asking
        sync.performClick();
        // No dialog appears this time. The poll waits until both the synched and synching flags
        // are false.
        assertTrue("deleted", TestHost.runUntil(() -> !sync.getIsSynched() && !sync.getIsSynching(), 5000));
        assertFalse(CircuitMediaDownloader.mediaDownloadedOnce("circuit-1"));
        // The whole circuit directory is removed, not just emptied.
        assertFalse(CircuitMediaDownloader.getCircuitDirectory(home, "circuit-1").exists());
    }

    @Test
    public void mapTabShowsOneMarkerPerStopWhosePopupOpensTheStop() throws Exception {
        TestHost.syncAll();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = launch().get();
        // Tab 2 holds the MapView.
        tab(home, 2);
        GoogleMap map = map(home);
        moveTo(45.54, -73.586);
        // Waits for the app's API controller to record the fix. The result of the wait is not
        // asserted.
        TestHost.runUntil(() -> TourismApplication.apiController.getLastGPSLocation() != null, 5000);

        // the published stops, not the draft
        List<LatLng> positions = new ArrayList<>();
        // Positions are collected in the order getMarkers returns them.
        for (Marker marker : map.getMarkers()) {
            positions.add(marker.getPosition());
        }
        assertEquals(Arrays.asList(new LatLng(45.539, -73.586), new LatLng(45.5412, -73.5815),
                new LatLng(45.5448, -73.579), new LatLng(45.5465, -73.574)), positions);

        // a marker scrolls the map to the stop, then opens its popup
        map.performMarkerClick(map.getMarkers().get(0));
        // The 600 ms cover the camera move and the popup opening.
        later(600);
        MarkerPopup popup = home.findViewById(R.id.customized_markerinterface);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The popup shows 111 m: the stop at 45.539 lies 0.001 degree of latitude south of the fix
        // at 45.54 on the same longitude, about 111 m.
        assertEquals(Arrays.asList("Ruelle des Lilas", "111 m"), texts(popup));

        // its share saves the stop's picture to send it along
        popup.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        // Exactly one insert reaches the shadowed content resolver, recording the saved picture.
        assertEquals(1, shadowOf(home.getContentResolver()).getInsertStatements().size());

        // Clicking the popup itself opens the stop.
        popup.performClick();
        later(1000);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), opened.getComponent().getClassName());
        // stop-1 is the stop of the first marker clicked above.
        assertEquals("stop-1", ((Stop) opened.getParcelableExtra(home.getString(R.string.stop))).getUniqueId());

        // back closes the popup before it leaves the screen
        home.onBackPressed();
        later(1000);
        assertEquals(View.GONE, popup.getVisibility());
        // The back press is used up by closing the popup, so the activity does not finish.
        assertFalse(home.isFinishing());

        // The marker button centres the camera on the middle of the markers' bounding box:
        // latitude (45.539 + 45.5465) / 2 = 45.54275, longitude (-73.586 + -73.574) / 2 = -73.58.
        home.findViewById(R.id.marker_button).performClick();
        assertEquals(new LatLng(45.54275, -73.58), map.getCameraPosition().target);
        home.findViewById(R.id.my_position_button).performClick();
        // The position button recentres on the simulated fix.
        assertEquals(new LatLng(45.54, -73.586), map.getCameraPosition().target);
    }

    /** The classes that declare the receivers the app's broadcast manager holds. */
    private static List<Class<?>> receiverOwners(Context context) throws Exception {
        // Reflection reads LocalBroadcastManager's private mReceivers map, whose keys are the
        // registered receivers.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        List<Class<?>> owners = new ArrayList<>();
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(context))).keySet()) {
            // getEnclosingClass gives the class that declares an inner or anonymous receiver. It
            // is null for a top-level receiver class.
            owners.add(receiver.getClass().getEnclosingClass());
        }
        return owners;
    }

    @Test
    public void stopAndCircuitCardsAndTheMapPopupLeaveTheBroadcastManagerWithTheirScreen() throws Exception {
        TestHost.syncAll();
        ActivityController<HomeActivity> controller = launch();
        // Visiting tabs 1 and 2 creates the circuit cards and the map popup. The stop cards come
        // from the home list.
        tab(controller.get(), 1);
        tab(controller.get(), 2);
        List<Class<?>> cards = Arrays.asList(StopViewHolder.class, CircuitViewHolder.class, MarkerPopup.class);
        // Each of the three classes must own at least one registered receiver while the screen
        // lives.
        assertTrue(receiverOwners(app).containsAll(cards));

        // A full teardown of the activity.
        controller.pause().stop().destroy();
        // After destroy, no receiver declared in these classes remains registered.
        assertTrue(Collections.disjoint(receiverOwners(app), cards));
    }

    @Test
    public void aRecreatedHomeShowsTheMapTabInItsOwnScreenWithItsMarkers() throws Exception {
        TestHost.syncAll();
        ActivityController<HomeActivity> controller = launch();
        tab(controller.get(), 2);
        // recreate destroys the activity and builds a new instance from its saved state.
        controller.recreate();
        HomeActivity home = controller.get();
        later(100);
        // The MapView belongs to the new instance, not to the destroyed one.
        assertSame(home, home.findViewById(R.id.mapfragment).getContext());
        // The same four markers as the map test.
        assertEquals(4, map(home).getMarkers().size());
    }

    @Test
    public void newContentPromptsAndItsSyncPullsTheContentAgain() throws Exception {
        TestHost.syncAll();
        // the last sync predates the backend's tracker dates
        TourismApplication.dbHelper.upsertLastDataSyncItem(new LastDataSyncItem(new Date(0)));
        // Built directly rather than through launch, which would wait for data that is held back
        // until the prompt is answered.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertTrue("prompt", TestHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        // The home data stays unloaded while the prompt waits.
        assertNull(home.getData());
        press(home, R.string.new_content_available, DialogInterface.BUTTON_POSITIVE);
        TestHost.waitForSyncEnd();
        assertEquals(DataSyncher.DataSyncingState.Success, TourismApplication.dataSyncher.getSyncingState());
        // The recorded last successful sync is now later than the epoch set above.
        assertTrue(TourismApplication.dataSyncher.getLastSuccessfulDate().after(new Date(0)));
        assertTrue("home loaded", TestHost.runUntil(() -> home.getData() != null, 10000));
    }

    @Test
    public void ratePromptShowsOnTheSecondLaunchUntilRefused() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, so no sync or content prompt can produce a dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The first launch shows no dialog.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        HomeActivity home = launch().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The rate prompt's title is formatted with the app name.
        assertEquals(home.getString(R.string.rate_title, home.getString(R.string.app_name)), shadowOf(rate).getTitle().toString());

        // The negative button refuses the rating.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        // The latest dialog is still the same object, so the third launch showed no new prompt.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutContentTheHomeShowsTheAboutCardAloneUntilContentIsLoaded() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final HomeActivity home = launch().get();
        final RecyclerView featured = home.findViewById(R.id.homefragment_listview);
        // Without content, the list holds only the About card's texts.
        assertEquals(Arrays.asList("About", "Circuits Guide"), texts(featured));
        // No circuit cards and, below, no map markers.
        assertEquals(0, ((RecyclerView) tab(home, 1).findViewById(R.id.circuit_list)).getAdapter().getItemCount());
        tab(home, 2);
        assertEquals(0, map(home).getMarkers().size());

        // back online, content is synced and the home reloads it (as after a circuit update)
        shadowOf(connectivity).setActiveNetworkInfo(network);
        TestHost.syncAll();
        // The circuit_updated broadcast makes the home reload from the freshly synced database.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(home.getString(R.string.circuit_updated)));
        // Polled until the rebuilt sections show the featured stops.
        assertTrue("sections rebuilt", TestHost.runUntil(() -> texts(featured).contains("Featured stops"), 10000));
        assertEquals(Arrays.asList("About", "Circuits Guide", "Featured circuits", "Plateau gardens walk"),
                texts(featured).subList(0, 4));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsTheCoverWithAboutButtonAndTwoColumnsOfCircuits() throws Exception {
        TestHost.syncAll();
        HomeActivity home = launch().get();
        // On the xlarge-land configuration, the home requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        final ImageView cover = home.findViewById(R.id.cover_image);
        // the image loader hands its pictures over in delayed batches: the clock runs on meanwhile
        assertTrue("cover", TestHost.runUntil(() -> {
            later(20);
            return cover.getDrawable() != null;
        }, 10000));

        // no About card: the sections start with the featured circuits, under their own icon
        RecyclerView featured = home.findViewById(R.id.homefragment_listview);
        assertEquals(Arrays.asList("Featured circuits", "Plateau gardens walk"), texts(featured).subList(0, 2));
        ImageView icon = featured.getChildAt(0).findViewById(R.id.icon);
        // getDrawable returns separate instances, so the test compares their shared constant
        // state.
        assertSame(ContextCompat.getDrawable(home, R.drawable.ic_circuit_24dp_black).getConstantState(),
                icon.getDrawable().getConstantState());

        home.findViewById(R.id.about_button).performClick();
        // The About button opens AboutActivity.
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView circuits = tab(home, 1).findViewById(R.id.circuit_list);
        // Two grid spans, and the first two cards share a top edge, so they sit side by side.
        assertEquals(2, ((GridLayoutManager) circuits.getLayoutManager()).getSpanCount());
        assertEquals(circuits.getChildAt(0).getTop(), circuits.getChildAt(1).getTop());
    }

    @Test
    public void aHomeRestoredFromSavedStateFollowsTheSyncOfNewContent() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        // the last sync predates the backend's tracker dates
        TourismApplication.dbHelper.upsertLastDataSyncItem(new LastDataSyncItem(new Date(0)));
        // The new instance is built from the saved state, with the outdated sync date already
        // stored.
        controller.recreate();
        final String title = app.getString(R.string.new_content_available);
        // The poll waits for a dialog whose title matches. A dialog with any other title keeps the
        // poll going.
        assertTrue("prompt", TestHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
        press(controller.get(), R.string.new_content_available, DialogInterface.BUTTON_POSITIVE);
        TestHost.waitForSyncEnd();
        assertEquals(DataSyncher.DataSyncingState.Success, TourismApplication.dataSyncher.getSyncingState());
    }

    @Test
    public void aDestroyedHomeNoLongerReloadsOnACircuitUpdate() throws Exception {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity home = controller.get();
        controller.pause().stop().destroy();
        // The broadcast is sent after the activity's full teardown.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getString(R.string.circuit_updated)));
        shadowOf(Looper.getMainLooper()).idle();
        // No loader with id 0 exists afterwards, so the broadcast started no reload.
        assertNull(home.getSupportLoaderManager().getLoader(0));
    }
}
