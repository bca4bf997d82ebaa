/*
 * Reuses ListBrowserState unchanged except for the root and title. On later calls, getInstance
 * swaps in the given activity as context, ignoring null, and keeps the navigation state.
 */
package com.lannovia.core.model;

import android.app.Activity;

import com.lannovia.core.common.AppState;

/**
 * Navigator of the Sdcard panel, rooted at AppState.SDCARD_PATH. getInstance keeps one navigator
 * for the process, so its path and archive outlive the panel's view.
 */
public class GridBrowserState extends ListBrowserState {

    private static GridBrowserState instance;

    public GridBrowserState(Activity activity) {
        super(activity, AppState.SDCARD_PATH, "SDCARD");
    }

    public static synchronized GridBrowserState getInstance(Activity activity) {
        if (instance == null) {
            instance = new GridBrowserState(activity);
        } else {
            instance.setContext(activity);
        }
        return instance;
    }
}
