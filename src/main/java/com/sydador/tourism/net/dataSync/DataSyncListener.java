/*
 * Turns app-wide sync broadcasts into calls on a list of DataSyncListenerDelegate objects. On each
 * broadcast it reads the syncing state and last success date from TourismApplication.dataSyncher,
 * plus network connectivity. It maps these to at most one of five outcomes and calls that method
 * on every registered delegate. The constructor reports the current state to its delegate at once,
 * then registers one receiver for five sync and location actions. startListeningWithDownload adds
 * four media download actions, and the receiver is unregistered only when stopListening leaves the
 * list empty.
 */
package com.sydador.tourism.net.dataSync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.utils.NetworkConnectivity;

import java.util.ArrayList;

public class DataSyncListener {

    private static final String TAG = "DataSyncListener";
    /**
     * Delegates notified on each broadcast; duplicates are allowed because register does not check
     * isDelegateRegistered, and stopListening removes one occurrence at a time.
     */
    private ArrayList<DataSyncListenerDelegate> delegates;
    private BroadcastReceiver mBroadCastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private Context context;
    private Boolean isListening = false;

    /**
     * The initial report goes through a separate one-element list, so only this delegate hears it.
     */
    public DataSyncListener(Context cont,DataSyncListenerDelegate newDelegate) {
        context = cont;
        delegates = new ArrayList<DataSyncListenerDelegate>();
        delegates.add(newDelegate);
        ArrayList<DataSyncListenerDelegate> newDelegates = new ArrayList<DataSyncListenerDelegate>();
        newDelegates.add(newDelegate);
        handleDataSynchingState(newDelegates);
        startListening();
    }

    /**
     * Adds a delegate for later broadcasts; unlike the constructor, it does not report the current
     * state, so the new delegate hears nothing until the next broadcast.
     */
    public void register (DataSyncListenerDelegate newDelegate) {
        delegates.add(newDelegate);
        ArrayList<DataSyncListenerDelegate> newDelegates = new ArrayList<DataSyncListenerDelegate>();
        newDelegates.add(newDelegate);
    }

    public Boolean isDelegateRegistered (DataSyncListenerDelegate delegate) {
        return delegates.contains(delegate);
    }

    public void startListening() {
        // Created once so that every filter registered below and the unregister call in
        // stopListening refer to the same receiver object.
        if(mBroadCastReceiver == null) {
            mBroadCastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Passes the whole delegate list and never reads the intent's action, so any
                    // registered action re-evaluates the state for every delegate.
                    handleDataSynchingState(delegates);
                }
            };
        }

        // Each action gets its own IntentFilter, and all of them point at the one receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.sync_new_content_available)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.sync_fail)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.sync_started)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.sync_success)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.location_changed)));

        isListening = true;
    }

    public void startListeningWithDownload() {
        // The constructor already listens to the five; registering them again would deliver each
        // broadcast twice.
        if (!isListening)
            startListening();
        // These four download actions are added only here and go through the same state evaluation
        // as the sync actions.
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_fail)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_success)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_started)));
        localBroadcastManager.registerReceiver(mBroadCastReceiver, new IntentFilter(context.getString(R.string.circuit_media_download_progress)));
    }

    /**
     * Removes one delegate; the shared receiver and all its filters are unregistered only once the
     * list is empty, but isListening is cleared in either case.
     */
    public void stopListening(DataSyncListenerDelegate delegate)
    {
        delegates.remove(delegate);
        if(delegates.size() == 0)
            localBroadcastManager.unregisterReceiver(mBroadCastReceiver);
        isListening = false;
    }

    /**
     * Checks the branches in order so earlier ones win; if none matches, such as NewContent while
     * offline, no delegate is called. Failed with no success date and no network also lands in the
     * first branch and is reported as no connection.
     */
    private void handleDataSynchingState(ArrayList<DataSyncListenerDelegate> delegates)
    {
        final int dataSyncingState = TourismApplication.dataSyncher.getSyncingState();
        boolean isOnline = NetworkConnectivity.isConnected(context);
        // Example: with no success date, state Initial and no network, the first branch calls
        // onNoConnection; the same state with network fails the first test and reaches onSynching.
        Log.d(TAG, "handleDataSynchingState() " + dataSyncingState);

        // No connection is reported only if nothing has ever synced and the state is neither
        // Success nor NewContent.
        if(TourismApplication.dataSyncher.getLastSuccessfulDate() == null && dataSyncingState != DataSyncher.DataSyncingState.Success && dataSyncingState != DataSyncher.DataSyncingState.NewContent && !isOnline) {
            //no connection
            onNoConnection(delegates);
        } else if((TourismApplication.dataSyncher.getLastSuccessfulDate() == null && dataSyncingState == DataSyncher.DataSyncingState.Initial) || dataSyncingState == DataSyncher.DataSyncingState.Syncing) {
            //sync in progress
            onSynching(delegates);
        } else if(dataSyncingState == DataSyncher.DataSyncingState.Initial || dataSyncingState == DataSyncher.DataSyncingState.Success) {
            // Initial reaches this branch only once a success date exists, since Initial without
            // one is caught by the first two branches.
            onDataReady(delegates);
        } else if(dataSyncingState == DataSyncher.DataSyncingState.Failed) {
            //sync failed
            onFail(delegates);
        } else if(dataSyncingState == DataSyncher.DataSyncingState.NewContent && isOnline) {
            //new content available
           onNewContent(delegates);
        }
    }

    /**
     * Each helper loops over the list it is given: a one-element list for the constructor's first
     * report and the full list for broadcasts.
     */
    private void onNoConnection(ArrayList<DataSyncListenerDelegate> delegates) {
        for (DataSyncListenerDelegate delegate : delegates) {
            delegate.onNoConnection();
        }
    }

    private void onSynching(ArrayList<DataSyncListenerDelegate> delegates) {
        for (DataSyncListenerDelegate delegate : delegates) {
            delegate.onSynching();
        }
    }

    private void onDataReady(ArrayList<DataSyncListenerDelegate> delegates) {
        for (DataSyncListenerDelegate delegate : delegates) {
            delegate.onDataReady();
        }
    }

    private void onFail(ArrayList<DataSyncListenerDelegate> delegates) {
        for (DataSyncListenerDelegate delegate : delegates) {
            delegate.onFail();
        }
    }

    private void onNewContent(ArrayList<DataSyncListenerDelegate> delegates) {
        for (DataSyncListenerDelegate delegate : delegates) {
            delegate.onNewContent();
        }
    }

    public Boolean isListening() {
        return this.isListening;
    }
}
