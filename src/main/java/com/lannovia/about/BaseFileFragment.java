package com.lannovia.about;

import android.support.v4.app.Fragment;

public abstract class BaseFileFragment extends Fragment {

    private boolean resumed;

    @Override
    public final void g(boolean visible) {
        // subclasses are only notified of a visibility change while resumed
        boolean callDelegates = resumed && visible != o();
        // Compared before super.g(visible) runs, so repeating the value o() reports fires no
        // delegate.
        super.g(visible);

        if (callDelegates) {
            if (visible) {
                onVisible();
            } else {
                onHidden();
            }
        }
    }

    @Override
    public final void q() {
        super.q();
        resumed = true;

        if (o()) {
            onVisible();
        }
    }

    @Override
    public final void r() {
        super.r();
        resumed = false;
        // Called on every r(), whatever o() reports.
        onHidden();
    }

    protected abstract void onVisible();

    protected abstract void onHidden();
}
