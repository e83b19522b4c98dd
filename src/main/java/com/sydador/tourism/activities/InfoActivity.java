package com.sydador.tourism.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.InfoListAdapter;
import com.sydador.tourism.contentProviders.MetaDataContentProvider;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.DividerItemDecoration;
import com.sydador.tourism.views.LoadingView;

/**
 * Shows the metadata list from MetaDataContentProvider and reacts to data sync events while it is
 * in the foreground.
 */
public class InfoActivity extends AppCompatEngagementActivity implements DataSyncListenerDelegate {

    //Constants
    private static final String TAG = "InfoActivity";
    public static final int META_DATA_LOADER_ID = 0;
    /**
     * Set to true once a cursor has been bound to the list and back to false on loader reset or
     * when a sync starts;
     * fillData re-queries only while it is false.
     */
    protected Boolean initialized = false;
    //Views
    protected LoadingView loadingView;
    private RecyclerView listView;
    private Handler handler = new Handler();
    //Properties
    private MetaData metaData;
    //Adapter
    private InfoListAdapter infoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Holds the enter transition back until the list is shown. It has to run before the
        // content view is set and drawn.
        ActivityCompat.postponeEnterTransition(this);

        //Determine if we are on a tablet
        boolean isTablet = DeviceUtils.isScreenLarge(getResources());
        // The orientation is fixed before the layout is inflated: landscape on large screens,
        // portrait otherwise.
        if (isTablet) {
            //Do not allow portrait on tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // setStatusBarColor only exists from API 21, so older devices skip this call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_info);

        //Setup toolbar
        Toolbar ab = (Toolbar) this.findViewById(R.id.toolbar);
        //Pad the toolbar top on API 21 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 15dp converted to pixels, for example 30px at density 2.0. Only the top padding is
            // set; the other sides become 0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            ab.setPadding(0, padding, 0, 0);
        }
        this.setSupportActionBar(ab);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above.
        this.getSupportActionBar().setTitle(this.getResources().getString(R.string.information));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingView = (LoadingView) findViewById(R.id.loading_view);

        listView = (RecyclerView) findViewById(R.id.listView);
        //Add Dividers
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, R.drawable.divider);
        listView.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);

        // Started after listView is set up, because the load callback attaches the adapter to it.
        initLoader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes with the reverse transition on API 21 and up. Every item, this one or any
        // other, is reported as handled.
        if (id == android.R.id.home) {
            // respond to menu item
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityCompat.finishAfterTransition(this);
            } else finish();
            return true;
        }
        return true;
    }

    /**
     * inits the loader
     */
    private void initLoader() {

        // When no loader with this id exists, one is created. Otherwise it is restarted, so a call
        // from fillData forces a fresh query.
        Loader loader = getSupportLoaderManager().getLoader(META_DATA_LOADER_ID);

        if (loader == null) {
            getSupportLoaderManager().initLoader(META_DATA_LOADER_ID, null, loaderCallback);
        } else {
            getSupportLoaderManager().restartLoader(META_DATA_LOADER_ID, null, loaderCallback);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //// Lifecycle methods
    /////////////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopListening in onPause, so sync callbacks only arrive while the activity
        // is resumed.
        TourismApplication.dataSyncListener.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TourismApplication.dataSyncListener.stopListening(this);
    }

    /////////////////////////////////////////////////////////////////////
    //// Loader Methods
    /////////////////////////////////////////////////////////////////////
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            //Create the loader with content provider URI
            CursorLoader cLoader;
            String sort = null;
            String selectionArgs[] = null;
            String selection = null;

            // No selection, selection arguments or sort order, so every row comes back in the
            // provider's default order.
            cLoader = new CursorLoader(InfoActivity.this, MetaDataContentProvider.CONTENT_URI, MetaData.projection, selection, selectionArgs, sort);
            return cLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
            // A null cursor leaves the list hidden and initialized false, so the next onDataReady
            // tries again.
            if (data != null) {
                if (handler == null) {
                    handler = new Handler();
                }
                //Run on UI thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first row is read; the whole MetaData comes from that one
                        // record.
                        initialized = true;
                        //Move to first return record
                        data.moveToFirst();
                        //Create MetaData from returned cursor
                        metaData = new MetaData(data);
                        //Initialise adapter with meta data
                        infoAdapter = new InfoListAdapter(InfoActivity.this, metaData);
                        //Populate list view with info list
                        listView.setAdapter(infoAdapter);

                        showListView();
                        ActivityCompat.startPostponedEnterTransition(InfoActivity.this);
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Cleared so a later onDataReady reloads the data.
            initialized = false;
        }
    };

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        loadingView.hide();
    }

    @Override
    public void onNoConnection() {
        loadingView.showNoConnectionView();
    }

    @Override
    public void onSynching() {
        loadingView.showSyncingView();
        // Marks the content as not initialized while a sync is running, so onDataReady reloads it.
        initialized = false;
    }

    @Override
    public void onDataReady() {
        fillData();
    }

    @Override
    public void onFail() {
        loadingView.showErrorView();
    }

    @Override
    public void onNewContent() {
        showNewContentAlertView();
    }

    protected void fillData() {
        // Once data has been bound, only a sync that started since (onSynching) reloads the list.
        if (!initialized) {
            //Reinit the loader
            initLoader();
        }
    }

    ////////////////////////////////////////////////////////////////
    //// ALERT VIEW METHODS
    ////////////////////////////////////////////////////////////////

    /**
     * Shows a new content popup to the user when new content is available.
     */
    protected void showNewContentAlertView() {
        Log.d(TAG, "Show new content alert view called");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.new_content_available));

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.sync_content))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.sync),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The syncer itself decides whether a sync actually runs.
                                TourismApplication.dataSyncher.syncDataIfNeeded();
                            }
                        })
                .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Adds the same bottom offset, in raw pixels, under every item.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

}
