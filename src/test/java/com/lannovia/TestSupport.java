/*
 * Gives every test the same way to set up and act on the real app under Robolectric. freshStorage
 * and file build the folder the app sees as external storage, and launch then resets the app's
 * static state and starts MainActivity. settle and waitUntil pump the main looper with short
 * sleeps so background work can post its results. shownList, rowNames and row find the visible
 * panel's list and its rows by displayed name, and tap, longTap and press click them as a finger
 * would. Call freshStorage and file before launch, and call settle or waitUntil after an action
 * before reading rows.
 */
package com.lannovia;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.activity.MainActivity;
import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: one storage folder, the app started as a user starts it, and a user's taps. */
public final class TestSupport {

    /** The device's external storage for every test of this run (the app's panels keep their root across launches). */
    public static final File STORAGE = new File("target/test-storage").getAbsoluteFile();

    private TestSupport() {
    }

    /** Empties the storage folder and points the device's external storage at it. */
    public static File freshStorage() {
        // Only the contents are deleted; mkdirs recreates the folder on the first run.
        deleteBelow(STORAGE);
        STORAGE.mkdirs();
        // The storage is set again on every call, so each test sees this folder whatever an
        // earlier test pointed it at.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        return STORAGE;
    }

    /**
     * Starts MainActivity on the storage as it is, with the panels at their roots, and lets the panels load. The item
     * database is opened anew and no panel is in selection mode, as in a new process.
     */
    public static MainActivity launch() {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // These are statics that a new process would start without. With a null database the item
        // database is opened anew, and clearing the flags and selections means no panel starts in
        // selection mode.
        AppState.database = null;
        java.util.Arrays.fill(AppState.longClickFlags, false);
        FileListFragment.selection = null;
        FileGridFragment.selection = null;
        // The update and promo requests go to a local address during tests.
        System.setProperty("lannovia.update.url", "http://127.0.0.1:9/none.json");
        System.setProperty("lannovia.promo.url", "http://127.0.0.1:9/none.jpg");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Panels keep their folder in static state across launches, so both are sent to their
        // roots after start and before the rows load.
        FileGridFragment.goToRoot();
        FileListFragment.goToRoot();
        settle();
        return activity;
    }

    /** A file in the storage with the given text (its folders made). */
    public static File file(String path, String text) {
        File file = new File(STORAGE, path);
        // The parent is never null, because every path here lies under STORAGE.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        } catch (IOException e) {
            // The failure becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return file;
    }

    /** Runs the main looper while background work finishes. */
    public static void settle() {
        // Five rounds of 40 ms cover about 200 ms, plus a final idle. Slower work is not awaited
        // here; use waitUntil for it.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            sleep(40);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (at most about ten seconds). */
    public static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each round, so the method returns at once if it already
        // holds. The limit is 250 × 40 ms, about ten seconds, and the condition is checked once
        // more after the last round.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            sleep(40);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** The list view of the panel the pager shows. */
    public static ListView shownList() {
        return shownList(MainActivity.viewPager);
    }

    private static ListView shownList(View view) {
        // ViewPager keeps neighbouring pages attached and visible, so a list counts only if part
        // of it lies on screen. The first such list in depth-first order wins.
        if (view instanceof ListView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // With no list found, rowNames gives an empty list, and tap and longTap fail in row before
        // they use the list.
        return null;
    }

    /** The names the rows of the shown panel display. */
    public static ArrayList<String> rowNames() {
        ArrayList<String> names = new ArrayList<>();
        ListView list = shownList();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, so rows scrolled off screen are read
            // too. Every row layout must contain R.id.fileName.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.fileName);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The position of the row showing this name in the shown panel. */
    public static int row(String name) {
        // When two rows show the same name, the first one is used.
        int position = rowNames().indexOf(name);
        if (position < 0) {
            throw new AssertionError(name + " not in " + rowNames());
        }
        return position;
    }

    /** Taps the row showing this name. */
    public static void tap(String name) {
        ListView list = shownList();
        int position = row(name);
        // The position doubles as the row id; the click goes through the list's item-click
        // listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Long-taps the row showing this name. */
    public static void longTap(String name) {
        ListView list = shownList();
        int position = row(name);
        // The long-click listener is called directly, so the list must have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, position);
        settle();
    }

    /** Clicks the button showing this text in the dialog shown last. */
    public static void press(String text) {
        press(ShadowDialog.getLatestDialog(), text);
    }

    public static void press(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // TextView's search matches text that contains the string, ignoring case, and the last
        // view found in traversal order is clicked.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {
            throw new AssertionError("no '" + text + "' in the dialog");
        }
        found.get(found.size() - 1).performClick();
        settle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than lost.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Children are deleted depth-first before their folder, and the folder passed in is kept.
     * listFiles gives null for a plain file, which ends the recursion.
     */
    private static void deleteBelow(File folder) {
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteBelow(children[i]);
            children[i].delete();
        }
    }
}
