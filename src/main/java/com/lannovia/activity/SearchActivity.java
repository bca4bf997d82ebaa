/*
 * Runs a name search under the storage root and hands the chosen location back to the caller. The
 * search button calls startSearch, which starts a SearchTask. The task walks the tree off the UI
 * thread in collect and returns its hits. onPostExecute, back on the UI thread, copies the hits
 * into results and into the adapter in the same order, so a list position maps straight to a File.
 * At most one task is kept in searchTask, and it is cancelled by a new search and by onDestroy.
 */
package com.lannovia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds files and folders whose name contains the typed text, ignoring case, under the storage
 * root. The search runs on a background task. Tapping a result returns the folder to open, the
 * result itself for a folder or else its parent, as the String extra "dir" with RESULT_OK.
 */
public class SearchActivity extends BaseActivity {

    private EditText searchField;
    private TextView statusView;
    private ArrayAdapter<String> resultAdapter;
    /**
     * Kept parallel to the adapter's strings: entry i of both is the same file, which onItemClick
     * relies on.
     */
    private final ArrayList<File> results = new ArrayList<File>();
    /**
     * The task last started, or null before the first search.
     */
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        setTitle(R.string.search_title);

        searchField = (EditText) findViewById(R.id.search_field);
        statusView = (TextView) findViewById(R.id.search_status);
        ListView resultList = (ListView) findViewById(R.id.search_results);
        // A growable ArrayList backs the adapter, because startSearch clears it and onPostExecute
        // adds to it.
        resultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        resultList.setAdapter(resultAdapter);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes results directly, because results and the adapter are
                // filled together in onPostExecute.
                File file = results.get(position);
                Intent data = new Intent();
                // For example, a hit /sdcard/Music/a.mp3 returns "/sdcard/Music", and a hit folder
                // /sdcard/Music returns itself.
                data.putExtra("dir", file.isDirectory() ? file.getAbsolutePath() : file.getParent());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (searchTask != null) {
            // cancel(true) sets the flag that collect checks at every entry, so a deep walk ends
            // soon after the screen goes. AsyncTask does not call onPostExecute for a cancelled
            // task.
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * An empty field starts nothing. A new search cancels the one still running.
     */
    private void startSearch() {
        // trim makes a field of only spaces count as empty.
        String query = searchField.getText().toString().trim();
        if (query.length() == 0) {
            return;
        }
        if (searchTask != null) {
            // Cancelling keeps the old task's onPostExecute from adding its hits to lists that are
            // now cleared for the new query.
            searchTask.cancel(true);
        }
        // Both lists are cleared together so their indexes stay aligned.
        results.clear();
        resultAdapter.clear();
        statusView.setText(R.string.searching);
        searchTask = new SearchTask(query);
        // The storage root is the only argument; doInBackground reads only roots[0].
        searchTask.execute(new File(AppState.SDCARD_PATH));
    }

    private class SearchTask extends AsyncTask<File, Void, ArrayList<File>> {
        private final String query;
        /**
         * Lower-cased once with Locale.ROOT, as the names are in collect, so matching is the same
         * on every device locale.
         */
        private final String needle;

        SearchTask(String query) {
            this.query = query;
            this.needle = query.toLowerCase(Locale.ROOT);
        }

        @Override
        protected ArrayList<File> doInBackground(File... roots) {
            // The list is built on the worker thread and reaches the shared fields only through
            // onPostExecute, so results and the adapter are touched only on the UI thread.
            ArrayList<File> found = new ArrayList<File>();
            collect(roots[0], found);
            return found;
        }

        /**
         * Walks the folder depth first. Hidden names are skipped unless hidden files are shown.
         */
        private void collect(File dir, ArrayList<File> found) {
            File[] children = dir.listFiles();
            // listFiles gives null for an unreadable folder or a plain file, and that branch then
            // ends.
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (isCancelled()) {
                    return;
                }
                // A hidden folder is skipped before the recursion below, so nothing inside it is
                // searched either.
                if (!AppState.showHidden && child.getName().startsWith(".")) {
                    continue;
                }
                // A matching folder is added and still searched, so it is listed before any
                // matches inside it.
                if (child.getName().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(child);
                }
                if (child.isDirectory()) {
                    collect(child, found);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<File> found) {
            results.addAll(found);
            for (File file : found) {
                resultAdapter.add(file.getAbsolutePath());
            }
            if (found.isEmpty()) {
                // The message shows the query as typed, not the lower-cased needle.
                statusView.setText(getString(R.string.search_none, query));
            } else {
                statusView.setText(getString(R.string.search_found, found.size()));
            }
        }
    }
}
