/*
 * Tests archive browsing end to end through the launched MainActivity and the shared TestSupport
 * helpers, and calls the three lister classes directly. Each test resets the storage folder and
 * writes archives with the zip, tar and rar builders at the bottom. It then taps rows, waiting for
 * background loads with waitUntil before it compares the shown row names. The builders take
 * alternating name and content strings. FileGridFragment reports archive state through static
 * methods, so tests that end inside an archive call goToRoot to keep the next test from starting
 * there.
 */
package com.lannovia;

import static com.lannovia.TestSupport.*;
import static org.junit.Assert.*;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.activity.MainActivity;
import com.lannovia.archive.FileListLoader;
import com.lannovia.archive.TarFileListLoader;
import com.lannovia.archive.ZipFileListLoader;
import com.lannovia.core.model.FileItem;
import com.lannovia.explorer.ultimate.R;

import com.github.junrar.Archive;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Browsing ZIP, TAR and RAR files on the Sdcard panel and extracting from a ZIP; the listers' one-level rule. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /** Entries as name, text pairs: a file two levels down, one a level down, one at the top. */
    private static final String[] ENTRIES = {"docs/img/x.png", "png", "docs/a.txt", "alpha", "b.txt", "beta"};

    @Test
    public void zipListsEntersAndExtractsToCache() throws IOException {
        freshStorage();
        zip(new File(STORAGE, "pack.zip"), ENTRIES);
        MainActivity activity = launch();
        tap("pack.zip");
        // The load runs in the background, so the test polls. The ZIP has no entry for "docs"
        // itself: the folder row comes from the "docs/..." paths, and it is listed before the file
        // b.txt.
        waitUntil(() -> rowNames().equals(Arrays.asList("docs", "b.txt")));
        assertTrue(FileGridFragment.isInArchive());
        tap("docs");
        // No wait is needed here: once the archive is open, moving into one of its folders shows
        // the rows at once.
        assertEquals(Arrays.asList("img", "a.txt"), rowNames());

        // Tapping a file inside a ZIP extracts it into ".lannovia_extract" under storage. The poll
        // waits for the 5 bytes of "alpha" to be written.
        tap("a.txt");
        File extracted = new File(STORAGE, ".lannovia_extract/a.txt");
        waitUntil(() -> extracted.length() == 5);
        assertEquals("alpha", new String(Files.readAllBytes(extracted.toPath())));

        // The first back goes up one level, from docs to the archive's top.
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("docs", "b.txt"), rowNames());
        // an archive that can no longer be opened is reported, not extracted
        Files.write(new File(STORAGE, "pack.zip").toPath(), "not a zip".getBytes());
        tap("b.txt");
        assertEquals(activity.getString(R.string.errorinext), ShadowToast.getTextOfLatestToast());
        // The second back leaves the archive, and the storage folder with pack.zip is listed
        // again.
        activity.onBackPressed();
        settle();
        assertFalse(FileGridFragment.isInArchive());
        assertTrue(rowNames().contains("pack.zip"));
    }

    @Test
    public void anArchiveOpenedWhileALoadRunsIsQueuedAndTheShownRowsStay() throws IOException {
        freshStorage();
        zip(new File(STORAGE, "pack.zip"), ENTRIES);
        zip(new File(STORAGE, "other.zip"), "c.txt", "gamma");
        MainActivity activity = launch();
        tap("pack.zip");
        waitUntil(() -> rowNames().equals(Arrays.asList("docs", "b.txt")));
        // AsyncTask work is collected in this deque instead of run, so both archive loads stay
        // pending until the loop below.
        ArrayDeque<Runnable> loads = new ArrayDeque<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Page 0 holds the category lists. Its back history is cleared first so that the top level
        // with the "Archives (2)" row is shown, counting pack.zip and other.zip.
        MainActivity.viewPager.setCurrentItem(0);
        settle();
        if (CurrentFolderHolder.canGoBack()) {
            activity.onBackPressed();
        }
        waitUntil(() -> rowNames().contains("Archives (2)"));
        tap("Archives (2)");
        tap("other.zip");
        // while other.zip loads, the Sdcard panel still shows the rows it listed
        assertEquals(Arrays.asList("docs", "b.txt"), rowNames());
        // pack.zip is opened again from the archive category while other.zip's load is still
        // pending.
        MainActivity.viewPager.setCurrentItem(0);
        tap("pack.zip");
        // Neither load has run yet: one runnable was queued for each open request.
        assertEquals(2, loads.size());
        // The runnables run in queue order, other.zip first and pack.zip last, and the rows shown
        // afterwards are pack.zip's.
        while (!loads.isEmpty()) {
            loads.poll().run();
        }
        settle();
        assertEquals(Arrays.asList("docs", "b.txt"), rowNames());
        assertTrue(FileGridFragment.isInArchive());
        // Leaves the archive, so the static state does not carry into another test.
        FileGridFragment.goToRoot();
    }

    @Test
    public void tarAndRarListOnTheSdcardPanel() throws IOException {
        freshStorage();
        tar(new File(STORAGE, "pack.tar"), ENTRIES);
        // The RAR is built in memory and written as raw bytes.
        Files.write(new File(STORAGE, "pack.rar").toPath(), rar(ENTRIES));
        MainActivity activity = launch();

        tap("pack.tar");
        waitUntil(() -> rowNames().equals(Arrays.asList("docs", "b.txt")));
        tap("docs");
        assertEquals(Arrays.asList("img", "a.txt"), rowNames());
        // Two backs are needed: one out of docs and one out of the archive.
        activity.onBackPressed();
        settle();
        activity.onBackPressed();
        settle();
        assertTrue(rowNames().contains("pack.tar"));

        tap("pack.rar");
        waitUntil(() -> rowNames().equals(Arrays.asList("docs", "b.txt")));
        tap("docs");
        assertEquals(Arrays.asList("img", "a.txt"), rowNames());
        // RAR listing goes down to the deepest level, where only x.png remains.
        tap("img");
        assertEquals(Arrays.asList("x.png"), rowNames());
        tap("x.png");
        // Files inside a RAR are not extracted; tapping one only shows a toast.
        assertEquals(activity.getString(R.string.rar_extraction_not_supported), ShadowToast.getTextOfLatestToast());
        FileGridFragment.goToRoot();
    }

    @Test
    public void listersGiveOneLevelWithFoldersFirst() throws Exception {
        freshStorage();
        // lead.txt has a leading slash and comes first, yet folders are expected first. Two files
        // share docs/img, which must still give a single img row.
        String[] entries = {"/lead.txt", "1", "docs/img/x.png", "2", "docs/a.txt", "3", "docs/img/y.png", "4"};
        File zipFile = zip(new File(STORAGE, "t.zip"), entries);
        File tarFile = tar(new File(STORAGE, "t.tar"), entries);
        File rarFile = new File(STORAGE, "t.rar");
        // RAR names use backslashes here; the builder would turn '/' into '\' anyway.
        Files.write(rarFile.toPath(), rar("lead.txt", "1", "docs\\img\\x.png", "2", "docs\\a.txt", "3",
                "docs\\img\\y.png", "4"));
        try (ZipFile z = new ZipFile(zipFile); Archive r = new Archive(rarFile)) {
            // Each loader takes a path within the archive, with "/" for the top, and returns one
            // level.
            assertEquals("[docs/, lead.txt]", names(new ZipFileListLoader(z, "/", null).loadEntries()));
            assertEquals("[img/, a.txt]", names(new ZipFileListLoader(z, "docs", null).loadEntries()));
            assertEquals("[x.png, y.png]", names(new ZipFileListLoader(z, "docs/img", null).loadEntries()));
            assertEquals("[docs/, lead.txt]", names(new TarFileListLoader(tarFile, "/", null).loadEntries()));
            assertEquals("[img/, a.txt]", names(new TarFileListLoader(tarFile, "docs", null).loadEntries()));
            // The RAR lister takes an opened junrar Archive rather than a File, and its deeper
            // paths are written with backslashes.
            assertEquals("[docs/, lead.txt]", names(new FileListLoader(r, "/", null).loadEntries()));
            assertEquals("[img/, a.txt]", names(new FileListLoader(r, "docs", null).loadEntries()));
            assertEquals("[x.png, y.png]", names(new FileListLoader(r, "docs\\img", null).loadEntries()));
        }
        // A TAR path that does not exist gives null rather than an empty list.
        assertNull(new TarFileListLoader(new File(STORAGE, "gone.tar"), "/", null).loadEntries());
        // a sibling folder whose name starts with the folder's is not listed in it; a leading slash is no obstacle
        String[] siblings = {"/docs/a.txt", "1", "docs2/b.txt", "2"};
        try (ZipFile z = new ZipFile(zip(new File(STORAGE, "p.zip"), siblings))) {
            // docs2/b.txt is left out even though "docs2" starts with "docs", and "/docs/a.txt"
            // still counts as inside docs.
            assertEquals("[a.txt]", names(new ZipFileListLoader(z, "docs", null).loadEntries()));
        }
        assertEquals("[a.txt]", names(new TarFileListLoader(tar(new File(STORAGE, "p.tar"), siblings), "docs", null)
                .loadEntries()));
        // rarFile is rewritten only after the earlier try block has closed its Archive.
        Files.write(rarFile.toPath(), rar("docs/a.txt", "1", "docs2/b.txt", "2"));
        try (Archive r = new Archive(rarFile)) {
            FileListLoader loader = new FileListLoader(r, "/", null);
            assertEquals("[docs/, docs2/]", names(loader.loadEntries()));
            // setPath moves the same loader to another folder, and the next loadEntries lists that
            // folder.
            loader.setPath("docs");
            assertEquals("[a.txt]", names(loader.loadEntries()));
        }
    }

    private static String names(List<FileItem> items) {
        // Folders get a trailing "/", so the joined list reads like "[docs/, lead.txt]" and
        // records both the order and the kinds.
        List<String> names = new ArrayList<>();
        for (FileItem item : items) {
            names.add(item.getName() + (item.isDirectory() ? "/" : ""));
        }
        return names.toString();
    }

    private static File zip(File file, String... entries) throws IOException {
        // Each putNextEntry closes the previous entry, and closing the stream writes the central
        // directory. The file is returned so callers can open it in one expression.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
        return file;
    }

    /** A TAR with a "docs/" directory entry first, the names kept as given (a leading slash too). */
    private static File tar(File file, String... entries) throws IOException {
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(file))) {
            // A directory entry for "docs/" goes first, so the TAR lister sees a real folder entry
            // as well as paths below it.
            out.putArchiveEntry(new TarArchiveEntry("docs/"));
            out.closeArchiveEntry();
            for (int i = 0; i < entries.length; i += 2) {
                // The true flag keeps a leading slash in the stored name.
                TarArchiveEntry entry = new TarArchiveEntry(entries[i], true);
                // The size must be set before putArchiveEntry because it goes into the header. The
                // character count equals the byte count for these ASCII texts.
                entry.setSize(entries[i + 1].length());
                out.putArchiveEntry(entry);
                out.write(entries[i + 1].getBytes());
                out.closeArchiveEntry();
            }
        }
        return file;
    }

    /** A RAR 4 archive of stored files (method 0x30), names as given with "/" turned to "\". */
    private static byte[] rar(String... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed 7-byte marker that the archive starts with, followed by a block with a 6-byte zero
        // body.
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        block(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < entries.length; i += 2) {
            // Each file header body is the data length twice, one byte, the data CRC32, a packed
            // int, two single bytes, the name length, an int attribute and then the name. That is
            // 4+4+1+4+4+1+1+2+4 = 25 fixed bytes, so "b.txt" gives 30 bytes and a 37-byte block.
            byte[] name = entries[i].replace('/', '\\').getBytes(), data = entries[i + 1].getBytes();
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteBuffer head = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            head.putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue())
                    .putInt((40 << 25) | (1 << 21) | (1 << 16)).put((byte) 29).put((byte) 0x30)
                    .putShort((short) name.length).putInt(0x20).put(name);
            // The stored data follows its header block directly.
            block(out, 0x74, 0x8000, head.array());
            out.write(data);
        }
        // Closing block with an empty body and its own flag value.
        block(out, 0x7B, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        // Header layout: a 2-byte CRC slot, the type byte, 2 flag bytes and a 2-byte total size
        // that includes these 7 bytes, all little-endian. An empty body gives size 7.
        ByteBuffer head = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        head.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        // The CRC covers everything after the CRC slot, and only its low 16 bits are stored at
        // offset 0 through the short cast.
        crc.update(head.array(), 2, head.capacity() - 2);
        head.putShort(0, (short) crc.getValue());
        out.write(head.array(), 0, head.capacity());
    }
}
