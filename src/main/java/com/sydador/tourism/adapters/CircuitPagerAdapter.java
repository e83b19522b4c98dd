/*
 * Supplies three pages for a circuit: details, stop list and map, in that order, each with a
 * localized title. Each fragment is created on its first request and cached in a field, so later
 * getItem calls for the same position return the same instance. The details and map fragments
 * receive the circuit; the stop list does not.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.CircuitDetailsFragment;
import com.sydador.tourism.fragments.CircuitMapFragment;
import com.sydador.tourism.fragments.CircuitStopListFragment;
import com.sydador.tourism.fragments.FeaturedFragment;
import com.sydador.tourism.model.vo.Circuit;

public class CircuitPagerAdapter extends FragmentPagerAdapter{
    public static final int DETAILS = 0;
    public static final int LIST = 1;
    public static final int MAP = 2;

    private Context context;
    private Circuit circuit;

    /**
     * Null until the matching position is first requested; after that the adapter reuses the same
     * instance.
     */
    private CircuitDetailsFragment detailsFragment;
    private CircuitStopListFragment stopListFragment;
    private CircuitMapFragment mapFragment;

    public CircuitPagerAdapter(FragmentManager fm, Context context, Circuit circuit) {
        super(fm);
        this.context = context;
        this.circuit = circuit;
    }


    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case DETAILS:
                if (detailsFragment == null) {
                    detailsFragment = CircuitDetailsFragment.newInstance(circuit);
                }
                return detailsFragment;

            case LIST:
                if (stopListFragment == null) {
                    stopListFragment = CircuitStopListFragment.newInstance();
                }
                return stopListFragment;

            case MAP:
                if (mapFragment == null) {
                    mapFragment = CircuitMapFragment.newInstance(circuit);
                }
                return mapFragment;
        }
        // Reached only for positions other than 0 to 2; with getCount at 3 the pager does not
        // request those.
        return FeaturedFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside the three pages get an empty title.
        String result = "";
        switch(position){
            case DETAILS:
                result = context.getString(R.string.more_details);
                break;
            case LIST:
                result = context.getString(R.string.points);
                break;
            case MAP:
                result = context.getString(R.string.map);
                break;
        }

        return result;
    }


}
