/*
 * Shows one circuit passed in the launching intent: the cover image is loaded with Picasso, its
 * palette colors the collapsing toolbar, and three cursors (circuit stops, then stops, then path
 * points) are loaded one after another through a single LoaderCallbacks that onDataLoaded drives.
 * On large screens the results fill a two-column RecyclerView through CircuitDetailsAdapter, whose
 * map view receives the activity lifecycle calls. On other screens a ViewPager holds the content,
 * and a local broadcast announces that the data is ready; public getters expose the cursors. The
 * sync menu item toggles between downloading the circuit's media through CircuitSyncController and
 * deleting it, and its icon tracks which state applies.
 */
package com.sydador.tourism.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.CircuitDetailsAdapter;
import com.sydador.tourism.adapters.CircuitPagerAdapter;
import com.sydador.tourism.contentProviders.CircuitPathPointContentProvider;
import com.sydador.tourism.contentProviders.CircuitStopContentProvider;
import com.sydador.tourism.contentProviders.StopContentProvider;
import com.sydador.tourism.controller.CircuitSyncController;
import com.sydador.tourism.fragments.IContentFragment;
import com.sydador.tourism.managers.PermissionsConstants;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloadManager;
import com.sydador.tourism.mediaDownloader.CircuitMediaDownloader;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.CircuitPathPoint;
import com.sydador.tourism.model.vo.CircuitStop;
import com.sydador.tourism.model.vo.Stop;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.utils.MyExceptionHandler;
import com.sydador.tourism.utils.PaletteGeneratorTransform;
import com.sydador.tourism.utils.ShareContentUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Implements SyncHandler so that the CircuitSyncController created in syncContent can report back
 * to onCircuitSyncComplete and onCircuitSyncFailed, which both refresh the sync icon.
 */
