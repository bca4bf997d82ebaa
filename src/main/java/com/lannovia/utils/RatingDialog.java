/*
 * Decides on each call to show() whether to put up a rating prompt. It keeps a launch counter, the
 * time of the first counted launch and a never flag in a private SharedPreferences file.
 * Thresholds and texts come from the setters and configure(), so they must be set before show().
 * The dialog's buttons write back to the same file, and that choice governs later show() calls.
 */
package com.lannovia.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lannovia.util.LinkOpener;

/**
 * Asks the user to rate an app once it has been launched often and long enough. Every show()
 * counts a launch and, on the first one, notes the date; the dialog appears when both the launch
 * count and the days since the first launch reach their thresholds. Rate opens the store listing
 * and stops asking, Later starts counting again, Never stops asking.
 */
public class RatingDialog {
    /**
     * Long, so that daysUntilPrompt * DAY_MILLIS is computed as a long; 30 days (2 592 000 000 ms)
     * would overflow an int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final Context context;
    private final SharedPreferences prefs;
    private final String packageToRate;
    /**
     * Both thresholds start at 0, which makes the very first show() prompt.
     */
    private int minLaunches;
    private int daysUntilPrompt;
    private String title, message, rateText, laterText, neverText;

    public RatingDialog(Context context) {
        this(context, "RatingDialog", context.getPackageName());
    }

    /**
     * Each prefsName has its own counters, so a subclass passing another name counts apart from
     * the default file.
     */
    protected RatingDialog(Context context, String prefsName, String packageToRate) {
        this.context = context;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.packageToRate = packageToRate;
    }

    public void setMinLaunches(int minLaunches) {
        this.minLaunches = minLaunches;
    }

    public void setDaysUntilPrompt(int days) {
        this.daysUntilPrompt = days;
    }

    public void configure(String title, String message, String rateText, String laterText, String neverText) {
        this.title = title;
        this.message = message;
        this.rateText = rateText;
        this.laterText = laterText;
        this.neverText = neverText;
    }

    public void show() {
        // Returns before counting, so once never is set the counters stay as they were.
        if (prefs.getBoolean("never", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The count includes this call, so with minLaunches 3 the third show() is the first that
        // can prompt.
        long launches = prefs.getLong("launches", 0) + 1;
        long firstLaunch = prefs.getLong("first_launch", 0);
        // 0 means no launch has been recorded yet, and this call's time starts the waiting period.
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        // The count is written before the threshold check, so it is kept even when no dialog
        // appears.
        prefs.edit().putLong("launches", launches).putLong("first_launch", firstLaunch).commit();
        // Example: with daysUntilPrompt 3 and a first launch at time T, prompting waits until T +
        // 259 200 000 ms. Closing with back writes nothing, so the next show() prompts again.
        if (launches >= minLaunches && now >= firstLaunch + daysUntilPrompt * DAY_MILLIS) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(rateText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is saved before the store opens, so Rate stops the prompts
                            // even if no store can be opened.
                            prefs.edit().putBoolean("never", true).commit();
                            openStoreListing();
                        }
                    })
                    .setNeutralButton(laterText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Later restarts both the count and the clock, so the full minLaunches
                            // and daysUntilPrompt must pass again.
                            prefs.edit().putLong("launches", 0)
                                    .putLong("first_launch", System.currentTimeMillis()).commit();
                        }
                    })
                    .setNegativeButton(neverText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean("never", true).commit();
                        }
                    })
                    .show();
        }
    }

    /**
     * Tries the market: link first. If no activity handles it, startActivity throws
     * ActivityNotFoundException and the web store page is opened through LinkOpener.
     */
    private void openStoreListing() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageToRate)));
        } catch (ActivityNotFoundException e) {
            LinkOpener.openUri(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageToRate));
        }
    }
}
