/*
 * Lists stops in a grid of two columns, or four on large screens, ordered by distance from the
 * last GPS location. fillData, run once per view, creates an empty adapter and starts loader 0.
 * onCreateLoader queries StopContentProvider for all stops, or only the given ids when a favorites
 * bundle is passed, and onLoadFinished re-sorts the rows by distance into a MatrixCursor that it
 * swaps into the adapter. The options menu, inflated only when the circuit feature is enabled,
 * switches between all and favorite stops by restarting the loader, and a local location-available
 * broadcast makes the adapter redraw.
 */
package com.sydador.tourism.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.StopListRecyclerCursorAdapter;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.CalculHandler;
import com.sydador.tourism.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StopListFragment extends BaseHomeFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = StopListFragment.class.getSimpleName();

	// UI Elements
	private RecyclerView listView;

	private StopListRecyclerCursorAdapter adapter;

	private int STATE_ALL = 0;
	private int STATE_FAVORITES = 1;
	/**
	 * The fragment starts at STATE_ALL, which matches the loader's first run with null args and no
	 * selection.
	 */
	private int currentState = STATE_ALL;


	// Listen for location availability
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This only redraws the existing rows. The order by distance is not recomputed until
			// the loader delivers again.
			adapter.notifyDataSetChanged();
		}
	};


	/**
	 * create a new instance of the {@link com.sydador.tourism.fragments.StopListFragment}
	 *
	 * @return the new instance
	 */
	public static StopListFragment newInstance() {
		return new StopListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fragment_stop_list, container, false);
			listView = (RecyclerView) rootView.findViewById(R.id.list);
			listView.setHasFixedSize(true);
			int columns = 2;
			if ( DeviceUtils.isScreenLarge(getResources()) ){
				columns = 4;
			}
			GridLayoutManager manager = new GridLayoutManager(getContext(), columns);
			listView.setLayoutManager(manager);
            // Bottom padding of the height returned by DeviceUtils.getNavBarHeight leaves that
            // much space free below the last row.
            int height = DeviceUtils.getNavBarHeight(getContext());
            listView.setPadding(0, 0, 0, height);
			setHasOptionsMenu(true);

			super.onCreateView(inflater, container, savedInstanceState);
			loadingView.showSyncingView();
		}
		return rootView;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			setSharedElementEnterTransition(new ChangeImageTransform());
			setSharedElementReturnTransition(new ChangeImageTransform());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(
				getString(R.string.location_available)));
	}

	private void initLoader() {
		if (getActivity() != null) {
			// Create the loader the first time, otherwise restart it.
			if (getActivity().getSupportLoaderManager().getLoader(0) == null) {
				getActivity().getSupportLoaderManager().initLoader(0, null, this);
			} else {
				getActivity().getSupportLoaderManager().restartLoader(0, null, this);
			}
		}
	}

	// OPTION BUTTONS
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (TourismApplication.config.usesCircuitFeature()) {
			inflater.inflate(R.menu.menu_stop_list_view, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_list_all:
				// Selecting the state that is already shown returns true without reloading.
				if (currentState != STATE_ALL){
					currentState = STATE_ALL;
					setListState(currentState);
				}
				return true;

			case R.id.action_list_favs:
				if (currentState != STATE_FAVORITES) {
					currentState = STATE_FAVORITES;
					setListState(currentState);
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroyView() {
		// Resetting this means the next fillData call after the view is rebuilt creates the
		// adapter and loader again.
		initialized = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		unregisterLocationAvailableListener();
		super.onDestroy();
	}

	public void unregisterLocationAvailableListener() {
		// Any exception from unregistering is ignored, so onDestroy still reaches
		// super.onDestroy().
		try{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		} catch (Exception e){
			// NO-OP
		}
	}

	private void showListView() {
		listView.setVisibility(View.VISIBLE);
		loadingView.hide();
	}

	// LOADERS / QUERIES
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = Stop.projection;

		String selection = null;
		String[] ids = null;
		// args is null for the all-stops state. selection and selectionArgs then stay null, so the
		// query returns every stop.
		if ( args != null){
			int size = args.getStringArrayList("favorites").size();
			String[] array = new String[size];
			ids = args.getStringArrayList("favorites").toArray(array);

			// The selection has one placeholder per favorite id, joined by OR. With three ids the
			// loop adds two clauses, giving three "id= ?" tests bound to the three ids in order.
			selection = "id= ? ";
			for ( int i = 0; i < size -1; i++){
				selection += " OR id= ? ";
			}
		}

		return new CursorLoader(getActivity(), StopContentProvider.CONTENT_URI, projection,
				selection, ids, "title ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
		if ( data != null) {
			// The reordering is posted to a Handler on the current thread's looper rather than
			// done inside the callback itself.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					String[] projection = Stop.projection;
					MatrixCursor matrixCursor = new MatrixCursor(projection);

					ArrayList<Pair<Integer, Float>> order = new ArrayList<>();

					data.moveToFirst();
					data.moveToFirst();
					while (!data.isAfterLast()) {
						Stop stop = new Stop(data);
						// Only the row position and its distance are kept, so the rows can be
						// re-read in sorted order without holding each Stop.
						int position = data.getPosition();
						float distance = CalculHandler.distanceToLastLocation(com.sydador.tourism.TourismApplication.apiController.getLastGPSLocation(),
								stop.getCoordinates());
						Pair<Integer, Float> pair = new Pair<>(position, distance);
						order.add(pair);
						data.moveToNext();
					}

					// Rows are sorted by ascending distance, nearest first. Collections.sort is
					// stable, so stops at equal distance keep the query's title ASC order.
					// Example: positions 0, 1, 2 at distances 5.0, 1.2, 3.0 become the order 1, 2,
					// 0.
					Collections.sort(order, new Comparator<Pair<Integer, Float>>() {
						@Override
						public int compare(Pair<Integer, Float> lhs, Pair<Integer, Float> rhs) {
							return lhs.second.compareTo(rhs.second);
						}
					});

					for ( Pair<Integer,Float> pair : order){
						data.moveToPosition(pair.first);
						// Columns 0 to 19 are copied as strings, so Stop.projection must have
						// exactly these twenty columns. The MatrixCursor was built with the same
						// projection, so the column names match.
						matrixCursor.addRow(new String[]{
								data.getString(0),
								data.getString(1),
								data.getString(2),
								data.getString(3),
								data.getString(4),
								data.getString(5),
								data.getString(6),
								data.getString(7),
								data.getString(8),
								data.getString(9),
								data.getString(10),
								data.getString(11),
								data.getString(12),
								data.getString(13),
								data.getString(14),
								data.getString(15),
								data.getString(16),
								data.getString(17),
								data.getString(18),
								data.getString(19)
						});
					}

					// The sorted cursor is kept in cursor as well. The swap happens only when an
					// adapter exists.
					cursor = matrixCursor;
					if ( adapter != null ) {
						adapter.swapCursor(cursor);
					}
                }
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}


	@Override
	protected void fillData() {
		// initialized stops a second adapter and loader from being created while the view lives.
		// It is set inside the posted runnable, so it becomes true only once that runnable has
		// run.
		if (!initialized) {
			if ( handler == null ){
				handler = new Handler();
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					initialized = true;
					initLoader();
					// The adapter starts with no cursor and receives the sorted MatrixCursor from
					// onLoadFinished.
					adapter = new StopListRecyclerCursorAdapter(getActivity(), null, -1);
					listView.setAdapter(adapter);
					showListView();
				}
			});

		}
	}

	private void setListState(int state){

		// A null bundle selects all stops in onCreateLoader. The favorites state instead passes
		// the favorite ids from the database helper under the key "favorites".
		Bundle bundle = null;
		if ( state == STATE_FAVORITES){
			ArrayList<String> favs = TourismApplication.dbHelper.getFavoriteIDsList();
			bundle = new Bundle();
			bundle.putStringArrayList("favorites", favs);
		}

		getActivity().getSupportLoaderManager().restartLoader(0, bundle, StopListFragment.this);

	}
}
