/*
 * Supplies the four pages of a tab pager: getItem creates a new fragment for positions 0 to 3 and
 * keeps it in the matching field. Titles come from a static array whose length sets the page
 * count.
 */
package com.lannovia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lannovia.about.AppsFragment;
import com.lannovia.about.BaseFileFragment;
import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter{
	private CurrentFolderHolder dashboardFragment;
	private FileListFragment rootFragment;
	private FileGridFragment sdcardFragment;
	private AppsFragment appstoreFragment;
	
	/**
	 * Static, so setTitle changes the title for every pager; getCount returns its length, 4.
	 */
	private static String[] titles = { "DASHBOARD", "ROOT", "SDCARD", "APPSTORE" };
	
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int i) {
		BaseFileFragment fragment = null;
		// Any position outside 0 to 3 returns null.
		switch(i) {
			case 0:
				dashboardFragment = new CurrentFolderHolder();
				fragment = dashboardFragment;
				break;
			case 1:
				rootFragment = new FileListFragment();
				fragment = rootFragment;
				break;
			case 2:
				sdcardFragment = new FileGridFragment();
				fragment = sdcardFragment;
				break;
			case 3:
				appstoreFragment = new AppsFragment();
				fragment = appstoreFragment;
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
	
	/**
	 * Position must be 0 to 3, or the array write throws.
	 */
	public static void setTitle(int position, String title) {
		titles[position] = title;
	}
	
}
