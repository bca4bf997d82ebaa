/*
 * Shows an overview of eight FavoriteStore groups and, after a tap, the files of one group. The
 * static field group switches the mode. Below 0, refresh shows GroupAdapter rows; otherwise it
 * takes that group's file map and key map through filesOf and keysOf and hands them to
 * FileListAdapter. itemAt maps a row to its file by looking up the row index as a string key.
 * Selection state exists only inside a group: toggle keeps selectedCount, folderCount and
 * fileCount in step, and clearSelection and goBack reset them. openedItem keeps the last file
 * given to an external viewer, for getCurrentFolder.
 */
package com.lannovia.about;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.activity.GalleryImageViewer;
import com.lannovia.activity.MainActivity;
import com.lannovia.adapter.FileListAdapter;
import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.core.common.AppState;
import com.lannovia.core.common.LockDialog;
import com.lannovia.core.model.FileItem;
import com.lannovia.dialogs.ExternalViewer;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;
import com.lannovia.utils.MimeTypes;
import com.extra.libs.JazzyHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dashboard tab: an overview of the FavoriteStore groups (0 favorites, 1 music, 2 apps, 3 photos,
 * 4 videos, 5 documents, 6 archives, 7 other) with their counts; a tapped group lists its files.
 * Like the other panels, all state is static and shared by every instance.
 */
public class CurrentFolderHolder extends BaseFileFragment {
	/**
	 * Indexed by group number. It must keep the same order and length as GROUP_ICONS and the cases
	 * of filesOf and keysOf.
	 */
	private static final int[] GROUP_NAMES = {R.string.dash_favorites, R.string.dash_music,
		R.string.dash_apps, R.string.dash_photos, R.string.dash_videos,
		R.string.dash_documents, R.string.dash_archives, R.string.dash_other};
	private static final int[] GROUP_ICONS = {R.drawable.fav_icon_hd, R.drawable.music_icon_hd,
		R.drawable.app_icon, R.drawable.image_icon, R.drawable.video_icon_hd,
		R.drawable.docs_icon_hd, R.drawable.archive_icon_hd, R.drawable.unknown_icon_hd};

	private static ListView listView;
	private static LinearLayout emptyView;
	private static JazzyHelper scrollHelper;
	private static Activity activity;
	/** The group being listed, or -1 for the overview. */
	private static int group = -1;
	/**
	 * The maps of the group being listed, set by refresh. They keep their last values after goBack
	 * until another group opens.
	 */
	private static ConcurrentHashMap<String, FileItem> groupFiles;
	private static ConcurrentHashMap<String, String> groupKeys;
	/**
	 * The last file passed to ExternalViewer; getCurrentFolder returns it.
	 */
	private static FileItem openedItem;
	/**
	 * Written by each getSelectedItems call and read by hasLockedItems, so it reflects only the
	 * latest call.
	 */
	private static boolean hasLocked;
	/**
	 * The first visible overview row at the moment a group was opened. refresh scrolls back to it
	 * once group is -1 again.
	 */
	private static int scrollPosition;
	public static int selectedCount = 0;
	/**
	 * After each toggle, folderCount plus fileCount equals selectedCount.
	 */
	public static int folderCount = 0;
	public static int fileCount = 0;
	public static int[] selectedItems;
	private boolean firstShow = true;

