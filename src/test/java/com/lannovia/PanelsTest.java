/*
 * Drives MainActivity under Robolectric with the user-style helpers of TestSupport and checks the
 * file panels. It covers entering and leaving folders on the storage and on the root, opening a
 * file through a registered viewer, the six sort orders and the hidden-file switch, the
 * Dashboard's category counts after a simulated restart, the Apps panel's selection actions, and
 * the selection counts. Every test calls freshStorage and then launch, because launch resets the
 * static state the app keeps between tests of one run. Assertions read the shown panel through
 * rowNames, so each action is followed by settle or waitUntil to let background loading post its
 * rows first.
 */
package com.lannovia;

import static com.lannovia.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lannovia.activity.MainActivity;
import com.lannovia.core.common.AppState;
import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The Sdcard, Root, Dashboard and Apps panels and selection; the navigators' sort and hidden rules. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    @Test
    public void sdcardEntersBacksOpensAndRootListsSlash() {
        freshStorage();
        file("docs/inner.txt", "x");
        new File(STORAGE, "empty").mkdir();
        File plain = file("a.txt", "hello");
        MainActivity activity = launch();
        // The default listing puts both folders ahead of the file, and each name appears once.
        assertEquals(Arrays.asList("docs", "empty", "a.txt"), rowNames());

        tap("docs");
        assertEquals(Arrays.asList("inner.txt"), rowNames());
        activity.onBackPressed();
        settle();
        tap("empty");
        // An empty folder yields an empty row list, not an error row.
        assertEquals(Arrays.asList(), rowNames());
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("docs", "empty", "a.txt"), rowNames());

        // The viewer is registered for this exact VIEW intent, the file's URI with text/plain, so
        // that the tap on a.txt finds an activity to start.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(plain), "text/plain");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tap("a.txt");
        // If the tap started nothing this is null, and the next line fails the test with an
        // exception.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(plain), started.getData());

        // Page 1 is the Root panel, which lists the file system root of the machine running the
        // test. Only entries common on Unix-like hosts (usr, etc, usr/bin) are checked, and only
        // by containment.
        MainActivity.viewPager.setCurrentItem(1);
        settle();
        assertTrue(rowNames().containsAll(Arrays.asList("usr", "etc")));
        tap("usr");
        assertTrue(rowNames().contains("bin"));
        activity.onBackPressed();
        settle();
        assertTrue(rowNames().contains("usr"));
        assertEquals("ROOT", MainActivity.viewPager.getAdapter().getPageTitle(1));
    }

    @Test
    public void sortOrdersAndHiddenFiles() {
        freshStorage();
        file("sub/x", "");
        // Sizes are 10, 5 and 1 bytes, and the times make big newest, small middle and Mid oldest,
        // so the name, size and date orders all differ.
        file("big.txt", "0123456789").setLastModified(3000000000000L);
        file("Mid.txt", "01234").setLastModified(1000000000000L);
        file("small.txt", "0").setLastModified(2000000000000L);
        file(".hidden", "");
        MainActivity activity = launch();
        Toolbar bottom = activity.findViewById(R.id.bottom_options);
        int[] orders = {R.id.sort_az, R.id.sort_za, R.id.size_smaller, R.id.size_bigger, R.id.date_new, R.id.date_old};
        // Names compare without case: A-Z gives big, Mid, small because b < m < s, where a
        // case-sensitive order would put Mid first. For example, size_smaller gives small (1), Mid
        // (5), big (10), and date_new gives big (3e12), small (2e12), Mid (1e12).
        String[][] expected = {{"big.txt", "Mid.txt", "small.txt"}, {"small.txt", "Mid.txt", "big.txt"},
                {"small.txt", "Mid.txt", "big.txt"}, {"big.txt", "Mid.txt", "small.txt"},
                {"big.txt", "small.txt", "Mid.txt"}, {"Mid.txt", "small.txt", "big.txt"}};
        // Menu item i must set AppState.sortType to i + 1 and also store that number under
        // SORT_TYPE in the default preferences.
        for (int i = 0; i < orders.length; i++) {
            activity.onMenuItemClick(bottom.getMenu().findItem(orders[i]));
            settle();
            assertEquals(i + 1, AppState.sortType);
            assertEquals(i + 1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("SORT_TYPE", 0));
            // The folder sub stays first in every order, and .hidden stays out while hidden files
            // are off.
            assertEquals("order " + (i + 1), Arrays.asList("sub", expected[i][0], expected[i][1], expected[i][2]),
                    rowNames());
        }

        // showHidden is static, so the finally block restores it even when the assert fails;
        // otherwise it would leak into later tests.
        try {
            AppState.showHidden = true;
            FileGridFragment.reloadList();
            assertTrue(rowNames().contains(".hidden"));
        } finally {
            AppState.showHidden = false;
        }
        FileGridFragment.reloadList();
        assertFalse(rowNames().contains(".hidden"));
    }

    @Test
    public void dashboardCategoriesAndFavoriteAfterRestart() {
        freshStorage();
        file("song.mp3", "m");
        file("paper.pdf", "p");
        MainActivity activity = launch();
        // At launch the pager shows the storage panel, so this is its list.
        ListView list = shownList();
        // The row view is built from the adapter, and its last icon in imgs is clicked. The
        // Favorites (1) check below depends on that icon being the one that adds the file to
        // favorites.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(row("paper.pdf"), null, list);
        ViewGroup icons = row.findViewById(R.id.imgs);
        icons.getChildAt(icons.getChildCount() - 1).performClick();

        // a new process: the static maps and the open database are gone
        FavoriteStore.favoriteFiles.clear();
        AppState.database = null;
        activity = launch();
        // Page 0 is the Dashboard.
        MainActivity.viewPager.setCurrentItem(0);
        settle();
        // If the panel reports it can still go back, one back press returns it to its top-level
        // category rows.
        if (CurrentFolderHolder.canGoBack()) {
            activity.onBackPressed();
        }
        // The counts load in the background, hence waitUntil. Favorites (1) must come from the
        // stored favorite, since both the in-memory map and the database handle were reset above.
        waitUntil(() -> rowNames().contains("Favorites (1)") && rowNames().contains("Music (1)"));
        assertTrue(rowNames().toString(), rowNames().contains("Documents (1)"));
        tap("Music (1)");
        assertEquals(Arrays.asList("song.mp3"), rowNames());
        activity.onBackPressed();
        settle();
        tap("Favorites (1)");
        assertEquals(Arrays.asList("paper.pdf"), rowNames());
        activity.onBackPressed();
    }

    @Test
    public void appsListSelectBackupShareUninstall() {
        freshStorage();
        // The backup is later checked only by length: "APK bytes" is 9 bytes.
        File apk = file("base.apk", "APK bytes");
        MainActivity activity = launch();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.sample.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // sourceDir points at the storage file, so the backup copies that file.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.name = "Notes";
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Page 3 is the Apps panel (titled APPSTORE).
        MainActivity.viewPager.setCurrentItem(3);
        settle();
        // The package was installed after launch, so the list is refreshed before its rows are
        // read.
        activity.onMenuItemClick(((Toolbar) activity.findViewById(R.id.bottom_options)).getMenu()
                .findItem(R.id.action_refresh));
        settle();
        // The row shows the package manager's label, so the name to tap is looked up rather than
        // written out.
        String name = activity.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
        longTap(name);
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.no_selection)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_backup);
        // The copy runs in the background and is named after the package; the wait ends once the
        // copy has reached the 9 bytes of the source.
        File copy = new File(STORAGE, "AppBackup/org.sample.notes.apk");
        waitUntil(() -> copy.length() == apk.length());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent share = shadowOf(activity).getNextStartedActivity();
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());

        // Delete in the Apps panel starts an uninstall request for the selected package, with a
        // package: URI.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.sample.notes", uninstall.getDataString());
        activity.onBackPressed();
    }

    @Test
    public void longTapsSelectWithCountsInActionBar() {
        freshStorage();
        file("dir/f", "");
        file("one.txt", "1");
        file("two.txt", "2");
        MainActivity activity = launch();
        longTap("dir");
        longTap("one.txt");
        longTap("two.txt");
        // In selection mode these three text views show the counts. The file count's text ends in
        // a space, and the assert matches it exactly.
        assertEquals("3 selected", ((TextView) activity.findViewById(R.id.no_selection)).getText().toString());
        assertEquals("1 folder", ((TextView) activity.findViewById(R.id.total_space)).getText().toString());
        assertEquals("2 file ", ((TextView) activity.findViewById(R.id.avail_space)).getText().toString());
        // Once selection mode is on, a plain tap toggles the row, so two.txt is deselected and the
        // count drops from 3 to 2.
        tap("two.txt");
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.no_selection)).getText().toString());
        assertEquals(2, FileGridFragment.getSelectedItems().size());
        activity.onBackPressed();
        settle();
        // Back leaves selection mode, which clears AppState.longClickFlags[2].
        assertFalse(AppState.longClickFlags[2]);
    }
}
