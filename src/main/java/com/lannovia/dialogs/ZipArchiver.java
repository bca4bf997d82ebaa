package com.lannovia.dialogs;

import android.content.Context;

import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.util.PasteTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Packs the given FileItems into one zip archive in the root of the storage as a paste task does:
 * on a background thread with a progress dialog, then FavoriteStore rescanned (the archive joins
 * its category) and the panels and the space figures ("UPDATE_SPACE") brought up to date.
 */
public class ZipArchiver {

    public ZipArchiver(Context context, ArrayList items) {
        ArrayList<FileItem> files = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof FileItem) {
                files.add((FileItem) item);
            }
        }
        new PasteTask(files, PasteTask.ZIP, 0, files.size(), false)
                .execute(context, new File(AppState.storagePath), null);
    }
}
