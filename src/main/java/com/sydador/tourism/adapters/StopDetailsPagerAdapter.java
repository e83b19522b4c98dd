/*
 * Supplies a two-page pager for one stop: a description page and a media page, each a fragment
 * created on first request and then reused from a field. getPageTitle labels the same two
 * positions from string resources. The page colour given to the constructor is passed to the media
 * fragment when that fragment is created.
 */
package com.sydador.tourism.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.StopDescriptionFragment;
import com.sydador.tourism.fragments.StopMediaFragment;
import com.sydador.tourism.model.vo.Stop;

public class StopDetailsPagerAdapter extends FragmentPagerAdapter {

    public static final int DESCRIPTION = 0;
    public static final int MEDIAS = 1;

    private Context context;
    private StopDescriptionFragment descriptionFragment;
    private StopMediaFragment mediaFragment;
    private Stop stop;
    private String circuitId;
    /**
     * Read only when the media fragment is first built, so calling setPageColor after that changes
     * what getPageColor returns but not the existing fragment.
     */
    private int pageColor;

    public StopDetailsPagerAdapter(FragmentManager fm, Context context, Stop stop, String circuitId, int pageColor) {
        super(fm);
        this.stop = stop;
        this.context = context;
        this.circuitId = circuitId;
        this.pageColor = pageColor;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case DESCRIPTION:
                // Each fragment is created at most once per adapter instance; later calls return
                // the cached one.
                if(descriptionFragment == null) {
                    descriptionFragment = StopDescriptionFragment.newInstance(stop);
                }
                fragment = descriptionFragment;
                break;

            case MEDIAS:
                if(mediaFragment == null) {
                    mediaFragment = StopMediaFragment.newInstance(circuitId, stop, pageColor);
                }
                fragment = mediaFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two to match DESCRIPTION and MEDIAS; any other position gives a null fragment
        // and an empty title.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        switch (position) {

            case DESCRIPTION:
                title = context.getString(R.string.description);
                break;

            case MEDIAS:
                title = context.getString(R.string.medias);
                break;
        }

        return title;
    }

    public void setPageColor(int color) {
        this.pageColor = color;
    }

    public int getPageColor() {
        return this.pageColor;
    }

}
