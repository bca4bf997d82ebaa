// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on the
// platform android.app.Fragment. onCreateView/onViewCreated/onResume/onPause are the platform's; the
// members below keep the short names the project calls: g/o the visible hint, q/r resume/pause hooks,
// h/i the activity and resources, a(int)/a(int, Object...) strings.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;

public class Fragment extends android.app.Fragment {

    private boolean visibleHint = true;

    /** Sets whether this fragment is the page the user sees (told by FragmentPagerAdapter). */
    public void g(boolean visible) {
        visibleHint = visible;
    }

    /** Whether this fragment is the page the user sees. */
    public boolean o() {
        return visibleHint;
    }

    @Override
    public void onResume() {
        super.onResume();
        q();
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    /** Called from onResume. */
    public void q() {
    }

    /** Called from onPause. */
    public void r() {
    }

    public Activity h() {
        return getActivity();
    }

    public Resources i() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }
}
