// Stand-in for the support library's ActionBarDrawerToggle: the DrawerListener an activity gives its
// DrawerLayout; subclasses override a(View) (drawer opened) and b(View) (drawer closed).
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    protected final Activity activity;
    protected final DrawerLayout drawerLayout;
    private final int openDescription;
    private final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDescription = openDrawerContentDescRes;
        this.closeDescription = closeDrawerContentDescRes;
    }

    /** The drawer has opened: the bar's home button now reads as closing it. */
    @Override
    public void a(View drawerView) {
        describeHome(closeDescription);
    }

    /** The drawer has closed: the bar's home button now reads as opening it. */
    @Override
    public void b(View drawerView) {
        describeHome(openDescription);
    }

    private void describeHome(int descriptionId) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeActionContentDescription(descriptionId);
        }
    }
}