	public CurrentFolderHolder() {
		// Counters are reset for each new instance; the selection array and group stay static.
		selectedCount = 0;
		folderCount = 0;
		fileCount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_layout_detail, container, false);
	}

	@Override
	protected void onVisible() {
		if (firstShow) {
			// Only the first showing of an instance reloads; later showings leave the list as it
			// is.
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
		activity = getActivity();
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setBackgroundColor(getResources().getColor(R.color.background_grey));
		emptyView = (LinearLayout) view.findViewById(R.id.empty);
		listView.setSelector(R.drawable.list_selector_hd);
		scrollHelper = new JazzyHelper(activity, null);
		updateListAnimation();
		refresh();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// On the overview, the row index is the group number, so a tap on row 3 lists
				// group 3.
				if (group < 0) {
					scrollPosition = listView.getFirstVisiblePosition();
					group = position;
					// clearSelection sizes the array from the previous groupFiles; refresh then
					// replaces it whenever the new group's size differs.
					clearSelection();
					refresh();
				} else if (AppState.longClickFlags[0]) {
					toggle(row, position);
				} else {
					FileItem item = itemAt(position);
					AnalyticsTracker.trackFileClick(activity, item.getName(), item.getInfo());
					// Locked items go to LockDialog with the OPEN action instead of being opened
					// here.
					if (item.isLocked()) {
						new LockDialog(activity, item, null, AppState.ActionType.OPEN, null);
					} else {
						open(item, position);
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				// Long taps on overview rows do nothing but are still consumed.
				if (group >= 0) {
					toggle(row, position);
				}
				return true;
			}
		});
	}

	private static FileItem itemAt(int position) {
		// Two lookups: the row index as a decimal string, such as "7", gives the key, and that key
		// gives the FileItem in groupFiles.
		return groupFiles.get(groupKeys.get("" + position));
	}

	/** Selects or clears one row; the first selection asks for the long-click menu. */
	private static void toggle(View row, int position) {
		FileItem item = itemAt(position);
		// Captured before counting, so only the first mark inflates the long-click menu.
		boolean first = selectedCount == 0;
		if (selectedItems[position] != 1) {
			selectedItems[position] = 1;
			row.setBackgroundColor(activity.getResources().getColor(R.color.white_grey));
			selectedCount++;
			// Folders and files are counted apart, so both counts follow every mark and unmark.
			if (item.isDirectory()) {
				folderCount++;
			} else {
				fileCount++;
			}
			activity.sendBroadcast(new Intent("update_action_bar_long_click"));
			if (first) {
				activity.sendBroadcast(new Intent("inflate_long_click_menu"));
			}
		} else {
			selectedItems[position] = 0;
			row.setBackgroundColor(Color.WHITE);
			if (item.isDirectory()) {
				folderCount--;
			} else {
				fileCount--;
			}
			if (--selectedCount == 0) {
				activity.sendBroadcast(new Intent("inflate_normal_menu"));
			} else {
				activity.sendBroadcast(new Intent("update_action_bar_long_click"));
			}
		}
	}

	/**
	 * Folders open in a file panel, photos in the gallery with the whole group, other files in
	 * their viewer. A tapped ZIP or RAR is kept for getCurrentFolder, which the Sdcard panel opens
	 * on RP_ZIP_OPEN / RP_RAR_OPEN.
	 */
	private static void open(FileItem item, int position) {
		// Checked first, so a file that has vanished only shows a toast.
		if (!item.exists()) {
			Toast.makeText(activity, R.string.not_exists, Toast.LENGTH_SHORT).show();
		} else if (item.isDirectory()) {
			MainActivity.openPath(item.getPath(), 0);
		} else if (group == 3) {
			// The gallery gets every path of the group in row order, so "pos" indexes the same
			// list. A row without a file adds an empty string to keep the positions aligned.
			ArrayList<String> images = new ArrayList<>();
			for (int index = 0; index < groupFiles.size(); index++) {
				FileItem image = itemAt(index);
				images.add(image != null ? image.getPath() : "");
			}
			Intent intent = new Intent(activity, GalleryImageViewer.class);
			intent.putStringArrayListExtra("imgs", images);
			intent.putExtra("pos", position);
			activity.startActivity(intent);
		} else {
			// Recorded before the viewer opens, so getCurrentFolder can return this file.
			openedItem = item;
			FileGridFragment.selectedItem = null;
			new ExternalViewer(activity, Uri.parse(item.getPath()),
					MimeTypes.getMimeType(item.getName()), false);
		}
	}

	private static ConcurrentHashMap<String, FileItem> filesOf(int index) {
		// Any index other than 0 to 6 falls to the misc maps, which match GROUP_NAMES index 7.
		switch (index) {
			case 0: return FavoriteStore.favoriteFiles;
			case 1: return FavoriteStore.musicFiles;
			case 2: return FavoriteStore.appFiles;
			case 3: return FavoriteStore.imageFiles;
			case 4: return FavoriteStore.videoFiles;
			case 5: return FavoriteStore.docFiles;
			case 6: return FavoriteStore.zipFiles;
			default: return FavoriteStore.miscFiles;
		}
	}

	private static ConcurrentHashMap<String, String> keysOf(int index) {
		// Must mirror filesOf case by case, or files would be paired with another group's keys.
		switch (index) {
			case 0: return FavoriteStore.favoriteKeys;
			case 1: return FavoriteStore.musicKeys;
			case 2: return FavoriteStore.appKeys;
			case 3: return FavoriteStore.imageKeys;
			case 4: return FavoriteStore.videoKeys;
			case 5: return FavoriteStore.docKeys;
			case 6: return FavoriteStore.zipKeys;
			default: return FavoriteStore.miscKeys;
		}
	}

	/** Lists the overview or the open group again. Does nothing until the view exists. */
	public static void refresh() {
		if (listView == null) {
			return;
		}
		BaseAdapter adapter;
		if (group < 0) {
			adapter = new GroupAdapter();
			// The overview has no empty state, since it always has eight rows.
			emptyView.setVisibility(View.GONE);
		} else {
			groupFiles = filesOf(group);
			groupKeys = keysOf(group);
			int size = groupFiles.size();
			// Marks survive a refresh only while the array length still matches the group size.
			// For example, a 12-slot array keeps its marks for 12 files, but 13 files reset every
			// counter.
			if (selectedItems == null || selectedItems.length != size) {
				selectedItems = new int[size];
				selectedCount = 0;
				folderCount = 0;
				fileCount = 0;
			}
			adapter = new FileListAdapter(activity, groupFiles, groupKeys);
			emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
		}
		listView.setAdapter(adapter);
		// The overview returns to the row saved when the group was opened; a group always opens at
		// the top.
		listView.setSelectionFromTop(group < 0 ? scrollPosition : 0, 0);
	}

	public static void refreshKeepingScroll() {
		if (listView != null) {
			// Restores the row that was first visible before refresh, overriding the scroll
			// position refresh sets, in either mode.
			int position = listView.getFirstVisiblePosition();
			refresh();
			listView.setSelectionFromTop(position, 0);
		}
	}

	public static void reloadList() {
		refreshKeepingScroll();
	}

	public static ArrayList<FileItem> getSelectedItems() {
		// Cleared before the scan, so the flag describes only this call.
		hasLocked = false;
		ArrayList<FileItem> selected = new ArrayList<>();
		// On the overview or with no selection, the result is an empty list, not null.
		if (group < 0 || selectedItems == null) {
			return selected;
		}
		for (int index = 0; index < selectedItems.length; index++) {
			// Only marked slots are looked up, and rows without a file are skipped.
			FileItem item = selectedItems[index] == 1 ? itemAt(index) : null;
			if (item != null) {
				if (item.isLocked()) {
					hasLocked = true;
				}
				selected.add(item);
			}
		}
		return selected;
	}

	/** Whether the last getSelectedItems() held a locked item. */
	public static boolean hasLockedItems() {
		return hasLocked;
	}

	public static void clearSelection() {
		if (listView != null && group >= 0) {
			for (int index = 0; index < listView.getChildCount(); index++) {
				listView.getChildAt(index).setBackgroundResource(R.drawable.background_card);
			}
		}
		// Inside a group, a fresh zeroed array keeps selection ready at the current size; on the
		// overview, null means no selection.
		selectedItems = group >= 0 && groupFiles != null ? new int[groupFiles.size()] : null;
		selectedCount = 0;
		folderCount = 0;
		fileCount = 0;
	}

	/** True while a group is listed, so back returns to the overview. */
	public static boolean canGoBack() {
		return group >= 0;
	}

	public static void goBack() {
		// group is set first, so clearSelection leaves the array null and refresh draws the
		// overview.
		group = -1;
		clearSelection();
		refresh();
	}

	public static void updateListAnimation() {
		if (listView != null) {
			scrollHelper.a(AppState.listTransition);
			listView.setOnScrollListener(scrollHelper);
		}
	}

	/** The file last opened from the dashboard (the Sdcard panel opens it as an archive). */
	public static FileItem getCurrentFolder() {
		if (openedItem == null) {
			// Until a file has been opened, each call builds a new FileItem for
			// AppState.SDCARD_PATH.
			return new FileItem(new File(AppState.SDCARD_PATH), null, null, null);
		}
		return openedItem;
	}

	/** Overview rows: one per FavoriteStore group, with its icon and "name (count)". */
	private static class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return GROUP_NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the group's file map rather than a single file.
			return filesOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The text passes the group name and its live file count to dash_group, so counts are
			// read fresh whenever a row is drawn.
			View row = LayoutInflater.from(activity).inflate(R.layout.list_item_simple_gallery,
					parent, false);
			((ImageView) row.findViewById(R.id.fileIcon)).setImageResource(GROUP_ICONS[position]);
			((TextView) row.findViewById(R.id.fileName)).setText(activity.getString(
					R.string.dash_group, activity.getString(GROUP_NAMES[position]),
					filesOf(position).size()));
			// The imgs view is hidden on overview rows.
			row.findViewById(R.id.imgs).setVisibility(View.GONE);
			row.setBackgroundResource(R.drawable.background_card);
			return row;
		}
	}
}
