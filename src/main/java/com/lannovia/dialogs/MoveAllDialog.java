package com.lannovia.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.util.PasteTask;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves (move = true) or copies the given files into destDir on a background thread with a
 * progress dialog; locks (and favourite marks of moved files) follow them. Afterwards FavoriteStore
 * is rescanned, and the panels and the space figures ("UPDATE_SPACE") are brought up to date.
 */
public class MoveAllDialog {

    public MoveAllDialog(final Context context, ArrayList<FileItem> files, String destDir, final boolean move) {
        final ArrayList<FileItem> items = new ArrayList<>();
        for (FileItem item : files) {
            if (item != null && item.getFile() != null) {
                items.add(item);
            }
        }
        final File destination = new File(destDir);
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(move ? R.string.h1_moving : R.string.h1_copying);
        progress.setMessage(destination.getAbsolutePath());
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(items.size());
        progress.setCancelable(false);
        progress.show();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int failed = 0;
                for (int i = 0; i < items.size(); i++) {
                    File source = items.get(i).getFile();
                    File target = move ? PasteTask.moveInto(source, destination) : PasteTask.copyInto(source, destination);
                    if (target == null) {
                        failed++;
                    } else {
                        PasteTask.carryMarks(source, target, move);
                    }
                    final int done = i + 1;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(done);
                        }
                    });
                }
                FavoriteStore.refreshCache();
                final int failures = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (failures == 0) {
                            Toast.makeText(context, context.getString(R.string.h1_moved, items.size(),
                                    destination.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.h1_paste_failed, failures),
                                    Toast.LENGTH_SHORT).show();
                        }
                        CurrentFolderHolder.reloadList();
                        FileListFragment.reloadList();
                        FileGridFragment.reloadList();
                        context.sendBroadcast(new Intent("UPDATE_SPACE"));
                    }
                });
            }
        }).start();
    }
}
