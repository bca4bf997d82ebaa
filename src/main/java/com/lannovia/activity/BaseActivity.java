/*
 * Ties the foreground and background analytics calls to resume and pause for every screen that
 * extends it.
 */
package com.lannovia.activity;

import android.support.v7.app.AppCompatActivity;

import com.lannovia.analytics.AnalyticsTracker;

/**
 * Base of the app's screens. Each screen reports the app in the foreground while it is resumed and
 * in the background when it pauses.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackAppForeground(this);
    }

    @Override
    protected void onPause() {
        // Reported before super.onPause, while the activity is still in its resumed state.
        AnalyticsTracker.trackAppBackground(this);
        super.onPause();
    }
}