public class CircuitActivity extends AppCompatEngagementActivity
        implements CircuitSyncController.SyncHandler {

    /**
     * These ids are the switch keys in both onCreateLoader and onLoadFinished, so they must stay
     * distinct.
     */
    public static final int STOPS_LOADER_ID = 0;
    public static final int CIRCUIT_STOPS_LOADER_ID = 1;
    public static final int CIRCUIT_PATHS_LOADER_ID = 2;

    private final static String TAG = "CircuitActivity";

    /**
     * Read from the intent in onCreate and dereferenced throughout without a null check, so the
     * launching intent must carry a Circuit under the R.string.circuit key.
     */
    private Circuit circuit;

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView mCoverImageView;
    private ViewPager mViewPager;
    /**
     * Created with the activity, so runnables posted from the Picasso callback run on that thread
     * after the callback returns.
     */
    private Handler handler = new Handler();
    private Bitmap bitmap;
    private int mutedColor, mutedDarkColor;
    private CircuitDetailsAdapter circuitDetailsAdapter;

    /**
     * Each cursor is assigned in onLoadFinished and stays null until its loader delivers non-null
     * data.
     */
    private Cursor stopsCursor, circuitStopsCursor, stopsPathCursor;
    private CircuitPagerAdapter pagerAdapter;
    /**
     * Set to true only on a non-null result and never reset; onDataLoaded reads them to decide
     * whether to build the UI or start the next loader.
     */
    private boolean stopsLoaded, circuitStopsLoaded, stopPathPointsLoaded;
    /**
     * Assigned in onCreateOptionsMenu; checkSyncStatus and syncContent dereference it, so they
     * depend on the menu having been created.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition waits for the cover image; CoverCallback resumes it on both success
        // and error on Lollipop and later.
        ActivityCompat.postponeEnterTransition(this);

        // Orientation is requested before super.onCreate: landscape on large screens, portrait
        // otherwise.
        if (DeviceUtils.isScreenLarge(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circuit);
        circuit = getIntent().getParcelableExtra(getString(R.string.circuit));

        initCoverImage();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(circuit.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gives every TextView child of the toolbar the transition name "title_text" so a shared
        // element transition can match the title by that name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View view = toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    view.setTransitionName("title_text");
                }
            }
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Disabling the collapsing title leaves only the toolbar's own title visible.
        collapsingToolbar.setTitleEnabled(false);

        // The pager is built only on first creation and only on non-large screens. initTabLayout
        // relies on mViewPager having been set here; after a restore pagerAdapter stays null, which
        // onBackPressed checks.
        if (savedInstanceState == null) {
            if (!DeviceUtils.isScreenLarge(getResources())) {
                pagerAdapter =
                        new CircuitPagerAdapter(getSupportFragmentManager(), this, circuit);
                mViewPager = (ViewPager) findViewById(R.id.viewpager);
                mViewPager.setAdapter(pagerAdapter);
                // Keeps up to two pages on each side of the current one alive, so they are not
                // recreated when swiping.
                mViewPager.setOffscreenPageLimit(2);
            }
        }

        // Starts the load chain with the circuit stops; the stops and path point loaders are
        // started later from onDataLoaded.
        initLoader(CIRCUIT_STOPS_LOADER_ID, cursorLoaderCallback);
        // Replaces the process-wide default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
    }

    private void initCoverImage() {
        mCoverImageView = (ImageView) findViewById(R.id.cover_image);
        // The remote cover URL is passed with the circuit id, and the result is what Picasso loads
        // below.
        String coverImageURL = CircuitMediaDownloader.getMediaURL(this,
                circuit.getCoverImageURL(), circuit.getUniqueId());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The circuit id makes the name unique per circuit, e.g. id "42" gives
            // "circuit_cover_image_42".
            String transitionName = "circuit_cover_image_" + circuit.getUniqueId();
            mCoverImageView.setTransitionName(transitionName);
        }
        CoverCallback callback = new CoverCallback();
        PaletteGeneratorTransform paletteTransform = PaletteGeneratorTransform.instance();

        // Transformations run in order, so the palette transform sees the bitmap after the
        // gradient overlay; the same drawable is shown while loading and on failure.
        Picasso.with(this)
                .load(coverImageURL)
                .placeholder(R.drawable.lineargradient_inverted)
                .error(R.drawable.lineargradient_inverted)
                .transform(GradientOverlayTransform.buildTopBottom())
                .transform(paletteTransform)
                .into(mCoverImageView, callback);
    }

    /**
     * Called only from the cover callback on non-large screens, and it relies on mViewPager having
     * been set in onCreate.
     */
    private void initTabLayout() {
        // Give the TabLayout the ViewPager.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.requestFocus();
    }

    /**
     * An existing loader is restarted instead of reused, so onCreateLoader builds a fresh query
     * from the current state, such as the latest circuitStopsCursor.
     */
    protected void initLoader(int id, LoaderManager.LoaderCallbacks callback) {
        Log.d(TAG, "initLoader with id " + id);
        Loader loader = getSupportLoaderManager().getLoader(id);
        if (loader == null) {
            getSupportLoaderManager().initLoader(id, null, callback);
        } else {
            getSupportLoaderManager().restartLoader(id, null, callback);
        }
    }

    private void shareCircuit() {
        // The drawing cache captures what the ImageView shows at this moment, including the
        // gradient overlay, or the placeholder if the image has not loaded.
        mCoverImageView.buildDrawingCache();
        Bitmap bmap = mCoverImageView.getDrawingCache();
        String msg = getResources().getString(R.string.share);
        String title = getResources().getString(R.string.share_message_title);
        ShareContentUtility.navigateToSharingContent(this, bmap, msg, title);
    }

    private void syncContent() {
        Log.w(TAG, "\nsyncContent()\n");
        // Acts as a toggle. Media already downloaded is deleted; otherwise a download is started.
        // The delete branch reads circuitStopsCursor, so until the circuit stops have loaded it
        // does nothing.
        Boolean downloaded = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());
        // If the circuit has not been downloaded, the else branch starts a sync whose result is
        // reported through the SyncHandler callbacks.
        if (downloaded) {
            if (circuitStopsCursor == null) {
                return;
            }
            // Position before the first row so the loop below reads every stop
            circuitStopsCursor.moveToPosition(-1);

            ArrayList<CircuitStop> circuitStops = new ArrayList<CircuitStop>();
            while (circuitStopsCursor.moveToNext()) {
                CircuitStop circuitStop = new CircuitStop(circuitStopsCursor);
                circuitStops.add(circuitStop);
            }

            // The circuit and the full list of its stops are passed so the delete can cover the
            // media of each stop.
            boolean folderDeleted =
                    CircuitMediaDownloadManager.get(this).deleteCircuitFolder(circuit, circuitStops);

            if (folderDeleted) {
                Log.d(TAG, "Deleted folders");
                // Only a successful delete switches the icon back to download; after starting a
                // download the icon is updated later by the sync callbacks.
                mMenu.findItem(R.id.action_sync).setIcon(ContextCompat.getDrawable(this,
                        R.drawable.ic_cloud_download_white_24dp));
            } else {
                Log.d(TAG, "Error deleting folder");
            }
        } else {
            CircuitSyncController syncController = new CircuitSyncController(this, this);
            syncController.syncContent(circuit);
        }

        // Sent as soon as either branch returns, whether or not the delete succeeded; the early
        // return above skips it.
        Intent intent = new Intent(getString(R.string.circuit_updated));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is checked, and sharing runs only for the request code
            // mapped to WRITE_EXTERNAL_STORAGE.
            if (requestCode == PermissionsConstants
                    .getRequestCodeForPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                shareCircuit();
            }
        } else {
            Log.d(TAG, "Cannot share because external storage permission is not granted");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_circuit, menu);
        getSupportActionBar().setTitle(circuit.getTitle());
        mMenu = menu;
        // Must run after mMenu is assigned, because checkSyncStatus looks up the sync item through
        // it.
        checkSyncStatus();
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Shows cloud-off when the media has been downloaded, meaning a tap will delete it, and
     * cloud-download otherwise.
     */
    private void checkSyncStatus() {
        Boolean downloaded = CircuitMediaDownloader.mediaDownloadedOnce(circuit.getUniqueId());
        if (downloaded) {
            mMenu.findItem(R.id.action_sync).setIcon(ContextCompat.getDrawable(this,
                    R.drawable.ic_cloud_off_white_24dp));
        } else {
            mMenu.findItem(R.id.action_sync).setIcon(ContextCompat.getDrawable(this,
                    R.drawable.ic_cloud_download_white_24dp));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // On Lollipop and later, finishAfterTransition plays the return shared element
                // transition before closing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
                return true;
            }

            // Share and sync break out of the switch and fall through to return true below.
            case R.id.action_share: {
                shareCircuit();
                break;
            }

            case R.id.action_sync: {
                syncContent();
                break;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // On small screens, the current page's content view is hidden (when the pager was built
        // here) and back navigation still proceeds. On large screens, an open popup consumes the
        // back press.
        if (!DeviceUtils.isScreenLarge(getResources())) {
            if (pagerAdapter != null) {
                // The cast requires every page the adapter returns to implement IContentFragment.
                IContentFragment currentFragment =
                        (IContentFragment) pagerAdapter.getItem(mViewPager.getCurrentItem());
                currentFragment.hideContentView();
            }
        } else {
            if (circuitDetailsAdapter != null && circuitDetailsAdapter.isPopupShown()) {
                circuitDetailsAdapter.hidePopup();
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Both outcomes re-read the downloaded flag, so the icon reflects the stored state and not the
     * attempt.
     */
    @Override
    public void onCircuitSyncComplete() {
        Log.d(TAG, "onCircuitSyncComplete");
        checkSyncStatus();
    }

    @Override
    public void onCircuitSyncFailed() {
        Log.d(TAG, "onCircuitSyncFailed");
        checkSyncStatus();
    }

    /**
     * Resumes the postponed transition, then derives the toolbar colors from the loaded bitmap.
     */
    private class CoverCallback implements com.squareup.picasso.Callback {

        @Override
        public void onSuccess() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                startPostponedEnterTransition();
            }

            // Posted so the palette and tab work runs after Picasso's callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bitmap = ((BitmapDrawable) mCoverImageView.getDrawable()).getBitmap();
                    Palette palette = PaletteGeneratorTransform.getPalette(bitmap);

                    // Falls back to colorPrimary when the palette has no muted swatch.
                    mutedColor = palette.getMutedColor(
                            ContextCompat.getColor(CircuitActivity.this, R.color.colorPrimary));

                    collapsingToolbar.setContentScrimColor(mutedColor);
                    collapsingToolbar.setStatusBarScrimColor(mutedDarkColor);

                    // On non-large screens the tabs are linked to the pager only after a
                    // successful cover load.
                    if (!DeviceUtils.isScreenLarge(getResources())) {
                        initTabLayout();
                    }
                }
            });
        }

        @Override
        public void onError() {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // resume any pending shared element transition after a failed image load
                startPostponedEnterTransition();
            }
        }
    }

    /**
     * A single callback serves all three loader ids; onCreateLoader picks the query by id, and
     * onLoadFinished picks the field to fill by id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallback =
            new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = null;
            Uri contentUri = null;
            String selection = "";
            String[] selectionArgs = null;
            String sortOrder = null;

            switch (id) {
                // The stop ids come from the circuit stops cursor loaded earlier, collected in
                // that cursor's row order.
                case STOPS_LOADER_ID: {
                    Log.d(TAG, "Loading stop cursor");
                    projection = Stop.projection;
                    contentUri = StopContentProvider.CONTENT_URI;
                    ArrayList<String> ids = new ArrayList<String>();

                    // moveToFirst reads the first row and moveToNext reads the rest, which leaves
                    // the cursor past its last row.
                    if (circuitStopsCursor.getCount() > 0) {
                        circuitStopsCursor.moveToFirst();
                        CircuitStop circuitStop = new CircuitStop(circuitStopsCursor);
                        ids.add(circuitStop.getStopId());

                        while (circuitStopsCursor.moveToNext()) {
                            circuitStop = new CircuitStop(circuitStopsCursor);
                            ids.add(circuitStop.getStopId());
                        }

                        selectionArgs = ids.toArray(new String[ids.size()]);
                    }

                    // published is stored as 1/0; one placeholder per id, all under the
                    // published test.
                    int size = ids.size();
                    // Builds one placeholder per id: with three ids the selection is "published =
                    // 1 AND (id = ? OR id = ? OR id = ?)", matched by the three selectionArgs.
                    if (size > 0) {
                        selection = "published = 1 AND (id = ?";
                        for (int i = 1; i < size; i++) {
                            selection += " OR id = ?";
                        }
                        selection += ")";
                    } else {
                        selection = "published = 1 AND id = ?";
                    }

                    break;
                }

                case CIRCUIT_STOPS_LOADER_ID: {
                    Log.d(TAG, "Loading circuit stop cursor");
                    projection = CircuitStop.projection;
                    contentUri = CircuitStopContentProvider.CONTENT_URI;
                    // Only rows belonging to this circuit, matched by its unique id.
                    selection = "circuitid = ?";
                    selectionArgs = new String[]{circuit.getUniqueId()};
                    break;
                }

                case CIRCUIT_PATHS_LOADER_ID: {
                    Log.d(TAG, "Loading circuit path cursor");
                    projection = CircuitPathPoint.projection;
                    contentUri = CircuitPathPointContentProvider.CONTENT_URI;
                    selection = "circuitid=?";
                    selectionArgs = new String[]{circuit.getUniqueId()};
                    // Path points come back ordered by orderingvalue, ascending by SQL default, so
                    // they can be read as a sequence.
                    sortOrder = "orderingvalue";
                    break;
                }
            }

            return new CursorLoader(CircuitActivity.this,
                    contentUri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null result leaves the flags unchanged, but onDataLoaded still runs to decide the
            // next step.
            if (data == null) {
                Log.d(TAG, "Cursor Load Finished, Data is null - Id : " + loader.getId());
                onDataLoaded();
            } else {
                switch (loader.getId()) {
                    case STOPS_LOADER_ID: {
                        stopsCursor = data;
                        stopsLoaded = true;
                        break;
                    }

                    case CIRCUIT_STOPS_LOADER_ID: {
                        circuitStopsCursor = data;
                        circuitStopsLoaded = true;
                        break;
                    }

                    case CIRCUIT_PATHS_LOADER_ID: {
                        stopsPathCursor = data;
                        stopPathPointsLoaded = true;
                        break;
                    }
                }

                onDataLoaded();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Runs after every load. It starts at most one further loader per call, stops before path
     * points, so the loads form a chain. The finished UI is built once the stops and circuit stops
     * have loaded, and the path points too when the circuit path feature is on.
     */
    private void onDataLoaded() {
        // The feature flag is read on every call, so it decides whether the path points must load
        // before the UI is built.
        Boolean usesFeature = TourismApplication.config.usesCircuitPathFeature();

        // If the configuration is using circuit path feature, then all cursors should be
        // populated before adding them to adapter.
        if (stopsLoaded && circuitStopsLoaded && (stopPathPointsLoaded || !usesFeature)) {
            // Large screens build the list here; otherwise the circuit_stops_loaded broadcast lets
            // receivers read the cursors through the public getters.
            if (DeviceUtils.isScreenLarge(getResources())) {
                initList();
            } else {
                Intent intent = new Intent(getString(R.string.circuit_stops_loaded));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else {
            Log.d(TAG, "stopsLoaded : " + stopsLoaded);
            Log.d(TAG, "circuitStopsLoaded : " + circuitStopsLoaded);
            Log.d(TAG, "stopPathPointsLoaded : " + stopPathPointsLoaded);

            // With the feature on, the first call (circuit stops loaded) starts the stops loader,
            // the second starts the path loader, and the third builds the UI. With the feature
            // off, the second call builds the UI directly.
            if (!stopsLoaded) {
                initLoader(STOPS_LOADER_ID, cursorLoaderCallback);
            } else if (!stopPathPointsLoaded) {
                initLoader(CIRCUIT_PATHS_LOADER_ID, cursorLoaderCallback);
            }
        }
    }

    private void initList() {
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // Two spans: positions 0 and 1 take one span each and share the first row, and every later
        // position takes both spans, one item per row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                return (position < 2) ? 1 : 2;
            }
        });
        list.setLayoutManager(manager);
        // The adapter gets the stops and path point cursors; the path point cursor can still be
        // null when the circuit path feature is off.
        circuitDetailsAdapter =
                new CircuitDetailsAdapter(this, circuit, stopsCursor, stopsPathCursor);
        list.setAdapter(circuitDetailsAdapter);
    }

    /**
     * This restarts the circuit stops loader, not the stops loader. The bundle is ignored by
     * onCreateLoader. Because the loaded flags stay true, the reload ends in onDataLoaded building
     * the UI again without re-running the other loaders.
     */
    public void restartStopsLoader(Bundle data) {
        getSupportLoaderManager().restartLoader(CIRCUIT_STOPS_LOADER_ID, data, cursorLoaderCallback);
    }

    /**
     * Each getter returns null until its loader has delivered data.
     */
    public Cursor getStopsCursor() {
        return stopsCursor;
    }

    public Cursor getCircuitStopsCursor() {
        return circuitStopsCursor;
    }

    public Cursor getStopsPathPointsCursor() {
        return stopsPathCursor;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after initList on large screens, and its map view can also be
        // null, so each forward checks both.
        if (circuitDetailsAdapter != null && circuitDetailsAdapter.getMapView() != null) {
            circuitDetailsAdapter.getMapView().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (circuitDetailsAdapter != null && circuitDetailsAdapter.getMapView() != null) {
            circuitDetailsAdapter.getMapView().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (circuitDetailsAdapter != null && circuitDetailsAdapter.getMapView() != null) {
            circuitDetailsAdapter.getMapView().onDestroy();
        }

        getSupportLoaderManager().destroyLoader(STOPS_LOADER_ID);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (circuitDetailsAdapter != null && circuitDetailsAdapter.getMapView() != null) {
            circuitDetailsAdapter.getMapView().onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (circuitDetailsAdapter != null && circuitDetailsAdapter.getMapView() != null) {
            // The map view writes its state into the same bundle the activity saves.
            circuitDetailsAdapter.getMapView().onSaveInstanceState(outState);
        }
    }
}
