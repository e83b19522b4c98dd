/*
 * Keeps a local SQLite copy of the server's content tables in step with a mobile service backend,
 * pulling only rows whose clientId matches the configured client. The constructor defines the
 * local tables, initializes the sync context and maps each content sync table to its model class.
 * syncDataIfNeeded chooses, from the stored last-success date and the current state, between
 * pulling the tracker table and then all content, pulling content alone, or only checking the
 * tracker for newer update times. Pulls run in AsyncTasks whose onPostExecute updates the state,
 * and each state change except Initial sends a local broadcast.
 */
package com.sydador.tourism.net.dataSync;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.config.ServerConfig;
import com.sydador.tourism.data.model.LastDataSyncItem;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.DataSyncTracker;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.model.vo.Partner;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.model.vo.StopAudio;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.model.vo.StopVideo;
import com.sydador.tourism.utils.NetworkConnectivity;

import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class DataSyncher
{
    private static final String TAG = "DataSyncher";

    private TourismApplication application;
    /**
     * Sync table of tracker rows whose per-table update times are compared with the last
     * successful sync to detect new content.
     */
    private MobileServiceSyncTable<DataSyncTracker> updateTrackerTable;
    private MobileServiceClient mClient;
    /**
     * Holds one of the DataSyncingState values; syncDataIfNeeded branches on it, and after
     * construction it changes only through setSyncingState.
     */
    private int syncingState = DataSyncingState.Initial;
    /**
     * Maps each content sync table to its model class, which pullTable uses to build the clientId
     * query; as a HashMap it gives no fixed pull order.
     */
    private HashMap<MobileServiceSyncTable, Class> contentTables;

    /**
     * Plain int state codes, compared by value and switched on in setSyncingState.
     */
    public class DataSyncingState
    {
        public static final int Initial = 0;
        public static final int Success = 1;
        public static final int Failed = 2;
        public static final int Syncing = 3;
        public static final int NewContent = 4;
    }

    protected Boolean popupShown = false;

    /**
     * Any exception here is only printed, so a failed step leaves mClient, updateTrackerTable or
     * contentTables null for later calls.
     */
    public DataSyncher(TourismApplication application)
    {
        this.application = application;

        try {
            ServerConfig serverConfig = TourismApplication.config.getServerConfig();

            mClient = new MobileServiceClient(
                    serverConfig.getApiURL(),
                    serverConfig.getApiKey(),
                    this.application);


            // Opens the local SQLite store with schema version 3; every table is defined on it
            // before the sync context is initialized.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "sk_tourism_database", null, 3);

            localStore.defineTable("DataSyncTracker", DataSyncTracker.getColumns());
            localStore.defineTable("metadata", MetaData.getColumns());

            localStore.defineTable("partner", Partner.getColumns());
            localStore.defineTable("stopscratch", StopScratch.getColumns());
            localStore.defineTable("stopaudio", StopAudio.getColumns());
            localStore.defineTable("stopvideo", StopVideo.getColumns());
            localStore.defineTable("stopimage", StopImage.getColumns());
            localStore.defineTable("stop", Stop.getColumns());

            // Circuit tables exist locally only with the circuit feature, and the path point table
            // only when the path feature is also on.
            if (TourismApplication.config.usesCircuitFeature()) {
                localStore.defineTable("circuit", Circuit.getColumns());
                localStore.defineTable("CircuitStop", CircuitStop.getColumns());
                if (TourismApplication.config.usesCircuitPathFeature()) {
                    localStore.defineTable("CircuitPathPoint", CircuitPathPoint.getColumns());
                }
            }

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // get() blocks the constructor until the sync context has finished initializing with
            // the local store and handler.
            syncContext.initialize(localStore, handler).get();
            localStore.close();

            // The tracker table stays outside contentTables so it can be pulled on its own to
            // decide whether content needs pulling.
            updateTrackerTable = mClient.getSyncTable(DataSyncTracker.class);

            contentTables = new HashMap<MobileServiceSyncTable, Class>();

            contentTables.put(mClient.getSyncTable(MetaData.class), MetaData.class);
            contentTables.put(mClient.getSyncTable(Partner.class), Partner.class);
            contentTables.put(mClient.getSyncTable(StopScratch.class), StopScratch.class);
            contentTables.put(mClient.getSyncTable(StopAudio.class), StopAudio.class);
            contentTables.put(mClient.getSyncTable(StopVideo.class), StopVideo.class);
            contentTables.put(mClient.getSyncTable(StopImage.class), StopImage.class);
            contentTables.put(mClient.getSyncTable(Stop.class), Stop.class);

            // Circuit and circuit stop content is pulled only when the circuit feature is on.
            if (TourismApplication.config.usesCircuitFeature()) {
                contentTables.put(mClient.getSyncTable(Circuit.class), Circuit.class);
                contentTables.put(mClient.getSyncTable(CircuitStop.class), CircuitStop.class);
            }

            if (TourismApplication.config.usesCircuitPathFeature()) {
                contentTables.put(mClient.getSyncTable(CircuitPathPoint.class), CircuitPathPoint.class);
            }

        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(InterruptedException e) {
            e.printStackTrace();
        } catch(ExecutionException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public int getSyncingState() {return syncingState;}

    /**
     * With no stored success date or after a failure, it pulls the tracker and then content; with
     * new content flagged, it pulls content only; otherwise it checks the tracker unless a sync is
     * running.
     */
    public void syncDataIfNeeded() {
        Log.d(TAG, "Sync data if need needed called");
        Date lastSuccessfulSave = getLastSuccessfulDate();

        if ( (lastSuccessfulSave == null) || (syncingState == DataSyncingState.Failed)){
            // This sets the state to Syncing first, so the syncContentData call below returns at
            // once and content is pulled later by readDataSyncTracker. Example: first launch,
            // state Initial, no date: the tracker pull starts, the state becomes Syncing, and the
            // direct content call is skipped.
            syncUpdateTrackerTable(true);
            syncContentData();
            Log.d(TAG, "Syncing content");
        } else {
            // Reached only with a stored date and a state other than Failed, so only NewContent
            // starts a content pull here.
            if ((syncingState == DataSyncingState.Failed || syncingState == DataSyncingState.NewContent)) {
                syncContentData();
                Log.d(TAG, "Syncing content");
            } else {
                if (syncingState != DataSyncingState.Syncing){
                    Log.d(TAG, "Syncing update tracker");
                    // Checks the tracker without changing state first; a failure here leaves the
                    // state as it was.
                    syncUpdateTrackerTable(false);
                }
                else {
                    Log.i(TAG, "Tracker already synching");
                }
            }
        }
    }

    /**
     * Retries only a failed sync and only once the network is connected; other states wait for the
     * next syncDataIfNeeded call.
     */
    public void onNetworkStatusChange() {
        if ( (NetworkConnectivity.isConnected(application)) && (syncingState == DataSyncingState.Failed))
            syncDataIfNeeded();
    }

    /**
     * Stores the state before broadcasting, so receivers that call getSyncingState see the new
     * value; Initial has no case and sends nothing.
     */
    private void setSyncingState(int state) {

        syncingState = state;

        switch (syncingState) {
            case DataSyncingState.Success:
                notifySyncDidSucceed();
                break;
            case DataSyncingState.Failed:
                notifySyncDidFail();
                break;
            case DataSyncingState.Syncing:
                notifySyncDidStart();
                break;
            case DataSyncingState.NewContent:
                notifyNewContent();
                break;
        }
    }

    /**
     * Sent when tracker times are newer than the last success, together with a toast shown on the
     * application context.
     */
    private void notifyNewContent()
    {
        Intent intent = new Intent(application.getString(R.string.sync_new_content_available));
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        Toast.makeText(application, application.getString(R.string.synching_complete),
                Toast.LENGTH_SHORT).show();

    }

    private void notifySyncDidStart()
    {
        // Broadcast action names come from string resources, so receivers must register for the
        // same resource strings.
        Intent intent = new Intent(application.getString(R.string.sync_started));
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

    }

    private void notifySyncDidFail()
    {
        Intent intent = new Intent(application.getString(R.string.sync_fail));
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

    }

    private void notifySyncDidSucceed()
    {
        Intent intent = new Intent(application.getString(R.string.sync_success));
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

    }

    private void syncContentData() {

        // Returns without changing state when a sync is already running or there is no network.
        if (syncingState == DataSyncingState.Syncing ||
                (NetworkConnectivity.isConnected(application) == false)) {
            return;
        }
        syncContentData(true);
    }

    private void syncContentData(Boolean updateSyncingState) {

        // Clears the stored success date before pulling, so if the pull fails or is interrupted,
        // the next syncDataIfNeeded sees no date and starts a full sync.
        setLastSuccessfulDate(null);

        // readDataSyncTracker passes true while already Syncing, which sets Syncing again and
        // repeats the start broadcast.
        if (updateSyncingState)
            setSyncingState(DataSyncingState.Syncing);

        AsyncTask<Void, Void, Void> checkerTask = new AsyncTask<Void, Void, Void>() {
            private String errorMessage;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs the whole chained pull on the worker thread; an exception from any
                    // table sets errorMessage.
                    sequentialPullFromTables(contentTables);
                } catch (Exception e) {
                    errorMessage = "Error pulling data from the content tables";
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the pull; failure marks Failed and leaves no
                // stored date, while success marks Success and stores the current time as the new
                // comparison point.
                if (errorMessage != null) {
                    Log.e(TAG, "Sync failed");
                    setSyncingState(DataSyncingState.Failed);
                    setLastSuccessfulDate(null);
                } else {
                    Log.d(TAG, "All content synched and pulled from content tables");
                    setSyncingState(DataSyncingState.Success);

                    Calendar currentCalendar = Calendar.getInstance();
                    Date lastSuccessfulSyncDate = currentCalendar.getTime();

                    setLastSuccessfulDate(lastSuccessfulSyncDate);
                    notifySyncDidSucceed();
                }
            }
        };

        checkerTask.execute();
    }

    private void sequentialPullFromTables(HashMap<MobileServiceSyncTable, Class> tables) throws ExecutionException, InterruptedException {

        Log.d(TAG, "Will pull content tables " + tables.entrySet().size());
        // Entries are pulled in the map's iteration order, one at a time, through recursion in
        // pullTable.
        Iterator tableIterator = tables.entrySet().iterator();
        pullTable(tableIterator);
    }

    // Pulls the tables one after another; stops at the first table that fails.
    private void pullTable(Iterator tableIterator) throws ExecutionException, InterruptedException
    {
        if (tableIterator.hasNext() == false)
            return;

        Map.Entry pair = (Map.Entry)tableIterator.next();
        MobileServiceSyncTable nextTable = (MobileServiceSyncTable)pair.getKey();
        Class nextClass = (Class)pair.getValue();

        Log.d(TAG, "Requesting pull for Content Table " + nextClass.toString());

        ServerConfig serverConfig = TourismApplication.config.getServerConfig();

        // The typed table from mClient only supplies the query; the pull itself goes through the
        // sync table, limited to rows with this client id.
        Query referenceQuery = mClient.getTable(nextClass).where().field("clientId").eq(serverConfig.getClientId());
        // A failed pull throws out of the chain, so the remaining tables are not pulled and the
        // caller reports the failure.
        nextTable.pull(referenceQuery).get();
        // Recurses once per table, so the call depth equals the number of content tables.
        pullTable(tableIterator);
    }

    /**
     * When the flag is true the state goes to Syncing first and a failure marks Failed; when false
     * the check runs without state changes unless new content is found.
     */
    private void syncUpdateTrackerTable(final Boolean syncContentDataAfterSync) {
        if (syncContentDataAfterSync)
             setSyncingState(DataSyncingState.Syncing);

        ServerConfig serverConfig = TourismApplication.config.getServerConfig();

        final Query updateTrackerQuery = mClient.getTable(DataSyncTracker.class).where().field("clientId").eq(serverConfig.getClientId());

        AsyncTask<Void, Void, Void> updateTrackerBgTask = new AsyncTask<Void, Void, Void>() {

            private Exception pullException;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // get() blocks this worker thread until the pull of the tracker rows for this
                    // client finishes.
                    updateTrackerTable.pull(updateTrackerQuery).get();

                } catch (final Exception e) {
                    pullException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Log.d(TAG, "Did sync update tracker table");

                if (pullException != null) {
                    pullException.printStackTrace();
                    Log.e(TAG, "Error : " + pullException.getMessage());

                    if (syncContentDataAfterSync)
                    {
                        setSyncingState(DataSyncingState.Failed);
                    }

                } else {
                    // Only a successful pull moves on to reading the tracker rows.
                    readDataSyncTracker(syncContentDataAfterSync);
                }
            }
        };
        updateTrackerBgTask.execute();
    }

    /**
     * Null deletes the stored item, which syncDataIfNeeded treats as never synced; a date replaces
     * any stored one.
     */
    private void setLastSuccessfulDate(Date date){

        if (date != null) {
            LastDataSyncItem lastDataSyncItem = new LastDataSyncItem(date);
            TourismApplication.dbHelper.upsertLastDataSyncItem(lastDataSyncItem);
        }
        else {
            TourismApplication.dbHelper.deleteLastDataSyncItem();
        }
    }

    /**
     * Returns null when no sync has succeeded yet or the date was cleared by a failed or running
     * content pull.
     */
    public Date getLastSuccessfulDate(){

        LastDataSyncItem lastSyncItem = TourismApplication.dbHelper.getLastDataSyncItem();

        return lastSyncItem != null ? lastSyncItem.getDataLastSavedDate() : null;
    }

    private void readDataSyncTracker(final Boolean syncContentDataAfterSync) {
        ServerConfig serverConfig = TourismApplication.config.getServerConfig();

        final Query updateTrackerQuery = mClient.getTable(DataSyncTracker.class).where().field("clientId").eq(serverConfig.getClientId());
        AsyncTask<Void, Void, Void> updateTrackerBgTask = new AsyncTask<Void, Void, Void>() {
            private Exception readException;
            private MobileServiceList<DataSyncTracker> results;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Reads the tracker rows for this client from the sync table after the pull.
                    results = updateTrackerTable.read(updateTrackerQuery).get();

                } catch (final Exception e) {
                    readException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A null result counts as a failure; without the follow-up flag the state is left
                // unchanged.
                if (readException != null || results == null) {
                    if (syncContentDataAfterSync)
                    {
                        setSyncingState(DataSyncingState.Failed);
                    }
                } else {
                    // Example: flag false, stored date 10:00, tracker shows stops updated at
                    // 10:05: the state becomes NewContent, success is broadcast, and the next
                    // syncDataIfNeeded pulls content. With the flag true, content is pulled next
                    // whatever the comparison finds.
                    processDataSyncTrackerResult(results);
                    if (syncContentDataAfterSync)
                        syncContentData(syncContentDataAfterSync);
                    else
                        notifySyncDidSucceed();
                }
            }
        };
        updateTrackerBgTask.execute();
    }

    // Flags new content when any table was updated after the last successful sync.
    private void processDataSyncTrackerResult(MobileServiceList<DataSyncTracker> results) {

        // Without a stored date nothing is compared and the state is left as it is.
        Date lastSavedDate = getLastSuccessfulDate();

        if (lastSavedDate != null) {
            for(DataSyncTracker updateTrackerItem : results){

                // A row is skipped only when all ten update times are at or before the last
                // success; any later time sets NewContent, once per such row, each time
                // broadcasting and showing a toast.
                if (updateTrackerItem.getStopVideosUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getStopScratchesUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getStopImagesUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getStopAudiosUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getStopsUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getPartnersUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getMetaDataUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getCircuitStopsUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getCircuitPathPointsUpdatedAt().compareTo(lastSavedDate) <= 0
                    && updateTrackerItem.getCircuitLastUpdatedAt().compareTo(lastSavedDate) <= 0) {

                    continue;
                }
                else {
                    setSyncingState(DataSyncingState.NewContent);
                }
            }
        }
    }

    /**
     * Exposes the client built in the constructor, which is null if it could not be created.
     */
    public MobileServiceClient getClient() {
        return mClient;
    }

    /**
     * Returns the field itself, so changes made by a caller alter which tables later pulls cover.
     */
    public HashMap<MobileServiceSyncTable, Class> getContentTables() {
        return contentTables;
    }
}
