/*
 * Robolectric tests that drive the application's shared DataSyncher against a running backend and
 * check its results in three ways: the sync state it reports, the local broadcasts it sends, and
 * the rows it leaves in SQLite. recordSyncBroadcasts is registered before the call under test, so
 * its list holds the broadcast actions in the order they arrive, and count reads table sizes
 * straight from the database. Tests that need data already present call TestHost.syncAll first and
 * only then start recording, so the list holds just the broadcasts of the step being checked.
 * Every test reaches the syncher through the static TourismApplication.dataSyncher, which the
 * failure test replaces.
 */
package com.sydador.tourism.net.dataSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.sydador.tourism.R;
import com.sydador.tourism.TestHost;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.data.model.LastDataSyncItem;
import com.sydador.tourism.entitiesRequests.CircuitRequest;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Entity;
import com.sydador.tourism.net.dataSync.store.CircuitStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The full sync pulls every table of the configured clientId from the stand-in backend
 * (which must be running, see README) into the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncherTest {

    /**
     * Returns a list that the receiver keeps appending to, so callers read it after the work they
     * trigger. Only the four sync actions, resolved from string resources, are recorded, and each
     * call registers one more receiver with its own list.
     */
    static List<String> recordSyncBroadcasts(Context context) {
        final List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (int id : new int[]{R.string.sync_started, R.string.sync_success, R.string.sync_fail,
                R.string.sync_new_content_available}) {
            filter.addAction(context.getString(id));
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
        return actions;
    }

    private static int count(SQLiteDatabase db, String table, String where) {
        // COUNT(*) always yields exactly one row, so moveToFirst cannot miss. A null where counts
        // the whole table, and the table name and condition are pasted into the SQL as given.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void fullSyncFillsEveryTableWithTheConfiguredClientsRowsOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> actions = recordSyncBroadcasts(context);

        TourismApplication.dataSyncher.syncDataIfNeeded();
        TestHost.waitForSyncEnd();

        assertEquals(DataSyncher.DataSyncingState.Success, TourismApplication.dataSyncher.getSyncingState());
        // The started broadcast has to come first, before any success or failure broadcast.
        assertEquals(context.getString(R.string.sync_started), actions.get(0));
        assertTrue(actions.contains(context.getString(R.string.sync_success)));
        assertNotNull(TourismApplication.dataSyncher.getLastSuccessfulDate());

        SQLiteDatabase db = TourismApplication.dbHelper.getReadableDatabase();
        for (String table : new String[]{"circuit", "stop", "CircuitStop", "CircuitPathPoint", "stopimage",
                "stopaudio", "stopvideo", "stopscratch", "partner", "metadata", "DataSyncTracker"}) {
            assertTrue(table + " is empty", count(db, table, null) > 0);
            // Rows with a NULL clientid are not counted here, because in SQL a comparison with
            // NULL is not true; only rows holding a different non-null value fail this check.
            assertEquals(table + " holds another client's rows", 0,
                    count(db, table, "clientid <> 'YOUR_PRODUCTION_CLIENT_ID'"));
        }
        assertEquals("partner rows without their version", 0, count(db, "partner", "version IS NULL"));
    }

    @Test
    public void trackerCheckFlagsNewContentOnlyWhenATableChangedAfterTheLastSync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestHost.syncAll();
        // Recording starts after syncAll, so the broadcasts of that first sync are not in the
        // list.
        List<String> actions = recordSyncBroadcasts(context);

        // Last sync after every tracker date: nothing new.
        TourismApplication.dataSyncher.syncDataIfNeeded();
        TestHost.runUntil(() -> !actions.isEmpty(), 10000);
        // The list must hold exactly one broadcast, sync_success, and no sync_started: when no
        // table changed after the last sync, the check must finish without starting a download.
        assertEquals(Collections.singletonList(context.getString(R.string.sync_success)), actions);
        assertEquals(DataSyncher.DataSyncingState.Success, TourismApplication.dataSyncher.getSyncingState());

        // Last sync before the tracker's dates: new content, and the next call pulls it.
        actions.clear();
        // Date(0) is the epoch, so every tracker date in the database is later than this recorded
        // last sync.
        TourismApplication.dbHelper.upsertLastDataSyncItem(new LastDataSyncItem(new Date(0)));
        TourismApplication.dataSyncher.syncDataIfNeeded();
        TestHost.runUntil(() -> !actions.isEmpty(), 10000);
        assertEquals(context.getString(R.string.sync_new_content_available), actions.get(0));
        assertEquals(DataSyncher.DataSyncingState.NewContent, TourismApplication.dataSyncher.getSyncingState());

        // In the NewContent state the next call performs the download; afterwards the last
        // successful date is no longer the epoch written above.
        TourismApplication.dataSyncher.syncDataIfNeeded();
        TestHost.waitForSyncEnd();
        assertEquals(DataSyncher.DataSyncingState.Success, TourismApplication.dataSyncher.getSyncingState());
        assertTrue(TourismApplication.dataSyncher.getLastSuccessfulDate().getTime() > 0);
    }

    @Test
    public void failedSyncIsReportedAndRetriedWhenTheNetworkReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A backend address where nothing answers.
        System.setProperty("tourism.apiUrl", "http://localhost:9/");
        try {
            // Replaces the shared syncher for the rest of the run. The property is cleared in
            // finally, so it is set only while this instance is being constructed.
            TourismApplication.dataSyncher = new DataSyncher((TourismApplication) context);
        } finally {
            System.clearProperty("tourism.apiUrl");
        }
        List<String> actions = recordSyncBroadcasts(context);

        TourismApplication.dataSyncher.syncDataIfNeeded();
        TestHost.waitForSyncEnd();
        assertEquals(DataSyncher.DataSyncingState.Failed, TourismApplication.dataSyncher.getSyncingState());
        assertTrue(actions.contains(context.getString(R.string.sync_fail)));
        assertFalse(actions.contains(context.getString(R.string.sync_success)));
        // A syncher that never succeeded has no last successful date.
        assertNull(TourismApplication.dataSyncher.getLastSuccessfulDate());

        // No retry while offline; one when the connection comes back.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored below, before the shadow reports no
        // active network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        actions.clear();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.runUntil(() -> false, 200);
        assertTrue(actions.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.waitForSyncEnd();
        // The backend address is still unreachable, so the retry starts and fails again; both
        // broadcasts show that the retry ran.
        assertEquals(context.getString(R.string.sync_started), actions.get(0));
        assertTrue(actions.contains(context.getString(R.string.sync_fail)));
    }

    @Test
    public void aRequestForSomeCircuitsReadsOnlyThosePublishedOnes() throws Exception {
        TestHost.syncAll();
        final List<String> ids = new ArrayList<>();
        // Asks for circuit-2 and circuit-3 but expects only circuit-2 back, and onFail adds a
        // marker so a failure also breaks the assertion. The list is checked right after the call
        // with no waiting, so the completion must have run before getCircuitListFromRequest
        // returns.
        CircuitStore.getCircuitListFromRequest(RuntimeEnvironment.getApplication(),
                new CircuitRequest(new ArrayList<>(Arrays.asList("circuit-2", "circuit-3")), false),
                new ItemArrayServiceCompletion<Entity>() {
                    @Override
                    public void onSuccess(ArrayList<Entity> items) {
                        for (Entity item : items) {
                            ids.add(((Circuit) item).getUniqueId());
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        ids.add("failed");
                    }
                });
        assertEquals(Arrays.asList("circuit-2"), ids);
    }
}
