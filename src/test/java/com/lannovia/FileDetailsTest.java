/*
 * Drives single-file jobs through the launched MainActivity: the mode and owner dialogs, the
 * Properties screen, open-as and share intents, the storage chart, the about dialog and screen,
 * and the image viewer. Most tests create files under the reset storage, long-tap a row to select
 * it and click a menu item through the Robolectric shadow. They then check the latest dialog,
 * toast or captured intent. Started activities are only recorded, so tests build them from the
 * captured intent. The mode and owner tests compare results through Java's POSIX attributes and
 * through ls and chmod via ShellHelper, so they need a POSIX file system and a shell.
 */
package com.lannovia;

import static com.lannovia.TestSupport.file;
import static com.lannovia.TestSupport.freshStorage;
import static com.lannovia.TestSupport.launch;
import static com.lannovia.TestSupport.longTap;
import static com.lannovia.TestSupport.press;
import static com.lannovia.TestSupport.rowNames;
import static com.lannovia.TestSupport.settle;
import static com.lannovia.TestSupport.tap;
import static com.lannovia.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.charts.BarChart;
import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.activity.AboutActivity;
import com.lannovia.activity.FileProperties;
import com.lannovia.activity.GalleryImageViewer;
import com.lannovia.activity.GraphAnalysis;
import com.lannovia.activity.MainActivity;
import com.lannovia.core.common.AppState;
import com.lannovia.core.util.ShellHelper;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs that show or change one file's details: mode, owner, properties, open as, share, analysis, about, images. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

    /** Selection mode and the Sdcard panel's selection are statics: another test's selection must not carry over
     *  (the storage is pointed first, as the panels take their root from it when first used). */
    @Before
    public void leaveSelectionMode() {
        freshStorage();
        // Index 2 is the flag a long tap sets and that a finished delete or rename clears, as
        // FileOperationsTest checks.
        AppState.longClickFlags[2] = false;
        FileGridFragment.selection = null;
    }

    /** Waits until the shown panel lists this name (the panels load in the background). */
    private static void shows(String name) {
        // The list and its adapter are checked first, so the poll stays false instead of failing
        // while the panel is still being set up.
        waitUntil(() -> TestSupport.shownList() != null && TestSupport.shownList().getAdapter() != null
                && TestSupport.rowNames().contains(name));
    }

    private static String mode(File f) throws Exception {
        // Gives the nine permission letters, for example "rw-r-----".
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
    }

    private static String lsMode(File f) throws Exception {
        // Takes the first 10 characters of ls -ld output: the type letter plus nine mode letters,
        // for example "-rwxr--r--". The path is single-quoted so a name with spaces stays one
        // argument.
        return ShellHelper.execShell("ls -ld '" + f.getAbsolutePath() + "'").readLine().substring(0, 10);
    }

    private static boolean checked(Dialog d, int id) {
        return ((CheckBox) d.findViewById(id)).isChecked();
    }

    @Test
    public void permissionDialogShowsTheModeAndOkChangesIt() throws Exception {
        File f = file("perm.txt", "abc");
        // rw-r----- is octal 640 (6 = r+w, 4 = r, 0 = none), which the dialog must show as
        // "rw-r----- (640)".
        Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r-----"));
        MainActivity activity = launch();
        shows("perm.txt");
        longTap("perm.txt");
        shadowOf(activity).clickMenuItem(R.id.action_permissions);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("rw-r----- (640)", ((TextView) d.findViewById(R.id.permission_text)).getText().toString());
        assertTrue(checked(d, R.id.user_r) && checked(d, R.id.user_w) && checked(d, R.id.group_r));
        assertFalse(checked(d, R.id.user_x) || checked(d, R.id.group_w) || checked(d, R.id.group_x)
                || checked(d, R.id.all_r) || checked(d, R.id.all_w) || checked(d, R.id.all_x));
        ((CheckBox) d.findViewById(R.id.user_x)).setChecked(true);
        ((CheckBox) d.findViewById(R.id.all_r)).setChecked(true);
        // Adding user x and all r turns rw-r----- into rwxr--r--, octal 744.
        d.findViewById(R.id.set_perm_ok).performClick();
        settle();
        // The same mode is checked through Java's attributes and through ls.
        assertEquals("rwxr--r--", mode(f));
        assertEquals("-rwxr--r--", lsMode(f));
        assertEquals("Permissions change successful", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
    }

    /** Mode bits with set-user-id, set-group-id and sticky go to the boxes and come back unchanged through chmod
     *  (the dialog that reads the mode as ls shows it, which the app takes below API 24). */
    @Test
    public void permissionStringRoundTripKeepsSpecialBits() throws Exception {
        File f = file("special.bin", "x");
        MainActivity activity = launch();
        String[] modes = {"4755", "2750", "1777", "7000", "0604", "6711"};
        for (String m : modes) {
            // chmod goes through the shell because Java's PosixFilePermission set cannot hold
            // set-user-id, set-group-id or sticky bits.
            ShellHelper.execShell("chmod " + m + " '" + f.getAbsolutePath() + "'").readLine();
            // ls shows the special bits in the execute slots, for example 4755 as "-rwsr-xr-x".
            String before = lsMode(f);
            // The dialog is opened directly for the file, without the menu.
            activity.showEditPermissions(f);
            Dialog d = ShadowDialog.getLatestDialog();
            // The file-type letter is dropped so the text matches the dialog's nine letters.
            assertEquals(before.substring(1), ((TextView) d.findViewById(R.id.permission_text)).getText().toString());
            // Only 0604 has no special bit, so for it none of the three special boxes may be
            // checked. The mode is the message, to name the failing case.
            assertEquals(m, m.charAt(0) != '0', checked(d, R.id.sp_su) || checked(d, R.id.sp_sg) || checked(d, R.id.sp_t));
            // the mode is set to 0 on disk, so only OK with the dialog's boxes can bring it back
            ShellHelper.execShell("chmod 0 '" + f.getAbsolutePath() + "'").readLine();
            d.findViewById(R.id.set_perm_ok).performClick();
            // After OK the mode read back by ls must equal the one before the chmod 0.
            assertEquals(m, before, lsMode(f));
        }
    }

    @Test
    public void ownerDialogListsUsersWithTheFilesOwnerSelected() throws Exception {
        File f = file("owned.txt", "abc");
        MainActivity activity = launch();
        shows("owned.txt");
        longTap("owned.txt");
        shadowOf(activity).clickMenuItem(R.id.action_owner);
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner owners = (Spinner) d.findViewById(R.id.perm_owner);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < owners.getAdapter().getCount(); i++) {
            shown.add(owners.getAdapter().getItem(i).toString());
        }
        // Every passwd line must appear in the spinner as "uid - name", built from field 2 and
        // field 0.
        for (String line : Files.readAllLines(new File("/etc/passwd").toPath())) {
            String[] fields = line.split(":");
            assertTrue(line, shown.contains(fields[2] + " - " + fields[0]));
        }
        String owner = Files.getOwner(f.toPath()).getName();
        assertTrue(owners.getSelectedItem().toString(), owners.getSelectedItem().toString().endsWith(" - " + owner));
        // picking another user and OK gives the file to that user
        owners.setSelection(shown.indexOf("1 - daemon"));
        settle();
        d.findViewById(R.id.set_perm_ok).performClick();
        settle();
        assertEquals("daemon", Files.getOwner(f.toPath()).getName());
        assertEquals("Owner Change successfull", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void propertiesShowTheSelectedFilesAndMoveBetweenThem() {
        // The contents are 5 and 7 bytes, so each file's size text starts with a different digit.
        File a = file("a.txt", "12345");
        File b = file("b.txt", "1234567");
        MainActivity activity = launch();
        shows("a.txt");
        longTap("a.txt");
        // The second long tap adds b.txt to the selection, so Properties receives both files.
        longTap("b.txt");
        shadowOf(activity).clickMenuItem(R.id.action_properties);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileProperties.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built from the captured intent.
        FileProperties props = Robolectric.buildActivity(FileProperties.class, started).setup().get();
        settle();
        assertEquals("a.txt", text(props, R.id.fname));
        assertEquals(a.getAbsolutePath(), text(props, R.id.fpath));
        // The size appears later, so it is polled rather than read at once.
        waitUntil(() -> text(props, R.id.fsize).startsWith("5"));
        // The right item moves to the next selected file and left moves back.
        shadowOf(props).clickMenuItem(R.id.right);
        settle();
        assertEquals("b.txt", text(props, R.id.fname));
        assertEquals(b.getAbsolutePath(), text(props, R.id.fpath));
        waitUntil(() -> text(props, R.id.fsize).startsWith("7"));
        shadowOf(props).clickMenuItem(R.id.left);
        settle();
        assertEquals("a.txt", text(props, R.id.fname));
    }

    private static long deleteListeners() {
        // Counts receivers registered for "DELETE_IMAGE"; the image viewer test uses it to check
        // that one is kept while shown and none after pause.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("DELETE_IMAGE")).count();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void openAsStartsAViewOfThePickedType() {
        // The '#' in the name must survive into the file Uri that the started intent carries.
        File f = file("notes#3.dat", "hello");
        MainActivity activity = launch();
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "text/plain");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer.app";
        viewer.activityInfo.name = "viewer.app.View";
        // Registers a handler for the text/plain view intent, so the package manager can resolve
        // it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        shows("notes#3.dat");
        longTap("notes#3.dat");
        shadowOf(activity).clickMenuItem(R.id.action_openas);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView types = (ListView) d.findViewById(R.id.list_view);
        // Row 0 of the type list gives "text/plain", as the started intent shows.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        press(d, activity.getString(R.string.open));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals(Uri.fromFile(f), started.getData());

        // a document is offered to the document viewers
        shadowOf(activity).clickMenuItem(R.id.action_openas);
        d = ShadowDialog.getLatestDialog();
        types = (ListView) d.findViewById(R.id.list_view);
        // Row 3 gives "application/msword".
        types.performItemClick(types.getAdapter().getView(3, null, types), 3, 3);
        press(d, activity.getString(R.string.open));
        assertEquals("application/msword", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void shareSendsTheSelectedFile() {
        File f = file("send.txt", "hello");
        File doc = file("paper.pdf", "p");
        MainActivity activity = launch();
        shows("send.txt");
        longTap("send.txt");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Even one file is sent as SEND_MULTIPLE inside a chooser, with a single stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals(Uri.fromFile(f), streams.get(0));

        // the Dashboard shares its own selection
        activity.onBackPressed();
        MainActivity.viewPager.setCurrentItem(0);
        waitUntil(() -> rowNames().contains("Documents (2)"));
        tap("Documents (2)");
        longTap("paper.pdf");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the Dashboard's selection is shared, not the file selected earlier on the other
        // panel.
        assertEquals(Arrays.asList(Uri.fromFile(doc)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storageAnalysisChartsTheCategorySizes() throws Exception {
        // The 10-byte file gives one known size in the music category.
        file("tunes/song.mp3", "0123456789");
        MainActivity activity = launch();
        // The category scan runs in the background; the chart needs the file counted first.
        waitUntil(() -> FavoriteStore.musicFiles.size() == 1);
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.drawer_menu_list);
        // Drawer item 0 starts the chart screen.
        drawer.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphAnalysis.class.getName(), started.getComponent().getClassName());
        GraphAnalysis graphs = Robolectric.buildActivity(GraphAnalysis.class, started).setup().get();
        settle();
        BarChart bars = (BarChart) graphs.findViewById(R.id.chart1);
        // The chart's data is held in a private field, so it is read by reflection.
        Field data = BarChart.class.getDeclaredField("data");
        data.setAccessible(true);
        a_2 shown = (a_2) data.get(bars);
        // the bars are in MB, as their unit says
        assertEquals(10f / (1024 * 1024), shown.getDataSets().get(0).getEntries().get(0).getVal(), 1e-12f);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheHomepage() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The about dialog and the about screen both show the same version text.
        assertTrue(((TextView) d.findViewById(R.id.tv_message)).getText().toString().contains("5.3.0"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.aboutVersion);
        assertEquals("5.3.0", version.getText().toString());
        // Tapping the version starts a view of an http address.
        version.performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http", started.getData().getScheme());
    }

    private static void png(String path, int color) throws Exception {
        File f = new File(TestSupport.STORAGE, path);
        f.getParentFile().mkdirs();
        // A 4x4 bitmap in one colour is enough for a readable PNG; the quality argument does not
        // change PNG output.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void tappingAnImageOpensTheViewerOverItsFolder() throws Exception {
        png("pics/a.png", Color.RED);
        png("pics/b.png", Color.BLUE);
        // The text file shares the folder but is not counted, so the counter reads "/2".
        file("pics/c.txt", "not an image");
        MainActivity activity = launch();
        shows("pics");
        tap("pics");
        shows("a.png");
        tap("a.png");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GalleryImageViewer.class.getName(), started.getComponent().getClassName());
        ActivityController<GalleryImageViewer> screen = Robolectric.buildActivity(GalleryImageViewer.class, started).setup();
        GalleryImageViewer viewer = screen.get();
        settle();
        // the viewer lists its folder's images in the order the folder gives them
        List<String> names = Arrays.asList(new File(TestSupport.STORAGE, "pics").list());
        // first is a.png's index among the two images in File.list order. For a listing [b.png,
        // a.png, c.txt], first is 1, the counter starts at "2/2", and the backward button reaches
        // b.png at "1/2".
        int first = names.indexOf("b.png") < names.indexOf("a.png") ? 1 : 0;
        assertEquals((first + 1) + "/2", text(viewer, R.id.image_no));
        assertEquals("a.png", text(viewer, R.id.image_name));
        viewer.findViewById(first == 0 ? R.id.forward_button : R.id.backward_button).performClick();
        settle();
        assertEquals((2 - first) + "/2", text(viewer, R.id.image_no));
        assertEquals("b.png", text(viewer, R.id.image_name));
        viewer.findViewById(first == 0 ? R.id.backward_button : R.id.forward_button).performClick();
        settle();
        assertEquals((first + 1) + "/2", text(viewer, R.id.image_no));
        // leaving and coming back keeps one delete listener, and leaving lets it go
        screen.pause().resume();
        assertEquals(1, deleteListeners());
        screen.pause();
        assertEquals(0, deleteListeners());

        // an image the viewer does not list goes to an app for its type
        png("pics/IMG_2.JPG", Color.GREEN);
        // The panel is reloaded so it lists the image written after its last load.
        FileGridFragment.reloadList();
        tap("IMG_2.JPG");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(new File(TestSupport.STORAGE, "pics/IMG_2.JPG")), started.getData());
    }
}
