/*
 * Confirms, then deletes a list of files and folders on a worker thread, keeps the category index
 * in FavoriteStore in step and refreshes the visible panel when done. Once Delete is pressed, a
 * Handler created on the click's thread receives the worker's messages. Message 1 shows the name
 * being deleted. Message 2 sends media and refresh broadcasts, reloads the current panel and
 * closes the dialog. Message 3 closes the dialog and shows an external SD error. The worker
 * deletes writable entries through deleteFile, which calls removeFromGallery before each removal,
 * and other entries through a root command. Afterwards rebuildGalleryIndex renumbers the key maps
 * of each category that lost an entry.
 */
package com.lannovia.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.activity.MainActivity;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;
import com.lannovia.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint({"HandlerLeak", "SdCardPath"})
public class FileDeleter {
    private Context context;
    // Written on the worker thread just before message 1 is sent; the handler shows whatever value
    // it holds when it handles that message.
    private String message;
    // Created in onPositive before the worker starts; deleteFile sends through it, so deleteFile
    // must not be called before then.
    private Handler handler;
    private Thread deleteThread;
    // Number of list entries the worker walks, index 0 to count - 1.
    private int count;
    // Set by removeFromGallery and read by rebuildGalleryIndex, which rebuilds only the key maps
    // of the categories marked here; they are never reset.
    private boolean miscDeleted = false, zipDeleted = false, docsDeleted = false, videoDeleted = false,
            imageDeleted = false, appsDeleted = false, musicDeleted = false;

    /**
     * Prepares the parameters and calls the other constructor of this class
     *
     * @param context pass the context to the constructor
     * @param files   map of fileItem instances of files that have to be deleted
     * @param keys    keys to fetch fileItems from the map
     */
    public FileDeleter(Context context, ConcurrentHashMap<String, FileItem> files,
                       ConcurrentHashMap<String, String> keys) {
        ArrayList<FileItem> filesToDelete = new ArrayList<FileItem>();

        // Keys are the strings "0" to "count - 1"; a missing key makes files.get(null) throw
        // NullPointerException out of this constructor.
        count = files.size();
        for (int i = 0; i < count; i++) {
            filesToDelete.add(files.get(keys.get("" + i)));
        }
        // The new instance shows the dialog and does the deleting; this one plays no further part.
        new FileDeleter(context, filesToDelete, null);
    }

