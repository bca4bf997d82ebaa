/*
 * Wraps one selection and a mode so it can wait in a queue and later be executed into a folder.
 * execute takes the task out of its queue, shows a dialog sized to the item count and works on a
 * new thread: copy and move go item by item through copyInto or moveInto and then carryMarks,
 * while zip gathers everything into one archive through zipInto. Each file operation tries plain
 * Java I/O first and falls back to a root shell command when permissions block it, judging success
 * by which paths exist afterwards. Results return to the main thread through a Handler.
 */
package com.lannovia.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;
import com.lannovia.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One queued copy, cut (move) or zip of a selection. It waits in the ClipBoard's queue until the
 * user runs it into a folder; it then leaves the queue, works on a background thread with a
 * progress dialog, uses root (cp / mv through su) for paths the app cannot read or write,
 * carries locks (and, when moving, favourite marks) over to the new paths, rescans FavoriteStore,
 * refreshes the panels and sends "UPDATE_SPACE".
 * The static helpers are shared with RenameDialog, MoveAllDialog and ZipArchiver.
 */
public class PasteTask {
    /**
     * Any mode value other than CUT or ZIP is treated as a copy by getTitle and execute.
     */
    public static final int COPY = 1;
    public static final int CUT = 2;
    public static final int ZIP = 3;

    private final ArrayList<FileItem> items;
    private final int mode;
    /**
     * Counts supplied by the caller and used only for the title; they are not checked against
     * items.
     */
    private final int folderCount;
    private final int fileCount;
    /**
     * Shown in the title and, in zip mode, used to lock the resulting archive.
     */
    private final boolean hasLocked;
    /**
     * Null until setQueue is called.
     */
    private List<PasteTask> queue;

    public PasteTask(ArrayList<FileItem> items, int mode, int folderCount, int fileCount, boolean hasLocked) {
        // Snapshot of the selection, so later edits to the caller's list do not change the task.
        this.items = new ArrayList<>(items);
        this.mode = mode;
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.hasLocked = hasLocked;
    }

