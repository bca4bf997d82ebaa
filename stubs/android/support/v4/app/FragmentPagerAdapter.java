// Stand-in for the support library's FragmentPagerAdapter: a PagerAdapter whose pages are fragments.
// Each page's fragment (from getItem) is added into the pager through the activity's platform
// FragmentManager, so its view is created and it is resumed with the activity; the current page's
// fragment is told it is visible (setUserVisibleHint(true)), every other page's that it is hidden
// (setUserVisibleHint(false)).
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment shownFragment;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** The fragment for the page at position; called once for each page the pager creates. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Gives the pager a generated id, where the library throws IllegalStateException for a
        // pager without one.
        if (container.getId() == View.NO_ID) {
            container.setId(View.generateViewId());
        }
        String tag = "pager:" + container.getId() + ":" + position;
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        // A fragment the platform restored for this page (after the activity was recreated) is reused.
        Fragment fragment = (Fragment) fragmentManager.platform.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        fragment.setUserVisibleHint(fragment == shownFragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.platform.beginTransaction();
        }
        // Removes the fragment, where the library only detaches it and keeps it in the manager, so
        // the library's getItem is not called again for that page.
        transaction.remove((Fragment) object);
        if (object == shownFragment) {
            shownFragment = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != shownFragment) {
            if (shownFragment != null) {
                shownFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            shownFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
