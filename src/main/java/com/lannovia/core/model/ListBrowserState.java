/*
 * Holds one panel's navigation state and turns it into FileItem rows. On disk, currentPath is the
 * listed folder. In an archive, currentPath is the archive file, archivePath is the folder inside
 * it, and archiveType picks both the loader and the separator. listFiles must run before moving
 * into an archive folder, because navigateTo accepts a path as an archive folder only if the last
 * listArchive returned it as one. A setOpening call must come right before navigateTo, which uses
 * up the mark whether or not it applies.
 */
package com.lannovia.core.model;

import android.app.Activity;
import android.content.Context;

import com.lannovia.archive.FileListLoader;
import com.lannovia.archive.TarFileListLoader;
import com.lannovia.archive.ZipFileListLoader;
import com.lannovia.core.common.AppState;

import com.github.junrar.Archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.zip.ZipFile;

/**
 * Navigator of the Root panel: the folder being listed, or the archive and the folder inside it.
 * setOpeningZip, setOpeningRar and setOpeningTar mark the next navigateTo as
 * the opening of a ZIP, RAR or TAR file; isInArchive then reports true until the archive is left.
 */
public class ListBrowserState {

    private static final int NO_ARCHIVE = 0, ZIP = 1, RAR = 2, TAR = 3;

    protected Context context;
    private final String rootPath;
    private final String rootTitle;
    private String currentPath;

    /**
     * Set by the setOpening methods and cleared by the next navigateTo or goToRoot.
     */
    private int pendingArchive = NO_ARCHIVE;
    private int archiveType = NO_ARCHIVE;
    private File archiveFile;
    /** Folder inside the archive: "/" at its top, else e.g. "docs/img" (RAR: "docs\img"). */
    private String archivePath = "/";
    /** getPath() of the folders the last archive listing returned. */
    private HashSet<String> archiveFolders = new HashSet<>();

    public ListBrowserState(Activity activity) {
        this(activity, "/", "ROOT");
    }

    protected ListBrowserState(Activity activity, String rootPath, String rootTitle) {
        setContext(activity);
        this.rootPath = rootPath;
        this.rootTitle = rootTitle;
        this.currentPath = rootPath;
    }

