/*
 * Holds process-wide state in public static fields that any class reads and writes directly, with
 * no locking outside ItemDatabase. initialize must run before FileItem and LockDialog use database
 * or the row icons. It may be called again: it reuses the open database but reloads the icons and
 * the storage paths. ItemDatabase keeps every path both in SQLite and in a synchronized in-memory
 * set. The set decides whether a write reaches the table, so the two stay in step as long as only
 * this class writes them.
 */
package com.lannovia.core.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.lannovia.core.util.PrefsHelper;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * State shared by the whole app: settings read by MainActivity.loadSettings, the row icons, the
 * image caches, storage paths and the database of locked and favourite paths. All static.
 */
public class AppState {

	/** What LockDialog does once the right master password is given. */
	public enum ActionType {DEFAULT, OPEN, G_OPEN, RENAME, DELETE}

	/**
	 * Set by initialize; FileItem.getIcon and ListBrowserState fall back to it when they have no
	 * context of their own.
	 */
	public static Context context;
	public static Activity activity;
	public static PrefsHelper prefsHelper;
	public static String premiumKey = "PREMIUM";

	/** Per panel (0 dashboard, 1 root list, 2 sdcard grid, 3 apps): is the panel in selection mode. */
	public static boolean[] longClickFlags = new boolean[4];

	public static int colorStyle = 0xFF5161BC;
	public static int iconStyle = 0;
	/**
	 * FileItem.getIcon indexes this with iconStyle, so with one entry iconStyle must stay 0.
	 */
	public static int[] folderIcons = {R.drawable.folder_icon};
	/**
	 * Read by ListBrowserState.listFiles and by the SearchActivity walk; names starting with "."
	 * count as hidden.
	 */
	public static boolean showHidden = false;
	public static int panelNo = 2;
	public static int listTransition = 14;
	public static int transitionEffect = 0;
	public static boolean actionAtTop = true;
	/** 1 simple rows, 2 detail rows. */
	public static int listType = 2;
	/** 1 A-Z, 2 Z-A, 3 size small first, 4 size big first, 5 newest first, 6 oldest first. */
	public static int sortType = 3;
	public static Point screenSize = new Point();

	/**
	 * In bytes: 1 GB is 1073741824 and 1 MB is 1048576.
	 */
	public static long gbThreshold = 1024L * 1024L * 1024L;
	public static long mbThreshold = 1024L * 1024L;
	// One %f conversion each, the unit is part of the pattern.
	public static String gbFormat = "%.2f GB";
	public static String mbFormat = "%.2f MB";
	public static String kbFormat = "%.2f KB";
	public static String byteFormat = "%.0f B";

	public static Drawable lockedIcon, unlockedIcon, favoriteIcon, notFavoriteIcon;

	public static HashMap<String, Bitmap> imageThumbCache = new HashMap<String, Bitmap>();
	public static HashMap<String, Drawable> appIconCache = new HashMap<String, Drawable>();
	public static HashMap<String, Bitmap> musicArtCache = new HashMap<String, Bitmap>();

	/** The lock icon that was tapped before LockDialog opened; the dialog updates it. */
	public static ImageView pendingLockView;
	public static String lockTargetKey;

	public static ItemDatabase database;

	public static boolean hasExternalSd = false;
	public static String externalSdPath = "";
	/**
	 * This value is read when the class loads; initialize reads it again and resets storagePath to
	 * it.
	 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String storagePath = SDCARD_PATH;
	/** Cache for entries extracted from archives to be opened; removed again at every start. */
	public static final String EXTRACT_CACHE_DIR = "/.lannovia_extract";
	public static String storageSuffix = EXTRACT_CACHE_DIR;
	public static final int BUFFER_SIZE = 8192;

