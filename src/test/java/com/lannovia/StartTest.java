/*
 * Checks the first screen after launch: four pages, opening on page 2 with the storage rows, the
 * titles of pages 0 and 3, and a total-space text in GB. It also checks that the drawer opened by
 * its menu button closes on one back press.
 */
package com.lannovia;

import static com.lannovia.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.lannovia.activity.MainActivity;
import com.lannovia.explorer.ultimate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start shows the four panels, the space figures and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsPanelsSpaceAndDrawer() {
        freshStorage();
        file("notes.txt", "hello");
        MainActivity activity = launch();

        assertEquals(4, MainActivity.viewPager.getAdapter().getCount());
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals("DASHBOARD", MainActivity.viewPager.getAdapter().getPageTitle(0));
        assertEquals("APPSTORE", MainActivity.viewPager.getAdapter().getPageTitle(3));
        assertTrue(rowNames().contains("notes.txt"));
        // Only the unit is checked, not the figure.
        assertTrue(((TextView) activity.findViewById(R.id.total_space)).getText().toString().contains("GB"));

        View drawer = activity.findViewById(R.id.drawer_list);
        // The drawer starts hidden, so the visible state after the click comes from the click.
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
        activity.onClick(activity.findViewById(R.id.open_drawer_menu));
        assertEquals(View.VISIBLE, drawer.getVisibility());
        activity.onBackPressed();
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
    }
}
