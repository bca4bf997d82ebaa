/*
 * Asks the user to confirm a clean, move or zip operation on one group of stored entries, then
 * hands that group's data to the matching operation class. The action code picks both the message
 * and, on OK, the operation. The position code picks which pair of FavoriteStore maps, file paths
 * and index keys, is passed on. Both codes are read inside the anonymous callback, which is why
 * they are final.
 */
package com.lannovia.dialogs;

import android.content.Context;

import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TweakDialog {

    public TweakDialog(final Context context, final int action, String groupName, final int position) {
        materialDialog.MaterialDialog.Builder builder = new materialDialog.MaterialDialog.Builder(context);
        builder.title(R.string.rp_tweak);

        // Action codes 1, 2 and 3 select the clean, move and zip strings with groupName filled in.
        // Any other code leaves message null.
        String message = null;
        switch (action) {
            case 1:
                message = String.format(context.getString(R.string.clean_tweak), groupName);
                break;
            case 2:
                message = String.format(context.getString(R.string.move_tweak), groupName);
                break;
            case 3:
                message = String.format(context.getString(R.string.zip_tweak), groupName);
                break;
        }

        builder.content(message);
        builder.negativeText(R.string.dismiss);
        builder.positiveText(R.string.ok);

        builder.callback(new materialDialog.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(materialDialog.MaterialDialog dialog) {
                super.onPositive(dialog);
                // With a position outside 0 to 7, these new empty maps are what get passed on, so
                // the zip branch would collect nothing.
                ConcurrentHashMap paths = new ConcurrentHashMap();
                ConcurrentHashMap keys = new ConcurrentHashMap();

                // Positions 0 to 7 select, in order, the favorite, music, app, image, video, doc,
                // zip and misc pairs. The static store maps themselves are assigned, so the
                // operation receives the live maps rather than copies.
                switch (position) {
                    case 0:
                        paths = FavoriteStore.favoriteFiles;
                        keys = FavoriteStore.favoriteKeys;
                        break;
                    case 1:
                        paths = FavoriteStore.musicFiles;
                        keys = FavoriteStore.musicKeys;
                        break;
                    case 2:
                        paths = FavoriteStore.appFiles;
                        keys = FavoriteStore.appKeys;
                        break;
                    case 3:
                        paths = FavoriteStore.imageFiles;
                        keys = FavoriteStore.imageKeys;
                        break;
                    case 4:
                        paths = FavoriteStore.videoFiles;
                        keys = FavoriteStore.videoKeys;
                        break;
                    case 5:
                        paths = FavoriteStore.docFiles;
                        keys = FavoriteStore.docKeys;
                        break;
                    case 6:
                        paths = FavoriteStore.zipFiles;
                        keys = FavoriteStore.zipKeys;
                        break;
                    case 7:
                        paths = FavoriteStore.miscFiles;
                        keys = FavoriteStore.miscKeys;
                        break;
                }

                // Each operation receives the whole selected group. groupName is only used in the
                // message text.
                switch (action) {
                    case 1:
                        FileDeleter cleaner = new FileDeleter(context, paths, keys);
                        break;
                    case 2:
                        FileChooser chooser = new FileChooser(context, paths, keys);
                        break;
                    case 3:
                        // Unlike the other two operations, zipping is handed a list of paths built
                        // from the two maps instead of the maps themselves.
                        ArrayList zipping = new ArrayList();
                        // Example: with size 3, the loop looks up keys "0", "1" and "2" in
                        // keys and maps each through paths. Every index below size must be
                        // present, since ConcurrentHashMap.get throws NullPointerException on the
                        // null key a missing index yields.
                        int size = paths.size();
                        // collect the paths in their stored index order
                        for (int i = 0; i < size; i++)
                            zipping.add(paths.get(keys.get("" + i)));
                        ZipArchiver zip = new ZipArchiver(context, zipping);
                        break;
                }
                // The dialog is dismissed after whichever operation was constructed, including
                // when the action matched none.
                dialog.dismiss();
            }

            @Override
            public void onNegative(materialDialog.MaterialDialog dialog) {
                super.onNegative(dialog);
                // Dismissing closes the dialog without touching any store.
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
