/*
 * Shows the details of one Stop as a vertical RecyclerView list; newInstance puts the Stop in the
 * arguments bundle and onCreate reads it back. The rows come from StopDescriptionAdapter, which
 * may expose a mapView. When that map view exists, the fragment forwards its resume, pause,
 * destroy, low-memory and state-saving callbacks to it, so the map follows the fragment's
 * lifecycle.
 */
package com.sydador.tourism.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.StopDescriptionAdapter;
import com.sydador.tourism.model.vo.Stop;

public class StopDescriptionFragment extends Fragment {

	public final String TAG = StopDescriptionFragment.class.getSimpleName();

	protected View rootView;
	private Stop stop;

	private StopDescriptionAdapter adapter;

	/**
	 * create a new instance of the {@link com.sydador.tourism.fragments.StopDescriptionFragment}
	 *
	 * @return the new instance
	 */
	public static StopDescriptionFragment newInstance(Stop stop) {
		StopDescriptionFragment stopDescriptionFragment = new StopDescriptionFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("stop", stop);
		stopDescriptionFragment.setArguments(bundle);
		return stopDescriptionFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView and returned unchanged on later calls, so the
		// list, layout manager and adapter are built only once per fragment instance.
		if (rootView != null) {
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fragment_stop_details, container, false);
			RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.list_view);
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			listView.setLayoutManager(layoutManager);

			// stop is null when the arguments held no Stop under the key "stop", and the list is
			// then shown without an adapter.
			if (stop != null) {
				adapter = new StopDescriptionAdapter(getActivity(), stop, savedInstanceState);
				listView.setAdapter(adapter);
			}

			setHasOptionsMenu(true);
		}
		return rootView;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setSharedElementEnterTransition(new ChangeImageTransform());
			setSharedElementReturnTransition(new ChangeImageTransform());
		}
		// This runs before onCreateView, which needs stop to build the adapter. The key must match
		// the one written in newInstance.
		stop = getArguments().getParcelable("stop");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null && adapter.mapView != null) adapter.mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null && adapter.mapView != null) adapter.mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null && adapter.mapView != null) adapter.mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (adapter != null && adapter.mapView != null) adapter.mapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (adapter != null && adapter.mapView != null) adapter.mapView.onSaveInstanceState(outState);
	}
}
