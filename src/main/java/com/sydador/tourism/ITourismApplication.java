/*
 * Declares the app font accessor and static handles for syncing, database, Google API and config;
 * as interface fields these handles are implicitly final and fixed at null.
 */
package com.sydador.tourism;

import android.graphics.Typeface;

import com.sydador.tourism.config.TourismAppConfig;
import com.sydador.tourism.controller.GoogleApiController;
import com.sydador.tourism.data.DBHelper;
import com.sydador.tourism.net.dataSync.DataSyncher;

public interface ITourismApplication {

    public Typeface getAppFont();

    public static DataSyncher dataSyncher = null;

    public static DBHelper dbHelper = null;

    public static GoogleApiController apiController = null;

    public static TourismAppConfig config = null;
}
