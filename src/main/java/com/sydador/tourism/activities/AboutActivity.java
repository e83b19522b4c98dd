package com.sydador.tourism.activities;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.adapters.AboutListAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.utils.PaletteGeneratorTransform;
import com.sydador.tourism.viewHolders.AboutViewHolder;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * About screen: the client's cover image in a collapsing toolbar, then the about text and the
 * partners. The metadata and the partners cursor are loaded together by a CursorLoaderController,
 * and the list is built only once both have arrived.
 */
public class AboutActivity extends AppCompatEngagementActivity implements CursorLoaderController.ICursorLoaderCallback {

    private static final String TAG = "AboutActivity";

    private CursorLoaderController cursorLoaderController = new CursorLoaderController(this);
    private Handler handler = new Handler();

    //Views
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView mCoverImageView;
    private RecyclerView listView;

    //Properties
    private MetaData metaData;
    private Cursor partners;
    /**
     * The cover URL last handed to Picasso, so a reload of the same data does not load it again.
     */
    private String coverImageURL;
    /**
     * The postponed enter transition is started once, whichever way the cover load ends.
     */
    private boolean enterTransitionStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Holds the shared-element enter transition until the cover image is ready.
        ActivityCompat.postponeEnterTransition(this);

        // Landscape on large screens and portrait on others, like the other screens.
        if (DeviceUtils.isScreenLarge(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initCoverImage();

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar title takes the name of the about card's title, so the title is part of the
        // shared-element transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    view.setTransitionName(AboutViewHolder.TITLE_TRANSITION_NAME);
                }
            }
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Only the toolbar title is shown; the collapsing layout's own title would duplicate it.
        collapsingToolbar.setTitleEnabled(false);

        listView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        // The metadata and the partners; onDataLoaded fires once both have arrived.
        cursorLoaderController.load(this, CursorLoaderController.META_DATA_LOADER_ID, CursorLoaderController.PARTNERS_LOADER_ID);
    }

    private void initCoverImage() {
        mCoverImageView = (ImageView) findViewById(R.id.cover_image);

        // 16:9 of the screen width like the about card, but at most half the screen height.
        int width = DeviceUtils.getScreenResolution(this).x;
        int height = DeviceUtils.getScreenResolution(this).y;
        mCoverImageView.getLayoutParams().height = Math.min(width * 9 / 16, height / 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCoverImageView.setTransitionName(AboutViewHolder.HEADER_IMAGE_TRANSITION_NAME);
        }
    }

    /**
     * Loads the metadata's cover into the header, with the same gradient as the home cover and a
     * palette for the toolbar colours.
     */
    private void loadCoverImage(MetaData metaData) {
        String url = (metaData != null) ? metaData.getCoverImageURL() : null;

        // Picasso reports nothing for an empty request, so the transition is started here.
        if (url == null || url.isEmpty()) {
            startEnterTransition();
            return;
        }
        if (url.equals(coverImageURL)) {
            return;
        }
        coverImageURL = url;

        Picasso.with(this)
                .load(url)
                .placeholder(R.drawable.lineargradient_inverted)
                .error(R.drawable.lineargradient_inverted)
                .transform(GradientOverlayTransform.buildTopBottom())
                .transform(PaletteGeneratorTransform.instance())
                .into(mCoverImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        startEnterTransition();
                        initColors();
                    }

                    @Override
                    public void onError() {
                        startEnterTransition();
                    }
                });
    }

    /**
     * Toolbar scrim colours from the cover's palette, falling back to the theme colours. Posted so
     * it runs after Picasso has set the drawable.
     */
    private void initColors() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int mutedColor = ContextCompat.getColor(AboutActivity.this, R.color.colorPrimary);
                int mutedDarkColor = ContextCompat.getColor(AboutActivity.this, R.color.colorPrimaryDark);
                Drawable drawable = mCoverImageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    Palette palette = PaletteGeneratorTransform.getPalette(bitmap);
                    mutedColor = palette.getMutedColor(mutedColor);
                    mutedDarkColor = palette.getDarkMutedColor(mutedDarkColor);
                }
                collapsingToolbar.setContentScrimColor(mutedColor);
                collapsingToolbar.setStatusBarScrimColor(mutedDarkColor);
            }
        });
    }

    private void startEnterTransition() {
        if (!enterTransitionStarted) {
            enterTransitionStarted = true;
            ActivityCompat.startPostponedEnterTransition(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up plays the shared-element transition in reverse on API 21 and up.
        if (id == android.R.id.home) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.finishAfterTransition(this);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /////////////////////////////////////////////////////////////////////
    //// CursorLoaderController callbacks
    /////////////////////////////////////////////////////////////////////

    @Override
    public void onDataLoaded(HashMap<Integer, Object> data) {
        metaData = (MetaData) data.get(CursorLoaderController.META_DATA_LOADER_ID);
        partners = (Cursor) data.get(CursorLoaderController.PARTNERS_LOADER_ID);

        loadCoverImage(metaData);

        // The description row reads the metadata, so without it the list stays empty.
        if (metaData == null) {
            Log.e(TAG, "metadata is null");
            return;
        }

        // A reload delivers new data, so the adapter is rebuilt with it.
        AboutListAdapter adapter = new AboutListAdapter(this, metaData, partners);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoadFailed() {
        Log.d(TAG, "Data loading failed");
        startEnterTransition();
    }
}
