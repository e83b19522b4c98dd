/*
 * Shows the circuit's stops as a grid of cells backed by the hosting CircuitActivity's stops
 * cursor. The grid is built once in onCreateView. A local broadcast saying the activity's stops
 * loader has finished then installs a new adapter and shows the list in place of the status views.
 * The receiver unregisters itself after each broadcast, so the all/favorites menu registers it
 * again before asking the activity to restart the loader, and onDestroy removes it if it is still
 * waiting.
 */
package com.sydador.tourism.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.adapters.StopListRecyclerCursorAdapter;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.views.PreCachingGridLayoutManager;

import java.util.ArrayList;

/**
 * Implements IContentFragment so the host can slide the list out and back in.
 */
public class CircuitStopListFragment extends Fragment implements IContentFragment {

    public static final String TAG = "CircuitStopListFragment";

    protected ImageView mStatusImageView;
    protected TextView mStatusTextView;
    private RecyclerView listView;
    private View rootView;
    protected ProgressBar mProgressSpinner;
    protected Button mRetrySyncButton;

    private int STATE_ALL = 0;
    private int STATE_FAVORITES = 1;
    /**
     * Records the stop set last requested; menu choices that match it reload nothing.
     */
    private int currentState = STATE_ALL;

    public static CircuitStopListFragment newInstance() {
        return new CircuitStopListFragment();
    }

    /**
     * Handles one stops-loaded broadcast: it unregisters, sizes the cells from the screen width
     * and span count, and shows the activity's current stops cursor.
     */
    private BroadcastReceiver stopsLoadedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);

            // One cell per grid column, after removing the layout padding from the screen width
            int layerPadding = 62;
            // On a 1080 px wide screen with two columns this gives (1080 - 62) / 2 = 509 px per cell.
            int cellSize = (DeviceUtils.getScreenResolution(getContext()).x - layerPadding)
                    / ((PreCachingGridLayoutManager) listView.getLayoutManager()).getSpanCount();
            // A new adapter is built on every broadcast, so a reload for favorites or all stops
            // replaces the previous list as a whole.
            StopListRecyclerCursorAdapter adapter = new StopListRecyclerCursorAdapter(getActivity(),
                    ((CircuitActivity) getActivity()).getStopsCursor(), cellSize);
            listView.setAdapter(adapter);
            showListView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view on later calls, so the views are looked up, the grid is built
        // and the receiver is registered only the first time.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_circuit_stop_list, container, false);

        mStatusImageView = (ImageView) rootView.findViewById(R.id.statusImageView);
        mStatusTextView = (TextView) rootView.findViewById(R.id.statusTextView);

        mProgressSpinner = (ProgressBar) rootView.findViewById(R.id.progressSpinner);
        mRetrySyncButton = (Button) rootView.findViewById(R.id.retryButton);
        listView = (RecyclerView) rootView.findViewById(R.id.list);
        // Uses four columns on large screens and two otherwise; the receiver reads this span count
        // back to size the cells.
        int gridSize = DeviceUtils.isScreenLarge(getResources()) ? 4 : 2;
        PreCachingGridLayoutManager manager = new PreCachingGridLayoutManager(getContext(), gridSize);
        listView.setLayoutManager(manager);

        setHasOptionsMenu(true);
        super.onCreateView(inflater, container, savedInstanceState);
        // Listens for the first stops load; after that, only setListState registers the receiver
        // again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stopsLoadedListener,
                new IntentFilter(getString(R.string.circuit_stops_loaded)));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver in case no broadcast arrived after the last registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stopsLoadedListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mInflater) {
        // Inflates the stop-list menu only with the circuit feature on; the check below uses
        // findItem, which finds action_view only in this inflated menu.
        if (TourismApplication.config.usesCircuitFeature()) {
            mInflater.inflate(R.menu.menu_stop_list_view, menu);
        }
        //If favorites are disabled in the config, menu item should not show in action bar
        if (TourismApplication.config.usesCircuitFeature() && !TourismApplication.config.usesFavoritesFeature()) {
            menu.findItem(R.id.action_view).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the two list choices fall through to default handling; picking the
        // choice already active returns true without reloading.
        boolean handled = true;
        int i = item.getItemId();
        if (i == R.id.action_list_all) {
            if (currentState != STATE_ALL) {
                currentState = STATE_ALL;
                setListState(currentState);
            }
        } else if (i == R.id.action_list_favs) {
            if (currentState != STATE_FAVORITES) {
                currentState = STATE_FAVORITES;
                setListState(currentState);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Once stops arrive, shows the list and hides every status widget, including the spinner and
     * the retry button.
     */
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        mStatusImageView.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.GONE);
        mRetrySyncButton.setVisibility(View.GONE);
        mProgressSpinner.setVisibility(View.GONE);
    }

    /**
     * Favorites mode sends the stored favorite IDs under "favorites", while all-stops mode sends
     * null. The receiver is registered again first because it unregistered after the previous
     * load.
     */
    private void setListState(int state) {
        Bundle args = null;
        if (state == STATE_FAVORITES) {
            ArrayList<String> favoriteIdsList = TourismApplication.dbHelper.getFavoriteIDsList();
            args = new Bundle();
            args.putStringArrayList("favorites", favoriteIdsList);
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stopsLoadedListener,
                new IntentFilter(getString(R.string.circuit_stops_loaded)));
        ((CircuitActivity) getActivity()).restartStopsLoader(args);
    }

    @Override
    public void hideContentView() {
        // Slides the list down; showContentView slides it back up.
        listView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
    }

    @Override
    public void showContentView() {
        listView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
    }
}
