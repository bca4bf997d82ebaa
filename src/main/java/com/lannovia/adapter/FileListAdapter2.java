/*
 * Adapts a list of FileItem entries to list_item_detail rows for the list screen, with name, type,
 * size, an icon chosen by type, and clickable lock and favorite markers. getView inflates each row
 * and sets the lock and favorite icons from drawable resources. Its click handlers update the
 * FileItem, AppState.database and FavoriteStore. Image, App and Music rows look up AppState's
 * caches by path and start a background loader on a miss. Each loader fills the cache and updates
 * the row's ImageView when it finishes. The row background follows AppState.longClickFlags[1] and
 * FileListFragment.selection.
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

import com.lannovia.about.FileListFragment;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.common.LockDialog;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * holder, item and bitmap are scratch fields replaced on each getView call, so they hold only
	 * the row currently being built.
	 */
	private ViewHolder holder;

	private FileItem item;
	private Bitmap bitmap;
	private LayoutInflater inflater;
	private boolean hideThumbs;
	private ArrayList<FileItem> items;

	/**
	 * Stores the caller's list reference, not a copy, so later changes to that list show up in
	 * getCount and getView.
	 */
	public FileListAdapter2(Context context, ArrayList<FileItem> items,
			boolean hideThumbs) {

		this.hideThumbs = hideThumbs;
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position is used as the id, so an id stays tied to an item only while the order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		item = items.get(position);
		holder = new ViewHolder();

		// The row is always inflated fresh and convertView is ignored, which gives every row its
		// own holder and listeners.
		convertView = inflater.inflate(R.layout.list_item_detail, parent, false);
		holder.icon = (ImageView) convertView.findViewById(R.id.fileIcon);

		holder.nameView = (TextView) convertView.findViewById(R.id.fileName);
		holder.typeView = (TextView) convertView.findViewById(R.id.fileType);
		holder.sizeView = (TextView) convertView.findViewById(R.id.fileSize);
		holder.lockIcon = (ImageView) convertView.findViewById(R.id.lockimg);
		holder.favIcon = (ImageView) convertView.findViewById(R.id.favimg);

		convertView.setTag(holder);

		if (item.isLocked()) {
			// Lock and favorite icons here come from drawable resources looked up on each bind.
			holder.lockIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.lock_icon_hd));
		} else {
			holder.lockIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.unlocked_icon_hd));
		}

		// the view id carries the item position for the click handler
		holder.lockIcon.setId(position);
		holder.lockIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ImageView iv = (ImageView) v;

				SharedPreferences prefs = context.getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);

				// The view id, not the item field, picks the entry at click time, since the item
				// field has moved on to whichever row was bound last.
				if (!items.get(iv.getId()).isLocked()) {

					String mPass = prefs.getString("MASTER_PASSWORD", null);

					// With no master password saved, nothing is locked here. LockDialog opens with
					// no item, and the icon is left in AppState.pendingLockView.
					if (mPass == null) {

						AppState.pendingLockView = iv;

						new LockDialog(context, null, prefs,
								AppState.ActionType.DEFAULT, null);

					} else {
						// When a master password exists, locking is immediate: the FileItem flag,
						// the icon and the database entry keyed by the absolute path change
						// together, followed by a toast.
						items.get(iv.getId()).setLocked(true);
						iv.setImageDrawable(context.getResources().getDrawable(
								R.drawable.lock_icon_hd));
						AppState.database.addLocked(items.get(iv.getId())
								.getFile().getAbsolutePath());
						Toast.makeText(context, R.string.itemlocked,
								Toast.LENGTH_SHORT).show();
					}

				} else {

					// Unlocking requires LockDialog with the item. The icon is kept in
					// AppState.pendingLockView together with it.
					AppState.pendingLockView = iv;
					new LockDialog(context, items.get(iv.getId()), prefs,
							AppState.ActionType.DEFAULT, null);
				}
			}
		});

		if (item.isFavorite()) {
			holder.favIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.fav_icon_hd));
		} else {
			holder.favIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.non_fav_icon_hd));
		}

		holder.favIcon.setId(position);

		holder.favIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ImageView imgView = (ImageView) view;

				// A click flips the current favorite state. The new state is written to the
				// FileItem, to the database keyed by getPath, and to FavoriteStore, which is saved
				// right away.
				if (items.get(imgView.getId()).isFavorite()) {
					imgView.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.non_fav_icon_hd));

					items.get(imgView.getId()).setFavorite(false);
					AppState.database.removeFavorite(items.get(imgView.getId())
							.getPath());
					Toast.makeText(context, R.string.favremoved,
							Toast.LENGTH_SHORT).show();

					FavoriteStore.setFavorite(items.get(imgView.getId()),
							false);

					FavoriteStore.save();
				} else {

					imgView.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.fav_icon_hd));
					items.get(imgView.getId()).setFavorite(true);
					AppState.database.addFavorite(items.get(imgView.getId())
							.getPath());
					Toast.makeText(context, R.string.favadded,
							Toast.LENGTH_SHORT).show();

					FavoriteStore.setFavorite(items.get(imgView.getId()),
							true);

					FavoriteStore.save();
				}
			}
		});

		// Hiding thumbnails collapses the whole imgs container, but the icon is still populated
		// below.
		if (hideThumbs) {
			convertView.findViewById(R.id.imgs).setVisibility(View.GONE);
		}

		holder.nameView.setText(item.getName());
		holder.typeView.setText(item.getType());
		holder.sizeView.setText(item.getSize());
		// The item's own icon is shown first. For Image, App and Music types a cached picture
		// replaces it immediately, or a loader replaces it later. Other types keep it.
		holder.icon.setImageDrawable(item.getIcon());

		if (item.getType().equals("Image")) {

			bitmap = AppState.imageThumbCache.get(item.getPath());

			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			} else {
				// The loader keeps this row's ImageView and item, so the image is applied to the
				// row that requested it.
				new ImageThumbLoader(holder.icon, item).execute();
			}

		} else if (item.getType().equals("App")) {

			Drawable cachedIcon = AppState.appIconCache.get(item.getPath());

			if (cachedIcon == null) {
				new AppIconLoader(holder.icon, item).execute();
			} else {
				holder.icon.setImageDrawable(cachedIcon);
			}

		} else if (item.getType().equals("Music")) {

			Bitmap cachedBitmap = AppState.musicArtCache.get(item.getPath());

			if (cachedBitmap != null) {
				holder.icon.setImageBitmap(cachedBitmap);
			} else {
				new MusicArtLoader(holder.icon, item).execute();
			}
		}

		// Slot 1 of longClickFlags belongs to this list. While it is set, only rows marked 1 in
		// FileListFragment.selection get a background, and other rows keep the layout default.
		if (AppState.longClickFlags[1]) {
			if (FileListFragment.selection[position] == 1)
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.white_grey));
		} else {
			// When selection mode is off, every row is reset to the card background.
			convertView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.background_card));
		}

		return convertView;
	}

	/**
	 * Holds the row's child views. It is attached as the tag, but getView never reads it back.
	 */
	class ViewHolder {

		ImageView icon;
		TextView nameView;
		TextView typeView;
		TextView sizeView;
		ImageView lockIcon;
		ImageView favIcon;
	}

	/**
	 * Extracts embedded cover art from an audio file on a background thread, caches it by path and
	 * shows it when a bitmap was decoded.
	 */
	private class MusicArtLoader extends AsyncTask<Void, Void, Void> {

		Bitmap bitmap;
		ImageView imageView;
		FileItem item;

		public MusicArtLoader(ImageView imageView, FileItem item) {

			this.imageView = imageView;
			this.item = item;
		}

		@Override
		protected void onPostExecute(Void result) {

			showBitmap(result);
		}

		protected void showBitmap(Void v) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		protected Void loadArt(Void... params) {

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {

				retriever.setDataSource(context, Uri.parse(item.getPath()));

				// Without embedded art, getEmbeddedPicture returns null. The generic catch then
				// leaves bitmap null and nothing is cached.
				bitmap = BitmapFactory.decodeByteArray(
						retriever.getEmbeddedPicture(), 0, retriever
								.getEmbeddedPicture().length);
				if (bitmap != null) {

					AppState.musicArtCache.put(item.getPath(), bitmap);
				}

				return null;
			} catch (OutOfMemoryError oe) {

				bitmap = null;

				AppState.musicArtCache.clear();
				AppState.musicArtCache = null;
				AppState.musicArtCache = new HashMap<String, Bitmap>();

				return null;

			} catch (Exception e) {

				bitmap = null;
				return null;
			} finally {
				// The retriever is released on every exit path, including exceptions, and any
				// IOException from release is ignored.
				try {
					retriever.release();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			return loadArt(params);
		}
	}

	/**
	 * Fetches an APK file's icon off the UI thread. loadIcon sets the icon field in the
	 * background, and showIcon sets it on the row only when loading succeeded.
	 */
	private class AppIconLoader extends AsyncTask<Void, Void, Void> {

		Drawable icon;
		ImageView imageView;
		FileItem item;

		public AppIconLoader(ImageView imageView, FileItem item) {

			this.imageView = imageView;
			this.item = item;
		}

		@Override
		protected void onPostExecute(Void result) {

			showIcon(result);
		}

		protected void showIcon(Void v) {

			super.onPostExecute(v);
			if (icon != null) {
				imageView.setImageDrawable(icon);
			}
		}

		protected Void loadIcon(Void... params) {

			try {

				PackageInfo packg = context.getPackageManager()
						.getPackageArchiveInfo(item.getPath(), 0);

				// Setting publicSourceDir to the archive path lets loadIcon resolve the icon from
				// the APK file itself rather than from an installed package.
				packg.applicationInfo.publicSourceDir = item.getPath();

				icon = packg.applicationInfo.loadIcon(context
						.getPackageManager());

				AppState.appIconCache.put(item.getPath(), icon);

				return null;
			} catch (OutOfMemoryError oe) {

				// Running out of memory empties the shared icon cache and swaps in a fresh
				// HashMap. The default icon stays on the row.
				icon = null;

				AppState.appIconCache.clear();
				AppState.appIconCache = null;
				AppState.appIconCache = new HashMap<String, Drawable>();

				return null;

			} catch (Exception e) {

				// Other failures, such as getPackageArchiveInfo returning null for an unreadable
				// archive, leave the default icon and add no cache entry.
				icon = null;
				return null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			return loadIcon(params);
		}
	}

	/**
	 * Builds a small thumbnail for an image file in the background, caches it under the file path,
	 * and sets it on the row's icon.
	 */
	private class ImageThumbLoader extends AsyncTask<Void, Void, Void> {

		ImageView imageView;
		Bitmap bitmap;
		FileItem item;

		public ImageThumbLoader(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}

		@Override
		protected void onPostExecute(Void result) {

			showBitmap(result);

		}

		protected void showBitmap(Void v) {

			super.onPostExecute(v);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void loadThumbnail(Void... params) {

			try {

				// The cache is consulted again here, since a loader started by an earlier bind for
				// the same path may have filled it in the meantime.
				bitmap = AppState.imageThumbCache.get(item.getPath());

				if (bitmap == null) {

					long fileLength = item.getFile().length();
					// The byte length becomes KB by integer division. For example, 1,048,576 bytes
					// gives 1024 KB, which takes the first subsampling branch.
					fileLength = fileLength / 1024;

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

					bitmapOptions.outWidth = 50;
					bitmapOptions.outHeight = 50;

					// files above 1000 KB are subsampled while decoding, smaller ones are scaled
					if (fileLength > 1000 && fileLength < 5000) {

						// An inSampleSize of 32 shrinks each dimension by 32 during decoding, so a
						// 4096x3072 image decodes to 128x96.
						bitmapOptions.inSampleSize = 32;
						bitmapOptions.inPurgeable = true;
						bitmap = BitmapFactory.decodeFile(item.getPath(),
								bitmapOptions);
					}

					else if (fileLength >= 5000) {

						bitmapOptions.inSampleSize = 32;
						bitmapOptions.inPurgeable = true;
						bitmap = BitmapFactory.decodeFile(item.getPath(),
								bitmapOptions);
					}

					else if (fileLength <= 1000) {

						bitmapOptions.inPurgeable = true;
						// Files of 1000 KB or less are decoded at full size, then stretched to a
						// fixed 50x50 without filtering, regardless of aspect ratio.
						bitmap = Bitmap.createScaledBitmap(
								BitmapFactory.decodeFile(item.getPath()), 50, 50,
								false);
					}

					// Once cached by path, the thumbnail is shown directly by getView next time
					// without starting a loader.
					AppState.imageThumbCache.put(item.getPath(), bitmap);
				}

				return null;

			} catch (OutOfMemoryError oe) {

				// On OutOfMemoryError every cached thumbnail is dropped by replacing the map with
				// an empty one, and this row keeps its default icon.
				bitmap = null;
				
				AppState.imageThumbCache.clear();
				AppState.imageThumbCache = null;
				AppState.imageThumbCache = new HashMap<String, Bitmap>();

				return null;

			} catch (Exception e) {

				// Any other exception, for example an undecodable file passed to
				// createScaledBitmap, leaves bitmap null, so showBitmap leaves the icon unchanged.
				bitmap = null;
				return null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			return loadThumbnail(params);
		}

	}
}
