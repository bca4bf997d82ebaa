/*
 * Shows the folders and files of a ListBrowserState in a ListView inside the tab whose title is
 * set at index 1, and turns taps and long presses into opening items or toggling a
 * multi-selection. onViewCreated binds the views, makes a new navigator, lists synchronously and
 * registers anonymous click listeners that work on the static items and selection. Most static
 * methods used by other classes dereference listView, emptyView or navigator unchecked, so they
 * need a view to have been created. A one-shot ListLoadTask lists on a worker thread and stores a
 * fresh task when it finishes, while the broadcasts update_action_bar_long_click,
 * inflate_long_click_menu and inflate_normal_menu tell the activity which action bar menu fits the
 * selection.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovia.adapter.FileListAdapter2;
import com.lannovia.adapter.GalleryAdapter;
import com.lannovia.activity.MainActivity;
import com.lannovia.archive.ZipExtractor;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.model.ListBrowserState;
import com.lannovia.core.common.LockDialog;
import com.lannovia.dialogs.ExternalViewer;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.utils.MimeTypes;
import com.extra.libs.JazzyHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * All state is held in static fields, so every instance shares one list, adapter, navigator,
 * selection and set of counters. Each call to onViewCreated rebinds them to the newest view.
 */
public class FileListFragment extends BaseFileFragment {
	/**
	 * Positions given to both listeners and the indexes of selection refer to this list.
	 */
	private static ArrayList<FileItem> items = new ArrayList<>();
	/**
	 * Written by loadInBackground on the worker thread and returned as the task result.
	 */
	private static ArrayList<FileItem> pendingItems = new ArrayList<>();
	private static ListView listView;
	private static LinearLayout emptyView;
	private static BaseAdapter adapter;
	private static FileItem selectedItem;
	private static JazzyHelper scrollHelper;
	/**
	 * False makes refresh and showItems jump to scrollPosition after attaching the adapter; true
	 * leaves the position alone.
	 */
	private static boolean restoreScroll = true;
	private static boolean hasLocked;
	/**
	 * Public and replaced after each run, since an AsyncTask executes at most once.
	 */
	public static ListLoadTask loadTask;
	public static ListBrowserState navigator;
	/**
	 * Each toggle in the listeners moves this counter and exactly one of the two below, keeping
	 * selectedCount equal to their sum.
	 */
	public static int selectedCount = 0;
	public static int selectedFileCount = 0;
	public static int selectedDirCount = 0;
	public static int scrollPosition;
	/**
	 * Null outside selection mode; the first long press sizes it to items.size(), and a load or
	 * clearSelection nulls it again.
	 */
	public static int[] selection;
	private static Activity activity;
	/**
	 * Held per instance, so only the first visible resume of each fragment relists.
	 */
	private boolean firstShow = true;

