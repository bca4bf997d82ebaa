// Stand-in for the support library's ActionBar: a handle on the activity's platform
// android.app.ActionBar (the window's own bar, or the Toolbar set by setSupportActionBar).
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * A concrete wrapper over the platform bar, where the library's ActionBar is abstract.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the title. */
    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    /** The title shown. */
    public CharSequence getTitle() {
        return bar.getTitle();
    }

    /** Inflates the layout as the bar's custom view. */
    public void setCustomView(int layoutId) {
        bar.setCustomView(layoutId);
    }

    /** Sets the display options (DISPLAY_SHOW_CUSTOM ...). */
    public void setDisplayOptions(int options) {
        bar.setDisplayOptions(options);
    }

    /** Sets the icon from a drawable resource. */
    public void setIcon(int iconId) {
        bar.setIcon(iconId);
    }

    /** Sets the title from a string resource. */
    public void setTitle(int titleId) {
        bar.setTitle(titleId);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        bar.setBackgroundDrawable(drawable);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
