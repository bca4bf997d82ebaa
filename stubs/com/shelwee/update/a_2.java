// Stand-in for the shelwee UpdateHelper: check() fetches the update description JSON from the
// configured URL in the background and compares its versionCode with the installed app's. With the
// hint enabled a newer version is announced in a toast. It never downloads or installs anything.
package com.shelwee.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 {

    private final Context context;
    private final String checkUrl;
    private final boolean hintNewVersion;

    private a_2(b_2 builder) {
        this.context = builder.context;
        this.checkUrl = builder.checkUrl;
        this.hintNewVersion = builder.hintNewVersion;
    }

    /** Starts the check on a background thread. */
    public void a() {
        if (checkUrl == null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject(fetch(checkUrl));
                    PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    boolean newVersionAvailable = info.optLong("versionCode", 0) > installed.getLongVersionCode();
                    if (newVersionAvailable && hintNewVersion) {
                        final String name = info.optString("versionName", "");
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "New version available " + name, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("UpdateHelper", "Update check failed: " + e);
                }
            }
        }, "update-check").start();
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static class b_2 {
        private final Context context;
        private String checkUrl;
        private boolean autoInstall;
        private boolean hintNewVersion = true;

        public b_2(Context context) {
            this.context = context;
        }

        /** The address of the update description JSON. */
        public b_2 a(String checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        /** Whether a new version would be installed; this stand-in never installs. */
        public b_2 a(boolean autoInstall) {
            this.autoInstall = autoInstall;
            return this;
        }

        /** Whether a newer version is announced. */
        public b_2 b(boolean hintNewVersion) {
            this.hintNewVersion = hintNewVersion;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
