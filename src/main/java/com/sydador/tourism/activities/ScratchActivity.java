/*
 * Shows a scratch-off image for one stop. The StopScratch and circuit id come from the launching
 * intent, and init fills the title and reference fields. Picasso first loads the "after" image
 * into scratchBackgroundTarget, and only that target's success callback asks for the scratchable
 * foreground, which scratchTarget hands to the ErasableImageView. A flag in the default shared
 * preferences makes the tutorial dialogs appear automatically only on the first visit; the info
 * menu item can show them again.
 */
package com.sydador.tourism.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.fragments.ScratchTutorialFragment;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.mediaDownloader.StopMediaDownloader;
import com.sydador.tourism.model.vo.StopScratch;
import com.sydador.tourism.views.ErasableImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ScratchActivity extends AppCompatEngagementActivity {

    private static final String TAG = "ScratchActivity";

    /**
     * Preference flag that is set to true the first time the tutorial is shown. The info menu item
     * replays the tutorial without reading or changing it.
     */
    public static final String PrferenceManagerShowTutorialKey = "tourism.sidekickinteractive.com.tourismsidekick.scratchactivity.tutorial";

    // FIELDS
    private String mCircuitID;
    /**
     * Read from the intent in onCreate. init and initActionBar dereference it, so the launching
     * intent must carry this extra.
     */
    private StopScratch mScratch;
    private ErasableImageView scratchView;
    private TextView mTitleField, mReferenceField;

    /**
     * Sets the loaded after-scratch image as background of the scratch view and afterwards
     * starts loading the scratchable foreground image.
     */
    public Target scratchBackgroundTarget = new Target() {
        // The foreground is requested only from here. If the background load fails, the empty
        // onBitmapFailed means the scratchable layer is never requested.
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            //Set the background image
            scratchView.setImageBitmap(bitmap);

            // Now Picasso will fetch the bitmap for the foreground.
            String previousURL = CircuitMediaDownloader.getMediaURL(ScratchActivity.this, mScratch.getMediaURL(), mCircuitID);
            if (!previousURL.startsWith("file://")) {
                previousURL = StopMediaDownloader.getMediaURL(ScratchActivity.this, mScratch.getMediaURL(), mScratch.getStopId());
            }
            Picasso.with(ScratchActivity.this).load(previousURL).into(scratchTarget);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Both targets are kept in fields because Picasso holds a Target only weakly. A local target
     * could be collected before its callback runs.
     */
    public Target scratchTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            scratchView.setScratchableBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);


        Intent i = this.getIntent();
        // Both extras are keyed by string resources, so the sender must use the same resource
        // keys.
        mScratch = (StopScratch) i.getSerializableExtra(this.getResources().getString(R.string.stop_scratch));
        mCircuitID = i.getStringExtra(this.getResources().getString(R.string.circuit_id));

        init();
    }

    /**
     * This method inits all views and sets the 'loading' of the first image
     */
    private void init() {
        initActionBar();
        mTitleField = (TextView) findViewById(R.id.scratch_fragment_title);
        mReferenceField = (TextView) findViewById(R.id.scratch_fragment_reference);
        mTitleField.setText(mScratch.getTitle());
        mReferenceField.setText(mScratch.getReference());
        scratchView = (ErasableImageView) this.findViewById(R.id.scratch_view);
        // The background uses the after-image URL, while the foreground loaded later uses the
        // scratch's media URL.
        String currentURL = CircuitMediaDownloader.getMediaURL(this, mScratch.getAfterImageURL(), mCircuitID);
        // A stop's download and a circuit's both put the images in the stop's folder.
        if (!currentURL.startsWith("file://")) {
            currentURL = StopMediaDownloader.getMediaURL(this, mScratch.getAfterImageURL(), mScratch.getStopId());
        }
        Picasso.with(this).load(currentURL).into(scratchBackgroundTarget);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so a missing key counts as the tutorial not yet having been shown.
        boolean showedTutorial = settings.getBoolean(PrferenceManagerShowTutorialKey, false);
        if (!showedTutorial){
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PrferenceManagerShowTutorialKey, true);
            // The flag is written with apply, which is asynchronous, before the dialog is shown.
            // Leaving the screen early still counts as having seen the tutorial.
            editor.apply();
            showTutorial();
        }
    }

    /**
     * Shows the first tutorial dialog and shows the second one on the first touch of the scratch view.
     */
    private void showTutorial() {
        final ScratchTutorialFragment fragment = ScratchTutorialFragment.newInstance(R.string.scratchimageactivity_tutorialtext1, R.drawable.scratch_swipe);
        fragment.show(getFragmentManager(), "tutorial_1");
        // Each call replaces the view's listener, so replaying the tutorial does not stack
        // listeners. The second dialog waits for a touch on the scratch view.
        scratchView.setListener(new ErasableImageView.ScratchListener() {
            @Override
            public void onFirstTouch() {
                final ScratchTutorialFragment fragment2 = ScratchTutorialFragment.newInstance(R.string.scratchimageactivity_tutorialtext2, R.drawable.scratch_double_tap);
                fragment2.show(getFragmentManager(), "tutorial_2");
            }
        });
    }

    /**
     * Fill the ActionBar
     */
    private void initActionBar(){
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(mScratch.getTitle());

        // In landscape the window goes fullscreen and the action bar is hidden. The title set
        // above only shows in portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getSupportActionBar().hide();
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getSupportActionBar().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scratch, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_info) {
            // Runs before showTutorial re-attaches the first-touch listener for the replayed
            // tutorial.
            scratchView.resetFirstScratch();
            showTutorial();
            return true;
        }
        if (id == android.R.id.home) {
            // Up navigation behaves exactly like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
