// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on the
// platform android.app.Fragment. The visible hint is a plain flag that FragmentPagerAdapter sets.
package android.support.v4.app;

/**
 * Unlike the library's Fragment, this one extends the platform Fragment.
 */
public class Fragment extends android.app.Fragment {

    private boolean visibleHint = true;

    /** Sets whether this fragment is the page the user sees (told by FragmentPagerAdapter). */
    @Override
    public void setUserVisibleHint(boolean visible) {
        visibleHint = visible;
    }

    /** Whether this fragment is the page the user sees. */
    @Override
    public boolean getUserVisibleHint() {
        return visibleHint;
    }
}
