/*
 * Drives MainActivity, and the screens it starts, under Robolectric, with one behaviour per test:
 * bottom-bar options, the update check, sidebar buttons, settings, gestures, folder locks, back
 * handling and start-up dialogs. Each test calls freshStorage() and creates its files before
 * launch(). After an action it calls settle() before reading lists, toasts or dialogs. Started
 * activities are only recorded, so a test takes the Intent from the shadow and builds the target
 * itself with Robolectric.buildActivity. The private helpers find controls through the shown
 * dialogs and the shown panel's list.
 */
package com.lannovia;

import static com.lannovia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lannovia.activity.AddGesture;
import com.lannovia.activity.DuplicatesActivity;
import com.lannovia.activity.GestureOpen;
import com.lannovia.activity.InappPurchaseActivity;
import com.lannovia.activity.MainActivity;
import com.lannovia.adapter.FileDetailAdapter2;
import com.lannovia.adapter.GalleryAdapter2;
import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.settings.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

/** The app's own controls, used through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppControlsTest {

    /**
     * Takes the item from the bottom toolbar's menu and calls the click handler directly, without
     * a view click. It then settles so the caller sees the result.
     */
    private static void bottom(MainActivity activity, int id) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.bottom_options)).getMenu().findItem(id);
        activity.onMenuItemClick(item);
        settle();
    }

    /**
     * Expected texts come from the app's resources instead of being written into the test.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so equals() comparisons fail instead
        // of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Types the text into the shown password dialog and presses OK. */
    private static void password(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the lock icon of the shown panel's row with this name. */
    private static void tapLock(String name) {
        ListView list = shownList();
        int position = row(name);
        // Builds a fresh row view with getView and looks up the lock by an id equal to the row's
        // position. This depends on the adapter giving each lock icon that id.
        list.getAdapter().getView(position, null, list).findViewById(position).performClick();
        settle();
    }

    private static boolean dialogShows(String text) {
        // getShownDialogs() also keeps dismissed dialogs, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches any text that contains the string, ignoring case, so a
            // version number inside a message counts.
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (dialog.isShowing() && !found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** A zigzag stroke; each drawing of it differs a little, as a hand's does. */
    private static Gesture zigzag(int wobble) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // x steps by 20, y repeats a sawtooth from 0 to 160, and wobble adds 0, 1 or 2 times
            // itself. For i 4, y is 160 + wobble, so zigzag(3) lies at most 6 pixels from
            // zigzag(0).
            points.add(new GesturePoint(i * 20, (i % 5) * 40 + (i % 3) * wobble, i * 10L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    /** Colour, list type, refresh and the action bar's place from the bottom bar (the sort orders: PanelsTest). */
    @Test
    public void bottomBarChangesThemeListRefreshAndBarPlace() {
        // Three files of different sizes give the panel rows to list.
        freshStorage();
        file("b.txt", "bbbbbbbbbb");
        file("a.txt", "a");
        file("c.txt", "ccccc");
        MainActivity activity = launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Choosing red must update the shared AppState colour, both toolbars' backgrounds and the
        // saved COLOR_STYLE preference at once.
        bottom(activity, R.id.red);
        int red = activity.getResources().getColor(R.color.red);
        assertEquals(red, AppState.colorStyle);
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.toolbar_top).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) activity.findViewById(R.id.bottom_options).getBackground()).getColor());
        assertEquals(red, prefs.getInt("COLOR_STYLE", 0));

        Menu options = ((Toolbar) activity.findViewById(R.id.bottom_options)).getMenu();
        // The two list types exclude each other: each pick swaps the adapter class and moves the
        // check mark.
        bottom(activity, R.id.simple_ls);
        assertTrue(shownList().getAdapter() instanceof FileDetailAdapter2);
        assertTrue(options.findItem(R.id.simple_ls).isChecked());
        assertFalse(options.findItem(R.id.detail_ls).isChecked());
        bottom(activity, R.id.detail_ls);
        assertTrue(shownList().getAdapter() instanceof GalleryAdapter2);
        assertTrue(options.findItem(R.id.detail_ls).isChecked());
        assertFalse(options.findItem(R.id.simple_ls).isChecked());

        // The file is created after launch, so it appears only once refresh reloads the folder.
        file("new.txt", "n");
        bottom(activity, R.id.action_refresh);
        assertTrue(rowNames().contains("new.txt"));

        Toolbar bar = activity.findViewById(R.id.bottom_options);
        // Clicks every ImageButton in the bottom bar rather than one found by id. The checks below
        // need only that the action bar ends up at the bottom.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // At the bottom, toolbar_top is hidden, toolbar is shown and ACTION_AT_TOP is saved as
        // false.
        assertFalse(AppState.actionAtTop);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_top).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertFalse(prefs.getBoolean("ACTION_AT_TOP", true));
    }

    /** The drawer's update check against a server on 127.0.0.1, newer, older and same version. */
    @Test
    public void drawerUpdateCheckTellsNewerAndSameVersion() throws Exception {
        freshStorage();
        MainActivity activity = launch();
        // The server handler reads this holder on every request, so later rounds can serve other
        // versions from the same server.
        final String[] version = {"9.9.9", "149"};
        // Port 0 lets the system choose a free port, which is read back below to build the
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            byte[] body = ("{\"versionName\":\"" + version[0] + "\",\"versionCode\":" + version[1] + ","
                    + "\"promoText\":\"Try it\",\"promoPackage\":\"org.example.promo\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // UpdateChecker reads this property on every fetch, so this points the check at the
            // local server.
            System.setProperty("lannovia.update.url",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json");
            ExpandableListView drawer = activity.findViewById(R.id.drawer_menu_list);
            // Drawer row 4 starts the check. The ProgressDialog is already showing before the
            // background fetch ends.
            drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
            assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            // The result comes back through the handler after the network thread finishes, so the
            // test polls for the dialog.
            waitUntil(() -> dialogShows(str(R.string.update_available_title)));
            assertTrue(dialogShows("9.9.9"));
            // The promo fields were saved by the fetch itself, apart from any dialog.
            SharedPreferences updater = activity.getSharedPreferences("Updater", 0);
            assertEquals("Try it", updater.getString("promoText", null));
            assertEquals("org.example.promo", updater.getString("promoPackage", null));

            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // an older version (5.2.0, code 140) and the installed one (5.3.0, code 148) are not announced
            for (String[] served : new String[][] {{"5.2.0", "140"}, {str(R.string.appversion), "148"}}) {
                // Copies this round's name and code into the holder the server reads.
                System.arraycopy(served, 0, version, 0, 2);
                // Clearing toasts makes the wait below see only this round's toast.
                ShadowToast.reset();
                drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
                waitUntil(() -> str(R.string.up_to_date).equals(toast()));
                assertFalse(dialogShows(str(R.string.update_available_title)));
            }
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    /** Root check, mount, premium screens, duplicates finder, links and the rate dialog. */
    @Test
    public void sidebarButtonsDoTheirJobs() {
        freshStorage();
        file("one.txt", "same content");
        file("sub/two.txt", "same content");
        file("three.txt", "other content");
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // The text depends on whether su exists where the test runs, so both are accepted.
        activity.onSideClick(activity.findViewById(R.id.enable_root));
        Dialog root = ShadowDialog.getLatestDialog();
        String su = ((TextView) root.findViewById(R.id.su_result_details)).getText().toString();
        assertTrue(su.equals(str(R.string.root_available)) || su.equals(str(R.string.root_unavailable)));
        root.findViewById(R.id.su_okay_button).performClick();
        assertFalse(root.isShowing());

        Button mount = activity.findViewById(R.id.mount_system);
        // Setting the label to mount_rw makes the click try a read-write mount; the label switches
        // to mount_ro only when the mount succeeds.
        mount.setText(R.string.mount_rw);
        activity.onSideClick(mount);
        boolean mounted = "Mount Successful".equals(toast());
        assertTrue(mounted || "Cannot mount current directory".equals(toast()));
        assertEquals(str(mounted ? R.string.mount_ro : R.string.mount_rw), mount.getText().toString());

        activity.onSideClick(activity.findViewById(R.id.get_premium_button));
        Intent premium = shadow.getNextStartedActivity();
        assertEquals(InappPurchaseActivity.class.getName(), premium.getComponent().getClassName());
        // The purchase screen is built from the recorded intent. Setting it up alone must leave
        // RESULT_CANCELED.
        Activity purchase = Robolectric.buildActivity(InappPurchaseActivity.class, premium).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());

        // The duplicates finder depends on the premium flag: false leads to the purchase screen,
        // true to DuplicatesActivity.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(AppState.premiumKey, false).commit();
        activity.onSideClick(activity.findViewById(R.id.duplicates_finder));
        assertEquals(InappPurchaseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(AppState.premiumKey, true).commit();
        activity.onSideClick(activity.findViewById(R.id.duplicates_finder));
        Intent dup = shadow.getNextStartedActivity();
        assertEquals(DuplicatesActivity.class.getName(), dup.getComponent().getClassName());
        Activity finder = Robolectric.buildActivity(DuplicatesActivity.class, dup).setup().get();
        // The adapter exists only once the search has finished, so the test waits for it.
        waitUntil(() -> ((ExpandableListView) finder.findViewById(R.id.dup_list)).getExpandableListAdapter() != null);
        ExpandableListView groups = finder.findViewById(R.id.dup_list);
        // one.txt and sub/two.txt share content across folders and form the one group of two;
        // three.txt stays out.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));

        activity.onSideClick(activity.findViewById(R.id.facebook_button));
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("facebook.com"));
        activity.onSideClick(activity.findViewById(R.id.twitter_button));
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("twitter.com"));
        activity.onSideClick(activity.findViewById(R.id.email_button));
        // The email button's intent wraps the ACTION_SEND intent as EXTRA_INTENT.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        activity.onSideClick(activity.findViewById(R.id.gplus_button));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent store = shadow.getNextStartedActivity();
        // Skips started intents without data until the store link.
        while (store.getData() == null) {
            store = shadow.getNextStartedActivity();
        }
        assertTrue(store.getDataString().startsWith("market://details?id="));
    }

    /** A setting changed in AppPreferences shows in MainActivity on return. */
    @Test
    public void settingChangedShowsOnReturn() {
        freshStorage();
        file("seen.txt", "x");
        file(".secret", "x");
        MainActivity activity = launch();
        // The dot file is hidden at first.
        assertFalse(rowNames().contains(".secret"));

        shadowOf(activity).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppPreferences.class.getName(), intent.getComponent().getClassName());
        // Pausing here and resuming later mimics leaving for the settings screen and coming back,
        // which is when MainActivity must pick up the change.
        new Instrumentation().callActivityOnPause(activity);
        ActivityController<AppPreferences> settings = Robolectric.buildActivity(AppPreferences.class, intent).setup();
        ((CheckBoxPreference) settings.get().findPreference("SHOW_HIDDEN")).setChecked(true);
        // The settings activity finishes its lifecycle before MainActivity resumes.
        settings.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(activity);
        settle();

        assertTrue(rowNames().contains(".secret"));
    }

    /** A gesture stored for a selected folder opens that folder when drawn again (locked: after the password). */
    @Test
    public void storedGestureOpensItsFolder() {
        freshStorage();
        file("docs/inner.txt", "x");
        file("other.txt", "x");
        MainActivity activity = launch();
        // The long tap selects the folder, so the add-gesture item applies to it.
        longTap("docs");
        shadowOf(activity).clickMenuItem(R.id.action_add_gesture);
        Intent addIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGesture.class.getName(), addIntent.getComponent().getClassName());
        AddGesture add = Robolectric.buildActivity(AddGesture.class, addIntent).setup().get();
        GestureOverlayView overlay = add.findViewById(R.id.gesture_overlay);
        overlay.setGesture(zigzag(0));
        // Calls onGestureEnded directly after setting the gesture, as a finished stroke would.
        add.onGestureEnded(overlay, null);
        add.findViewById(R.id.gesture_save).performClick();
        assertTrue(add.isFinishing());
        // Back leaves the selection before the next menu action.
        activity.onBackPressed();
        settle();

        shadowOf(activity).clickMenuItem(R.id.action_gesture);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // GestureOpen is started for a result with request code 1, which MainActivity receives
        // below.
        assertEquals(1, request.requestCode);
        GestureOpen open = Robolectric.buildActivity(GestureOpen.class, request.intent).setup().get();
        // zigzag(3) differs slightly from the stored zigzag(0) and must still be recognised.
        open.onGesturePerformed(open.findViewById(R.id.gesture_open_overlay), zigzag(3));
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        Intent data = shadowOf(open).getResultIntent();
        assertEquals(new File(STORAGE, "docs").getAbsolutePath(), data.getStringExtra("gesture_path"));
        // Delivering the result by hand makes MainActivity open the returned path.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        settle();
        assertEquals(Arrays.asList("inner.txt"), rowNames());

        // A gesture stored for a locked folder asks for the password first.
        activity.onBackPressed();
        settle();
        // Stores a master password directly in the SETTINGS prefs before docs is locked.
        activity.getSharedPreferences("SETTINGS", 0).edit().putString("MASTER_PASSWORD", "pw").commit();
        tapLock("docs");
        longTap("docs");
        shadowOf(activity).clickMenuItem(R.id.action_add_gesture);
        add = Robolectric.buildActivity(AddGesture.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        overlay = add.findViewById(R.id.gesture_overlay);
        overlay.setGesture(zigzag(0));
        add.onGestureEnded(overlay, null);
        add.findViewById(R.id.gesture_save).performClick();
        activity.onBackPressed();
        settle();
        // Reuses the first round's result, which still carries the docs path, instead of drawing
        // again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        settle();
        // The locked folder is not opened yet: docs stays listed until the password is given.
        assertTrue(rowNames().contains("docs"));
        password("pw");
        assertEquals(Arrays.asList("inner.txt"), rowNames());
    }

    /** The lock: no password, wrong one, right one; set from another panel's row. */
    @Test
    public void passwordFromOnePanelUnlocksItemInAnother() {
        freshStorage();
        file("vault/gold.txt", "x");
        MainActivity activity = launch();

        // MainActivity.viewPager is static, so the test switches panels on it directly.
        MainActivity.viewPager.setCurrentItem(1);
        settle();
        // With no password yet, a lock tap asks for one to be set. An empty entry is refused and
        // nothing is saved.
        tapLock(rowNames().get(0));
        assertEquals(str(R.string.lock_set_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        password("");
        assertEquals(str(R.string.lock_empty), toast());
        // A second attempt with a real password saves it.
        tapLock(rowNames().get(0));
        password("s3cret");
        assertEquals(str(R.string.lock_saved), toast());

        MainActivity.viewPager.setCurrentItem(2);
        settle();
        // The password saved from panel 1 locks vault on panel 2.
        tapLock("vault");
        assertEquals(str(R.string.itemlocked), toast());
        tap("vault");
        assertEquals(str(R.string.lock_enter_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A wrong password leaves the folder closed.
        password("wrong");
        assertEquals(str(R.string.lock_wrong), toast());
        assertTrue(rowNames().contains("vault"));
        tap("vault");
        password("s3cret");
        assertEquals(Arrays.asList("gold.txt"), rowNames());
    }

    /** Back leaves selection, goes up, returns to the default tab, exits on a second press; exit item. */
    @Test
    public void backKeyAndExit() {
        freshStorage();
        file("dir/inner.txt", "x");
        file("a.txt", "x");
        MainActivity activity = launch();

        longTap("a.txt");
        // The long tap sets longClickFlags[2], and back must clear it before anything else
        // happens.
        assertTrue(AppState.longClickFlags[2]);
        activity.onBackPressed();
        settle();
        assertFalse(AppState.longClickFlags[2]);

        tap("dir");
        assertEquals(Arrays.asList("inner.txt"), rowNames());
        activity.onBackPressed();
        settle();
        assertTrue(rowNames().contains("dir"));

        // From tab 3, back returns to tab 2 instead of leaving.
        MainActivity.viewPager.setCurrentItem(3);
        activity.onBackPressed();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());

        // On tab 2 the first back only warns and the second one finishes the activity.
        activity.onBackPressed();
        assertEquals(str(R.string.pressbackagain), toast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A new instance checks the exit menu item separately.
        MainActivity again = launch();
        shadowOf(again).clickMenuItem(R.id.action_exit);
        assertTrue(again.isFinishing());
    }

    /** Changelog then first-launch dialog on a first start; the rating prompt only after its counts. */
    @Test
    public void startUpDialogsAndRatingThresholds() {
        freshStorage();
        // A first start shows the changelog, and only after OK the first-launch dialog. The rating
        // prompt stays away.
        launch();
        assertTrue(dialogShows("What's new"));
        assertFalse(dialogShows("Rate Now"));
        press(str(R.string.ok));
        assertTrue(dialogShows(str(R.string.first_launch_title)));

        Context app = RuntimeEnvironment.getApplication();
        // The reset keeps the first launch's dialogs from being found again.
        ShadowDialog.reset();
        launch();
        assertFalse(dialogShows("What's new"));
        assertFalse(dialogShows("Rate Now"));

        // Backdating first_launch by four days in the file RatingDialog uses by default meets the
        // days threshold. This launch's count then meets the launch threshold, which the two
        // earlier launches did not.
        app.getSharedPreferences("RatingDialog", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        launch();
        assertTrue(dialogShows("Rate Now"));
    }
}