    /**
     * Shows the delete confirmation and deletes the given files on confirmation.
     *
     * @param context     pass the context to the constructor
     * @param files       the list of selectedFileItems
     * @param currentPath not used
     */
    public FileDeleter(Context context, final ArrayList<FileItem> files, String currentPath) {
        this.context = context;
        count = files.size();
        // This local TextView hides the String field of the same name; inside the handler,
        // FileDeleter.this.message reaches the field.
        final TextView message = new TextView(this.context);
        materialDialog.MaterialDialog.Builder deletingDialog = new materialDialog.MaterialDialog.Builder(context);

        // Set the title
        deletingDialog.title(R.string.delete);
        // With autoDismiss off the dialog stays open during deletion. It closes only through the
        // dismiss calls in onNeutral and in handler cases 2 and 3.
        deletingDialog.cancelable(false);
        deletingDialog.autoDismiss(false);
        // Add the neutral button
        deletingDialog.neutralText(R.string.dismiss);
        // Add the positive button
        deletingDialog.positiveText(R.string.delete);
        deletingDialog.customView(message, true);

        deletingDialog.callback(new materialDialog.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final materialDialog.MaterialDialog dialog) {
                super.onPositive(dialog);
                // A Handler made without a Looper argument binds to the calling thread's Looper,
                // here the thread running the button click. So handleMessage can update the views,
                // while the worker cannot.
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                Log.d("Rowan-test", "Entering case 1");
                                message.setText(FileDeleter.this.message);
                                break;

                            case 2:
                                Log.d("Rowan-test", "Entering case 2");
                                // The storage root is announced as mounted to prompt a media
                                // rescan; if sending that intent throws, a scan request for the
                                // same path is sent instead.
                                File emulated = new File(AppState.storagePath);
                                try {
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                            Uri.fromFile(emulated)));
                                } catch (Exception e) {
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(emulated)));
                                }
                                // Custom actions, delivered to any receiver registered for them.
                                context.sendBroadcast(new Intent("RP_DELETE"));
                                context.sendBroadcast(new Intent("DELETE_IMAGE"));
                                // Only a panel whose index is 0, 1 or 2 is refreshed; any other
                                // index skips this step.
                                switch (MainActivity.currentPanelIndex()) {
                                    case 0:
                                        Log.d("Rowan-test", "Entering Dashboard refresh");
                                        CurrentFolderHolder.refresh();
                                        break;

                                    case 1:
                                        FileListFragment.reloadList();
                                        break;

                                    case 2:
                                        FileGridFragment.reloadList();
                                        break;
                                }
                                FavoriteStore.refreshCategories();
                                context.sendBroadcast(new Intent("inflate_normal_menu"));
                                Toast.makeText(FileDeleter.this.context, R.string.deleted, Toast.LENGTH_SHORT).show();
                                // Closed only after the broadcasts and refreshes above have been
                                // sent.
                                dialog.dismiss();
                                break;

                            case 3:
                                Log.d("Rowan-test", "Entering case 3");
                                // The confirmation closes first, then a separate error dialog
                                // opens, which the user can dismiss or cancel.
                                dialog.dismiss();
                                materialDialog.MaterialDialog.Builder sdDeletionError =
                                        new materialDialog.MaterialDialog.Builder(context);
                                sdDeletionError.content(R.string.delete_frm_ext_sd);
                                sdDeletionError.title(R.string.delete_frm_ext_sd_title);
                                sdDeletionError.positiveText(R.string.dismiss);
                                sdDeletionError.cancelable(true);
                                sdDeletionError.show();
                                break;

                        }
                    }
                };
                deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = 0;
                        // Only NullPointerException is caught per item, for example from a null
                        // entry in files.
                        while (progress < count) {
                            // a failing item is skipped and the rest are still deleted
                            try {
                                File deletingFile = files.get(progress).getFile();
                                if (deletingFile != null) {
                                    // The check applies only on API 19. An entry on the external
                                    // SD card stops the whole loop. Earlier entries stay deleted,
                                    // later ones are left, and neither the index rebuild nor
                                    // message 2 runs. Example: for [internal/a, sd/b, internal/c]
                                    // only a is deleted.
                                    if (AppState.hasExternalSd && deletingFile.getAbsolutePath().
                                            startsWith(AppState.externalSdPath) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                        handler.sendEmptyMessage(3);
                                        return;
                                    }
                                    if (deletingFile.canWrite()) {
                                        Log.d("Rowan-test", "Deleting file" + deletingFile.getName());
                                        deleteFile(deletingFile);
                                    } else {
                                        // The path is wrapped in single quotes for the shell, and
                                        // each quote inside it is closed, escaped and reopened. So
                                        // it's.txt becomes 'it'\''s.txt' and reaches the command
                                        // as one word. This branch does not call
                                        // removeFromGallery.
                                        String path = "'" + deletingFile.getAbsolutePath().replace("'", "'\\''") + "'";
                                        shell.root.commands.RootCommands.deleteAsRoot(path, false);
                                    }
                                }
                            } catch (NullPointerException ignore) {
                            }
                            progress++;
                        }
                        // Runs before message 2 so that the category refresh in the handler sees
                        // the renumbered keys.
                        rebuildGalleryIndex();
                        handler.sendEmptyMessage(2);
                    }
                });
                deleteThread.start();
            }


            @Override
            public void onNeutral(final materialDialog.MaterialDialog materialDialog) {
                super.onNeutral(materialDialog);
                materialDialog.dismiss();
            }
        });
        message.setText(R.string.delete_message);
        deletingDialog.show();
    }

    // Deletes a file, or deletes a folder by removing each direct child and then the folder
    // itself. Each removal is preceded by message 1 and a removeFromGallery call, so this must run
    // only after handler is set.
    public void deleteFile(final File file) {

        File child;
        if (file.exists() && file.isFile() && file.canWrite()) {
            Log.d("Rowan-test", "File delete");
            message = context.getString(R.string.deletingfile) + " " + file.getName();
            handler.sendEmptyMessage(1);
            removeFromGallery(file);
            FileUtils.deletePath(file.getAbsolutePath());
        } else if (file.exists() && file.isDirectory() && file.canRead()) {
            // list() returns null if the folder cannot be read; then neither branch runs and only
            // the final delete attempt below is made.
            String[] childNames = file.list();
            if (childNames != null && childNames.length == 0) {
                message = context.getString(R.string.deletingfile) + " " + file.getName();
                handler.sendEmptyMessage(1);
                removeFromGallery(file);
                FileUtils.deletePath(file.getAbsolutePath());
            } else if (childNames != null && childNames.length > 0) {
                // Covers direct children only. A child folder is handed whole to
                // FileUtils.deletePath after removeFromGallery has walked its contents. A child
                // that is neither a file nor a folder is skipped.
                for (int m = 0; m < childNames.length; m++) {
                    child = new File(file.getAbsolutePath() + "/" + childNames[m]);
                    if (child.isDirectory()) {
                        message = context.getString(R.string.deletingfile) + " " + child.getName();
                        handler.sendEmptyMessage(1);
                        removeFromGallery(child);
                        FileUtils.deletePath(child.getAbsolutePath());
                    } else if (child.isFile()) {
                        message = context.getString(R.string.deletingfile) + " " + child.getName();
                        handler.sendEmptyMessage(1);
                        removeFromGallery(child);
                        FileUtils.deletePath(child.getAbsolutePath());
                    }
                }
            }
            // File.delete() removes only an empty folder, so this block runs only once every child
            // is gone; otherwise the folder stays and no message is sent for it.
            if (file.exists() && file.delete()) {
                message = context.getString(R.string.deletingfile) + " " + file.getName();
                handler.sendEmptyMessage(1);
                removeFromGallery(file);
                FileUtils.deletePath(file.getAbsolutePath());
            }
        }
    }

    // Must run before the file is deleted, because File.length() returns 0 once the file is gone.
    // A directory's files are taken out in turn. A path is taken out of the first category map
    // that holds it, and that category's size and count are lowered. Music has no count to lower
    // here.
    synchronized void removeFromGallery(File file) {
        String path;

        Log.d("Rowan-test", "Delete from gallery started");
        // Example: an indexed 3,000-byte image lowers photosSize by 3000 and imageCount by 1, and
        // sets imageDeleted. A path found in no map changes nothing.
        if (!file.isDirectory()) {
            path = file.getAbsolutePath();
            if (FavoriteStore.musicFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery music");
                musicDeleted = true;
                FavoriteStore.musicSize -= file.length();
                FavoriteStore.musicFiles.remove(path);
            } else if (FavoriteStore.appFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery apps");
                appsDeleted = true;
                FavoriteStore.appsSize -= file.length();
                FavoriteStore.appFiles.remove(path);
                FavoriteStore.appCount--;
            } else if (FavoriteStore.imageFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery image");
                imageDeleted = true;
                FavoriteStore.photosSize -= file.length();
                FavoriteStore.imageFiles.remove(path);
                FavoriteStore.imageCount--;
            } else if (FavoriteStore.videoFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery video");
                videoDeleted = true;
                FavoriteStore.videosSize -= file.length();
                FavoriteStore.videoFiles.remove(path);
                FavoriteStore.videoCount--;
            } else if (FavoriteStore.docFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery docs");
                docsDeleted = true;
                FavoriteStore.docsSize -= file.length();
                FavoriteStore.docFiles.remove(path);
                FavoriteStore.docCount--;
            } else if (FavoriteStore.zipFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery zip");
                zipDeleted = true;
                FavoriteStore.zipsSize -= file.length();
                FavoriteStore.zipFiles.remove(path);
                FavoriteStore.zipCount--;
            } else if (FavoriteStore.miscFiles.get(path) != null) {
                Log.d("Rowan-test", "Delete from gallery misc");
                miscDeleted = true;
                FavoriteStore.otherFilesSize -= file.length();
                FavoriteStore.miscFiles.remove(path);
                FavoriteStore.miscCount--;
            }
        } else {
            // listFiles() returns null for an unreadable folder, which ends the loop at once.
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                removeFromGallery(children[i]);
            }
        }
    }

    // For each marked category the key map is emptied, then refilled with "0", "1", and so on in
    // the iteration order of that category's file map, so the keys stay contiguous. Example: with
    // three images and the middle one removed, the two that remain get keys "0" and "1".
    synchronized void rebuildGalleryIndex() {
        if (musicDeleted) {
            // Clearing first removes keys past the new end, such as "2" in that example.
            FavoriteStore.musicKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.musicFiles.entrySet()) {
                FavoriteStore.musicKeys.put("" + i, entry.getKey());
                i++;
            }
        }
        if (appsDeleted) {
            FavoriteStore.appKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.appFiles.entrySet()) {
                FavoriteStore.appKeys.put("" + i, entry.getKey());
                i++;
            }
        }
        if (imageDeleted) {
            FavoriteStore.imageKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.imageFiles.entrySet()) {
                FavoriteStore.imageKeys.put("" + i, entry.getKey());
                i++;
            }
        }
        if (videoDeleted) {
            FavoriteStore.videoKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.videoFiles.entrySet()) {
                FavoriteStore.videoKeys.put("" + i, entry.getKey());
                i++;
            }
        }
        if (docsDeleted) {
            FavoriteStore.docKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.docFiles.entrySet()) {
                FavoriteStore.docKeys.put("" + i, entry.getKey());
                i++;
            }
        }
        if (zipDeleted) {
            FavoriteStore.zipKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.zipFiles.entrySet()) {
                FavoriteStore.zipKeys.put("" + i, entry.getKey());
                i++;
            }
        }
        if (miscDeleted) {
            FavoriteStore.miscKeys.clear();
            int i = 0;
            for (Map.Entry<String, FileItem> entry : FavoriteStore.miscFiles.entrySet()) {
                FavoriteStore.miscKeys.put("" + i, entry.getKey());
                i++;
            }
        }
    }
}
