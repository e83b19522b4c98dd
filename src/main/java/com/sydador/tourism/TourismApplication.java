package com.sydador.tourism;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.sydador.tourism.config.TourismAppConfig;
import com.sydador.tourism.controller.GoogleApiController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.managers.GeoFencingManager;
import com.sydador.tourism.net.dataSync.DataSyncListener;
import com.sydador.tourism.net.dataSync.DataSyncher;

public class TourismApplication extends Application implements ITourismApplication {


    public static DBHelper dbHelper;
    //this class is responsible for syncing with our API
    public static DataSyncher dataSyncher;

    public static GoogleApiController apiController;

    public static TourismAppConfig config;

    public static DataSyncListener dataSyncListener;

    public static GeoFencingManager geofencingManager;

    /**
     * The constructor builds dbHelper so that it is already non-null when onCreate() calls init().
     */
    public TourismApplication() {
        initDb();  //set up a SQLite database for our app
    }

    /**
     * Protected so that a subclass can open a different database name or version.
     */
    protected void initDb() {
        dbHelper = new DBHelper(this, "sk_tourism_database", null, DBHelper.DB_VERSION);
    }

    @Override
    public Typeface getAppFont() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // dataSyncListener is given geofencingManager, so geofencingManager must be constructed
        // before it.
        dbHelper.init(); //initialise SQLite DB

        // Instantiate the geofencing manager
        geofencingManager = new GeoFencingManager(this);
        // Instantiate new dataSyncher object
        dataSyncher = new DataSyncher(this);
        // Instantiate dataSyncListener
        dataSyncListener = new DataSyncListener(this, geofencingManager);

        //get the google play services api client
        apiController = new GoogleApiController(this);


        //fix the green edge glow on overScroll for API version < 21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform has no such drawable, and getDrawable then
            // throws.
            int glowDrawableId = getResources().getIdentifier("overscroll_glow", "drawable", "android");
            // Drawables loaded from one resource share their state, so tinting this instance
            // recolours the platform glow wherever it is drawn.
            Drawable androidGlow = ContextCompat.getDrawable(this, glowDrawableId);
            //tint androidGlow with the app theme color
            androidGlow.setColorFilter(ContextCompat.getColor(this, R.color.dark), PorterDuff.Mode.MULTIPLY);

            int edgeDrawableId = getResources().getIdentifier("overscroll_edge", "drawable", "android");
            Drawable overscrollEdge = ContextCompat.getDrawable(this, edgeDrawableId);

            //tint overscrollEdge with the app theme color
            overscrollEdge.setColorFilter(ContextCompat.getColor(this, R.color.dark), PorterDuff.Mode.SRC_ATOP);
        }


    }


    /**
     * A static nested class can be instantiated by the system on its own. It relies on onCreate()
     * having already set dataSyncher.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TourismApplication.dataSyncher.onNetworkStatusChange();
        }
    }
}
