/*
 * Maps a theme colour to a folder icon style index stored in AppState, colours an activity's
 * action bar with the stored colour, and reloads a panel by index so it redraws with the current
 * state. applyTo and applyPanel read AppState, so apply must run first for them to use a new
 * colour.
 */
package com.lannovia.core.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.lannovia.about.AppsFragment;
import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

/**
 * Keeps the chosen theme colour and the folder icon set that goes with it, and paints screens
 * and panels with it.
 */
public class ThemeHelper {

    /**
     * Stores the colour in AppState.colorStyle and picks the folder icon set of that colour:
     * AppState.iconStyle is the colour's place in grey, red, pink, green, blue, violet
     * (0 for any other colour or when AppState.folderIcons has no such entry).
     */
    public static void apply(int color, Activity activity) {
        AppState.colorStyle = color;
        int[] palette = {R.color.grey, R.color.red, R.color.pink, R.color.green, R.color.blue, R.color.violet};
        int style = 0;
        for (int i = 0; i < palette.length; i++) {
            // Compares resolved colour integers exactly, so a colour that differs from a palette
            // entry only in alpha still stays at style 0.
            if (activity.getResources().getColor(palette[i]) == color) {
                style = i;
                break;
            }
        }
        // Falling back to 0 keeps AppState.iconStyle a valid index into folderIcons whenever
        // folderIcons is set.
        if (AppState.folderIcons == null || style >= AppState.folderIcons.length) {
            style = 0;
        }
        AppState.iconStyle = style;
    }

    /**
     * Colours the activity's action bar (the toolbar set as action bar).
     */
    public static void applyTo(Activity activity) {
        ColorDrawable background = new ColorDrawable(AppState.colorStyle);
        // The support action bar is tried first; the framework action bar is used only when there
        // is no support one.
        if (activity instanceof android.support.v7.app.AppCompatActivity
                && ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar() != null) {
            ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(background);
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setBackgroundDrawable(background);
        }
    }

    /**
     * Redraws the given panel so its rows pick up the current colour and folder icons.
     */
    public static void applyPanel(int panelIndex) {
        // Indexes 0 to 3 select the four panels; any other index does nothing.
        switch (panelIndex) {
            case 0:
                CurrentFolderHolder.reloadList();
                break;
            case 1:
                FileListFragment.reloadList();
                break;
            case 2:
                FileGridFragment.reloadList();
                break;
            case 3:
                AppsFragment.reloadList();
                break;
        }
    }
}
