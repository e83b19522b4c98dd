/*
 * Exercises CircuitActivity under Robolectric with native graphics, after a full sync in each
 * test. Helpers read a Circuit row through the content provider, open the activity from the intent
 * a CircuitViewHolder tap starts, reach the pager's details, stops and map pages, gather stop
 * names by scrolling a list, and get the GoogleMap behind a MapView. Images and stops arrive on
 * later main-looper messages, so waitFor polls TestHost.runUntil while moving the clock on. The
 * tests then vary the way in and the conditions: card, parcelled intent, geofence notification,
 * large layout, refused location, turned-off features, a held database, and detached or removed
 * tabs.
 */
package com.sydador.tourism.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.CircuitPagerAdapter;
import com.sydador.tourism.contentProviders.CircuitContentProvider;
import com.sydador.tourism.data.model.CircuitMediaSyncTracker;
import com.sydador.tourism.fragments.CircuitMapFragment;
import com.sydador.tourism.fragments.CircuitStopListFragment;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.services.GeofenceTransitionsIntentService;
import com.sydador.tourism.viewHolders.CircuitViewHolder;
import com.sydador.tourism.views.MarkerPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * CircuitActivity opens from a circuit card, a nearby-circuit notification and (on large
 * screens) as one list, with the circuit's details, published stops and map. The stand-in backend
 * must be running (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircuitActivityTest {

    /**
     * The id must name a synced circuit. The row is read at the first position and the cursor is
     * closed once the Circuit has been built from it.
     */
    public static Circuit circuit(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(CircuitContentProvider.CONTENT_URI, Circuit.projection,
                "id = ?", new String[]{id}, null);
        cursor.moveToFirst();
        Circuit circuit = new Circuit(cursor);
        cursor.close();
        return circuit;
    }

    /**
     * Runs the main looper, moving the clock on, until the condition holds (Picasso's dispatcher
     * thread batches its results on that clock).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass moves the clock 50 ms, and assertTrue fails the test once 20 seconds pass
        // without the condition.
        assertTrue(TestHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        }, 20000));
    }

    static GoogleMap mapOf(MapView mapView) {
        // A one-element array lets the anonymous callback hand back the map that this method
        // returns.
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Running the looper lets a posted onMapReady run. If the callback has still not run, null
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The texts of that id in every row of the list, scrolling through it. */
    static Set<String> texts(RecyclerView list, int id) {
        Set<String> texts = new TreeSet<>();
        // Scrolling to each position in turn reaches rows that are not laid out at the same time.
        // The TreeSet drops names seen on more than one pass and sorts them, so the result
        // compares equal to an expected TreeSet whatever the row order.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // The scroll lays rows out only when the looper runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(id);
                // Rows without a view of that id are skipped.
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    /** Taps the circuit's card as the home screen's Circuits tab shows it, and opens what it starts. */
    static CircuitActivity openCircuitFromItsCard(String circuitId) throws Exception {
        // A bare AppCompatActivity hosts the card, so the home screen is not needed to inflate and
        // bind it.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View card = LayoutInflater.from(host).inflate(R.layout.card_circuit, null, false);
        CircuitViewHolder holder = new CircuitViewHolder(host, card, null);
        holder.setData(circuit(host, circuitId));
        holder.imageView.performClick();
        // Moving the clock 400 ms lets a start that the click posts with a delay be recorded
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent intent = shadowOf(host).getNextStartedActivity();
        CircuitActivity activity = Robolectric.buildActivity(CircuitActivity.class, intent).setup().get();
        // Large layouts have no pager, so page returns null there and only the cover image is
        // waited for. Otherwise the stop list must also have rows.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.cover_image)).getDrawable() instanceof BitmapDrawable
                && (page(activity, CircuitPagerAdapter.LIST) == null || stopList(activity).getChildCount() > 0));
        return activity;
    }

    static View page(CircuitActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // getItem gives the page's Fragment, and getView is null until that fragment has a view.
        return pager == null ? null : ((CircuitPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    static RecyclerView stopList(CircuitActivity activity) {
        // Meant only for layouts with a pager; on large ones page is null and this would fail.
        return page(activity, CircuitPagerAdapter.LIST).findViewById(R.id.list);
    }

    @Test
    public void circuitCardOpensTheCircuitWithItsDetailsStopsAndMap() throws Exception {
        TestHost.syncAll();
        // The fine-location grant comes before the circuit opens, so the map starts with
        // my-location on, which is asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CircuitActivity activity = openCircuitFromItsCard("circuit-1");

        assertEquals("Plateau gardens walk", activity.getSupportActionBar().getTitle());
        TextView details = page(activity, CircuitPagerAdapter.DETAILS).findViewById(R.id.textView);
        assertEquals("A short walk through the alley gardens of the Plateau.", details.getText().toString());
        assertEquals(new TreeSet<>(Arrays.asList("Ruelle des Lilas", "Ruelle du Jardin Fleuri", "Ruelle des Pommiers")),
                texts(stopList(activity), R.id.stopitem_stopname));
        GoogleMap map = mapOf(page(activity, CircuitPagerAdapter.MAP).findViewById(R.id.mapfragment));
        // Three markers for the three stops, and one path polyline of five points.
        assertEquals(3, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        assertTrue(map.isMyLocationEnabled());

        // Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A marker opens the stop's popup, which opens the stop.
        map.performMarkerClick(map.getMarkers().get(0));
        MarkerPopup popup = page(activity, CircuitPagerAdapter.MAP).findViewById(R.id.customized_markerinterface);
        // The popup is waited for until it is shown at full horizontal scale before it is tapped.
        waitFor(() -> popup.isShown() && popup.getScaleX() == 1);
        popup.performClick();
        // The stop's start can come on a later message, so it is peeked at without being consumed
        // until it is there.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopActivity.class.getName(), stop.getComponent().getClassName());
        Stop shown = stop.getParcelableExtra(activity.getString(R.string.stop));
        // The stop put in the intent is the first marker's stop, matched by latitude within 1e-9.
        assertEquals(map.getMarkers().get(0).getPosition().latitude, shown.getLatitude(), 1e-9);
    }

    @Test
    public void withLocationRefusedTheCircuitStillOpensWithItsStopsAndMap() throws Exception {
        TestHost.syncAll();
        CircuitActivity activity = openCircuitFromItsCard("circuit-1");

        assertEquals("Plateau gardens walk", activity.getSupportActionBar().getTitle());
        assertEquals(new TreeSet<>(Arrays.asList("Ruelle des Lilas", "Ruelle du Jardin Fleuri", "Ruelle des Pommiers")),
                texts(stopList(activity), R.id.stopitem_stopname));
        View mapPage = page(activity, CircuitPagerAdapter.MAP);
        GoogleMap map = mapOf(mapPage.findViewById(R.id.mapfragment));
        assertEquals(3, map.getMarkers().size());
        // No grant was made in this test, so my-location stays off.
        assertFalse(map.isMyLocationEnabled());

        // Tapping the my-position button without the grant leaves the camera target where it was.
        LatLng before = map.getCameraPosition().target;
        mapPage.findViewById(R.id.my_position_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, map.getCameraPosition().target);
    }

    /** Location is left refused here, which the large screen's map row must bear too. */
    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheCircuitIsOneListOfDetailsMapAndStops() throws Exception {
        TestHost.syncAll();
        CircuitActivity activity = openCircuitFromItsCard("circuit-1");
        RecyclerView list = activity.findViewById(R.id.list);
        // On a large screen the circuit is one list of three rows: details, map, then stops.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);

        assertEquals("A short walk through the alley gardens of the Plateau.",
                ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        GoogleMap map = mapOf(list.getChildAt(1).findViewById(R.id.mapfragment));
        // The map row's markers come later, so they are waited for rather than asserted at once.
        waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(5, map.getPolylines().get(0).getPoints().size());
        assertEquals(new TreeSet<>(Arrays.asList("Ruelle des Lilas", "Ruelle du Jardin Fleuri", "Ruelle des Pommiers")),
                texts(list.getChildAt(2).findViewById(R.id.list), R.id.stopitem_stopname));
    }

    @Test
    public void thePointsTabListsTheCircuitsPublishedStopsOnly() throws Exception {
        TestHost.syncAll();
        // Adds a CircuitStop link from circuit-2 to stop-5 straight into the database. The two
        // expected names and two markers below would fail if the link produced a row or a marker.
        ContentValues row = new ContentValues();
        row.put("id", "circuit-2-stop-5");
        row.put("clientid", "YOUR_PRODUCTION_CLIENT_ID");
        row.put("circuitid", "circuit-2");
        row.put("stopid", "stop-5");
        TourismApplication.dbHelper.getWritableDatabase().insertOrThrow("CircuitStop", null, row);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CircuitActivity activity = openCircuitFromItsCard("circuit-2");
        assertEquals(new TreeSet<>(Arrays.asList("Ruelle des Pommiers", "Ruelle Soleil")),
                texts(stopList(activity), R.id.stopitem_stopname));
        assertEquals(2, mapOf(page(activity, CircuitPagerAdapter.MAP).findViewById(R.id.mapfragment)).getMarkers().size());
    }

    @Test
    public void aCircuitWithoutAMediaDateOpensThroughTheSystemsParcel() throws Exception {
        TestHost.syncAll();
        // Clears circuit-2's media date before the intent is made.
        TourismApplication.dbHelper.getWritableDatabase().execSQL("UPDATE circuit SET mediaupdatedat = NULL WHERE id = ?",
                new Object[]{"circuit-2"});
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActivityNavigation.navigateToCircuitActivity(host, circuit(host, "circuit-2"));

        // The started intent goes through StopActivityTest.parcelled, and the activity is built
        // from the result.
        Intent intent = StopActivityTest.parcelled(shadowOf(host).getNextStartedActivity());
        CircuitActivity activity = Robolectric.buildActivity(CircuitActivity.class, intent).setup().get();
        assertEquals("Rosemont loop", activity.getSupportActionBar().getTitle());
        waitFor(() -> stopList(activity).getChildCount() > 0);
    }

    @Test
    public void theNearbyCircuitNotificationOpensTheCircuit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The API client is connected, with a throwaway activity as its host, before the sync
        // runs.
        TourismApplication.apiController.connect(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        TestHost.syncAll();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.54);
        here.setLongitude(-73.584);
        here.setTime(System.currentTimeMillis());
        // Gives the location shadow a fix at these coordinates. The test then expects a service
        // start from the geofence.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Peeks so that the started service stays queued for the line below.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The host's part: the geofence's PendingIntent started the service, which runs it.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() > 0);

        // The notification's PendingIntent shadow gives back the intent it was built from, so the
        // activity opens as a tap on the notification would open it.
        Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        CircuitActivity activity = Robolectric.buildActivity(CircuitActivity.class, intent).setup().get();
        assertEquals("Plateau gardens walk", activity.getSupportActionBar().getTitle());
        waitFor(() -> stopList(activity).getChildCount() > 0);
    }

    @Test
    public void withoutTheCircuitPathFeatureTheCircuitShowsItsStopsWithoutAPath() throws Exception {
        TestHost.syncAll();
        // The feature is turned off after the sync and before the circuit opens, so the map draws
        // markers but no polyline.
        TourismApplication.config.setUsesCircuitPathFeature(false);
        CircuitActivity activity = openCircuitFromItsCard("circuit-1");

        assertEquals(new TreeSet<>(Arrays.asList("Ruelle des Lilas", "Ruelle du Jardin Fleuri", "Ruelle des Pommiers")),
                texts(stopList(activity), R.id.stopitem_stopname));
        GoogleMap map = mapOf(page(activity, CircuitPagerAdapter.MAP).findViewById(R.id.mapfragment));
        assertEquals(3, map.getMarkers().size());
        assertEquals(0, map.getPolylines().size());
    }

    @Test
    public void backOnACircuitRestoredFromSavedStateLeavesIt() throws Exception {
        TestHost.syncAll();
        // The first activity only supplies its intent. A second is built from that intent, and
        // recreate takes it through saved state before back is pressed.
        Intent intent = openCircuitFromItsCard("circuit-1").getIntent();
        ActivityController<CircuitActivity> controller = Robolectric.buildActivity(CircuitActivity.class, intent).setup();
        controller.recreate();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    /** The database is held while the circuit opens, so its stops have not loaded yet. */
    @Test
    @Config(qualifiers = "large")
    public void syncAndBackBeforeTheStopsHaveLoaded() throws Exception {
        TestHost.syncAll();
        // Records a media sync tracker for circuit-1 before the circuit opens.
        TourismApplication.dbHelper.insertMediaSyncTracker(new CircuitMediaSyncTracker("circuit-1", 0));
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Intent intent = new Intent(host, CircuitActivity.class)
                .putExtra(host.getString(R.string.circuit), (Parcelable) circuit(host, "circuit-1"));
        SQLiteDatabase db = TourismApplication.dbHelper.getWritableDatabase();
        // While this thread keeps the write transaction open, the stops cannot load.
        // endTransaction in finally releases the database even if setup or a click throws. No
        // setTransactionSuccessful call is made, so nothing done inside the transaction is
        // committed.
        db.beginTransaction();
        CircuitActivity activity;
        try {
            activity = Robolectric.buildActivity(CircuitActivity.class, intent).setup().get();
            shadowOf(activity).clickMenuItem(R.id.action_sync);
            activity.onBackPressed();
        } finally {
            db.endTransaction();
        }
        // Finishing is checked only after the database has been released.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMapTabWithoutItsViewWhenTheStopsLoadDrawsThemOnceShown() throws Exception {
        TestHost.syncAll();
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Circuit circuit = circuit(host, "circuit-1");
        // Only create runs here, so the detached map tab can be added before the activity starts.
        ActivityController<CircuitActivity> controller = Robolectric.buildActivity(CircuitActivity.class,
                new Intent(host, CircuitActivity.class).putExtra(host.getString(R.string.circuit), (Parcelable) circuit)).create();
        CircuitActivity activity = controller.get();
        // a map tab that is created but has no view (detached) while the stops load
        CircuitMapFragment mapTab = CircuitMapFragment.newInstance(circuit);
        // Adding and then detaching in one commitNow leaves a map fragment that exists but has no
        // view while the stops load.
        activity.getSupportFragmentManager().beginTransaction().add(mapTab, "map").detach(mapTab).commitNow();
        controller.start().resume().visible();
        waitFor(() -> page(activity, CircuitPagerAdapter.LIST) != null && stopList(activity).getChildCount() > 0);

        // Attaching creates the map's view after the stops have loaded, and its markers must still
        // arrive.
        activity.getSupportFragmentManager().beginTransaction().attach(mapTab).commitNow();
        GoogleMap map = mapOf(mapTab.getView().findViewById(R.id.mapfragment));
        waitFor(() -> map.getMarkers().size() == 3);
    }

    @Test
    public void circuitTabsRemovedBeforeTheStopsReloadNoLongerListen() throws Exception {
        TestHost.syncAll();
        CircuitActivity activity = openCircuitFromItsCard("circuit-1");
        Fragment mapTab = CircuitMapFragment.newInstance(circuit(activity, "circuit-1"));
        Fragment pointsTab = CircuitStopListFragment.newInstance();
        // The extra tabs are added to the content root, given a looper pass to start, and removed
        // again before the reload.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapTab)
                .add(android.R.id.content, pointsTab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().beginTransaction().remove(mapTab).remove(pointsTab).commitNow();

        // A one-element array lets the receiver count broadcasts that the test then reads.
        final int[] reloads = new int[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads[0]++;
            }
        }, new IntentFilter(activity.getString(R.string.circuit_stops_loaded)));
        // The reload runs with the removed tabs gone, and waitFor needs exactly one loaded
        // broadcast to reach this receiver within 20 seconds.
        activity.restartStopsLoader(null);
        waitFor(() -> reloads[0] == 1);
    }

    @Test
    public void withoutTheCircuitAndFavoritesFeaturesTheCircuitOpensWithNoFilterMenu() throws Exception {
        TestHost.syncAll();
        TourismApplication.config.setUsesCircuitFeature(false);
        CircuitActivity activity = openCircuitFromItsCard("circuit-1");
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // each tab builds the options menu when it is shown
        pager.setCurrentItem(CircuitPagerAdapter.LIST, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(new TreeSet<>(Arrays.asList("Ruelle des Lilas", "Ruelle du Jardin Fleuri", "Ruelle des Pommiers")),
                texts(stopList(activity), R.id.stopitem_stopname));
        pager.setCurrentItem(CircuitPagerAdapter.MAP, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the map page is shown, its menu has no action_view item.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_view));
    }
}
