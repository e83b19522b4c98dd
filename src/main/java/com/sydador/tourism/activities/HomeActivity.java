/*
 * Runs the home screen: it fixes the orientation and toolbar, starts location through the
 * application's api controller, and either starts a remote data sync or, when offline, loads local
 * data at once. The sync callbacks (onSynching, onNoConnection, onFail, onNewContent, onDataReady)
 * drive the UI. onDataReady asks cursorLoaderController for the metadata, circuit,
 * featured-circuit and stop loaders. Their results come back in onDataLoaded, which keeps the map,
 * sets the cover image on large screens and passes the map to the pager adapter. Location
 * broadcasts and the onPause/onResume pair start and stop location updates.
 */
package com.sydador.tourism.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.location.LocationServices;
import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementConfiguration;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.adapters.HomeViewPagerAdapter;
import com.sydador.tourism.controller.CursorLoaderController;
import com.sydador.tourism.controller.GoogleApiController;
import com.sydador.tourism.fragments.HomeMapFragment;
import com.sydador.tourism.model.vo.MetaData;
import com.sydador.tourism.net.dataSync.DataSyncListenerDelegate;
import com.sydador.tourism.utils.AppRater;
import com.sydador.tourism.utils.BitmapUtils;
import com.sydador.tourism.utils.DeviceUtils;
import com.sydador.tourism.utils.GradientOverlayTransform;
import com.sydador.tourism.utils.NetworkConnectivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class HomeActivity extends AppCompatEngagementActivity implements DataSyncListenerDelegate,CursorLoaderController.ICursorLoaderCallback {

    public static final String TAG = "HomeActivity";
    private ViewPager viewPager;
    private HomeViewPagerAdapter pagerAdapter;
    /**
     * Built at field initialisation with this activity as callback, so load results arrive in
     * onDataLoaded or onLoadFailed.
     */
    private CursorLoaderController cursorLoaderController= new CursorLoaderController(this);
    /**
     * Last map received in onDataLoaded, keyed by loader id; it stays null until the first load
     * finishes and is handed out through getData.
     */
    private HashMap<Integer,Object> data;
    /**
     * A circuit_updated local broadcast reloads all data by calling onDataReady, the same path
     * used after a sync or when offline.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"updateReceiver");
            onDataReady();
        }
    };

    /**
     * Activity Lifecyle
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The task description constructor and getDrawable used here need LOLLIPOP or later, so
        // older devices keep the default recents entry.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //set the label of the activity
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name),
                    BitmapUtils.drawableToBitmap(getDrawable(R.drawable.ic_launcher_outline_large)),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        }

        //Force landscape mode on large screens
        if(DeviceUtils.isScreenLarge(getResources())){
            // The orientation is requested before super.onCreate and before the layout is set, so
            // the screen is built in its final orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            int paddingDp = 15;
            // Converts 15dp to pixels for the current density; for example, at a density of 2.0
            // this gives 30 pixels of top padding on the toolbar.
            int paddingPixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,paddingDp, getResources().getDisplayMetrics());
            Log.e(TAG, "Tab padding : "+paddingPixel);
            toolbar.setPadding(0,paddingPixel,0,0);
        }

        setSupportActionBar(toolbar);

        //Acquire user location
        TourismApplication app = (TourismApplication) getApplication();
        // When the api client is not connected yet, updates cannot start now, so a one-shot
        // receiver waits for the location_available broadcast and starts them then.
        if(!app.apiController.isConnected()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(locationAvailableReceiver,
                    new IntentFilter(getString(R.string.location_available)));
            app.apiController.connect(this);
        }else {
            TourismApplication connectedApp = (TourismApplication) getApplication();
            // Already connected, so location updates start right away without waiting for a
            // broadcast.
            connectedApp.apiController.startLocationUpdates(this);
        }
        // This receiver is registered on every create, independent of the location branch above,
        // and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(getString(R.string.circuit_updated)));

        // setup the view pager and its tabs
        if (savedInstanceState == null) {
            // The pager is built only on a fresh start. After a restore from saved state,
            // pagerAdapter and viewPager stay null, which is why onBackPressed and the sync and
            // load callbacks check pagerAdapter first.
            pagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(),this);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to two pages on each side of the current one alive, so their fragments are
            // not rebuilt when the user swipes between them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the action bar title in step with the page the user lands on.
                    getSupportActionBar().setTitle(pagerAdapter.getPageTitle(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Setting the adapter does not fire onPageSelected for the first page, so its title is
            // set here by hand.
            getSupportActionBar().setTitle(pagerAdapter.getPageTitle(0));
            // Must run after viewPager and pagerAdapter are assigned, because the tabs are built
            // from both.
            initTabLayout();
            if(DeviceUtils.isScreenLarge(getResources())) {
                //Customize toolbar for large screens
                CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                collapsingToolbar.setTitleEnabled(false);
                collapsingToolbar.setContentScrimColor(ContextCompat.getColor(this, R.color.colorPrimary));
                Button button = (Button) findViewById(R.id.about_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
                        startActivity(intent);
                    }
                });
            }
            // The logo is set only on a fresh start, inside the same branch that builds the pager.
            toolbar.setLogo(R.drawable.home_icon);
        }

        // Online: this activity registers as a sync listener, and the syncher decides whether a
        // sync is needed and reports back through the delegate methods below. Offline: local data
        // is loaded straight away through onDataReady.
        if(NetworkConnectivity.isConnected(this)){
            TourismApplication app2 = (TourismApplication) getApplication();
            //register to be informed about onDataSync events.
            app2.dataSyncListener.register(this);
            app2.dataSyncher.syncDataIfNeeded();
        }else{
            onDataReady();
        }

        // The rater is set up with zero days and a launch threshold of 2, and show() only displays
        // the prompt when those conditions are met.
        AppRater appRate = new AppRater(this);

        // App rater setup (WHEN to ask)
        appRate.setDaysBeforePrompt(0);
        appRate.setLaunchesBeforePrompt(2);
        appRate.setPhrases(
                R.string.rate_title,
                R.string.rate_explanation,
                R.string.rate_now,
                R.string.rate_later,
                R.string.rate_never);
        //If the requirements are met, show the rating
        appRate.show();

        //Engagement agent configuration
        EngagementConfiguration eConfiguration = new EngagementConfiguration();
        // The Engagement agent is configured and initialised on every create of this activity,
        // after the rest of the UI setup.
        eConfiguration.setConnectionString("Endpoint=app-collection.example;" +
                "SdkKey=<sdk-key>;" +
                "AppId=<app-id>");
        // Set to true to enable geofences based on location areas
        eConfiguration.setLazyAreaLocationReport(true);
        // Init the Engagement SDK
        EngagementAgent.getInstance(this).init(eConfiguration);

    }

    /**
     * Binds the tabs to the pager in fixed, fill mode, then replaces each generated tab with the
     * adapter's custom view. The loop must follow setupWithViewPager, which creates the tabs it
     * walks over.
     */
    private void initTabLayout(){
        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setupWithViewPager(viewPager);

        for(int i=0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.getTabView(i));
        }

        tabLayout.requestFocus();
    }

    /**
     * Loads the cover image asynchronously through Picasso with a top-to-bottom gradient applied.
     * A null metaData leaves the image view unchanged.
     */
    private void initCoverImage(MetaData metaData){
        ImageView coverImageView = (ImageView) findViewById(R.id.cover_image);

        if(metaData!=null){
            Picasso.with(this).
                    load(metaData.getCoverImageURL())
                    .transform(GradientOverlayTransform.buildTopBottom())
                    .into(coverImageView);
            //Set transition name
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
                // Gives the view a transition name so it can take part in a shared-element
                // transition on LOLLIPOP or later.
                coverImageView.setTransitionName("about_header_image");
            }
        }
    }

    @Override
    protected void onPause() {
        // Location updates run only while the activity is in the foreground; onResume starts them
        // again.
        TourismApplication app = (TourismApplication) getApplication();
        app.apiController.stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onResume() {
        TourismApplication app = (TourismApplication) getApplication();
        // The check avoids a second start when updates are already running, for example after
        // onCreate started them on a connected client.
        if(!app.apiController.isRequestingLocationUpdates()) {
            app.apiController.startLocationUpdates(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TourismApplication app = (TourismApplication) getApplication();
        app.apiController.stopLocationUpdates();
        // Removes this activity from the sync listener so no sync callbacks reach a destroyed
        // activity.
        app.dataSyncListener.stopListening(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationAvailableReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int result,Intent intent) {
        // Handles the return from the location-settings request. It ignores the result code and
        // checks whether the GPS provider is now on.
        if (requestCode == GoogleApiController.LOCATION_SETTINGS_REQUEST) {
            // is the location provider enabled?
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isProviderOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(isProviderOn){
                //location should be available
                TourismApplication app = (TourismApplication) getApplication();
                // The last known location can still be null right after GPS is turned on. In that
                // case updates are started instead of sending location_available.
                app.apiController.setLastGPSLocation(LocationServices.FusedLocationApi.getLastLocation(app.apiController.getApiClient()));

                TourismApplication lastgpsApp = (TourismApplication) getApplication();
                if(lastgpsApp.apiController.getLastGPSLocation()!=null){
                    //let the listeners know that location info is ready to be accessed
                    Intent i = new Intent(getString(R.string.location_available));
                    // Tells listeners such as locationAvailableReceiver that a location can now be
                    // read.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                }else{
                    //startlocation updates
                    app.apiController.startLocationUpdates(this);
                }
            }
        }
        super.onActivityResult(requestCode, result, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults means the request was interrupted. Only the first result is
        // checked, so the location permission must be the first one requested under
        // LOCATION_PERMISSION_REQUEST.
        if (grantResults.length>0 && requestCode==GoogleApiController.LOCATION_PERMISSION_REQUEST) {
            // is the granted permissions the one we wanted?
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // is the location provider enabled?
                LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // After the permission is granted, the same GPS check, last-location read and
                // broadcast-or-start flow runs as in onActivityResult.
                boolean isProviderOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if(isProviderOn){
                    //location should be available
                    TourismApplication app = (TourismApplication) getApplication();
                    app.apiController.setLastGPSLocation(LocationServices.FusedLocationApi.getLastLocation(app.apiController.getApiClient()));

                    TourismApplication lastgpsApp = (TourismApplication) getApplication();
                    if(lastgpsApp.apiController.getLastGPSLocation()!=null){
                        //let the listeners know that location info is ready to be accessed
                        Intent i = new Intent(getString(R.string.location_available));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                    }else{
                        //startlocation updates
                        app.apiController.startLocationUpdates(this);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * One-shot receiver. It unregisters itself first, swallowing any error from unregistering, so
     * updates start only once per registration.
     */
    private BroadcastReceiver locationAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent mintent) {
            try {
                LocalBroadcastManager.getInstance(HomeActivity.this).unregisterReceiver(locationAvailableReceiver);
            }catch (Exception e){ }
            TourismApplication app = (TourismApplication) getApplication();
            app.apiController.startLocationUpdates(HomeActivity.this);
        }
    };

    /**
     * Handles the back button in the header, depending on the context.
     */
    @Override
    public void onBackPressed() {
        // A null adapter means the pager was never built (restored state), so back behaves
        // normally.
        if (pagerAdapter != null) {
            // the map fragment is the third page
            HomeMapFragment mapFragment = (HomeMapFragment)pagerAdapter.getItem(HomeViewPagerAdapter.MAP);
            // The first back press closes an open marker popup on the map page; only a later press
            // leaves the activity.
            if (mapFragment.isMarkerShown()) {
                // Handle the back button to close the marker popup first
                mapFragment.hideMarkerPopup();
            } else {
                // Handle the back button to exit the activity
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Action bar
     * */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_home,menu);

        super.onCreateOptionsMenu(menu);
        // Returns true so the inflated menu is shown.
        return true;
    }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
     // Handle action bar item clicks here.
     int id = item.getItemId();

     switch(id){
     // The info and settings items each open their own activity and consume the click; any other
     // item goes to the superclass.
     case R.id.action_info:
         Intent intent_info = new Intent(this,InfoActivity.class);
             startActivity(intent_info);
         break;
     case R.id.action_settings:
         Intent intent_settings = new Intent(this,SettingsActivity.class);
             startActivity(intent_settings);
         break;
     default:
     return super.onOptionsItemSelected(item);
     }
     return true;
     }

    /**
     * New content alert view
     * */
    protected Boolean popupShown = false;
    /**
     * popupShown keeps more than one new-content dialog from stacking; either button resets it to
     * false.
     */
    public void showNewContentAlertView(){

        if(popupShown==false){
            Log.d(TAG, "Show new content alert view called");
            // get an alert builder
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.new_content_available));
            builder.setMessage(getString(R.string.sync_content)).setCancelable(true).setPositiveButton(getString(R.string.sync),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            TourismApplication app = (TourismApplication) getApplication();
                            // Sync runs the sync check again, while Later loads the data that is
                            // already stored locally.
                            app.dataSyncher.syncDataIfNeeded();
                            dialog.dismiss();
                            popupShown = false;
                        }
                    }
            );
            builder.setNegativeButton(getString(R.string.later),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onDataReady();
                            dialog.cancel();
                            popupShown = false;
                        }
                    }
            );
            AlertDialog alert = builder.create();
            alert.show();
            popupShown = true;
        }else{
            Log.d(TAG,"popup is shown");
        }
    }

    /**
     * DataSync delegate methods
     * These are methods that keep the ui informed regarding remote data synching events
     * */
    public CursorLoaderController getCursorLoaderController() {
        return cursorLoaderController;
    }
    @Override
    public void onNoConnection() {
        // The adapter may be null after a restore from saved state, so sync events are then
        // dropped.
        if (pagerAdapter != null) {
            pagerAdapter.onNoConnection();
        }
    }

    @Override
    public void onSynching() {
        if (pagerAdapter != null) {
            pagerAdapter.onSynching();
        }
    }
    @Override
    public void onDataReady() {
        // The ids requested here become the keys of the map passed to onDataLoaded, where
        // META_DATA_LOADER_ID is read as MetaData.
        cursorLoaderController.load(this, CursorLoaderController.META_DATA_LOADER_ID,
                CursorLoaderController.CIRCUIT_LOADER_ID, CursorLoaderController.FEATURED_CIRCUIT_LOADER_ID,
                CursorLoaderController.STOPS_LOADER_ID);
    }

    @Override
    public void onFail() {
        if (pagerAdapter != null) {
            pagerAdapter.onFail();
        }
    }

    @Override
    public void onNewContent() {
        // New remote content is only offered to the user; nothing is downloaded until they choose
        // Sync.
        showNewContentAlertView();
    }

    @Override
    public void onDataLoaded(HashMap<Integer, Object> data) {
        // Keeps the map so fragments can read it later through getData.
        this.data = data;

        if(DeviceUtils.isScreenLarge(getResources())) {
            // Only large screens show the cover image. Because the metadata entry is cast to
            // MetaData, the value under META_DATA_LOADER_ID must be that type or null.
            MetaData metaData = (MetaData) data.get(CursorLoaderController.META_DATA_LOADER_ID);
            initCoverImage(metaData);
        }

        if (pagerAdapter != null) {
            pagerAdapter.onDataLoaded(data);
        }
    }

    @Override
    public void onLoadFailed() {
        // A failed load is only logged; the pager is not told, so it keeps whatever it showed
        // before.
        Log.d(TAG,"Data loading failed");
    }

    public HashMap<Integer, Object> getData() {
        return data;
    }
}
