/*
 * Shows a stop's images full screen in a ViewPager, taking the image list, starting position and
 * circuit id from intent extras. The caption, reference and toolbar title follow the selected
 * page. A toggle_ui_visibility local broadcast, sent on taps in the gallery, hides or shows the
 * action bar and captions. isPortrait follows configuration changes so that back on phones first
 * returns to portrait and only then finishes with the transition.
 */
package com.sydador.tourism.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.ImageGalleryPagerAdapter;
import com.sydador.tourism.model.vo.StopImage;
import com.sydador.tourism.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Activity for viewing a walk's stop images.
 */
public class ImageGalleryActivity extends AppCompatEngagementActivity{

    private static final String TAG = "ImageGalleryActivity";

    /**
     * Intent extra keys. The image list must be present, while the position defaults to 0 when
     * missing.
     */
    public static final String StopImages = "tourism.sidekickinteractive.com.tourismsidekick.stopimages";
    public static final String StopImagesPositionKey = "tourism.sidekickinteractive.com.tourismsidekick.stopimagespositionkey";
    public static final String StopImagesCircuitIDKey = "tourism.sidekickinteractive.com.tourismsidekick.stopimagescircuitidkey";

    /**
     * Flipped by each toggle broadcast; it starts true, so the first tap hides the UI.
     */
    private Boolean isUiShown = true;
    /**
     * Starts false on large screens and is updated in onConfigurationChanged; onBackPressed reads
     * it.
     */
    private Boolean isPortrait = true;

    private ViewPager mViewPager;
    private TextView mTextTextView;
    private TextView mReferenceTextView;
    private ArrayList<StopImage> mStopImages;

    /**
     * Activity lifecycle
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On LOLLIPOP_MR1 or later the shared-element enter transition is postponed until the
        // image content is ready.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //postpone the enter transition
            ActivityCompat.postponeEnterTransition(this);
        }

        setContentView(R.layout.activity_image_gallery);

        mViewPager = (ViewPager) findViewById(R.id.activity_image_gallery_pager);
        mTextTextView = (TextView) findViewById(R.id.activity_image_gallery_textTextView);
        mReferenceTextView = (TextView) findViewById(R.id.activity_image_gallery_referenceTextView);

        Intent intent = getIntent();
        int currentPosition = intent.getIntExtra(StopImagesPositionKey,0);
        String circuitID = intent.getStringExtra(StopImagesCircuitIDKey);

        // The list must be non-null and currentPosition inside it, because get(currentPosition)
        // below would otherwise throw.
        mStopImages = intent.getParcelableArrayListExtra(StopImages);

        ImageGalleryPagerAdapter adapter = new ImageGalleryPagerAdapter(ImageGalleryActivity.this, getSupportFragmentManager(),
                mStopImages, circuitID);

        // Removes itself on the first layout pass, so it runs at most once.
        mViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mViewPager.removeOnLayoutChangeListener(this);
            }
        });


        mViewPager.setAdapter(adapter);
        // Jumps to the tapped image before the page listener is added, so onPageSelected does not
        // fire for it; the texts are set by hand below.
        mViewPager.setCurrentItem(currentPosition);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions index the same list the adapter was given, so page n shows the texts
                // of mStopImages.get(n).
                StopImage stopImage = mStopImages.get(position);
                mTextTextView.setText(stopImage.getText());
                mReferenceTextView.setText(stopImage.getReference());
                getSupportActionBar().setTitle(stopImage.getTitle());
            }
        });


        //show the texts of the initially selected image
        StopImage stopImage = mStopImages.get(currentPosition);
        mTextTextView.setText(stopImage.getText());
        mReferenceTextView.setText(stopImage.getReference());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(stopImage.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setShowHideAnimationEnabled(true);

        // Large screens get a translucent bar and are treated as landscape from the start.
        if(DeviceUtils.isScreenLarge(getResources())) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.greytransparentfilter)));
            isPortrait = false;
        }


        // listeners for tapping events in the stop gallery
        LocalBroadcastManager.getInstance(this).registerReceiver(uiToggleReceiver,
                new IntentFilter(getResources().getString(R.string.toggle_ui_visibility)));

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean found = true;

        switch (item.getItemId()) {
            case android.R.id.home:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //control the transition when returning to the previous activity
                    ActivityCompat.finishAfterTransition(this);
                }else{
                    finish();
                }
                break;
            default:
                found = super.onOptionsItemSelected(item);
                break;
        }
        return found;
    }

    @Override
    public void onBackPressed() {
        // On phones with LOLLIPOP_MR1 or later, back from landscape first rotates to portrait, and
        // a second back finishes with the return transition. Large screens and older versions
        // finish at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && (!DeviceUtils.isScreenLarge(getResources()))){
            if(!isPortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                ActivityCompat.finishAfterTransition(this);
            }
        }else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        //called every time the screen changes orientation
        //it's only called by the system when the configChanges = "orientation|screenSize" is defined in the manifest for this activity

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // Portrait uses an opaque black bar; landscape uses the translucent grey filter.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.black)));
            isPortrait = true;
        }else{
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.greytransparentfilter)));
            isPortrait = false;
        }

    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered before super.onDestroy, so no toggle broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uiToggleReceiver);
        super.onDestroy();
    }


    private final BroadcastReceiver uiToggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast flips the state: from shown, the first tap hides the bar and text and
            // the second shows them again. INVISIBLE keeps the text area's space, so the image
            // layout does not shift.
            isUiShown = !isUiShown;
            LinearLayout textContainer = (LinearLayout) findViewById(R.id.textContent);

            if(isUiShown){
                getSupportActionBar().show();
                textContainer.setVisibility(LinearLayout.VISIBLE);

            }else{
                getSupportActionBar().hide();
                textContainer.setVisibility(LinearLayout.INVISIBLE);
            }
        }
    };

}
