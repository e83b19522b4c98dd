package com.sydador.tourism.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.sydador.tourism.R;

/**
 * Asks the user to rate the app once it has been launched often enough and installed long enough.
 * Launches and the first launch date are counted in SharedPreferences; "No thanks" or rating stops
 * the prompts for good, "Later" starts the count again.
 */
public class AppRater {

    private static final String TAG = "AppRater";

    private static final String PREFERENCES_NAME = "apprater";
    private static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH_DATE = "date_firstlaunch";

    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private final Context context;

    private int daysBeforePrompt = 3;
    private int launchesBeforePrompt = 7;

    private int titleId = R.string.rate_title;
    private int explanationId = R.string.rate_explanation;
    private int rateNowId = R.string.rate_now;
    private int rateLaterId = R.string.rate_later;
    private int rateNeverId = R.string.rate_never;

    public AppRater(Context context) {
        this.context = context;
    }

    public AppRater setDaysBeforePrompt(int days) {
        this.daysBeforePrompt = days;
        return this;
    }

    public AppRater setLaunchesBeforePrompt(int launches) {
        this.launchesBeforePrompt = launches;
        return this;
    }

    /**
     * String resources of the dialog: title, message and the three buttons.
     */
    public AppRater setPhrases(int title, int explanation, int rateNow, int rateLater, int rateNever) {
        this.titleId = title;
        this.explanationId = explanation;
        this.rateNowId = rateNow;
        this.rateLaterId = rateLater;
        this.rateNeverId = rateNever;
        return this;
    }

    /**
     * Counts this launch and shows the dialog when both requirements are met. Call once per
     * launch.
     */
    public void show() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);

        long firstLaunchDate = prefs.getLong(KEY_FIRST_LAUNCH_DATE, 0);
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH_DATE, firstLaunchDate);
        }
        editor.apply();

        if (launchCount >= launchesBeforePrompt
                && System.currentTimeMillis() >= firstLaunchDate + daysBeforePrompt * DAY_IN_MILLIS) {
            showRateDialog(prefs);
        }
    }

    private void showRateDialog(final SharedPreferences prefs) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        String appName = context.getString(R.string.app_name);

        // Extra arguments are ignored by strings without placeholders.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(titleId, appName))
                .setMessage(context.getString(explanationId, appName))
                .setPositiveButton(rateNowId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        openStorePage();
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(rateLaterId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ask again after the same number of launches and days.
                        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0)
                                .putLong(KEY_FIRST_LAUNCH_DATE, System.currentTimeMillis())
                                .apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(rateNeverId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The store app's page for this package, or the store's web page without a store app.
     */
    private void openStorePage() {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "No store app, opening the store's web page");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Log.e(TAG, "Cannot open the store page", e2);
            }
        }
    }
}