    /**
     * The queue this task waits in; the task takes itself out of it when it runs.
     */
    public void setQueue(List<PasteTask> queue) {
        this.queue = queue;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public String getTitle() {
        String action = mode == CUT ? "Move" : mode == ZIP ? "Zip" : "Copy";
        // Example: one folder and two files give "Copy 1 folder(s), 2 file(s)"; a single item
        // shows its own name.
        String what = items.size() == 1 ? items.get(0).getName()
                : folderCount + " folder(s), " + fileCount + " file(s)";
        return action + " " + what + (hasLocked ? " (locked)" : "");
    }

    /**
     * Runs the task into destDir; whenDone runs on the main thread afterwards.
     */
    public void execute(final Context context, final File destDir, final Runnable whenDone) {
        if (queue != null) {
            // Removed on the calling thread before the worker starts, so the ClipBoard stops
            // listing it even if the work then fails.
            queue.remove(this);
        }
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(destDir.getAbsolutePath());
        progress.setMessage(getTitle());
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress counts items, not bytes; zip mode never advances it, so the dialog goes from 0
        // straight to dismissal.
        progress.setMax(items.size());
        progress.setCancelable(false);
        progress.show();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int failed = 0;
                if (mode == ZIP) {
                    ArrayList<File> files = new ArrayList<>();
                    for (FileItem item : items) {
                        files.add(item.getFile());
                    }
                    // A single item names the archive after itself without its last extension,
                    // e.g. "photos.tar.gz" gives "photos.tar"; several items get a time-based
                    // name, and freeName keeps an existing zip from being overwritten.
                    String name = items.size() == 1 ? baseName(items.get(0).getName()) : timeName();
                    File zip = freeName(destDir, name + ".zip");
                    if (!zipInto(files, zip)) {
                        // A zip failure counts as a failure of every item, since they all share
                        // one archive.
                        failed = items.size();
                    } else if (hasLocked && AppState.database != null) {
                        // the archive holds locked items: lock it too
                        AppState.database.addLocked(zip.getAbsolutePath());
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        FileItem item = items.get(i);
                        File source = item.getFile();
                        // target is the new path or null; failures are counted and the remaining
                        // items still run.
                        File target = mode == CUT ? moveInto(source, destDir) : copyInto(source, destDir);
                        if (target == null) {
                            failed++;
                        } else {
                            // Locks and favourites are carried only after a successful copy or
                            // move.
                            carryMarks(source, target, mode == CUT);
                        }
                        // Final copy of the loop count so that the posted runnable sees this
                        // iteration's value.
                        final int done = i + 1;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setProgress(done);
                            }
                        });
                    }
                }
                // Runs on the worker thread after all file work and before the main-thread
                // summary.
                FavoriteStore.refreshCache();
                final int failures = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (failures == 0) {
                            Toast.makeText(context, R.string.paste_done, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.paste_failed, failures),
                                    Toast.LENGTH_SHORT).show();
                        }
                        CurrentFolderHolder.reloadList();
                        FileListFragment.reloadList();
                        FileGridFragment.reloadList();
                        context.sendBroadcast(new Intent("UPDATE_SPACE"));
                        if (whenDone != null) {
                            whenDone.run();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A lock on source also locks target; when source was moved its lock and favourite mark
     * move to target.
     */
    public static void carryMarks(File source, File target, boolean moved) {
        String from = source.getAbsolutePath();
        String to = target.getAbsolutePath();
        // Without a database, marks are left untouched.
        if (AppState.database == null) {
            return;
        }
        // A copy adds a lock on the target and keeps the source's; a move transfers it.
        if (AppState.database.isLocked(from)) {
            AppState.database.addLocked(to);
            if (moved) {
                AppState.database.removeLocked(from);
            }
        }
        // Favourites transfer only on a move; a copy is never marked favourite.
        if (moved && AppState.database.isFavorite(from)) {
            AppState.database.removeFavorite(from);
            AppState.database.addFavorite(to);
        }
    }

    /**
     * A path in dir named name that does not exist yet: "a.txt", else "a (1).txt", "a (2).txt"...
     */
    public static File freeName(File dir, String name) {
        File target = new File(dir, name);
        // extension is everything from the last dot, e.g. ".txt" for "a.txt", or empty for
        // "README" or ".profile"; the counter goes between base and extension.
        String base = baseName(name);
        String extension = name.substring(base.length());
        // Tries i = 1, 2, … until a candidate does not exist.
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, base + " (" + i + ")" + extension);
        }
        return target;
    }

    /**
     * The archive name for the current time, e.g. "Archive_20240131_235959".
     */
    public static String timeName() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return "Archive_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps hidden names such as ".nomedia" whole instead of returning an empty base.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Copies src (a file or a whole folder) into destDir under a free name. Returns the copy,
     * or null when it failed or destDir lies inside src.
     */
    private static File copyInto(File src, File destDir) {
        // Copying a folder into itself or one of its subfolders would recurse into the copy, so it
        // is refused.
        if (isInside(destDir, src)) {
            return null;
        }
        File target = freeName(destDir, src.getName());
        // Plain Java copying needs read access to src and write access to destDir; otherwise a
        // root cp -r runs with both paths shell-quoted.
        if (src.canRead() && destDir.canWrite()) {
            try {
                copy(src, target);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed so that the existence test below reports failure.
                FileUtils.deletePath(target.getAbsolutePath());
            }
        } else {
            asRoot("cp -r " + ShellHelper.quote(src.getAbsolutePath()) + " " + ShellHelper.quote(target.getAbsolutePath()));
        }
        // Success is judged by whether target exists, which also covers the root branch, whose
        // output is not inspected.
        return target.exists() ? target : null;
    }

    /**
     * Moves src into destDir under a free name (nothing to do when it is there already).
     * Returns the new path, or null when it failed.
     */
    private static File moveInto(File src, File destDir) {
        // Moving into the folder the item already sits in succeeds without change; src is
        // returned, so carryMarks maps the path onto itself.
        if (destDir.equals(src.getParentFile())) {
            return src;
        }
        // Moving a folder beneath itself is refused.
        if (isInside(destDir, src)) {
            return null;
        }
        return moveTo(src, freeName(destDir, src.getName()));
    }

    /**
     * Moves or renames src to target: a plain rename, else copy and delete, else root mv.
     */
    public static File moveTo(File src, File target) {
        // renameTo fails across filesystems, in which case the copy-then-delete or root mv branch
        // takes over.
        if (!src.renameTo(target)) {
            File parent = src.getParentFile();
            // Copy-and-delete needs read access to src, write access to its parent to delete it
            // and write access to the target's folder.
            if (src.canRead() && parent != null && parent.canWrite() && target.getParentFile().canWrite()) {
                try {
                    copy(src, target);
                    FileUtils.deletePath(src.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a failed copy the partial target is deleted and src stays in place.
                    FileUtils.deletePath(target.getAbsolutePath());
                }
            } else {
                asRoot("mv " + ShellHelper.quote(src.getAbsolutePath()) + " " + ShellHelper.quote(target.getAbsolutePath()));
            }
        }
        // A move counts only when target exists and src is gone, so a copy whose source deletion
        // failed returns null.
        return target.exists() && !src.exists() ? target : null;
    }

    /**
     * Writes the files and folders (recursively) into one zip archive. When the archive's folder
     * is not writable the archive is built in the temp folder and copied there as root.
     */
    public static boolean zipInto(List<File> files, File zip) {
        // direct means the archive can be written in place; otherwise it is built in a temp file
        // and copied as root.
        File parent = zip.getParentFile();
        boolean direct = parent != null && parent.canWrite();
        File out = zip;
        try {
            if (!direct) {
                out = File.createTempFile("archive", ".zip");
            }
            ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(out));
            // Top-level entry names already used, so that same-named items from different folders
            // do not collide.
            Set<String> names = new HashSet<>();
            try {
                for (File file : files) {
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    String name = file.getName();
                    // Example: two files both named "a.txt" become the entries "a.txt" and "a
                    // (1).txt".
                    for (int i = 1; names.contains(name); i++) {
                        name = baseName(file.getName()) + " (" + i + ")" + file.getName().substring(baseName(file.getName()).length());
                    }
                    names.add(name);
                    addEntry(stream, file, name);
                }
            } finally {
                // Closing writes the zip's central directory, so it must happen before the archive
                // is copied as root.
                stream.close();
            }
            if (!direct) {
                asRoot("cp " + ShellHelper.quote(out.getAbsolutePath()) + " " + ShellHelper.quote(zip.getAbsolutePath()));
                // The temp file is removed after the root copy whatever the outcome; the final
                // zip.exists() decides success.
                out.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (direct) {
                // On error only the file this method was writing is deleted: zip itself when
                // direct, else the temp file.
                zip.delete();
            } else {
                out.delete();
            }
            return false;
        }
        return zip.exists();
    }

    private static void addEntry(ZipOutputStream stream, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // A folder gets an entry ending in "/", so empty folders survive; each child is then
            // added under the folder's entry path.
            stream.putNextEntry(new ZipEntry(entryName + "/"));
            stream.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(stream, child, entryName + "/" + child.getName());
                }
            }
        } else {
            ZipEntry entry = new ZipEntry(entryName);
            // Keeps the file's modification time in the entry.
            entry.setTime(file.lastModified());
            stream.putNextEntry(entry);
            InputStream in = new FileInputStream(file);
            try {
                pipe(in, stream);
            } finally {
                in.close();
            }
            stream.closeEntry();
        }
    }

    private static void copy(File src, File target) throws IOException {
        if (src.isDirectory()) {
            // mkdirs returns false when the folder already exists, so the isDirectory check lets
            // an existing folder pass.
            if (!target.mkdirs() && !target.isDirectory()) {
                throw new IOException("Cannot create " + target);
            }
            // listFiles gives null when a folder cannot be listed; such a folder is copied empty
            // without an error.
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
        } else {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(target);
            try {
                pipe(in, out);
            } finally {
                in.close();
                out.close();
            }
        }
        // Set after the contents are written, so the writing does not replace the copied
        // timestamp.
        target.setLastModified(src.lastModified());
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[AppState.BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    // true when dir is folder itself or lies below it
    private static boolean isInside(File dir, File folder) {
        // The trailing "/" stops "/a/bc" from counting as inside "/a/b"; something that is not a
        // directory never contains anything.
        String d = dir.getAbsolutePath() + "/";
        String f = folder.getAbsolutePath() + "/";
        return folder.isDirectory() && d.startsWith(f);
    }

    private static void asRoot(String cmd) {
        try {
            // Closing the returned reader throws away the command output; ShellHelper has already
            // waited for the command to finish.
            ShellHelper.execAsRoot(cmd).close();
        } catch (IOException ignore) {
        }
    }
}
