package com.lannovia.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.util.PasteTask;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Packs the given items (FileItem, File or path) into one zip archive named after the current
 * time, "Archive_yyyyMMdd_HHmmss.zip", in the root of the storage, on a background thread with a
 * progress dialog. Afterwards FavoriteStore is rescanned (the archive joins its category), and the
 * panels and the space figures ("UPDATE_SPACE") are brought up to date.
 */
public class ZipArchiver {

    public ZipArchiver(final Context context, ArrayList items) {
        final ArrayList<File> files = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof FileItem && ((FileItem) item).getFile() != null) {
                files.add(((FileItem) item).getFile());
            } else if (item instanceof File) {
                files.add((File) item);
            } else if (item instanceof String) {
                files.add(new File((String) item));
            }
        }
        final File zip = PasteTask.freeName(new File(AppState.storagePath), PasteTask.timeName() + ".zip");
        final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.h1_zipping),
                zip.getAbsolutePath(), true, false);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = !files.isEmpty() && PasteTask.zipInto(files, zip);
                FavoriteStore.refreshCache();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (success) {
                            Toast.makeText(context, context.getString(R.string.h1_zip_created, zip.getAbsolutePath()),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, R.string.h1_zip_failed, Toast.LENGTH_SHORT).show();
                        }
                        FileListFragment.reloadList();
                        FileGridFragment.reloadList();
                        context.sendBroadcast(new Intent("UPDATE_SPACE"));
                    }
                });
            }
        }).start();
    }
}
