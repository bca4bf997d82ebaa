/*
 * Shows the folders and files of a GridBrowserState in the ListView of the tab whose title is set
 * at index 2, and turns taps and long presses into opening items or toggling a multi-selection.
 * Every field is static, so the static methods called from other classes act on whatever views the
 * latest onViewCreated bound, and most of them dereference listView, emptyView or navigator
 * without a null check. Rows are listed either synchronously through refresh or on a worker thread
 * through the one-shot GridLoadTask, which is replaced after each run. The selection is an int
 * array parallel to items, with 1 marking a chosen row, plus three counters kept in step with it,
 * and broadcasts tell the activity which action bar menu to show.
 */
package com.lannovia.about;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovia.adapter.GalleryAdapter2;
import com.lannovia.activity.MainActivity;
import com.lannovia.adapter.FileDetailAdapter2;
import com.lannovia.archive.ZipExtractor;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.model.GridBrowserState;
import com.lannovia.core.common.LockDialog;
import com.lannovia.dialogs.ExternalViewer;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.utils.MimeTypes;
import com.extra.libs.JazzyHelper;

import java.io.File;
import java.util.ArrayList;

public class FileGridFragment extends BaseFileFragment implements AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener {
	/**
	 * Rows the adapter shows; the positions passed to the click handlers and the indexes of
	 * selection refer to this list.
	 */
	private static ArrayList<FileItem> items = new ArrayList<>();
	/**
	 * Filled on the worker thread by loadInBackground; the same list is returned to showItems.
	 */
	private static ArrayList<FileItem> pendingItems = new ArrayList<>();
	private static ListView listView;
	private static GridView gridView;
	private static LinearLayout emptyView;
	private static BaseAdapter adapter;
	static FileItem selectedItem;
	private static JazzyHelper scrollHelper;
	/**
	 * When false, refresh and showItems jump back to scrollPosition after attaching the adapter;
	 * when true, no jump is made.
	 */
	private static boolean restoreScroll = true;
	private static boolean hasLocked;
	/**
	 * An AsyncTask can execute once, so a used task is replaced by showItems or openArchive before
	 * the next run.
	 */
	static GridLoadTask loadTask;
	/**
	 * Built with a null context when the class loads; onViewCreated replaces it with
	 * getInstance(activity).
	 */
	public static GridBrowserState navigator = GridBrowserState.getInstance(null);
	/**
	 * The two counters below split this one: in the click handlers each toggle changes it and
	 * exactly one of them, so selectedCount equals selectedFileCount plus selectedDirCount.
	 */
	public static int selectedCount = 0;
	public static int selectedFileCount = 0;
	public static int selectedDirCount = 0;
	public static int scrollPosition;
	/**
	 * Null until the first long press, which sizes it to items.size(); loads and clearSelection
	 * set it back to null.
	 */
	public static int[] selection;
	private static Activity activity;
	/**
	 * Per instance, unlike the static fields, so each new fragment relists once on its first
	 * visible resume.
	 */
	private boolean firstShow = true;

	/**
	 * Resets the shared counters but not selection, so a selection array left from an earlier
	 * instance survives.
	 */
	public FileGridFragment() {
		selectedCount = 0;
		selectedFileCount = 0;
		selectedDirCount = 0;
	}

	@Override
	protected void onVisible() {
		// Runs only on the first visible resume; later visibility changes leave the list as it is.
		if (firstShow) {
			refreshKeepingScroll();
		}
		firstShow = false;
	}

