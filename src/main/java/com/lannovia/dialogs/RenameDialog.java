package com.lannovia.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.util.PasteTask;
import com.lannovia.core.util.ThemeHelper;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.io.File;
import java.util.ArrayList;

import materialDialog.MaterialDialog;

/**
 * Asks for a new name for the first selected item and renames it (through root mv when the
 * folder is not writable by the app). An empty name or one that is taken is refused and the
 * dialog stays open. Afterwards the panel's list is reloaded and its selection mode ends.
 */
@SuppressLint("InflateParams")
public class RenameDialog {

    public RenameDialog(final Context context, ArrayList<FileItem> items, final int panel) {
        if (items == null || items.isEmpty()) {
            Toast.makeText(context, R.string.select_one, Toast.LENGTH_SHORT).show();
            return;
        }
        final FileItem item = items.get(0);
        final File source = item.getFile();
        View view = LayoutInflater.from(context).inflate(R.layout.rename, null, false);
        final EditText input = (EditText) view.findViewById(R.id.rename_input);
        input.setText(source.getName());

        new MaterialDialog.Builder(context)
                .title(R.string.rename_title)
                .customView(view, false)
                .positiveText(R.string.rename)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String name = input.getText().toString().trim();
                        File target = new File(source.getParentFile(), name);
                        if (name.length() == 0 || name.contains("/")) {
                            Toast.makeText(context, R.string.name_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (target.exists()) {
                            Toast.makeText(context, R.string.name_exists, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (PasteTask.moveTo(source, target) != null) {
                            PasteTask.carryMarks(source, target, true);
                            // the categories and favourites hold the old path: rescan, then redraw the dashboard
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FavoriteStore.refreshCache();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CurrentFolderHolder.reloadList();
                                        }
                                    });
                                }
                            }).start();
                            Toast.makeText(context, R.string.renamed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.rename_failed, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        ThemeHelper.applyPanel(panel);
                        AppState.longClickFlags[panel] = false;
                        context.sendBroadcast(new Intent("inflate_normal_menu"));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
