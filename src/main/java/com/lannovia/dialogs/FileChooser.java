/*
 * Lets the user browse from the external storage root, pick a destination folder and pass the
 * selected items and that folder to MoveAllDialog. The click listener, the button callbacks and
 * the adapter share three fields. directoryStack holds the path from the root to the folder shown,
 * currentFiles holds that folder's entries, and currentFile holds the last folder entered or entry
 * tapped. Each move into or out of a folder relists the stack top, sorts folders before files and
 * each group by name ignoring case, then installs a new adapter. The dialog is shown before these
 * fields are filled, which works because its callbacks only run on later clicks.
 */
package com.lannovia.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class FileChooser {
    /**
     * Filled only when OK is pressed, from the caller's map in key order "0", "1", and so on.
     */
    private ArrayList<FileItem> selectedFiles;
    private Context context;
    /**
     * The bottom entry is the storage root and is never popped; the top is the folder being listed
     * and becomes the move destination.
     */
    private Stack<File> directoryStack;
    /**
     * Indexed directly by both the adapter and the click listener, so a row position is an index
     * into this array.
     */
    private File[] currentFiles;
    private File currentFile;

    public FileChooser(final Context context, final ConcurrentHashMap<String, FileItem> selectedItems,
                       final ConcurrentHashMap<String, String> keys) {
        this.context = context;          //initializing the class variables.
        selectedFiles = new ArrayList<FileItem>();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.list_layout_detail, null, false);
        dialogView.setPadding(10, 0, 0, 0);
        final ListView fileList = (ListView) dialogView.findViewById(R.id.list_view);

        new materialDialog.MaterialDialog.Builder(this.context)
                .title(R.string.movealltoonelocation)
                .neutralText(R.string.dismiss)
                .positiveText(R.string.ok)
                .negativeText(R.string.goback)
                .callback(new materialDialog.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(materialDialog.MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                        // At the root the stack holds one entry and Go back does nothing, so
                        // browsing cannot go above the root.
                        if (directoryStack.size() > 1) {
                            directoryStack.pop();
                            currentFile = directoryStack.peek();
                            currentFiles = listOrEmpty(currentFile);
                            // Folders sort first, and within a group names compare ignoring case.
                            // Example: folder "music" and files "b.txt" and "A.txt" sort as music,
                            // A.txt, b.txt. A file compared with a folder returns 1, and the two
                            // files compare "a.txt" with "b.txt".
                            Arrays.sort(currentFiles, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    boolean directoryOrFile1 = f1.isDirectory();
                                    boolean directoryOrFile2 = f2.isDirectory();
                                    return directoryOrFile2 == directoryOrFile1 ? f1.getName().
                                            compareToIgnoreCase(f2.getName()) : directoryOrFile2 ? 1 : -1;
                                }
                            });
                            // A fresh adapter makes the list redraw from the new currentFiles.
                            fileList.setAdapter(new FileListAdapter());
                        }
                    }

                    @Override
                    public void onPositive(materialDialog.MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        // Index i becomes the string key "i", which is looked up in keys to get
                        // the item's key in selectedItems.
                        int size = selectedItems.size();
                        for (int i = 0; i < size; i++) {
                            try {
                                // A missing key makes the ConcurrentHashMap lookup throw
                                // NullPointerException, which skips that index; a key with no item
                                // behind it adds null.
                                selectedFiles.add(selectedItems.get(keys.get("" + i)));
                            } catch (NullPointerException ignore) {
                            }
                        }
                        materialDialog.dismiss();
                        // The destination is the directory being listed, the stack top. A tap on a
                        // file or an unreadable folder does not change it.
                        new MoveAllDialog(FileChooser.this.context, selectedFiles,
                                directoryStack.peek().getAbsolutePath(), true);
                    }

                    @Override
                    public void onNeutral(materialDialog.MaterialDialog materialDialog) {
                        super.onNeutral(materialDialog);
                        // Closes the dialog without moving anything.
                        materialDialog.dismiss();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .customView(dialogView, false).show();

        // The external storage root is the starting folder and the stack's permanent bottom.
        currentFile = new File(Environment.getExternalStorageDirectory().getPath());
        directoryStack = new Stack<File>();
        directoryStack.push(currentFile);
        currentFiles = listOrEmpty(currentFile);
        Arrays.sort(currentFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                boolean directoryOrFile1 = f1.isDirectory();
                boolean directoryOrFile2 = f2.isDirectory();
                return directoryOrFile2 == directoryOrFile1 ? f1.getName().
                        compareToIgnoreCase(f2.getName()) : directoryOrFile2 ? 1 : -1;
            }
        });
        fileList.setAdapter(new FileListAdapter());
        fileList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Set even when the tap is on a file or an unreadable folder; those taps
                        // leave the stack and the list unchanged.
                        currentFile = currentFiles[position];
                        if (currentFile.isDirectory() && currentFile.canRead()) {
                            directoryStack.push(currentFile);
                            currentFiles = listOrEmpty(currentFile);
                            Arrays.sort(currentFiles, new Comparator<File>() {
                                @Override
                                public int compare(File f1, File f2) {
                                    boolean directoryOrFile1 = f1.isDirectory();
                                    boolean directoryOrFile2 = f2.isDirectory();
                                    return directoryOrFile2 == directoryOrFile1 ? f1.getName().
                                            compareToIgnoreCase(f2.getName()) : directoryOrFile2 ? 1 : -1;
                                }
                            });
                            fileList.setAdapter(new FileListAdapter());
                        }
                    }
                }
        );
    }

    /** A folder that cannot be listed (e.g. storage not mounted) shows no rows. */
    private static File[] listOrEmpty(File directory) {
        // listFiles() returns null when the path is not a directory or cannot be read; the empty
        // array keeps Arrays.sort and getCount from failing.
        File[] files = directory.listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * getItem returns null and getItemId returns 0, so rows are read from currentFiles by position
     * instead.
     */
    private class FileListAdapter extends BaseAdapter {
        public FileListAdapter() {
        }

        @Override
        public int getCount() {
            return currentFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on each call, but it is replaced by the stored one when a row
            // view is recycled.
            FileItemHolder itemHolder = new FileItemHolder();
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_intent, parent, false);
                itemHolder.iconView = (ImageView) convertView.findViewById(R.id.iconImage2);
                itemHolder.nameView = (TextView) convertView.findViewById(R.id.directoryName2);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (FileItemHolder) convertView.getTag();
            }
            // Folders get the icon chosen by AppState.iconStyle from AppState.folderIcons; every
            // other entry gets the same generic icon.
            itemHolder.iconView.setBackgroundResource((currentFiles[position].isDirectory()) ?
                    AppState.folderIcons[AppState.iconStyle] : R.drawable.unknown_icon_hd);
            itemHolder.nameView.setTextColor(Color.BLACK);
            itemHolder.nameView.setText(currentFiles[position].getName());
            return convertView;
        }
    }

    private class FileItemHolder {
        ImageView iconView;
        TextView nameView;
    }
}
