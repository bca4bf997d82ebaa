// Stand-in for the Crashlytics kit: once started, an uncaught exception is written to the log
// (tag "Crashlytics") before it reaches the previous handler. Nothing is sent anywhere.
package com.c.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {

    private static boolean handlerInstalled;

    public void start(Context context) {
        synchronized (a_2.class) {
            if (handlerInstalled) {
                return;
            }
            handlerInstalled = true;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final String app = context.getPackageName();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("Crashlytics", "Crash in " + app + " on thread " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
