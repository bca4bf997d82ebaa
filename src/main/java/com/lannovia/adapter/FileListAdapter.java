/*
 * Backs a list of files with one row per item, found by turning the row position into a string key
 * in the keys map and then taking the FileItem stored under that key in the items map. getView
 * builds each row and sets its lock and favorite icons. Their click handlers update the item, the
 * shared AppState database and, for favorites, FavoriteStore. Image, app and music icons are read
 * from caches in AppState first. On a cache miss a background task loads the picture, stores it in
 * the cache and sets it on the row's ImageView once it is done.
 */
package com.lannovia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.common.LockDialog;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.util.BitmapUtil;
import com.lannovia.storage.FavoriteStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class FileListAdapter extends BaseAdapter {
	/**
	 * Items stored under the keys that the keys map gives for each row position; getCount uses
	 * this map's size, so keys needs an entry for every position from 0 to size minus one.
	 */
	private ConcurrentHashMap<String,FileItem> items;
	/**
	 * Maps a position written as decimal text, such as "3", to the key of the item shown in that
	 * row.
	 */
	private ConcurrentHashMap<String,String> keys;
	private Context context;
	private Bitmap currentBitmap;
	/**
	 * Item of the row getView is building; the click handlers do not read it but look their item
	 * up again from the view's id.
	 */
	private FileItem currentItem;
	// Holds the views of one list row
	class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView lockIcon;
		ImageView favIcon;
	}
	private LayoutInflater inflater;
	public FileListAdapter(Context context, ConcurrentHashMap<String,FileItem> items, ConcurrentHashMap<String,String> keys) {
		this.context = context;
		this.items = items;
		this.keys = keys;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Position 2 is looked up as keys.get("2") and then in items; if keys has no such entry,
		// items.get receives null, which ConcurrentHashMap rejects with a NullPointerException.
		return items.get(keys.get(""+position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentItem = items.get(keys.get(""+position));
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call, so the passed convertView is replaced and each row
		// gets fresh listeners.
		convertView = inflater.inflate(
				R.layout.list_item_simple_gallery, parent, false);
		holder.icon = (ImageView) convertView.findViewById(R.id.fileIcon);
		holder.name = (TextView) convertView.findViewById(R.id.fileName);
		holder.lockIcon = (ImageView) convertView.findViewById(R.id.lockimg);
		holder.favIcon = (ImageView) convertView.findViewById(R.id.favimg);
		convertView.setTag(holder);
		// Lock icon stuffs
		if(currentItem.isLocked()) {
			holder.lockIcon.setImageDrawable(AppState.lockedIcon);
		}else{
			holder.lockIcon.setImageDrawable(AppState.unlockedIcon);
		}
		// The position is stored as the view id so the listener can find its item later through
		// keys.
		holder.lockIcon.setId(position);
		holder.lockIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ImageView lockImage = (ImageView) view;
				SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				// A locked item opens LockDialog with that item, after the clicked view and its
				// key have been put in AppState.
				if(items.get(keys.get(""+lockImage.getId())).isLocked()) {
					AppState.pendingLockView = lockImage;
					AppState.lockTargetKey = keys.get(""+lockImage.getId());
					new LockDialog(context,items.get(keys.get(""+lockImage.getId())),settings,AppState.ActionType.DEFAULT,null);
				}else{
					String master_pass = settings.getString("MASTER_PASSWORD", null);
					// With no master password saved, the same AppState fields are set and
					// LockDialog gets a null item instead of the file.
					if(master_pass==null) {
						AppState.pendingLockView = lockImage;
						AppState.lockTargetKey = keys.get(""+lockImage.getId());
						new LockDialog(context,null,settings,AppState.ActionType.DEFAULT,null);
					}else{
						// A master password exists, so lock the item directly
						items.get(keys.get(""+lockImage.getId())).setLocked(true);
						lockImage.setImageDrawable(AppState.lockedIcon);
						// Records the file's absolute path in the database's locked list before
						// the toast confirms it.
						AppState.database.addLocked(items.get(keys.get(""+lockImage.getId())).getFile().getAbsolutePath());
						Toast.makeText(context, R.string.itemlocked, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Favorite icon stuffs
		if(AppState.database.isFavorite(currentItem.getPath())) {
			holder.favIcon.setImageDrawable(AppState.favoriteIcon);
		}else{
			holder.favIcon.setImageDrawable(AppState.notFavoriteIcon);
		}
		holder.favIcon.setId(position);
		holder.favIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Toggle icon image and the item's place in the favorites list
				ImageView favStarImage = (ImageView) view;
				// Both branches change the icon, the item flag, the database entry and
				// FavoriteStore in the same order, with a toast between the last two.
				if(items.get(keys.get(""+favStarImage.getId())).isFavorite()) {
					favStarImage.setImageDrawable(AppState.notFavoriteIcon);
					items.get(keys.get(""+favStarImage.getId())).setFavorite(false);
					// Remove it from favorites list
					AppState.database.removeFavorite(items.get(keys.get(""+favStarImage.getId())).getPath());
					Toast.makeText(context, R.string.favremoved, Toast.LENGTH_SHORT).show();
					FavoriteStore.setFavorite(items.get(keys.get(""+favStarImage.getId())), false);
				}else{
					favStarImage.setImageDrawable(AppState.favoriteIcon);
					items.get(keys.get(""+favStarImage.getId())).setFavorite(true);
					// Add it to favorites list
					AppState.database.addFavorite(items.get(keys.get(""+favStarImage.getId())).getPath());
					Toast.makeText(context, R.string.favadded, Toast.LENGTH_SHORT).show();
					FavoriteStore.setFavorite(items.get(keys.get(""+favStarImage.getId())), true);
				}
				
			}
		});
		holder.name.setText(currentItem.getName());
		holder.icon.setImageDrawable(currentItem.getIcon());
		// Directories keep the item's icon unless an external SD card is present and the path
		// starts with its path, which gives the SD card drawable.
		if(currentItem.isDirectory()) {
			if(AppState.hasExternalSd) {
				if(currentItem.getPath().startsWith(AppState.externalSdPath)) {
					holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.sdcard));
				}
			}
		}else{
			// Types are matched as exact strings, and any other type keeps the drawable from
			// getIcon; on a cache miss the task sets the image later on this row's ImageView.
			if(currentItem.getType().equals("Image")) {
				currentBitmap = AppState.imageThumbCache.get(currentItem.getPath());
				if(currentBitmap!=null) {
					holder.icon.setImageBitmap(currentBitmap);
				}else{
					ThumbnailTask task = new ThumbnailTask(holder.icon,currentItem);
					task.execute();
				}
			}else if(currentItem.getType().equals("App")) {
				Drawable appicon = AppState.appIconCache.get(currentItem.getPath());
				if(appicon==null) {
					AppIconTask appIcontask = new AppIconTask(holder.icon,currentItem);
					appIcontask.execute();
				}else{
					holder.icon.setImageDrawable(appicon);
				}
			}else if(currentItem.getType().equals("Music")) {
				Bitmap albumart = AppState.musicArtCache.get(currentItem.getPath());
				if(albumart!=null) {
					holder.icon.setImageBitmap(albumart);
				}else{
					AlbumArtTask albumArtTask = new AlbumArtTask(holder.icon,currentItem);
					albumArtTask.execute();
				}
			}
		}
		// In selection mode, rows whose selectedItems entry is 1 turn grey and the rest keep the
		// inflated layout's background; outside selection mode each row gets the card background.
		if(AppState.longClickFlags[0]) {
			if(CurrentFolderHolder.selectedItems[position]==1) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white_grey));
			}
		}else{
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_card));
		}
		return convertView;
	}
	
	/**
	 * Decodes a small thumbnail for an image file off the UI thread, caches it by path and sets it
	 * on the row's ImageView in onPostExecute.
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, Void> {
		
		ImageView imageView;
		FileItem item;
		Bitmap bitmap;
		public ThumbnailTask(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(bitmap!=null) {
				imageView.setImageBitmap(bitmap);
			}
			// Clearing the field drops the task's reference to the bitmap, while the cache keeps
			// its own.
			bitmap = null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The cache is checked again because another task for the same path may have filled it
			// after getView looked.
			bitmap = AppState.imageThumbCache.get(item.getPath());
			try{
				if(bitmap==null) {
					// Size in KiB: a 3,000,000-byte file gives 2929, which falls in the first
					// branch and is decoded at 1/32 of each side before being resized to 70 by 70.
					long size = item.getFile().length() / 1024;
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            options.outHeight = 50;
					options.outWidth = 50;
		            if (size > 1000 && size < 5000) {
		                options.inSampleSize = 32;
		                options.inPurgeable = true;
		                bitmap = BitmapFactory.decodeFile(item.getPath(),options);
		                bitmap = BitmapUtil.resize(bitmap, 70, 70);
		            } else if (size >= 5000) {
		                options.inSampleSize = 32;
		                options.inPurgeable = true;
		                bitmap = BitmapFactory.decodeFile(item.getPath(),options);
		                bitmap = BitmapUtil.resize(bitmap, 70, 70);
		            } else if (size <= 1000) {
		                options.inPurgeable = true;
		                bitmap = BitmapFactory.decodeFile(item.getPath(),options);
		                bitmap = BitmapUtil.resize(bitmap, 70, 70);
		            }
					AppState.imageThumbCache.put(item.getPath(),bitmap);
				}
			}catch(OutOfMemoryError ooe) {
				bitmap = null;
				AppState.imageThumbCache.clear();
				AppState.imageThumbCache = null;
				AppState.imageThumbCache = new HashMap<String, Bitmap>();
			}catch(Exception e) {
				bitmap = null;
			}
			return null;
		}
	}
	
	/**
	 * Reads the embedded picture of a music file with MediaMetadataRetriever, decodes it, caches
	 * it by path when decoding succeeds and shows it once done.
	 */
	private class AlbumArtTask extends AsyncTask<Void, Void, Void> {
		
		ImageView imageView;
		FileItem item;
		Bitmap bitmap;
		public AlbumArtTask(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(bitmap!=null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
			try{
				mediaRetriever.setDataSource(context,Uri.parse(item.getPath()));
				// getEmbeddedPicture is called once for the bytes and once for their length; if
				// the file has no picture it returns null, and the exception from reading the
				// length is caught below, leaving bitmap null.
				bitmap = BitmapFactory.decodeByteArray(
						mediaRetriever.getEmbeddedPicture(),0,
						mediaRetriever.getEmbeddedPicture().length);
				if(bitmap!=null){
					AppState.musicArtCache.put(item.getPath(),bitmap);
				}
			}catch(OutOfMemoryError ooe) {
				bitmap = null;
				AppState.musicArtCache.clear();
				AppState.musicArtCache = null;
				AppState.musicArtCache = new HashMap<String, Bitmap>();
			}catch(Exception e) {
				bitmap = null;
			} finally {
				try {
					mediaRetriever.release();
				} catch (IOException e) {
				}
			}
			return null;
		}
	}
	
	/**
	 * Loads the icon of an APK file from its package info, caches it by path and shows it once
	 * done.
	 */
	private class AppIconTask extends AsyncTask<Void, Void, Void> {

		ImageView imageView;
		FileItem item;
		Drawable icon;
		public AppIconTask(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(item.getPath(), 0);
				// Pointing publicSourceDir at the archive lets loadIcon read resources from the
				// APK file itself; if the file cannot be parsed, getPackageArchiveInfo returns
				// null and the resulting NullPointerException is caught below.
				packageInfo.applicationInfo.publicSourceDir = item.getPath();
				icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
				AppState.appIconCache.put(item.getPath(), icon);
			}catch(OutOfMemoryError ooe) {
				icon = null;
				AppState.appIconCache.clear();
				AppState.appIconCache = null;
				AppState.appIconCache = new HashMap<String, Drawable>();
			}catch(Exception e) {
				icon = null;
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(icon!=null) {
				imageView.setImageDrawable(icon);
			}
		}
	}

}
