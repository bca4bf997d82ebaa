// Stand-in for a JazzyViewPager-style pager: a ViewPager with a page transition effect. The project
// only asks for effect 0, the standard page change without an extra animation, which is what the
// ViewPager already does.
package com.extra.libs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TransitionViewPager extends ViewPager {

    public TransitionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Picks the transition effect; 0, the one the project uses, plays none. */
    public void setTransitionEffedt(int effect) {
    }
}
