/*
 * Stores one boolean per path in a private SharedPreferences file and reads it back with false as
 * the default for unknown paths.
 */
package com.lannovia.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per gesture target path, whether the target was locked when its gesture was saved
 * (prefs file "GESTURES"). The gestures themselves live in the gesture library file
 * files/gestures, one entry per path.
 */
public class PrefsHelper {
    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("GESTURES", Context.MODE_PRIVATE);
    }

    public void putGesture(String path, boolean locked) {
        // commit writes synchronously, so the value is stored by the time this returns.
        prefs.edit().putBoolean(path, locked).commit();
    }

    /**
     * True when the gesture target was stored as locked, so opening it needs the password.
     */
    public boolean hasGesture(String path) {
        // A null path and a path never stored both give false.
        return path != null && prefs.getBoolean(path, false);
    }
}
