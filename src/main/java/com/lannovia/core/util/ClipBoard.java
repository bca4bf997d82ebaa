/*
 * Holds an ordered queue of PasteTask objects and shows their titles in a popup list. enqueue adds
 * a non-empty task with its title, and refresh rebuilds shownTitles from pending in the same
 * order, so row positions match queue indices; it also closes the popup once the queue is empty.
 * show builds the popup and its click handlers on first use, then places it relative to an anchor
 * view, waiting until the anchor is attached. A tap calls runTask, which resolves the destination
 * from the current panel's folder and hands the task a callback that refreshes the list and the
 * options menu.
 */
package com.lannovia.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.activity.MainActivity;
import com.lannovia.core.model.FileItem;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queue of pending copy / cut / zip tasks, shown as a popup under the action bar. Tapping a task
 * runs it into the folder of the current panel (the root panel's folder on panel 1, the storage
 * panel's folder otherwise); a long tap drops it from the queue.
 */
public class ClipBoard {
    /**
     * Mirror PasteTask's mode constants so that callers holding a ClipBoard can pick a mode.
     */
    public final int copyMode = PasteTask.COPY;
    public final int cutMode = PasteTask.CUT;
    public final int zipMode = PasteTask.ZIP;

    private final Context context;
    private final ArrayList<PasteTask> pending = new ArrayList<>();
    /**
     * Titles keyed by task identity; refresh looks them up to fill shownTitles.
     */
    private final HashMap<PasteTask, String> titles = new HashMap<>();
    /**
     * Backing list of the adapter; it changes only in refresh, which keeps its positions aligned
     * with pending.
     */
    private final ArrayList<String> shownTitles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PopupWindow popup;
    /**
     * Stops more than one deferred show from being posted while the anchor is detached.
     */
    private boolean showPosted;

    public ClipBoard(Context context) {
        this.context = context;
    }

    public boolean hasItems() {
        return !pending.isEmpty();
    }

    /**
     * The queue itself; a task handed this list leaves it when it runs.
     */
    public ArrayList<PasteTask> getPending() {
        // The live list is returned rather than a copy, which is what lets a task's own removal
        // show up in this ClipBoard.
        return pending;
    }

    public void enqueue(PasteTask task, String title) {
        // Empty selections are never queued, so every row stands for at least one item.
        if (task.isEmpty()) {
            return;
        }
        pending.add(task);
        titles.put(task, title);
        refresh();
    }

    public void show(final View anchor, final int gravity) {
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.clipboard_popup, null, false);
            ListView list = (ListView) view.findViewById(R.id.clip_list);
            // The adapter wraps shownTitles itself, so refresh only has to change that list and
            // notify.
            adapter = new ArrayAdapter<>(context, R.layout.clipboard_row, R.id.clip_row, shownTitles);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    // position indexes pending directly because shownTitles is built from pending
                    // in the same order.
                    runTask(pending.get(position));
                }
            });
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                    // Drops the task from both the queue and the title map before refreshing;
                    // refresh closes the popup if that was the last task.
                    titles.remove(pending.remove(position));
                    Toast.makeText(context, R.string.task_removed, Toast.LENGTH_SHORT).show();
                    refresh();
                    return true;
                }
            });
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popup.setOutsideTouchable(true);
        }
        // Refreshes before the checks so that a popup kept from an earlier show lists the current
        // queue.
        refresh();
        if (pending.isEmpty() || popup.isShowing()) {
            return;
        }
        // Android refuses to show a popup against a view that has no window token yet.
        if (anchor.getWindowToken() == null) {
            // not attached yet (menu built during start-up): show once it is
            if (!showPosted) {
                showPosted = true;
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        showPosted = false;
                        // Clears the flag first so that the re-entered show can post again if the
                        // anchor is still detached.
                        show(anchor, gravity);
                    }
                });
            }
            return;
        }
        // With bottom gravity the popup is lifted by the anchor's height but at least 56 dp in
        // pixels, e.g. 168 px at density 3.0 with a 100 px anchor.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            int offset = Math.max(anchor.getHeight(), (int) (56 * context.getResources().getDisplayMetrics().density));
            popup.showAtLocation(anchor.getRootView(), gravity, 0, offset);
        } else if (anchor.getVisibility() == View.VISIBLE) {
            // A visible anchor at other gravities gets the popup directly below it; a hidden one
            // falls back to the root view with no offset.
            popup.showAsDropDown(anchor);
        } else {
            popup.showAtLocation(anchor.getRootView(), gravity, 0, 0);
        }
    }

    public boolean isOpen() {
        return popup != null && popup.isShowing();
    }

    public void close() {
        if (isOpen()) {
            popup.dismiss();
        }
    }

    private void runTask(PasteTask task) {
        // Panel index 1 uses FileListFragment's state; every other index uses FileGridFragment's.
        int panel = MainActivity.currentPanelIndex();
        boolean inArchive = panel == 1 ? FileListFragment.isInArchive() : FileGridFragment.isInArchive();
        FileItem folder = panel == 1 ? FileListFragment.getCurrentFolder() : FileGridFragment.getCurrentFolder();
        File destination = folder == null ? null : folder.getFile();
        // Pasting into an archive is refused, and so is a missing or non-directory folder; in both
        // cases the task stays in the queue.
        if (inArchive) {
            Toast.makeText(context, R.string.paste_in_archive, Toast.LENGTH_SHORT).show();
        } else if (destination == null || !destination.isDirectory()) {
            Toast.makeText(context, R.string.paste_no_folder, Toast.LENGTH_SHORT).show();
        } else {
            // The popup closes and the title is dropped before execution; execute takes the task
            // out of pending if its queue was set.
            close();
            titles.remove(task);
            task.execute(context, destination, new Runnable() {
                @Override
                public void run() {
                    refresh();
                    if (context instanceof Activity) {
                        ((Activity) context).invalidateOptionsMenu();
                    }
                }
            });
            // Runs at once to drop the executed task's row; the callback refreshes again once the
            // background work ends.
            refresh();
        }
    }

    private void refresh() {
        shownTitles.clear();
        for (PasteTask task : pending) {
            // A task with no stored title adds a null row.
            shownTitles.add(titles.get(task));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // An empty queue dismisses the popup, which is how removing or running the last task
        // closes it.
        if (pending.isEmpty()) {
            close();
        }
    }
}
