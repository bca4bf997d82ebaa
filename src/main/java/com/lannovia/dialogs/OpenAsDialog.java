/*
 * Lets the user choose one of six content types and opens the given uri as that type. Tapping a
 * row stores its index in selectedIndex. Pressing Open with a row chosen calls resolveActivities,
 * which builds an ACTION_VIEW intent for that type, stores the MIME type in mimeType and queries
 * matching activities. The uri and mimeType then go to ExternalViewer. The list adapter draws one
 * icon and name per type, and the row order must match the index order that resolveActivities
 * uses.
 */
package com.lannovia.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.explorer.ultimate.R;
import com.lannovia.utils.MimeTypes;

import java.io.File;
import java.util.List;

/**
 * Dialog to show the various mimeTypes.
 */
public class OpenAsDialog {
    /**
     * Rebuilt on every resolveActivities call.
     */
    private Intent intent;
    private Context context;
    private ListView listView;
    /**
     * Result of the last query, which resolveActivities also returns; it is empty when no
     * installed activity handles the type.
     */
    private List<ResolveInfo> resolvers;
    /**
     * Row order fixes the meaning of each index: 0 text, 1 music, 2 video, 3 document, 4 PDF, 5
     * archive.
     */
    private String[] typeNames;
    /**
     * Set by resolveActivities and read right after it in onPositive, so the call order there
     * matters.
     */
    private String mimeType;
    private PackageManager packageManager;
    /**
     * -1 means no row has been tapped; Open then shows a toast and, with autoDismiss off, the
     * dialog stays open.
     */
    private int selectedIndex = -1;
    private boolean hasSelection;

    /**
     * Lets the user pick a type and opens the file with the matching MimeType
     *
     * @param context is Context and uri is the Uri of the file to be opened
     */
    public OpenAsDialog(Context context, final Uri uri) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_layout_detail, null, false);
        view.setPadding(20, 0, 20, 0);

        this.context = context;
        typeNames = new
                String[]{this.context.getString(R.string.textfile), this.context.getString(R.string.musicfile),
                this.context.getString(R.string.videofile), this.context.getString(R.string.docfile),
                this.context.getString(R.string.pdffile), this.context.getString(R.string.arcfile)};
        hasSelection = false;

        (new materialDialog.MaterialDialog.Builder(context))
                .title(R.string.openas)
                .customView(view, false)
                .positiveText(R.string.open)
                .neutralText(R.string.dismiss)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new materialDialog.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(materialDialog.MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        if (selectedIndex == -1) {
                            Toast.makeText(context, context.getString(R.string.makeaselection), Toast.LENGTH_SHORT).show();
                        } else {
                            // The intent queried below is built from this File, while
                            // ExternalViewer receives the original uri together with the MIME type
                            // the query set.
                            File file = new File(uri.toString());
                            resolvers = resolveActivities(file, selectedIndex);
                            new ExternalViewer(OpenAsDialog.this.context, uri, mimeType, true);
                            materialDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNeutral(materialDialog.MaterialDialog materialDialog) {
                        super.onNeutral(materialDialog);
                        materialDialog.dismiss();
                    }
                }).show();
        // The list is filled after show(), before any click can reach onPositive.
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(new TypeListAdapter(context, R.layout.list_item_intent, typeNames));
        listView.setBackgroundColor(this.context.getResources().getColor(R.color.semi_white));
        listView.setSelector(R.color.white_grey);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the index; the type is resolved when Open is pressed.
                selectedIndex = position;
            }
        });
    }

    /**
     * Builds a view intent for the file with the MimeType of the given index
     * and queries the activities that can handle it
     *
     * @param file  the file to be opened
     * @param index position of the selected type
     */
    public List<ResolveInfo> resolveActivities(final File file, int index) {
        // Each call replaces both the intent and mimeType.
        intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        packageManager = context.getPackageManager();

        // Text (0) maps to text/plain and document (3) to application/msword. Any index outside 0
        // to 5 uses the type guessed from the file name.
        if (index == 0) {
            intent.setDataAndType(Uri.fromFile(file), "text/plain");
            mimeType = "text/plain";
        } else if (index == 1) {
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
            mimeType = "audio/*";
        } else if (index == 2) {
            intent.setDataAndType(Uri.fromFile(file), "video/*");
            mimeType = "video/*";
        } else if (index == 3) {
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
            mimeType = "application/msword";
        } else if (index == 4) {
            // Example: picking the fifth row, index 4, stores application/pdf.
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            mimeType = "application/pdf";
        } else if (index == 5) {
            intent.setDataAndType(Uri.fromFile(file), "application/x-compressed");
            mimeType = "application/x-compressed";
        } else {
            // The type is guessed from the file name, and the same lookup runs again to set the
            // stored value.
            intent.setDataAndType(Uri.fromFile(file), MimeTypes.getMimeType(file.getName()));
            mimeType = MimeTypes.getMimeType(file.getName());
        }
        // Flags 0 apply no extra filtering to the query.
        resolvers = packageManager.queryIntentActivities(intent, 0);
        return resolvers;
    }

    private class TypeItemHolder {
        ImageView iconView;
        TextView nameView;
    }

    private class TypeListAdapter extends ArrayAdapter<String> {
        public TypeListAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            // Assigns back the array that was passed in, so typeNames keeps the six names.
            typeNames = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call, but it is replaced by the stored one when a row
            // view is recycled.
            TypeItemHolder itemHolder = new TypeItemHolder();
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) OpenAsDialog.this.context.
                        getSystemService(OpenAsDialog.this.context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_intent, parent, false);
                itemHolder.iconView = (ImageView) convertView.findViewById(R.id.iconImage2);
                itemHolder.nameView = (TextView) convertView.findViewById(R.id.directoryName2);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (TypeItemHolder) convertView.getTag();
            }
            // The text and document rows share the docs icon. The branches test 5 before 4, which
            // changes nothing since each position matches only one test.
            if (position == 0) {
                itemHolder.iconView.setBackgroundResource(R.drawable.docs_icon_hd);
            } else if (position == 1) {
                itemHolder.iconView.setBackgroundResource(R.drawable.music_icon_hd);
            } else if (position == 2) {
                itemHolder.iconView.setBackgroundResource(R.drawable.video_icon_hd);

            } else if (position == 3) {
                itemHolder.iconView.setBackgroundResource(R.drawable.docs_icon_hd);

            } else if (position == 5) {
                itemHolder.iconView.setBackgroundResource(R.drawable.archive_icon_hd);

            } else if (position == 4) {
                itemHolder.iconView.setBackgroundResource(R.drawable.pdf_icon_hd);
            }

            itemHolder.nameView.setText(typeNames[position]);
            itemHolder.nameView.setTextColor(Color.BLACK);
            return convertView;
        }
    }
}
