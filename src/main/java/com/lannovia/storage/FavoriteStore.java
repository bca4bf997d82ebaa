package com.lannovia.storage;

import android.content.Context;
import android.os.Environment;

import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The favourites (group 0) and the files of the storage sorted into seven categories (groups 1 to
 * 7: music, apps, images, videos, documents, archives, other). Each group is a map from absolute
 * path to item plus a map from "0".."n-1" to those paths. Favourites are kept in AppState.database,
 * so they last across launches; the categories come from scanning the storage.
 */
public class FavoriteStore {

	public static ConcurrentHashMap<String, FileItem> favoriteFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> musicFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> appFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> imageFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> videoFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> docFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> zipFiles = new ConcurrentHashMap<String, FileItem>();
	public static ConcurrentHashMap<String, FileItem> miscFiles = new ConcurrentHashMap<String, FileItem>();

	public static ConcurrentHashMap<String, String> favoriteKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> musicKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> appKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> imageKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> videoKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> docKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> zipKeys = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> miscKeys = new ConcurrentHashMap<String, String>();

	/** Bytes per category. */
	public static long musicSize, appsSize, photosSize, videosSize, docsSize, zipsSize, otherFilesSize;
	public static int appCount, imageCount, videoCount, docCount, zipCount, miscCount;

	private static final String PREFS = "FAVORITES";

	public static boolean isSeeded(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("SEEDED", false);
	}

	/** First run: the usual media and download folders that exist become favourites. */
	public static synchronized void seed(Context context) {
		if (AppState.database == null) {
			AppState.database = new AppState.ItemDatabase(context.getApplicationContext());
		}
		String[] folders = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS,
				Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MUSIC,
				Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOCUMENTS};
		for (String folder : folders) {
			File dir = new File(Environment.getExternalStorageDirectory(), folder);
			if (dir.isDirectory()) {
				AppState.database.addFavorite(dir.getAbsolutePath());
			}
		}
		loadFavorites(context);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("SEEDED", true).commit();
	}

	/** Reloads the favourites and scans the storage into the categories again. */
	public static synchronized void refreshCache() {
		loadFavorites(AppState.context);
		scan();
	}

	/** After files were deleted: drops items whose file is gone, then recounts and renumbers. */
	public static synchronized void refreshCategories() {
		for (String path : favoriteFiles.keySet()) {
			if (isGone(favoriteFiles.get(path))) {
				favoriteFiles.remove(path);
				if (AppState.database != null) {
					AppState.database.removeFavorite(path);
				}
			}
		}
		renumber(favoriteFiles, favoriteKeys);
		musicSize = tidy(musicFiles, musicKeys);
		appsSize = tidy(appFiles, appKeys);
		photosSize = tidy(imageFiles, imageKeys);
		videosSize = tidy(videoFiles, videoKeys);
		docsSize = tidy(docFiles, docKeys);
		zipsSize = tidy(zipFiles, zipKeys);
		otherFilesSize = tidy(miscFiles, miscKeys);
		countAll();
	}

	/** Writes the favourites to the database. */
	public static synchronized void save() {
		if (AppState.database != null) {
			for (String path : favoriteFiles.keySet()) {
				AppState.database.addFavorite(path);
			}
		}
	}

	/** Adds the item to the favourites or takes it out, and stores that. */
	public static synchronized void setFavorite(FileItem item, boolean favorite) {
		String path = item.getPath();
		if (favorite) {
			favoriteFiles.put(path, item);
			if (AppState.database != null) {
				AppState.database.addFavorite(path);
			}
		} else {
			favoriteFiles.remove(path);
			if (AppState.database != null) {
				AppState.database.removeFavorite(path);
			}
		}
		renumber(favoriteFiles, favoriteKeys);
	}

	private static void loadFavorites(Context context) {
		favoriteFiles.clear();
		if (AppState.database != null) {
			for (String path : AppState.database.getFavorites()) {
				File file = new File(path);
				if (file.exists()) {
					favoriteFiles.put(path, new FileItem(file, null, null, context));
				}
			}
		}
		renumber(favoriteFiles, favoriteKeys);
	}

	/** Walks the storage and fills the seven categories. */
	private static void scan() {
		Map<String, FileItem> music = new ConcurrentHashMap<String, FileItem>(), apps = new ConcurrentHashMap<String, FileItem>(),
				images = new ConcurrentHashMap<String, FileItem>(), videos = new ConcurrentHashMap<String, FileItem>(),
				docs = new ConcurrentHashMap<String, FileItem>(), zips = new ConcurrentHashMap<String, FileItem>(),
				misc = new ConcurrentHashMap<String, FileItem>();
		ArrayDeque<File> folders = new ArrayDeque<File>();
		folders.push(new File(AppState.SDCARD_PATH));
		while (!folders.isEmpty()) {
			File[] children = folders.pop().listFiles();
			if (children == null) {
				continue;
			}
			for (File child : children) {
				if ((child.isHidden() && !AppState.showHidden) || Files.isSymbolicLink(child.toPath())) {
					continue;
				}
				if (child.isDirectory()) {
					folders.push(child);
					continue;
				}
				FileItem item = new FileItem(child, null, null, AppState.context);
				String type = item.getType();
				Map<String, FileItem> group = type.equals("Music") ? music : type.equals("App") ? apps
						: type.equals("Image") ? images : type.equals("Video") ? videos
						: type.equals("Document") ? docs : type.equals("Archive") ? zips : misc;
				group.put(child.getAbsolutePath(), item);
			}
		}
		musicSize = publish(music, musicFiles, musicKeys);
		appsSize = publish(apps, appFiles, appKeys);
		photosSize = publish(images, imageFiles, imageKeys);
		videosSize = publish(videos, videoFiles, videoKeys);
		docsSize = publish(docs, docFiles, docKeys);
		zipsSize = publish(zips, zipFiles, zipKeys);
		otherFilesSize = publish(misc, miscFiles, miscKeys);
		countAll();
	}

	private static long publish(Map<String, FileItem> found, ConcurrentHashMap<String, FileItem> files,
			ConcurrentHashMap<String, String> keys) {
		files.keySet().retainAll(found.keySet());
		files.putAll(found);
		return tidy(files, keys);
	}

	private static boolean isGone(FileItem item) {
		return item == null || (item.getFile() != null && !item.getFile().exists());
	}

	/** Drops gone items, renumbers the keys and returns the total size in bytes. */
	private static long tidy(ConcurrentHashMap<String, FileItem> files, ConcurrentHashMap<String, String> keys) {
		long total = 0;
		for (Map.Entry<String, FileItem> entry : files.entrySet()) {
			if (isGone(entry.getValue())) {
				files.remove(entry.getKey());
			} else if (entry.getValue().getFile() != null) {
				total += entry.getValue().getFile().length();
			}
		}
		renumber(files, keys);
		return total;
	}

	private static void renumber(ConcurrentHashMap<String, FileItem> files, ConcurrentHashMap<String, String> keys) {
		int i = 0;
		for (String path : files.keySet()) {
			keys.put("" + i++, path);
		}
		while (keys.remove("" + i++) != null) {
			// drop the numbers past the end
		}
	}

	private static void countAll() {
		appCount = appFiles.size();
		imageCount = imageFiles.size();
		videoCount = videoFiles.size();
		docCount = docFiles.size();
		zipCount = zipFiles.size();
		miscCount = miscFiles.size();
	}
}
