/*
 * Runs file operations through MainActivity: delete, copy, cut and zip through the task queue,
 * rename, the search round trip, creating folders and files, and the drawer's category cleaner,
 * mover and zipper. Each test resets storage, creates files, launches the activity and acts
 * through the menus, bottom bar, popups and drawer. Background work is waited on with waitUntil.
 * The helpers at the bottom open the queue popup, run its first task, press bottom-bar items, type
 * a search, tap a drawer child and find a zip file.
 */
package com.lannovia;

import static com.lannovia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lannovia.about.FileGridFragment;
import com.lannovia.activity.MainActivity;
import com.lannovia.activity.SearchActivity;
import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** Delete, copy / cut / zip through the queue, rename, search, create, drawer tweaks. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

    @Test
    public void deleteRemovesFileEndsSelectionAndShowsFreeSpace() {
        freshStorage();
        file("a.txt", "gone soon");
        file("keep.txt", "stays");
        MainActivity activity = launch();

        longTap("a.txt");
        // A long tap enters selection mode, and the space bar shows the selection count.
        assertTrue(AppState.longClickFlags[2]);
        TextView avail = (TextView) activity.findViewById(R.id.avail_space);
        assertTrue(avail.getText().toString().contains("1 file"));
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete asks for confirmation first.
        press("Delete");
        waitUntil(() -> !rowNames().contains("a.txt"));

        assertFalse(new File(STORAGE, "a.txt").exists());
        assertTrue(rowNames().contains("keep.txt"));
        assertFalse(AppState.longClickFlags[2]);
        // The delete is announced with an "RP_DELETE" broadcast.
        assertTrue(shadowOf(activity).getBroadcastIntents().stream().anyMatch(i -> "RP_DELETE".equals(i.getAction())));
        // Once the selection ends, the bar goes back to showing free space, which is filled in
        // later.
        waitUntil(() -> avail.getText().toString().startsWith(activity.getString(R.string.free)));
    }

    @Test
    public void copyCutAndZipQueueThenRunInAnotherFolder() throws IOException {
        freshStorage();
        file("a.txt", "alpha");
        file("b.txt", "beta");
        file("dest/a.txt", "older");
        file("sub/c.txt", "gamma");
        MainActivity activity = launch();

        longTap("a.txt");
        tap("b.txt");
        // a.txt and b.txt are queued for zipping; queueing shows a toast instead of running the
        // task.
        shadowOf(activity).clickMenuItem(R.id.action_zip);
        assertEquals(activity.getString(R.string.added_to_ls), ShadowToast.getTextOfLatestToast());
        longTap("a.txt");
        // Copy takes a.txt and the folder sub, which the queue row reports as "Copy 1 folder(s), 1
        // file(s)".
        tap("sub");
        shadowOf(activity).clickMenuItem(R.id.action_copy);
        longTap("b.txt");
        shadowOf(activity).clickMenuItem(R.id.action_cut);
        assertEquals(activity.getString(R.string.added_to_ls), ShadowToast.getTextOfLatestToast());
        // Queueing a task ends selection mode.
        assertFalse(AppState.longClickFlags[2]);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the action bar rebuilds its menu on the next frame
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_top)).getMenu();
        assertTrue(menu.findItem(R.id.action_queued).isVisible());

        // Three tasks are listed in the order they were added: zip, copy, cut.
        assertEquals(3, queue(activity).getAdapter().getCount());
        assertEquals("Copy 1 folder(s), 1 file(s)", queue(activity).getAdapter().getItem(1));
        // Tasks run into the folder shown when they are started, not the one where they were
        // queued.
        tap("dest");
        File dest = new File(STORAGE, "dest");
        // Each run takes row 0 and removes it, so zip, copy and cut run in turn and the queue ends
        // empty.
        runFirstTask(activity);
        runFirstTask(activity);
        runFirstTask(activity);
        assertEquals(0, queue(activity).getAdapter().getCount());

        assertTrue(new File(STORAGE, "a.txt").exists());
        // The file already in dest is kept, and the copy gets " (1)" before the extension.
        assertEquals("older", read(new File(dest, "a.txt")));
        assertEquals("alpha", read(new File(dest, "a (1).txt")));
        assertEquals("gamma", read(new File(dest, "sub/c.txt")));
        // Copy leaves the sources in place and cut removes them.
        assertTrue(new File(STORAGE, "sub/c.txt").exists());
        assertFalse(new File(STORAGE, "b.txt").exists());
        assertEquals("beta", read(new File(dest, "b.txt")));
        try (ZipFile zip = new ZipFile(zipIn(dest))) {
            assertNotNull(zip.getEntry("a.txt"));
            assertNotNull(zip.getEntry("b.txt"));
        }
        assertTrue(rowNames().containsAll(java.util.Arrays.asList("a (1).txt", "b.txt", "sub", zipIn(dest).getName())));
    }

    @Test
    public void renameChangesNameAndRefusesEmptyOrTakenNames() {
        freshStorage();
        file("a.txt", "alpha");
        file("b.txt", "beta");
        MainActivity activity = launch();

        longTap("a.txt");
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.rename_input);
        assertEquals("a.txt", input.getText().toString());
        // A name of only spaces counts as empty.
        input.setText("  ");
        press(dialog, "Rename");
        assertEquals(activity.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        input.setText("b.txt");
        press(dialog, "Rename");
        assertEquals(activity.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
        // A refused name keeps the dialog open and the file unrenamed.
        assertTrue(dialog.isShowing());
        assertTrue(new File(STORAGE, "a.txt").exists());

        input.setText("c.txt");
        press(dialog, "Rename");
        assertFalse(dialog.isShowing());
        assertFalse(new File(STORAGE, "a.txt").exists());
        assertEquals("alpha", read(new File(STORAGE, "c.txt")));
        assertEquals("beta", read(new File(STORAGE, "b.txt")));
        assertTrue(rowNames().contains("c.txt"));
        assertFalse(rowNames().contains("a.txt"));
        // A finished rename ends selection mode.
        assertFalse(AppState.longClickFlags[2]);
    }

    @Test
    public void searchFindsFileAndOpensItsFolderOrSaysNoMatch() {
        freshStorage();
        file("docs/deep/Report.pdf", "r");
        file("other.txt", "o");
        MainActivity activity = launch();

        bottomBar(activity, R.id.search_file);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        // The search screen is started for a result with request code 0.
        assertEquals(0, started.requestCode);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        TextView status = (TextView) search.findViewById(R.id.search_status);
        ListView results = (ListView) search.findViewById(R.id.search_results);
        search("zzz", search);
        // The no-match status includes the typed text.
        waitUntil(() -> status.getText().toString().equals(search.getString(R.string.search_none, "zzz")));
        assertEquals(0, results.getAdapter().getCount());

        // Lower-case "report" finds "Report.pdf", so the match ignores case.
        search("report", search);
        waitUntil(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent data = shadowOf(search).getResultIntent();
        File deep = new File(STORAGE, "docs/deep");
        // Picking a result returns the folder containing the file in the "dir" extra.
        assertEquals(deep.getAbsolutePath(), data.getStringExtra("dir"));

        // Delivering the result makes MainActivity show page 2 opened at that folder.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals(deep.getAbsolutePath(), FileGridFragment.getCurrentFolder().getPath());
        assertEquals(Collections.singletonList("Report.pdf"), rowNames());
    }

    @Test
    public void newFolderAndNewFileAreCreatedAndEmptyNameRefused() {
        freshStorage();
        file("keep.txt", "k");
        MainActivity activity = launch();

        bottomBar(activity, R.id.new_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.folder_nam);
        // Create with an empty name is refused and the dialog stays open.
        press(dialog, "Create");
        assertEquals(activity.getString(R.string.enter_valid_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("fresh");
        press(dialog, "Create");
        assertFalse(dialog.isShowing());
        assertTrue(new File(STORAGE, "fresh").isDirectory());

        bottomBar(activity, R.id.new_file);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_nam)).setText("new.txt");
        press(dialog, "Create");
        assertTrue(new File(STORAGE, "new.txt").isFile());
        assertEquals(activity.getString(R.string.itm_created), ShadowToast.getTextOfLatestToast());
        assertTrue(rowNames().containsAll(java.util.Arrays.asList("fresh", "new.txt")));
    }

    @Test
    public void drawerCleanerMoverAndZipperWorkOnACategory() throws IOException {
        freshStorage();
        file("p1.jpg", "one");
        file("sub/p2.jpg", "two");
        file("dest/note.txt", "n");
        MainActivity activity = launch();
        File p1 = new File(STORAGE, "p1.jpg");
        File p2 = new File(STORAGE, "sub/p2.jpg");
        // Both images must be indexed, as files and as keys, before the drawer tools act on the
        // category.
        waitUntil(() -> FavoriteStore.imageFiles.size() == 2 && FavoriteStore.imageKeys.size() == 2);

        // Drawer group 3, child 3 zips the image category. The zip lands in storage with the files
        // under bare names, so sub/p2.jpg becomes p2.jpg.
        drawerChild(activity, 3, 3);
        press("OK");
        waitUntil(() -> zipIn(STORAGE) != null && FavoriteStore.zipFiles.size() == 1);
        try (ZipFile zip = new ZipFile(zipIn(STORAGE))) {
            assertNotNull(zip.getEntry("p1.jpg"));
            assertNotNull(zip.getEntry("p2.jpg"));
        }

        // Group 2, child 3 moves the images. Its chooser lists storage entries, and the row
        // labelled dest is found by its text.
        drawerChild(activity, 2, 3);
        press("OK");
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView folders = (ListView) chooser.findViewById(R.id.list_view);
        int destRow = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View row = folders.getAdapter().getView(i, null, folders);
            if (((TextView) row.findViewById(R.id.directoryName2)).getText().toString().equals("dest")) {
                destRow = i;
            }
        }
        folders.performItemClick(null, destRow, 0);
        folders.performItemClick(null, 0, 0); // note.txt: a file tapped is not the destination
        press(chooser, "OK");
        File dest = new File(STORAGE, "dest");
        // Both images end up directly in dest, wherever they were before, and the originals are
        // gone.
        waitUntil(() -> new File(dest, "p1.jpg").exists() && new File(dest, "p2.jpg").exists());
        assertFalse(p1.exists());
        assertFalse(p2.exists());
        // The image index is updated to the new path.
        waitUntil(() -> FavoriteStore.imageFiles.containsKey(new File(dest, "p2.jpg").getAbsolutePath()));

        // Group 1, child 3 deletes the category after OK and a Delete confirmation. Other files
        // and the earlier zip are left alone.
        drawerChild(activity, 1, 3);
        press("OK");
        press("Delete");
        waitUntil(() -> !new File(dest, "p1.jpg").exists() && !new File(dest, "p2.jpg").exists());
        assertTrue(new File(dest, "note.txt").exists());
        assertNotNull(zipIn(STORAGE));

        // with the storage unmounted the mover lists no folders
        ShadowEnvironment.setExternalStorageDirectory(new File(STORAGE, "unmounted").toPath());
        drawerChild(activity, 2, 3);
        press("OK");
        ListView none = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals(0, none.getAdapter().getCount());
    }

    private static ListView queue(MainActivity activity) {
        // Opens the queue popup and returns the list of the latest popup window.
        shadowOf(activity).clickMenuItem(R.id.action_queued);
        settle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.clip_list);
    }

    private static void runFirstTask(MainActivity activity) {
        ListView list = queue(activity);
        // Tapping row 0 starts the task. Its progress dialog closes when the task ends, which is
        // what the poll waits for.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private static void bottomBar(MainActivity activity, int id) {
        // The bottom toolbar's item is passed straight to onMenuItemClick, then the looper is
        // settled.
        activity.onMenuItemClick(((Toolbar) activity.findViewById(R.id.bottom_options)).getMenu().findItem(id));
        settle();
    }

    private static void search(String text, SearchActivity search) {
        ((EditText) search.findViewById(R.id.search_field)).setText(text);
        search.findViewById(R.id.search_button).performClick();
    }

    private static void drawerChild(MainActivity activity, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.drawer_menu_list);
        // The group must be expanded first: only then does the child have a flat list position,
        // which performItemClick needs.
        drawer.expandGroup(group);
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        drawer.performItemClick(null, flat, 0);
        settle();
    }

    private static File zipIn(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only a non-empty .zip counts, so a zip being created and still empty is skipped.
            // Returns null when there is none or the folder cannot be listed.
            if (files[i].getName().endsWith(".zip") && files[i].length() > 0) {
                return files[i];
            }
        }
        return null;
    }

    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // The checked IOException becomes a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
