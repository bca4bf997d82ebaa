/*
 * Lists the installed applications, sorted by label regardless of case, and lets the user launch
 * them or mark them. onViewCreated stores the activity, list and empty view in static fields, then
 * refresh reads the package manager and sets a new adapter. reloadList does the same on the first
 * onVisible but keeps the scroll position. Marks live in selectedItems, one int per index of apps,
 * and selectedCount counts the 1s. toggle keeps the two in step and broadcasts menu changes,
 * getSelectedApps reads them back and clearSelection drops them. Since the fields are static, the
 * last created view serves every instance.
 */
package com.lannovia.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovia.adapter.AppListAdapter;
import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;
import com.extra.libs.JazzyHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Apps tab: the installed applications, sorted by label. A tap starts the app; long taps select
 * apps for backup, sharing or uninstalling. All state is static and shared by every instance.
 */
public class AppsFragment extends BaseFileFragment {
	private static ListView listView;
	private static LinearLayout emptyView;
	private static JazzyHelper scrollHelper;
	private static Activity activity;
	private static ArrayList<ApplicationInfo> apps = new ArrayList<>();
	/**
	 * Kept equal to the number of 1s in selectedItems by toggle, and reset to 0 by refresh and
	 * clearSelection.
	 */
	public static int selectedCount = 0;
	/**
	 * One slot per index of apps, 1 for marked and 0 otherwise. Null means no selection is open.
	 * The first long tap creates it, sized to apps at that moment.
	 */
	public static int[] selectedItems;
	/**
	 * Per instance, unlike the other fields, so each new fragment reloads once on its first
	 * showing.
	 */
	private boolean firstShow = true;

	public AppsFragment() {
		// Resets only the count; a static selectedItems array from an earlier instance stays as it
		// is.
		selectedCount = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_layout_detail, container, false);
	}

	@Override
	protected void onVisible() {
		// Later showings keep the list as it stands until refresh or reloadList is called again.
		if (firstShow) {
			reloadList();
		}
		firstShow = false;
	}

	@Override
	protected void onHidden() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Saved before refresh runs, because refresh needs it for the package manager and the
		// adapter.
		activity = getActivity();
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setBackgroundColor(getResources().getColor(R.color.background_grey));
		emptyView = (LinearLayout) view.findViewById(R.id.empty);
		listView.setSelector(R.drawable.list_selector_hd);
		// Must exist before updateListAnimation, which passes AppState.listTransition to it and
		// installs it as the scroll listener.
		scrollHelper = new JazzyHelper(activity, null);
		updateListAnimation();
		refresh();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// When the flag at index 3 is set and a selection is open, a tap marks or clears
				// the row instead of launching the app.
				if (AppState.longClickFlags[3] && selectedItems != null) {
					toggle(row, position);
				} else {
					Intent launch = activity.getPackageManager()
							.getLaunchIntentForPackage(apps.get(position).packageName);
					// getLaunchIntentForPackage gives null for packages without a launcher entry,
					// so tapping such an app does nothing.
					if (launch != null) {
						activity.startActivity(launch);
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				if (selectedItems == null) {
					// Sized to the current list, so 40 apps give 40 slots, all 0.
					selectedItems = new int[apps.size()];
				}
				toggle(row, position);
				// Returning true consumes the long tap, so the ordinary click listener does not
				// also fire.
				return true;
			}
		});
	}

	/** Selects or clears one row; the first selection asks for the long-click menu. */
	private static void toggle(View row, int position) {
		// Captured before the count changes, so only the step from 0 to 1 inflates the long-click
		// menu. For example, marking rows 2 and 5 sends one inflate, and clearing both sends
		// inflate_normal_menu only on the second.
		boolean first = selectedCount == 0;
		if (selectedItems[position] != 1) {
			selectedItems[position] = 1;
			row.setBackgroundColor(activity.getResources().getColor(R.color.white_grey));
			selectedCount++;
			activity.sendBroadcast(new Intent("update_action_bar_long_click"));
			if (first) {
				activity.sendBroadcast(new Intent("inflate_long_click_menu"));
			}
		} else {
			selectedItems[position] = 0;
			row.setBackgroundColor(Color.WHITE);
			if (--selectedCount == 0) {
				activity.sendBroadcast(new Intent("inflate_normal_menu"));
			} else {
				activity.sendBroadcast(new Intent("update_action_bar_long_click"));
			}
		}
	}

	/** Reads the installed apps again and lists them. Does nothing until the view exists. */
	public static void refresh() {
		if (listView == null) {
			return;
		}
		final PackageManager pm = activity.getPackageManager();
		// Copied into a new list so it can be sorted and kept as apps.
		ArrayList<ApplicationInfo> installed = new ArrayList<>(pm.getInstalledApplications(0));
		Collections.sort(installed, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				// Labels are loaded on every comparison, so sorting n apps loads labels about n
				// log n times.
				return pm.getApplicationLabel(a).toString()
						.compareToIgnoreCase(pm.getApplicationLabel(b).toString());
			}
		});
		apps = installed;
		// A change in the app count drops the marks, because the indexes no longer line up. With
		// an unchanged count, the marks stay on the same indexes.
		if (selectedItems != null && selectedItems.length != apps.size()) {
			selectedItems = new int[apps.size()];
			selectedCount = 0;
		}
		listView.setAdapter(new AppListAdapter(activity, apps));
		emptyView.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public static void reloadList() {
		if (listView != null) {
			// refresh replaces the adapter, which moves the list back to the top, so the first
			// visible row is saved and restored afterwards.
			int position = listView.getFirstVisiblePosition();
			refresh();
			listView.setSelectionFromTop(position, 0);
		}
	}

	public static ArrayList<ApplicationInfo> getSelectedApps() {
		ArrayList<ApplicationInfo> selected = new ArrayList<>();
		if (selectedItems != null) {
			// Bounded by both lengths, so an array and a list of different sizes cannot index past
			// either.
			for (int index = 0; index < selectedItems.length && index < apps.size(); index++) {
				if (selectedItems[index] == 1) {
					selected.add(apps.get(index));
				}
			}
		}
		return selected;
	}

	public static void clearSelection() {
		if (listView != null) {
			// Only rows currently attached as children of the list are reset to the card
			// background.
			for (int index = 0; index < listView.getChildCount(); index++) {
				listView.getChildAt(index).setBackgroundResource(R.drawable.background_card);
			}
		}
		// Null ends selection mode: the next long tap allocates a fresh array, and ordinary taps
		// launch apps again.
		selectedItems = null;
		selectedCount = 0;
	}

	public static void updateListAnimation() {
		if (listView != null) {
			scrollHelper.a(AppState.listTransition);
			listView.setOnScrollListener(scrollHelper);
		}
	}
}
