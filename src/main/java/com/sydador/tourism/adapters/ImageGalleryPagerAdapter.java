/*
 * Pages through a stop's images, showing one ImageGalleryFragment per image together with the
 * circuit id. On Android 5.1 and above it listens for local image-loaded broadcasts, whose action
 * string comes from resources. Once as many broadcasts have arrived as there are images, it
 * unregisters and resumes the activity's postponed enter transition.
 */
package com.sydador.tourism.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.ImageGalleryFragment;
import com.sydador.tourism.model.vo.StopImage;

import java.util.ArrayList;

public class ImageGalleryPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<StopImage> mStopImages;
    private Activity activity;
    private String mCircuitID = null;

    public ImageGalleryPagerAdapter(Activity activity,
            FragmentManager fragmentManager, ArrayList<StopImage> stopImages,
            String mCircuitID) {
        super(fragmentManager);
        mStopImages = stopImages;
        this.mCircuitID = mCircuitID;
        this.activity = activity;

        // The receiver is registered only on the versions where the postponed transition is
        // resumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                    imagesLoadedReceiver,
                    new IntentFilter(activity.getResources().getString(
                            R.string.image_loaded)));
    }

    @Override
    public int getCount() {
        return mStopImages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ImageGalleryFragment.newInstance(mStopImages.get(position),
                mCircuitID);
    }

    /**
     * Counts image-loaded broadcasts; each broadcast adds one, whichever image sent it.
     */
    private int loadCount = 0;

    private BroadcastReceiver imagesLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCount++;

            // Unregistering here keeps later broadcasts from starting the transition again; for
            // example, with 4 images the 4th broadcast starts it.
            if (loadCount == mStopImages.size()) {
                LocalBroadcastManager.getInstance(activity)
                        .unregisterReceiver(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    ActivityCompat.startPostponedEnterTransition(activity);
            }
        }
    };
}
