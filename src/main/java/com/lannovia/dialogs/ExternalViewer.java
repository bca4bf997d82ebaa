package com.lannovia.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lannovia.activity.GalleryImageViewer;
import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

import java.io.File;

/**
 * Opens a file on disk (uri: its path as Uri.parse gives it). The .jpg and .png images that
 * GalleryImageViewer lists go to it; a .zip / .rar / .tar file is handed back to the panels
 * ("RP_ZIP_OPEN" / "RP_RAR_OPEN" / "RP_TAR_OPEN") to be browsed; anything else goes to an app for
 * its type. typeChosen is true when the user picked the type in OpenAsDialog; when it is false and
 * no app takes the type, OpenAsDialog is offered.
 */
public class ExternalViewer {

    public ExternalViewer(Context context, Uri uri, String mimeType, boolean typeChosen) {
        File file = new File(uri.toString());
        String name = file.getName().toLowerCase();
        if (!typeChosen && file.isFile() && name.endsWith(".zip")) {
            context.sendBroadcast(new Intent("RP_ZIP_OPEN"));
            return;
        }
        if (!typeChosen && file.isFile() && name.endsWith(".rar")) {
            context.sendBroadcast(new Intent("RP_RAR_OPEN"));
            return;
        }
        if (!typeChosen && file.isFile() && name.endsWith(".tar")) {
            context.sendBroadcast(new Intent("RP_TAR_OPEN"));
            return;
        }
        Intent intent;
        if (mimeType != null && mimeType.startsWith("image/") && GalleryImageViewer.isListed(file)) {
            intent = new Intent(context, GalleryImageViewer.class);
            intent.setData(Uri.fromFile(file));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            noApp(context, uri, typeChosen);
        }
    }

    private static void noApp(Context context, Uri uri, boolean typeChosen) {
        if (typeChosen) {
            Toast.makeText(context, R.string.no_app, Toast.LENGTH_SHORT).show();
        } else {
            // the dialog needs an activity window
            new OpenAsDialog(context instanceof Activity ? context : AppState.activity, uri);
        }
    }
}
