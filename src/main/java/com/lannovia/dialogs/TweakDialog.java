package com.lannovia.dialogs;

import android.content.Context;

import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TweakDialog {

    /**
     * action picks the message and the operation: 1 clean, 2 move, 3 zip. position picks one of
     * the eight FavoriteStore groups, 0 to 7.
     */
    public TweakDialog(final Context context, final int action, String file, final int position) {
        materialDialog.MaterialDialog.Builder builder = new materialDialog.MaterialDialog.Builder(context);
        builder.title(R.string.rp_tweak);

        // Any other action leaves the content null.
        String str = null;
        switch (action) {
            case 1:
                str = String.format(context.getString(R.string.clean_tweak), file);
                break;
            case 2:
                str = String.format(context.getString(R.string.move_tweak), file);
                break;
            case 3:
                str = String.format(context.getString(R.string.zip_tweak), file);
                break;
        }

        builder.content(str);
        builder.negativeText(R.string.dismiss);
        builder.positiveText(R.string.ok);

        builder.callback(new materialDialog.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(materialDialog.MaterialDialog dialog) {
                super.onPositive(dialog);
                // These empty maps stay in use when position is outside 0 to 7, so the operation
                // then receives no paths.
                ConcurrentHashMap paths = new ConcurrentHashMap();
                ConcurrentHashMap children = new ConcurrentHashMap();

                switch (position) {
                    case 0:
                        paths = FavoriteStore.favoriteFiles;
                        children = FavoriteStore.favoriteKeys;
                        break;
                    case 1:
                        paths = FavoriteStore.musicFiles;
                        children = FavoriteStore.musicKeys;
                        break;
                    case 2:
                        paths = FavoriteStore.appFiles;
                        children = FavoriteStore.appKeys;
                        break;
                    case 3:
                        paths = FavoriteStore.imageFiles;
                        children = FavoriteStore.imageKeys;
                        break;
                    case 4:
                        paths = FavoriteStore.videoFiles;
                        children = FavoriteStore.videoKeys;
                        break;
                    case 5:
                        paths = FavoriteStore.docFiles;
                        children = FavoriteStore.docKeys;
                        break;
                    case 6:
                        paths = FavoriteStore.zipFiles;
                        children = FavoriteStore.zipKeys;
                        break;
                    case 7:
                        paths = FavoriteStore.miscFiles;
                        children = FavoriteStore.miscKeys;
                        break;
                }

                // Each operation receives the whole selected group. file is only used in the
                // message text.
                switch (action) {
                    case 1:
                        FileDeleter cleaner = new FileDeleter(context, paths, children);
                        break;
                    case 2:
                        FileChooser chooser = new FileChooser(context, paths, children);
                        break;
                    case 3:
                        ArrayList zipping = new ArrayList();
                        // Example: with size 3, the loop looks up keys "0", "1" and "2" in
                        // children and maps each through paths. Every index below size must be
                        // present, since ConcurrentHashMap.get throws NullPointerException on the
                        // null key a missing index yields.
                        int size = paths.size();
                        // collect the paths in their stored index order
                        for (int i = 0; i < size; i++)
                            zipping.add(paths.get(children.get("" + i)));
                        ZipArchiver zip = new ZipArchiver(context, zipping);
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onNegative(materialDialog.MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
