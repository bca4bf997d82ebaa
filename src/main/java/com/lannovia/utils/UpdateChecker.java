/*
 * start() may show a spinner, then fetches and parses the JSON on a new thread and posts the
 * result to the given Handler. There, report() dismisses the spinner and chooses a toast or a
 * dialog. The ignoreCache and showProgress flags are read later by the worker and by report(), so
 * set them before start(). fetch() saves the promo fields whenever it succeeds, even when report()
 * stays silent, and any failure collapses to null.
 */
package com.lannovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.lannovia.explorer.ultimate.R;
import com.lannovia.util.LinkOpener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update description {"versionName", "versionCode", "promoText", "promoPackage"} on a
 * background thread, keeps the promo fields in the "Updater" prefs and, when asked to show
 * progress, tells on the handler's thread whether a newer version (a higher versionCode) exists.
 * The address is the System property "lannovia.update.url", else the app's update file.
 */
public class UpdateChecker {
    private static final String DEFAULT_URL = "https://www.developer.example/files/android/apps/root-power/appupdate.json";
    private final Context context;
    private final Handler handler;
    private boolean ignoreCache;
    private boolean showProgress;
    private ProgressDialog progressDialog;

    public UpdateChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void start() {
        if (showProgress) {
            // The spinner is cancelable. Cancelling only hides it: the fetch goes on and report()
            // still shows its result.
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.update_checking), true, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject update = fetch();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(update);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch() {
        try {
            // A System property set before the fetch overrides the built-in address.
            URL url = new URL(System.getProperty("lannovia.update.url", DEFAULT_URL));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // With ignoreCache set, HTTP caches are bypassed so a fresh copy is fetched.
            connection.setUseCaches(!ignoreCache);
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            JSONObject update = new JSONObject(body.toString());
            // Missing promo fields are saved with defaults: an empty text and a fixed package.
            context.getSharedPreferences("Updater", Context.MODE_PRIVATE).edit()
                    .putString("promoText", update.optString("promoText", ""))
                    .putString("promoPackage", update.optString("promoPackage", "com.ksharkapps.storage.cleanerlite"))
                    .commit();
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void report(JSONObject update) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Without showProgress the check is silent and only the promo fields are kept. A finishing
        // activity gets no toast or dialog.
        if (!showProgress || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (update == null) {
            Toast.makeText(context, R.string.update_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String versionName = update.optString("versionName", "");
        int installedCode = 0;
        try {
            // If the own package is not found, installedCode stays 0 and any positive versionCode
            // counts as newer.
            installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only a non-empty name with a strictly higher code is announced. Served 149 against an
        // installed 148 shows the dialog, while 148 or 140 gives the up-to-date toast.
        if (versionName.length() == 0 || update.optInt("versionCode", 0) <= installedCode) {
            Toast.makeText(context, R.string.up_to_date, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_available_title)
                .setMessage(context.getString(R.string.update_available, versionName))
                .setPositiveButton(R.string.update_get, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page of this app's own package, not the promo package.
                        LinkOpener.openUri(context, Uri.parse("market://details?id=" + context.getPackageName()));
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