	@Override
	protected void onHidden() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list_layout_detail, container, false);
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept statically for the adapters, broadcasts, analytics and dialogs that the static
		// methods start.
		activity = (AppCompatActivity) getActivity();

		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setBackgroundColor(getResources().getColor(R.color.background_grey));
		gridView = (GridView) view.findViewById(R.id.grid_view);
		emptyView = (LinearLayout) view.findViewById(R.id.empty);
		listView.setSelector(R.drawable.list_selector_hd);
		scrollHelper = new JazzyHelper(activity, null);
		setupScrollListener(listView);
		// Keeps an existing task, pending or running, when the view is recreated.
		if (loadTask == null) {
			loadTask = new GridLoadTask();
		}

		// Must come before refresh, which lists through navigator.
		navigator = GridBrowserState.getInstance(activity);
		refresh();
		listView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	/**
	 * Applies the configured transition to the scroll helper before installing it as the list's
	 * scroll listener; attachScrollHelper repeats these two steps on the static list.
	 */
	private void setupScrollListener(ListView list) {
		scrollHelper.a(AppState.listTransition);
		list.setOnScrollListener(scrollHelper);
	}

	/**
	 * Lists files synchronously on the calling thread. Adapters are attached only to listView. An
	 * empty listing shows the empty view and no rows.
	 */
	public static void refresh() {
		items = navigator.listFiles();
		if (items.size() != 0) {
			emptyView.setVisibility(View.GONE);
			adapter = createAdapter();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (!restoreScroll) {
				listView.setSelectionFromTop(
					scrollPosition, 0);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setAdapter(null);
		}
	}

	/**
	 * Clearing restoreScroll makes refresh jump to the last saved scrollPosition in the root
	 * listing.
	 */
	public static void goToRoot() {
		navigator.goToRoot();
		MainActivity.setTabTitle(2, navigator.getDisplayPath());
		restoreScroll = false;
		refresh();
	}

	/**
	 * Compared without letter case, so a current path that differs from SDCARD_PATH only in case
	 * still counts as root.
	 */
	public static boolean isAtRoot() {
		return navigator.getCurrentPath().equalsIgnoreCase(AppState.SDCARD_PATH);
	}

	public static void reloadList() {
		refreshKeepingScroll();
	}

	/**
	 * Saves the first visible row and clears restoreScroll so refresh scrolls back there; the
	 * adapter is detached first, and the calling thread then sleeps 100 ms before relisting. Does
	 * nothing before onViewCreated.
	 */
	public static void refreshKeepingScroll() {
		if (listView != null) {
			scrollPosition = listView.getFirstVisiblePosition();
			restoreScroll = false;
			listView.setAdapter(null);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			refresh();
		}
	}

	/**
	 * listType 1 gives FileDetailAdapter2 and 2 gives GalleryAdapter2. Any other value returns
	 * null.
	 */
	private static BaseAdapter createAdapter() {
		int viewType = AppState.listType;
		BaseAdapter baseAdapter = null;
		switch (viewType) {
			case 1:
				baseAdapter = new FileDetailAdapter2(activity, items,
													 navigator.isInArchive());
				break;
			case 2:
				baseAdapter = new GalleryAdapter2(activity, items,
												  navigator.isInArchive());
				break;

		}
		return baseAdapter;
	}

	public static void clearSelection() {
		// Only visible rows have child views; child index is adapter position minus the first
		// visible position, so rows 10 to 14 map to children 0 to 4, and a RuntimeException from
		// any child is ignored.
		int lastItem = listView.getLastVisiblePosition();
		int firstItem = listView.getFirstVisiblePosition();
		for (int i = firstItem; i <= lastItem; i++) {
			try {
				listView.getChildAt(i - firstItem).setBackgroundResource(
					R.drawable.list_selector_hd);
			} catch (RuntimeException e) {
			}
		}
		selection = null;
		selectedCount = 0;
		selectedFileCount = 0;
		selectedDirCount = 0;
	}

	/**
	 * Works only while loadTask is PENDING, since AsyncTask.execute throws IllegalStateException
	 * on a task that has started; showItems stores a fresh one after each run.
	 */
	public static void startLoading() {
		loadTask.execute();
	}

	/**
	 * onPreExecute clears the selection array and its counts. It starts a fresh pending list, as
	 * the last one is the list the adapter shows.
	 */
	static class GridLoadTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			selection = null;
			selectedCount = 0;
			selectedDirCount = 0;
			selectedFileCount = 0;
			pendingItems = new ArrayList<>();
		}

		@Override
		protected ArrayList<FileItem> doInBackground(Void... arg0) {
			return loadInBackground(arg0);
		}

		@Override
		protected void onPostExecute(ArrayList<FileItem> result) {
			showItems(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			handleProgress(values);
		}

		/**
		 * Runs on the UI thread with the worker's list; an empty result leaves items unchanged and
		 * detaches the adapter instead of replacing it.
		 */
		protected void showItems(ArrayList<FileItem> result) {
			super.onPostExecute(result);
			if (result.size() != 0) {
				items = result;
				emptyView.setVisibility(View.GONE);
				adapter = createAdapter();
				listView.setAdapter(adapter);
				if (!restoreScroll) {
					listView.setSelectionFromTop(
						scrollPosition, 0);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
			}
			// Stored last so the next startLoading finds a task that can still execute.
			loadTask = new GridLoadTask();
		}

		protected void handleProgress(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the worker thread and only creates a navigator if none exists, then lists the
		 * current folder.
		 */
		protected ArrayList<FileItem> loadInBackground(Void... arg0) {
			if (navigator == null) {
				navigator = new GridBrowserState(activity);
			}
			pendingItems = navigator.listFiles();
			return pendingItems;
		}

	}

	/**
	 * The first long press creates selection and, after the toggle, broadcasts
	 * inflate_long_click_menu; for a directory at position 3 that gives selection[3] = 1,
	 * selectedCount 1, selectedDirCount 1, then update_action_bar_long_click followed by
	 * inflate_long_click_menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// While an archive is browsed, long clicks select nothing. Returning true still consumes
		// the click.
		if (!navigator.isInArchive()) {
			selectedItem = items.get(position);
			AnalyticsTracker.trackFileClick(activity, selectedItem.getName(),
							   selectedItem.getInfo());
			boolean selectorFirst = false;
			if (selection == null) {
				selection = new int[items.size()];
				selectorFirst = true;
			}
			if (selection[position] != 1) {
				view.setBackgroundColor(getResources().getColor(R.color.white_grey));
				selection[position] = 1;
				selectedCount++;
				if (selectedItem.isDirectory()) {
					selectedDirCount++;
				} else {
					selectedFileCount++;
				}
				activity.sendBroadcast(new Intent("update_action_bar_long_click"));
			} else if (selection[position] == 1) {
				selection[position] = 0;
				view.setBackgroundColor(Color.WHITE);
				if (selectedItem.isDirectory()) {
					selectedDirCount--;
				} else {
					selectedFileCount--;
				}
				// Decremented before the test, so unselecting the last chosen row, count 1 to 0,
				// broadcasts inflate_normal_menu instead of an update.
				if (--selectedCount == 0) {
					activity.sendBroadcast(new Intent("inflate_normal_menu"));
				} else {
					activity.sendBroadcast(new Intent("update_action_bar_long_click"));
				}
			}
			if (selectorFirst) {
				activity.sendBroadcast(new Intent("inflate_long_click_menu"));
			}
		}
		return true;
	}

	/**
	 * Saves the scroll position and sets restoreScroll before either branch, so a folder opened by
	 * openItem is listed without jumping.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
							long id) {
		selectedItem = items.get(position);
		AnalyticsTracker.trackFileClick(activity, selectedItem.getName(),
						   selectedItem.getInfo());
		scrollPosition = listView.getFirstVisiblePosition();
		restoreScroll = true;
		// This tab reads index 2 of longClickFlags; while it is set, taps toggle rows like a long
		// press, but only once a long press has created selection.
		if (AppState.longClickFlags[2]) {
			if (selection != null) {
				if (selection[position] != 1) {
					selection[position] = 1;
					view.setBackgroundColor(getResources().getColor(R.color.white_grey));
					selectedCount++;
					if (selectedItem.isDirectory()) {
						selectedDirCount++;
					} else {
						selectedFileCount++;
					}
					activity.sendBroadcast(new Intent(
												   "update_action_bar_long_click"));
				} else if (selection[position] == 1) {
					selection[position] = 0;
					view.setBackgroundColor(Color.WHITE);
					if (selectedItem.isDirectory()) {
						selectedDirCount--;
					} else {
						selectedFileCount--;
					}
					if (--selectedCount == 0) {
						activity.sendBroadcast(new Intent("inflate_normal_menu"));
					} else {
						activity.sendBroadcast(new Intent(
													   "update_action_bar_long_click"));
					}
				}
			}
		} else {
			// Locked items are handed to LockDialog with the OPEN action; openItem is only called
			// directly for unlocked ones.
			if (selectedItem.isLocked()) {
				new LockDialog(activity, selectedItem, null, AppState.ActionType.OPEN,
							   null);
			} else {
				openItem();
			}
		}
	}

	/**
	 * Needs selectedItem to be set; missing items get a toast, folders are entered and relisted
	 * synchronously, ZIPs go to ZipExtractor with the navigator's archive file, RARs get a toast,
	 * and anything else opens in ExternalViewer with a MIME type found from the name.
	 */
	public static void openItem() {
		if (selectedItem.exists()) {
			if (selectedItem.isDirectory()) {
				navigator.navigateTo(selectedItem.getPath());
				MainActivity.setTabTitle(2, navigator.getDisplayPath());
				refresh();
			} else if (selectedItem.isZip()) {
				new ZipExtractor(AppState.context, selectedItem, null, navigator.getArchiveFile(), true, false);
			} else if (selectedItem.isRar()) {
				Toast.makeText(AppState.context, R.string.rar_extraction_not_supported, Toast.LENGTH_SHORT).show();
			} else {
				new ExternalViewer(AppState.context, Uri.parse(selectedItem
						.getPath()), MimeTypes.getMimeType(selectedItem.getName()), false);
			}
		} else {
			Toast.makeText(AppState.context, R.string.not_exists, Toast.LENGTH_SHORT).show();
		}
	}

	public static void attachScrollHelper() {
		scrollHelper.a(AppState.listTransition);
		listView.setOnScrollListener(scrollHelper);
	}

	/**
	 * Requires selection to be non-null and at least items.size() long. hasLocked becomes true if
	 * any selected item is locked.
	 */
	public static ArrayList<FileItem> getSelectedItems() {
		// Reset on each call, so hasLockedItems reports only the latest getSelectedItems.
		hasLocked = false;
		ArrayList<FileItem> selectedFiles = new ArrayList<>();
		int length = items.size();
		for (int index = 0; index < length; index++) {
			if (selection[index] == 1) {
				if (items.get(index).isLocked()) {
					hasLocked = true;
				}
				selectedFiles.add(items.get(index));
			}
		}
		return selectedFiles;
	}

	public static boolean hasLockedItems() {
		return hasLocked;
	}

	/**
	 * Builds a new FileItem for the navigator's path on each call, with the three other arguments
	 * null.
	 */
	public static FileItem getCurrentFolder() {
		return new FileItem(new File(navigator.getCurrentPath()), null, null, null);
	}

	/**
	 * Moves the navigator only; the tab title and rows change only when a later refresh or load
	 * runs.
	 */
	public static void navigateTo(String path) {
		navigator.navigateTo(path);
	}

	/**
	 * 1 opens selectedItem as a ZIP, 2 as a RAR and 3 as a TAR. With no selected item it
	 * navigates to CurrentFolderHolder's folder instead, then reloads asynchronously.
	 */
	public static void openArchive(int archiveType) {
		switch (archiveType) {
			case 1:
				navigator.setOpeningZip(true);
				break;
			case 2:
				navigator.setOpeningRar(true);
				break;
			case 3:
				navigator.setOpeningTar(true);
				break;
		}
		String currentFolder;
		if (selectedItem != null) {
			currentFolder = selectedItem.getName();
			navigator.navigateTo(selectedItem.getPath());
		} else {
			currentFolder = CurrentFolderHolder.getCurrentFolder().getName();
			navigator.navigateTo(CurrentFolderHolder.getCurrentFolder().getPath());
		}
		// The archive's name is prefixed to the title only when the navigator reports being inside
		// an archive.
		if (navigator.isInArchive()) {
			MainActivity.setTabTitle(2, currentFolder + " " + navigator.getDisplayPath());
		}
		// A task runs only once: while the last one is still loading, a new one is queued behind it.
		if (loadTask.getStatus() != AsyncTask.Status.PENDING) {
			loadTask = new GridLoadTask();
		}
		loadTask.execute();
	}

	public static boolean isInArchive() {
		return navigator.isInArchive();
	}

	/** One folder up (at the top of an archive: out of it). Does nothing before the view exists. */
	public static void navigateUp() {
		if (listView != null) {
			navigator.navigateUp();
			MainActivity.setTabTitle(2, navigator.getDisplayPath());
			restoreScroll = true;
			refresh();
		}
	}

	/** Titles the tab with the navigator's folder and lists it, once the view exists. */
	public static void openCurrentPath() {
		MainActivity.setTabTitle(2, navigator.getDisplayPath());
		if (listView != null) {
			restoreScroll = true;
			refresh();
		}
	}

}
