// Stand-in for Azure Mobile Engagement's EngagementAgent (analytics; that SDK is not served
// here). It sends nothing: it records what it is told (init, and the screens started and ended),
// in order, for a run or test to read with getReports().
package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EngagementAgent {

    private static EngagementAgent instance;

    private final Context applicationContext;
    private final List<String> reports = new ArrayList<String>();
    private EngagementConfiguration configuration;
    private String currentActivity;

    private EngagementAgent(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * One agent per application (a new application, as in each Robolectric test, gets a new one).
     */
    public static synchronized EngagementAgent getInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new EngagementAgent(applicationContext);
        }
        return instance;
    }

    public synchronized void init(EngagementConfiguration configuration) {
        this.configuration = configuration;
        reports.add("init");
    }

    /**
     * Reports that a screen is shown; the extras are not recorded.
     */
    public synchronized void startActivity(Activity activity, String activityName, Bundle extras) {
        currentActivity = activityName;
        reports.add("startActivity " + activityName);
    }

    public synchronized void endActivity() {
        reports.add("endActivity " + currentActivity);
        currentActivity = null;
    }

    public synchronized EngagementConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * What the agent was told, e.g. "init", "startActivity Home", "endActivity Home".
     */
    public synchronized List<String> getReports() {
        return Collections.unmodifiableList(new ArrayList<String>(reports));
    }
}