	/**
	 * Clears the shared counters for all instances, while selection keeps any array it held.
	 */
	public FileListFragment() {
		selectedCount = 0;
		selectedFileCount = 0;
		selectedDirCount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_layout_detail, container, false);
	}

	@Override
	protected void onVisible() {
		// The first visible resume relists keeping the scroll position; later ones do nothing.
		if (firstShow) {
			refreshKeepingScroll();
		}
		firstShow = false;
	}

	@Override
	protected void onHidden() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Stored statically because the static methods and the task use it for adapters,
		// broadcasts and dialogs.
		activity = (AppCompatActivity) getActivity();

		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setBackgroundColor(getResources().getColor(R.color.background_grey));
		emptyView = (LinearLayout) view.findViewById(R.id.empty);
		listView.setSelector(R.drawable.list_selector_hd);
		scrollHelper = new JazzyHelper(activity, null);
		setupScrollListener(listView);
		// A task left from an earlier view, pending or running, is reused.
		if (loadTask == null) {
			loadTask = new ListLoadTask();
		}

		// Replaces the previous navigator on every view creation, before refresh lists through it.
		navigator = new ListBrowserState(activity);
		refresh();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
					selectedItem = items.get(position);
					AnalyticsTracker.trackFileClick(activity,
									   selectedItem.getName(),
									   selectedItem.getInfo());
					// Set before either branch so an opened folder is listed without jumping to
					// the old position.
					restoreScroll = true;
					scrollPosition = listView.getFirstVisiblePosition();
					// This tab reads index 1 of longClickFlags; while set, taps toggle rows,
					// indexing selection with no null check, so a long press must have created the
					// array.
					if (AppState.longClickFlags[1]) {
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
							// Pre-decrement: unselecting the only chosen row, 1 to 0, sends
							// inflate_normal_menu rather than an update.
							if (--selectedCount == 0) {
								activity.sendBroadcast(new Intent("inflate_normal_menu"));
							} else {
								activity.sendBroadcast(new Intent(
															   "update_action_bar_long_click"));
							}
						}
					} else {
						// Locked items open through LockDialog with the OPEN action; unlocked ones
						// go straight to openItem.
						if (selectedItem.isLocked()) {
							new LockDialog(activity, selectedItem, null, AppState.ActionType.OPEN,
										   null);
						} else {
							openItem();
						}
					}
				}
			});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
											   View view, int position, long id) {
					// While an archive is browsed, long clicks select nothing. Returning true
					// still consumes the click, so no item click follows.
					if (!navigator.isInArchive()) {
						selectedItem = items.get(position);
						AnalyticsTracker.trackFileClick(activity,
										   selectedItem.getName(),
										   selectedItem.getInfo());
						// True only when this press creates selection, so inflate_long_click_menu
						// is sent once per selection session, after the toggle's own broadcast.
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
							// Unselecting leaves the menu in selection mode unless the count
							// reaches zero.
							if (--selectedCount == 0) {
								activity.sendBroadcast(new Intent("inflate_normal_menu"));
							} else {
								activity.sendBroadcast(new Intent("update_action_bar_long_click"));
							}
						}
						if (selectorFirst) {
							activity.sendBroadcast(new Intent(
														   "inflate_long_click_menu"));
						}
					}
					return true;
				}
			});
	}

	/**
	 * Lists files synchronously on the calling thread. An empty listing shows the empty view and
	 * no rows.
	 */
	public static void refresh() {
		// Blocks the calling thread for the whole listing.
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
	 * Requires selectedItem to be set; missing items give a toast, folders are entered with tab 1
	 * retitled and relisted synchronously, ZIPs go to ZipExtractor with the navigator's archive
	 * file, RARs give a toast and other files open in ExternalViewer with a MIME type taken from
	 * the name.
	 */
	public static void openItem() {
		if (selectedItem.exists()) {
			if (selectedItem.isDirectory()) {
				navigator.navigateTo(selectedItem.getPath());
				MainActivity.setTabTitle(1, navigator.getDisplayPath());
				refresh();
			} else if (selectedItem.isZip()) {
				new ZipExtractor(AppState.context, selectedItem, null,
								 navigator.getArchiveFile(), true, false);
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

	/**
	 * Configures the helper with AppState.listTransition before making it the list's scroll
	 * listener; attachScrollHelper does the same for the static list.
	 */
	private void setupScrollListener(ListView list) {
		scrollHelper.a(AppState.listTransition);
		list.setOnScrollListener(scrollHelper);
	}

	/**
	 * Clearing restoreScroll makes refresh jump to the last saved scrollPosition in the new
	 * listing.
	 */
	public static void goToRoot() {
		navigator.goToRoot();
		MainActivity.setTabTitle(1, navigator.getDisplayPath());
		restoreScroll = false;
		refresh();
	}

	public static boolean isAtRoot() {
		// Root here is exactly "/", compared without letter case.
		return navigator.getCurrentPath().equalsIgnoreCase("/");
	}

	public static void reloadList() {
		refreshKeepingScroll();
	}

	/**
	 * Saves the first visible row, clears restoreScroll so refresh returns to it, detaches the
	 * adapter and sleeps 100 ms on the calling thread before relisting; with no view yet it does
	 * nothing.
	 */
	public static void refreshKeepingScroll() {
		if (listView != null) {
			restoreScroll = false;
			scrollPosition = listView.getFirstVisiblePosition();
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
	 * onPreExecute clears the selection array and its counts. It starts a fresh pending list, as
	 * the last one is the list the adapter shows.
	 */
	static class ListLoadTask extends AsyncTask<Void, Void, ArrayList<FileItem>> {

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
		 * Runs on the UI thread. A fresh task is stored at the end so the next startLoading or
		 * openArchive can execute.
		 */
		protected void showItems(ArrayList<FileItem> result) {
			// Runs on the UI thread. An empty result keeps the old items list but detaches the
			// adapter, so the empty view shows.
			super.onPostExecute(result);
			if (result.size() != 0) {
				items = result;
				emptyView.setVisibility(View.GONE);
				adapter = createAdapter();
				// Notified before it is attached and again after the new task is stored.
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);
				if (!restoreScroll) {
					listView.setSelectionFromTop(
						scrollPosition, 0);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
			}
			loadTask = new ListLoadTask();
			// No adapter exists yet when every load so far was empty.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		protected void handleProgress(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the worker thread; a navigator is created only when none exists, then the
		 * current folder is listed.
		 */
		protected ArrayList<FileItem> loadInBackground(Void... arg0) {
			if (navigator == null) {
				navigator = new ListBrowserState(activity);
			}
			pendingItems = navigator.listFiles();
			return pendingItems;
		}

	}

	/**
	 * listType 1 gives GalleryAdapter and 2 gives FileListAdapter2. Any other value returns null.
	 */
	private static BaseAdapter createAdapter() {
		int viewType = AppState.listType;
		BaseAdapter baseAdapter = null;

		switch (viewType) {
			case 1:
				baseAdapter = new GalleryAdapter(activity, items, navigator
												 .isInArchive());
				break;
			case 2:
				baseAdapter = new FileListAdapter2(activity, items, navigator
												   .isInArchive());
				break;

		}

		return baseAdapter;
	}

	/**
	 * Only visible rows have child views, mapped by position minus first visible position, so rows
	 * 20 to 23 are children 0 to 3; any RuntimeException while resetting one is ignored.
	 */
	public static void clearSelection() {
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
		selectedDirCount = 0;
		selectedFileCount = 0;
	}

	/**
	 * Needs loadTask to be PENDING, as AsyncTask.execute throws IllegalStateException on a started
	 * task; showItems and openArchive store fresh ones.
	 */
	public static void startLoading() {
		loadTask.execute();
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
		// Cleared at each call, so hasLockedItems answers for the latest result only.
		hasLocked = false;
		ArrayList<FileItem> selectedFiles = new ArrayList<>();
		int length = items.size();
		for (int index = 0; index < length; index++) {
			if (selection[index] == 1) {
				FileItem item = items.get(index);
				if (item.isLocked()) {
					hasLocked = true;
				}
				selectedFiles.add(item);
			}
		}
		return selectedFiles;
	}

	public static boolean hasLockedItems() {
		return hasLocked;
	}

	/**
	 * A new FileItem for the current path is built on every call, with its other three arguments
	 * null.
	 */
	public static FileItem getCurrentFolder() {
		return new FileItem(new File(navigator.getCurrentPath()), null, null, null);
	}

	/**
	 * Only the navigator moves; title and rows stay until a refresh or load.
	 */
	public static void navigateTo(String path) {
		navigator.navigateTo(path);
	}

	/**
	 * 1 opens selectedItem as a ZIP, 2 as a RAR and 3 as a TAR. Other values mark no archive. It
	 * then navigates into selectedItem, which must be non-null, and reloads asynchronously.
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
		navigator.navigateTo(selectedItem.getPath());
		String currentFolder = selectedItem.getName();
		// The archive name goes before the display path only while the navigator reports being in
		// an archive.
		if (navigator.isInArchive()) {
			MainActivity.setTabTitle(1, currentFolder + " " + navigator.getDisplayPath());
		}
		// A task runs only once: while the last one is still loading, a new one is queued behind it.
		if (loadTask.getStatus() != AsyncTask.Status.PENDING) {
			loadTask = new ListLoadTask();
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
			MainActivity.setTabTitle(1, navigator.getDisplayPath());
			restoreScroll = true;
			refresh();
		}
	}

}
