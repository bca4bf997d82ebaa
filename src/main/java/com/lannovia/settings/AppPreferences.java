package com.lannovia.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

/**
 * Settings screen over the default SharedPreferences that MainActivity reads: SHOW_HIDDEN
 * (boolean), PANEL_NO and LIST_ANIM (list choices stored as Strings). A change is copied into
 * AppState at once; a new list animation is broadcast as "list_view_anim_changed" when this screen
 * stops, which is after MainActivity has resumed and listens again.
 */
public class AppPreferences extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private boolean listAnimChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_title);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listAnimChanged) {
            listAnimChanged = false;
            sendBroadcast(new Intent("list_view_anim_changed"));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("SHOW_HIDDEN".equals(key)) {
            AppState.showHidden = prefs.getBoolean(key, false);
        } else if ("PANEL_NO".equals(key)) {
            AppState.panelNo = Integer.parseInt(prefs.getString(key, "2"));
        } else if ("LIST_ANIM".equals(key)) {
            AppState.listTransition = Integer.parseInt(prefs.getString(key, "14"));
            listAnimChanged = true;
        }
    }
}
