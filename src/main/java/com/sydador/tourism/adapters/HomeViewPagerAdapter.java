/*
 * Supplies the three home pages (featured, stops or circuits, and map) to a fragment pager and
 * passes data loading events on to them. getItem creates each page fragment on first request and
 * keeps it in a field. The notification methods forward only to the fields that are set, so a page
 * not yet created misses earlier events. Depending on the app config, the STOPS slot shows either
 * the circuit list or the plain stop list. getTabView builds each tab's icon and title from the
 * same position index.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.fragments.CircuitListFragment;
import com.sydador.tourism.fragments.FeaturedFragment;
import com.sydador.tourism.fragments.HomeMapFragment;
import com.sydador.tourism.fragments.StopListFragment;

import java.util.HashMap;

public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Constants
     */
    public static final int FEATURED = 0;
    /**
     * Page positions, also used as indexes into drawablesIds.
     */
    public static final int STOPS = 1;
    public static final int MAP = 2;
    private Context context;

    public HomeViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }
    /**
     * Attributes
     */
    private FeaturedFragment featuredFragment;
    /**
     * Cached page fragments; each stays null until getItem first asks for a position that uses it.
     */
    private StopListFragment stopListFragment;
    private CircuitListFragment circuitListFragment;
    private HomeMapFragment homeMapFragment;

    /**
     * Tab icons in page order: featured, stops, map.
     */
    protected int[] drawablesIds = { R.drawable.selector_featured_icon,
            R.drawable.selector_circuit_icon, R.drawable.selector_circuit_map_icon };

    /**
     * Creates the fragment for a position on first request and caches it, so later notification
     * calls reach the same instance.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        switch (position) {
        case FEATURED:
            if (featuredFragment == null) {
                featuredFragment = FeaturedFragment.newInstance();
            }
            fragment = featuredFragment;
            break;
        case STOPS:
            // The config decides which list fills the STOPS page; each list has its own cache
            // field.
            if (TourismApplication.config.usesCircuitFeature()) {
                if (circuitListFragment == null) {
                    circuitListFragment = CircuitListFragment.newInstance();
                }
                fragment = circuitListFragment;
            } else {
                if (stopListFragment == null) {
                    stopListFragment = StopListFragment.newInstance();
                }
                fragment = stopListFragment;
            }
            break;

        case MAP:
            if (homeMapFragment == null) {
                homeMapFragment = HomeMapFragment.newInstance();
            }
            fragment = homeMapFragment;
            break;
        // A position outside the three pages gets a fresh featured fragment that is not cached, so
        // it receives no notifications.
        default:
            fragment = FeaturedFragment.newInstance();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Return total number of pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // The STOPS title uses the circuits string whichever list is shown; an unknown position
        // gives an empty title.
        String title = "";

        switch (position) {
        case FEATURED:
            title = context.getString(R.string.featured);
            break;
        case STOPS:
            title = context.getString(R.string.circuits);
            break;
        case MAP:
            title = context.getString(R.string.map);
            break;
        }

        return title;

    }

    /**
     * Throws ArrayIndexOutOfBoundsException for any position outside 0 to 2.
     */
    public int getDrawableId(int position) {

        return drawablesIds[position];
    }

    public View getTabView(int position) {
        // Inflated without a parent, so the caller attaches the view as a tab.
        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_tab, null);
        TextView tabText = (TextView) view.findViewById(R.id.tab_text);
        ImageView tabImage = (ImageView) view.findViewById(R.id.tabimage);

        tabText.setText(getPageTitle(position));
        tabImage.setBackgroundResource(drawablesIds[position]);

        // The first tab starts in the selected state, so its selector icon shows as selected.
        if (position == 0) view.setSelected(true);

        return view;
    }

    /**
     * Passes freshly loaded data to every page created so far; the stop list is signalled without
     * the results.
     */
    public void onDataLoaded(HashMap<Integer, Object> dataResults) {
        if (featuredFragment != null) {
            featuredFragment.onDataLoaded(dataResults);
        }

        if (circuitListFragment != null) {
            circuitListFragment.onDataLoaded(dataResults);
        }

        // The stop list loads its own rows once the data is ready.
        if (stopListFragment != null) {
            stopListFragment.onDataReady();
        }

        if (homeMapFragment != null) {
            homeMapFragment.onDataLoaded(dataResults);
        }

    }

    /**
     * Tells each page created so far that a sync has started.
     */
    public void onSynching() {
        if (featuredFragment != null) {
            featuredFragment.onSynching();
        }
        if (circuitListFragment != null) {
            circuitListFragment.onSynching();
        }
        if (stopListFragment != null) {
            stopListFragment.onSynching();
        }
        if (homeMapFragment != null) {
            homeMapFragment.onSynching();
        }
    }

    /**
     * Tells each page created so far that no connection is available.
     */
    public void onNoConnection() {
        if (featuredFragment != null) {
            featuredFragment.onNoConnection();
        }
        if (circuitListFragment != null) {
            circuitListFragment.onNoConnection();
        }
        if (stopListFragment != null) {
            stopListFragment.onNoConnection();
        }
        if (homeMapFragment != null) {
            homeMapFragment.onNoConnection();
        }
    }

    /**
     * Tells each page created so far that loading failed.
     */
    public void onFail() {
        if (featuredFragment != null) {
            featuredFragment.onFail();
        }
        if (circuitListFragment != null) {
            circuitListFragment.onFail();
        }
        if (stopListFragment != null) {
            stopListFragment.onFail();
        }
        if (homeMapFragment != null) {
            homeMapFragment.onFail();
        }
    }

}
