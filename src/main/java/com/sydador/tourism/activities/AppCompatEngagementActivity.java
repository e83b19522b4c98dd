package com.sydador.tourism.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.microsoft.azure.engagement.EngagementAgent;

/**
 * Base of every activity of the app. Reports the screen to the Engagement agent while it is in the
 * foreground: the activity starts on resume and ends on pause.
 */
public abstract class AppCompatEngagementActivity extends AppCompatActivity {

    private static final String ACTIVITY_SUFFIX = "Activity";

    @Override
    protected void onResume() {
        EngagementAgent.getInstance(this).startActivity(this, getEngagementActivityName(), getEngagementActivityExtra());
        super.onResume();
    }

    @Override
    protected void onPause() {
        EngagementAgent.getInstance(this).endActivity();
        super.onPause();
    }

    /**
     * The name the screen is reported under: the class's simple name without its "Activity"
     * suffix, e.g. "Home" for HomeActivity.
     */
    protected String getEngagementActivityName() {
        String name = getClass().getSimpleName();
        if (name.endsWith(ACTIVITY_SUFFIX) && name.length() > ACTIVITY_SUFFIX.length()) {
            name = name.substring(0, name.length() - ACTIVITY_SUFFIX.length());
        }
        return name;
    }

    /**
     * Extra data reported with the screen. None by default.
     */
    protected Bundle getEngagementActivityExtra() {
        return null;
    }
}
