// Stand-in for the support library's AppCompatActivity: a FragmentActivity whose action bar can be
// a Toolbar from its layout. setSupportActionBar hands the Toolbar to the platform
// (Activity.setActionBar), so the title, icon and the options menu from onCreateOptionsMenu show on
// it and its items (and the home button) reach onOptionsItemSelected. Where the theme already gives
// the window an action bar, that bar stays and the Toolbar is left as a plain view.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        // Where the window has an action bar this does nothing; the library throws
        // IllegalStateException instead.
        if (!getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
            setActionBar(toolbar);
        }
    }

    /** The activity's action bar, or null when it has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
