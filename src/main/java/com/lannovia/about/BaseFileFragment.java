package com.lannovia.about;

import android.support.v4.app.Fragment;

public abstract class BaseFileFragment extends Fragment {

    private boolean resumed;

    @Override
    public final void setUserVisibleHint(boolean visible) {
        // subclasses are only notified of a visibility change while resumed
        boolean callDelegates = resumed && visible != getUserVisibleHint();
        // Compared before super.setUserVisibleHint(visible) runs, so repeating the value
        // getUserVisibleHint() reports fires no delegate.
        super.setUserVisibleHint(visible);

        if (callDelegates) {
            if (visible) {
                onVisible();
            } else {
                onHidden();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Called on every onPause(), whatever getUserVisibleHint() reports.
        onHidden();
    }

    protected abstract void onVisible();

    protected abstract void onHidden();
}
