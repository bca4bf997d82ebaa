/*
 * Scans the storage root on an AsyncTask and lists groups of files with identical content.
 * doInBackground first walks the tree with collect, bucketing non-empty files by length. Only
 * buckets of two or more files are hashed with md5, and each bucket is regrouped by hash. Hash
 * groups of two or more go into the result, largest size first. onPostExecute turns them into a
 * fully expanded SimpleExpandableListAdapter plus a status line. onDestroy cancels the task, which
 * polls isCancelled between files.
 */
package com.lannovia.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds files of equal content under the storage root on a background task: files of equal size
 * are compared by MD5. Each group shows its file count, size and hash, with the paths beneath.
 * Empty files are all alike and are not listed.
 */
public class DuplicatesActivity extends BaseActivity {

    private TextView statusView;
    private ExpandableListView groupList;
    /**
     * Held so onDestroy can cancel it.
     */
    private ScanTask scanTask;

    /** Files sharing one size and one MD5. */
    private static class DuplicateGroup {
        /**
         * The length in bytes shared by every file in the group, taken from its size bucket.
         */
        long size;
        String hash;
        ArrayList<File> files = new ArrayList<File>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicates);
        setTitle(R.string.dup_title);

        statusView = (TextView) findViewById(R.id.dup_status);
        groupList = (ExpandableListView) findViewById(R.id.dup_list);
        statusView.setText(R.string.dup_scanning);
        scanTask = new ScanTask();
        // Only the first root passed is read, as roots[0].
        scanTask.execute(new File(AppState.SDCARD_PATH));
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the worker thread. AsyncTask then calls onCancelled instead
        // of onPostExecute, so the list is not built for a closed screen.
        scanTask.cancel(true);
        super.onDestroy();
    }

    private class ScanTask extends AsyncTask<File, Void, ArrayList<DuplicateGroup>> {

        @Override
        protected ArrayList<DuplicateGroup> doInBackground(File... roots) {
            HashMap<Long, ArrayList<File>> bySize = new HashMap<Long, ArrayList<File>>();
            collect(roots[0], bySize);

            ArrayList<DuplicateGroup> groups = new ArrayList<DuplicateGroup>();
            for (Map.Entry<Long, ArrayList<File>> sameSize : bySize.entrySet()) {
                // A length held by one file cannot have a duplicate, so that file is never read.
                // For lengths 10, 10 and 25, only the two 10-byte files are hashed.
                if (sameSize.getValue().size() < 2) {
                    continue;
                }
                HashMap<String, DuplicateGroup> byHash = new HashMap<String, DuplicateGroup>();
                for (File file : sameSize.getValue()) {
                    if (isCancelled()) {
                        // Returns the partial result; since the task is cancelled, onPostExecute
                        // does not receive it.
                        return groups;
                    }
                    String hash = md5(file);
                    // Unreadable files are skipped, so they never join a group.
                    if (hash == null) {
                        continue;
                    }
                    DuplicateGroup group = byHash.get(hash);
                    if (group == null) {
                        group = new DuplicateGroup();
                        group.size = sameSize.getKey();
                        group.hash = hash;
                        byHash.put(hash, group);
                    }
                    group.files.add(file);
                }
                for (DuplicateGroup group : byHash.values()) {
                    // A hash seen only once means a file of equal size but different content.
                    if (group.files.size() > 1) {
                        groups.add(group);
                    }
                }
            }
            // Largest files first: they waste the most space.
            Collections.sort(groups, new Comparator<DuplicateGroup>() {
                @Override
                public int compare(DuplicateGroup g1, DuplicateGroup g2) {
                    // Comparing g2 to g1 gives descending order, so a group of 5 MB files comes
                    // before one of 200 KB files.
                    return Long.compare(g2.size, g1.size);
                }
            });
            return groups;
        }

        /**
         * Hidden names are skipped unless hidden files are shown.
         */
        private void collect(File dir, HashMap<Long, ArrayList<File>> bySize) {
            File[] children = dir.listFiles();
            // listFiles gives null for a directory that cannot be listed, so that branch is
            // silently skipped.
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (isCancelled()) {
                    return;
                }
                // Folders with hidden names are skipped as well, so nothing beneath them is
                // scanned.
                if (!AppState.showHidden && child.getName().startsWith(".")) {
                    continue;
                }
                if (child.isDirectory()) {
                    collect(child, bySize);
                } else if (child.length() > 0) {
                    ArrayList<File> sameSize = bySize.get(child.length());
                    if (sameSize == null) {
                        sameSize = new ArrayList<File>();
                        bySize.put(child.length(), sameSize);
                    }
                    sameSize.add(child);
                }
            }
        }

        /**
         * The hex MD5 of the file's content, or null when it cannot be read.
         */
        private String md5(File file) {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // Reads in chunks of AppState.BUFFER_SIZE, so memory use does not grow with the
                // file size.
                byte[] buffer = new byte[AppState.BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte becomes two lowercase hex digits, such as 10 becoming "0a", so the
                    // result always has 32 characters.
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (IOException | NoSuchAlgorithmException e) {
                // Either failure turns into null, which makes the caller skip the file.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DuplicateGroup> groups) {
            List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
            List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
            for (DuplicateGroup group : groups) {
                Map<String, String> header = new HashMap<String, String>();
                // The hash is always 32 characters, so its first 8 are always there for the
                // header.
                header.put("title", getString(R.string.dup_group, group.files.size(),
                        Formatter.formatFileSize(DuplicatesActivity.this, group.size),
                        group.hash.substring(0, 8)));
                groupData.add(header);
                List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                for (File file : group.files) {
                    Map<String, String> child = new HashMap<String, String>();
                    child.put("path", file.getAbsolutePath());
                    children.add(child);
                }
                childData.add(children);
            }
            // The keys "title" and "path" must match those put into the maps above, or the rows
            // show no text.
            groupList.setAdapter(new SimpleExpandableListAdapter(DuplicatesActivity.this,
                    groupData, android.R.layout.simple_expandable_list_item_1,
                    new String[]{"title"}, new int[]{android.R.id.text1},
                    childData, android.R.layout.simple_list_item_1,
                    new String[]{"path"}, new int[]{android.R.id.text1}));
            // Every group is expanded, so the paths show without a tap.
            for (int i = 0; i < groups.size(); i++) {
                groupList.expandGroup(i);
            }
            if (groups.isEmpty()) {
                statusView.setText(R.string.dup_none);
            } else {
                statusView.setText(getString(R.string.dup_found, groups.size()));
            }
        }
    }
}
