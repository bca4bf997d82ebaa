package com.lannovia.dialogs;

import android.content.Context;

import com.lannovia.core.model.FileItem;
import com.lannovia.core.util.PasteTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Moves (move = true) or copies the given files into destDir as a paste task does: on a background
 * thread with a progress dialog, locks (and favourite marks of moved files) following them, then
 * FavoriteStore rescanned and the panels and the space figures ("UPDATE_SPACE") brought up to date.
 */
public class MoveAllDialog {

    public MoveAllDialog(Context context, ArrayList<FileItem> files, String destDir, boolean move) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (FileItem item : files) {
            if (item != null && item.getFile() != null) {
                items.add(item);
            }
        }
        new PasteTask(items, move ? PasteTask.CUT : PasteTask.COPY, 0, items.size(), false)
                .execute(context, new File(destDir), null);
    }
}
