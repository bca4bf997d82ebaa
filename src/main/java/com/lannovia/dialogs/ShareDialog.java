/*
 * Lets the user pick an app to share either a file or a text string with. The constructor shows a
 * material dialog whose list holds the activities returned by an ACTION_SEND query. Tapping a row
 * records that activity's package and class and sets shareReady, and the OK callback then builds
 * an ACTION_SEND intent aimed at that component. The list is filled after the dialog is shown,
 * through the same inflated view. AppAdapter reads the shared packageManager and context to draw
 * each row.
 */
package com.lannovia.dialogs;

import android.content.ComponentName;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.List;

public class ShareDialog {

    private Intent shareIntent;
    private Context context;
    private File file;
    private String text;
    private PackageManager packageManager;
    private String packageName;
    private String className;
    /**
     * Stays false until a row is tapped, and OK checks it before packageName and className are
     * used.
     */
    private boolean shareReady = false;

    /**
     * @param context - the hosting context
     * @param path    - if we are sharing a file
     * @param text    - if we are sharing a string
     */
    public ShareDialog(Context context, String path, String text) {
        this.context = context;

        // When a path is given, the file takes precedence and text is never sent.
        if (path != null)
            file = new File(path);

        if (text != null)
            this.text = text;

        packageManager = this.context.getPackageManager();
        
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_layout_detail, null, false);
        view.setPadding(20, 0, 20, 0);

        // build material dialogs
        new materialDialog.MaterialDialog.Builder(this.context)
                .title(R.string.action_share)
                .customView(view, false)
                .negativeText(R.string.dismiss)
                .positiveText(android.R.string.ok)
                .autoDismiss(false)
                .callback(new materialDialog.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(materialDialog.MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Because autoDismiss is off, each branch has to dismiss the dialog
                        // itself. Without a selection, the dialog stays up and only a toast
                        // appears.
                        if (shareReady) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setComponent(new ComponentName(packageName, className));

                            if (file != null)
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            else
                                intent.putExtra(Intent.EXTRA_TEXT, ShareDialog.this.text);

                            intent.setType("*/*");
                            ShareDialog.this.context.startActivity(intent);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(ShareDialog.this.context, R.string.selectFirst, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(materialDialog.MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // This explicit dismiss is needed because autoDismiss is off.
                        dialog.dismiss();
                    }
                }).show();


        ListView listView = (ListView) view.findViewById(R.id.list_view);

        shareIntent = new Intent(Intent.ACTION_SEND);

        // For a file, the query includes its URI, so only activities accepting that data URI with
        // any type are listed. A text share queries on the wildcard type alone.
        if (file != null)
            shareIntent.setDataAndType(Uri.fromFile(file), "*/*");
        else
            shareIntent.setType("*/*");

        listView.setSelector(R.color.white_grey);

        // Flags of 0 do not restrict the results to default-category activities. The list is final
        // so the click listener can index it by row position.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(shareIntent, 0);
        listView.setAdapter(new AppAdapter(this.context, activities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping another row simply overwrites the previous choice.
                ResolveInfo info = activities.get(position);
                packageName = info.activityInfo.packageName;
                className = info.activityInfo.name;
                shareReady = true;
            }
        });
    }

    /**
     * Backs the list with the queried activities, and each row id is just its position.
     */
    class AppAdapter extends BaseAdapter {
        List<ResolveInfo> apps;

        public AppAdapter(Context activity, List<ResolveInfo> list) {
            apps = list;
            // Replaces the dialog's context with the one passed in, and getView later inflates
            // rows from it.
            ShareDialog.this.context = activity;
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int i) {
            return apps.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int i, View convertView, ViewGroup parent) {
            ResolveInfo info = apps.get(i);
            ViewHolder holder;

            // Rows are recycled: a new row is inflated once and its views are cached in a
            // ViewHolder tag, which later calls reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_intent, parent, false);

                holder.label = (TextView) convertView.findViewById(R.id.directoryName2);
                holder.icon = (ImageView) convertView.findViewById(R.id.iconImage2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label and icon are loaded through the PackageManager on every bind, whether or
            // not the row was recycled.
            holder.label.setText(info.loadLabel(packageManager));
            holder.icon.setImageDrawable(info.loadIcon(packageManager));
            // The text is forced to black regardless of the theme.
            holder.label.setTextColor(Color.BLACK);

            return convertView;
        }
    }

    /**
     * Caches a row's label and icon views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        public TextView label;
        public ImageView icon;
    }
}
