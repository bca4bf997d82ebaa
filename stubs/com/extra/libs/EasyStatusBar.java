// Stand-in for the EasyStatusBar library: tints the activity's status bar through the platform window.
package com.extra.libs;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class EasyStatusBar {

    public static class StatusBarHelper {

        public static void setColor(Activity activity, int color) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