    protected void setContext(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    private Context getContext() {
        return context != null ? context : AppState.context;
    }

    public void setOpeningZip(boolean zip) {
        // Passing false clears any pending kind, not only ZIP.
        pendingArchive = zip ? ZIP : NO_ARCHIVE;
    }

    public void setOpeningRar(boolean rar) {
        pendingArchive = rar ? RAR : NO_ARCHIVE;
    }

    public void setOpeningTar(boolean tar) {
        pendingArchive = tar ? TAR : NO_ARCHIVE;
    }

    /** True while an archive is being browsed. */
    public boolean isInArchive() {
        return archiveType != NO_ARCHIVE;
    }

    /** The archive file being browsed, or null outside an archive. */
    public File getArchiveFile() {
        return isInArchive() ? archiveFile : null;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Opens an archive file when one was marked, goes into a folder of the archive being browsed,
     * or goes to a folder on disk (which leaves any archive).
     */
    public void navigateTo(String path) {
        int type = pendingArchive;
        // Cleared before use, so a mark applies to one call only, even when the path is not a
        // file.
        pendingArchive = NO_ARCHIVE;
        File file = new File(path);
        // A marked path that is not a regular file falls through to the other branches.
        if (type != NO_ARCHIVE && file.isFile()) {
            archiveType = type;
            archiveFile = file;
            archivePath = "/";
            // While an archive is browsed, getCurrentPath returns the archive file itself.
            currentPath = file.getAbsolutePath();
        } else if (isInArchive() && archiveFolders.contains(path)) {
            // Entries are listed one level at a time, so the folder is a child of archivePath.
            String name = path.replace('\\', '/');
            // Trailing separators are trimmed, but never below one character. For example, the RAR
            // path "docs\img" becomes "docs/img", giving "img", and an archivePath of "docs"
            // becomes "docs\img".
            while (name.endsWith("/") && name.length() > 1) {
                name = name.substring(0, name.length() - 1);
            }
            name = name.substring(name.lastIndexOf('/') + 1);
            // An empty last segment, as for "/" alone, leaves archivePath unchanged.
            if (name.length() != 0) {
                archivePath = archivePath.equals("/") ? name : archivePath + separator() + name;
            }
        } else {
            // Any other path leaves the archive; archivePath is reset to "/" the next time an
            // archive opens.
            archiveType = NO_ARCHIVE;
            archiveFile = null;
            currentPath = path;
        }
    }

    /** One folder up; at the top of an archive this leaves it for the folder holding it. */
    public void navigateUp() {
        if (isInArchive()) {
            if (archivePath.equals("/")) {
                // For example, /sdcard/a.zip returns to /sdcard; a file with no parent goes to the
                // root.
                currentPath = archiveFile.getParent() != null ? archiveFile.getParent() : rootPath;
                archiveType = NO_ARCHIVE;
                archiveFile = null;
            } else {
                // "docs/img" becomes "docs", and "docs" has no separator (cut is -1), so it
                // becomes "/".
                int cut = archivePath.lastIndexOf(separator());
                archivePath = cut > 0 ? archivePath.substring(0, cut) : "/";
            }
        } else if (!currentPath.equalsIgnoreCase(rootPath)) {
            String parent = new File(currentPath).getParent();
            currentPath = parent != null ? parent : rootPath;
        }
    }

    public void goToRoot() {
        archiveType = NO_ARCHIVE;
        archiveFile = null;
        pendingArchive = NO_ARCHIVE;
        currentPath = rootPath;
    }

    /** Title for the tab: the folder's name, the root's title, or the folder inside an archive. */
    public String getDisplayPath() {
        if (isInArchive()) {
            // RAR folders are shown with "/" as well: "docs\img" is shown as "/docs/img".
            return archivePath.equals("/") ? "/" : "/" + archivePath.replace('\\', '/');
        }
        if (currentPath.equalsIgnoreCase(rootPath)) {
            return rootTitle;
        }
        String name = new File(currentPath).getName();
        // The name is empty for "/", so the full path is shown instead.
        return name.length() == 0 ? currentPath : name;
    }

    private String separator() {
        return archiveType == RAR ? "\\" : "/";
    }

    public ArrayList<FileItem> listFiles() {
        if (isInArchive()) {
            return listArchive();
        }
        ArrayList<FileItem> result = new ArrayList<>();
        File[] files = new File(currentPath).listFiles();
        if (files == null) {
            return result;
        }
        ArrayList<File> shown = new ArrayList<>();
        for (File file : files) {
            // Filtering comes before sorting, and rows are built in the sorted order.
            if (AppState.showHidden || !file.getName().startsWith(".")) {
                shown.add(file);
            }
        }
        Collections.sort(shown, comparator(AppState.sortType));
        for (File file : shown) {
            result.add(new FileItem(file, null, null, getContext()));
        }
        return result;
    }

    /** Folders first, then 1 A-Z, 2 Z-A, 3 size small, 4 size big, 5 date new, 6 date old. */
    private static Comparator<File> comparator(final int sortType) {
        return new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                boolean dirA = a.isDirectory(), dirB = b.isDirectory();
                if (dirA != dirB) {
                    // Folders always come first, whatever sortType is.
                    return dirA ? -1 : 1;
                }
                int byName = a.getName().compareToIgnoreCase(b.getName());
                int result;
                switch (sortType) {
                    case 2:
                        // Case 2 returns reversed names directly. Cases 3 to 6 fall back to A-Z
                        // names on a tie.
                        return -byName;
                    case 3:
                        result = Long.compare(a.length(), b.length());
                        break;
                    case 4:
                        result = Long.compare(b.length(), a.length());
                        break;
                    case 5:
                        result = Long.compare(b.lastModified(), a.lastModified());
                        break;
                    case 6:
                        result = Long.compare(a.lastModified(), b.lastModified());
                        break;
                    default:
                        // Covers 1 and any value outside 2 to 6.
                        return byName;
                }
                return result != 0 ? result : byName;
            }
        };
    }

    private ArrayList<FileItem> listArchive() {
        ArrayList<FileItem> result = null;
        try {
            switch (archiveType) {
                case ZIP:
                    ZipFile zipFile = new ZipFile(archiveFile);
                    try {
                        result = new ZipFileListLoader(zipFile, archivePath, getContext()).loadEntries();
                    } finally {
                        // The archive is open only for this listing and is opened again on every
                        // listFiles call.
                        zipFile.close();
                    }
                    break;
                case RAR:
                    Archive archive = new Archive(archiveFile);
                    try {
                        result = new FileListLoader(archive, archivePath, getContext()).loadEntries();
                    } finally {
                        archive.close();
                    }
                    break;
                case TAR:
                    // The TAR loader gets the File and opens it itself.
                    result = new TarFileListLoader(archiveFile, archivePath, getContext()).loadEntries();
                    break;
            }
        } catch (Exception ex) {
            // Any failure, such as an unreadable archive, gives an empty listing instead of an
            // exception.
            ex.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        // Rebuilt from this listing and swapped in whole, so navigateTo accepts only the folders
        // of the current level.
        HashSet<String> folders = new HashSet<>();
        for (FileItem item : result) {
            if (item.isDirectory()) {
                folders.add(item.getPath());
            }
        }
        archiveFolders = folders;
        return result;
    }
}