	/** Keeps the context, opens the item database, loads the row icons and the storage paths. */
	public static void initialize(Context ctx) {
		context = ctx;
		// Opened once per process. The application context is used so the helper does not keep the
		// calling activity alive.
		if (database == null) {
			database = new ItemDatabase(ctx.getApplicationContext());
		}
		lockedIcon = ctx.getResources().getDrawable(R.drawable.lock_icon_hd);
		unlockedIcon = ctx.getResources().getDrawable(R.drawable.unlocked_icon_hd);
		favoriteIcon = ctx.getResources().getDrawable(R.drawable.fav_icon_hd);
		notFavoriteIcon = ctx.getResources().getDrawable(R.drawable.non_fav_icon_hd);

		SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		storagePath = SDCARD_PATH;
		// Reset before the scan so that a volume no longer present is not reported.
		hasExternalSd = false;
		File[] dirs = ctx.getExternalFilesDirs(null);
		// Entries after the first are removable volumes; their root is the part before /Android.
		for (int i = 1; dirs != null && i < dirs.length; i++) {
			// For example, /storage/card/Android/data/app/files gives externalSdPath
			// /storage/card. Only the first such volume is kept.
			if (dirs[i] != null && dirs[i].getAbsolutePath().contains("/Android/")) {
				String p = dirs[i].getAbsolutePath();
				externalSdPath = p.substring(0, p.indexOf("/Android/"));
				hasExternalSd = true;
				break;
			}
		}
	}

	/** Starts the category scan in the background. */
	public static void loadDefaults(Context ctx) {
		Thread scan = new Thread(new Runnable() {
			public void run() {
				com.lannovia.storage.FavoriteStore.refreshCache();
			}
		});
		// A daemon thread does not keep the VM from exiting.
		scan.setDaemon(true);
		scan.start();
	}

	/**
	 * Locked and favourite paths, kept in SQLite so they last across launches. Reads come from
	 * in-memory copies loaded when the database opens.
	 */
	public static class ItemDatabase extends SQLiteOpenHelper {

		private static final String LOCKED = "locked_items";
		private static final String FAVORITES = "favorite_items";
		private final Set<String> locked = Collections.synchronizedSet(new HashSet<String>());
		private final Set<String> favorites = Collections.synchronizedSet(new HashSet<String>());

		public ItemDatabase(Context ctx) {
			// The file is "items.db" at version 1. Both tables are read right away, so
			// construction does disk work on the caller's thread and, on first run, creates the
			// tables through onCreate.
			super(ctx, "items.db", null, 1);
			load(LOCKED, locked);
			load(FAVORITES, favorites);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + LOCKED + " (path TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + FAVORITES + " (path TEXT PRIMARY KEY)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private void load(String table, Set<String> into) {
			Cursor c = getReadableDatabase().query(table, new String[]{"path"}, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					into.add(c.getString(0));
				}
			} finally {
				c.close();
			}
		}

		private void put(String table, Set<String> set, String path) {
			// set.add returns false for a path already present, so a duplicate writes nothing.
			// CONFLICT_IGNORE also keeps a row already in the table from raising a constraint
			// error.
			if (path != null && set.add(path)) {
				ContentValues values = new ContentValues();
				values.put("path", path);
				getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}

		private void drop(String table, Set<String> set, String path) {
			// Only a path that was in the set triggers a delete.
			if (path != null && set.remove(path)) {
				getWritableDatabase().delete(table, "path = ?", new String[]{path});
			}
		}

		public void addLocked(String absPath) {
			put(LOCKED, locked, absPath);
		}

		public void removeLocked(String absPath) {
			drop(LOCKED, locked, absPath);
		}

		public boolean isLocked(String absPath) {
			return locked.contains(absPath);
		}

		public void addFavorite(String path) {
			put(FAVORITES, favorites, path);
		}

		public void removeFavorite(String path) {
			drop(FAVORITES, favorites, path);
		}

		public boolean isFavorite(String path) {
			return favorites.contains(path);
		}

		/** A copy of the favourite paths. */
		public Set<String> getFavorites() {
			// Copying iterates the set, so the lock is held to keep a concurrent add or remove
			// from breaking the copy.
			synchronized (favorites) {
				return new HashSet<String>(favorites);
			}
		}
	}
}
