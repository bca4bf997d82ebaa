// Stand-in for the support library's ActionBarDrawerToggle: the DrawerListener an activity gives its
// DrawerLayout; subclasses override onDrawerOpened and onDrawerClosed.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    /**
     * Ignores all arguments; the library's toggle drives the bar's drawer indicator.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
    }

    /** The drawer has opened. */
    @Override
    public void onDrawerOpened(View drawerView) {
    }

    /** The drawer has closed. */
    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
