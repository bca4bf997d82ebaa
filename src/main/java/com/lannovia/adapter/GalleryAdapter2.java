/*
 * Adapts a list of FileItem objects into gallery rows. Each getView call inflates a fresh row,
 * fills in the name and default icon, and wires lock and favourite toggles. When a shared AppState
 * cache misses, it starts a background loader for the image thumbnail, APK icon or embedded music
 * art. Click listeners find their item through the view id, which is set to the row position, and
 * write changes to the item, AppState.database and, for favourites, FavoriteStore. Loaders fill
 * the AppState caches off the UI thread and set the row's ImageView when they finish.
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

import com.lannovia.about.FileGridFragment;
import com.lannovia.core.common.AppState;
import com.lannovia.core.common.AppState.ActionType;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.common.LockDialog;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter2 extends BaseAdapter {

	private ArrayList<FileItem> items;
	private Context context;
	/**
	 * Scratch values overwritten by each getView call and shared between calls, so they hold only
	 * the row most recently built.
	 */
	private Bitmap currentBitmap;
	private FileItem currentItem;
	private LayoutInflater inflater;
	/**
	 * When true, every row hides its view with id imgs.
	 */
	private boolean hideImages;

	public GalleryAdapter2(Context context, ArrayList<FileItem> items, boolean hideImages) {
		this.items = items;
		this.hideImages = hideImages;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are plain positions, matching the ids given to the lock and favourite icons.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// The recycled view argument is ignored, so each call inflates a new row. Each async
		// loader therefore targets an ImageView that no other position will reuse.
		ViewHolder holder = new ViewHolder();
		currentItem = items.get(i);

		// converting the xml into an Actual view
		final View rowView = inflater.inflate(R.layout.list_item_simple_gallery,
				viewGroup, false);

		// views
		holder.icon = (ImageView) rowView.findViewById(R.id.fileIcon);
		holder.name = (TextView) rowView.findViewById(R.id.fileName);
		holder.lockIcon = (ImageView) rowView.findViewById(R.id.lockimg);
		holder.favIcon = (ImageView) rowView.findViewById(R.id.favimg);
		rowView.setTag(holder);

        // Set Default lock icon and setup onClickListener
        if (currentItem.isLocked())
            holder.lockIcon.setImageDrawable(AppState.lockedIcon);
        else
            holder.lockIcon.setImageDrawable(AppState.unlockedIcon);
        // The view id is overwritten with the position so the click listener can find the right
        // item. Example: the icon on row 3 gets id 3 and reads items.get(3).
        holder.lockIcon.setId(i);
        holder.lockIcon.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {

        		ImageView imb = (ImageView) v;
        		SharedPreferences sp = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        		// Locking is immediate once a master password exists under MASTER_PASSWORD in the
        		// SETTINGS preferences. Unlocking always goes through a LockDialog for that item,
        		// with the icon stored in AppState.pendingLockView first.
        		if (!items.get(imb.getId()).isLocked()) {

        			if (sp.getString("MASTER_PASSWORD", null) == null) { // no master password set yet, so let the user set one first
        				AppState.pendingLockView = imb;
        				new LockDialog(context, null, sp, ActionType.DEFAULT, null);
        				return;
        			}
        			// The item, the icon and the database entry are all updated here. The database
        			// is keyed by the file's absolute path.
        			items.get(imb.getId()).setLocked(true);
        			imb.setImageDrawable(AppState.lockedIcon);

        			AppState.database.addLocked(items.get(imb.getId()).getFile().getAbsolutePath());
        			Toast.makeText(context, R.string.itemlocked, Toast.LENGTH_SHORT).show();
        		} else {
        			AppState.pendingLockView = imb;
        			new LockDialog(context, items.get(imb.getId()), sp, ActionType.DEFAULT, null);
        		}
        	}
        });

        // Set fav icon and set its onClickListener
        if (currentItem.isFavorite())
            holder.favIcon.setImageDrawable(AppState.favoriteIcon);
        else
            holder.favIcon.setImageDrawable(AppState.notFavoriteIcon);
        
        // Applied after inflation and before any loader starts, so hidden rows still get their
        // name and icon.
        if (hideImages) {
			final View imgs = rowView.findViewById(R.id.imgs);
			imgs.setVisibility(View.GONE);
		}
        
        holder.favIcon.setId(i);
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  ImageView imb = (ImageView) v;

                                                  // Toggles the favourite state. The item flag, the
                                                  // icon, AppState.database (keyed by getPath), a
                                                  // toast and FavoriteStore are all updated, and
                                                  // FavoriteStore is saved after every click.
                                                  if (items.get(imb.getId()).isFavorite()) {

                                                      imb.setImageDrawable(AppState.notFavoriteIcon);
                                                      items.get(imb.getId()).setFavorite(false);
                                                      AppState.database.removeFavorite(items.get(imb.getId()).getPath());

                                                      Toast.makeText(context, R.string.favremoved, Toast.LENGTH_SHORT).show();
                                                      FavoriteStore.setFavorite(items.get(imb.getId()), false);
                                                      FavoriteStore.save();
                                                  }
                                                  else {

                                                      imb.setImageDrawable(AppState.favoriteIcon);
                                                      items.get(imb.getId()).setFavorite(true);
                                                      AppState.database.addFavorite(items.get(imb.getId()).getPath());

                                                      Toast.makeText(context, R.string.favadded, Toast.LENGTH_SHORT).show();
                                                      FavoriteStore.setFavorite(items.get(imb.getId()), true);
                                                      FavoriteStore.save();
                                                  }
                                              }
                                          }
        );

		// Setting the view
		holder.name.setText(currentItem.getName());
		holder.icon.setImageDrawable(currentItem.getIcon());

		/**
		 * Setting the Image icon.
		 */
		if (currentItem.getType().equals("Image")) {
			// Types are matched by exact string: "Image", "App" and "Music". Any other type keeps
			// the icon from getIcon. On a cache miss, that default icon stays visible until the
			// loader finishes.
			currentBitmap = AppState.imageThumbCache.get(currentItem.getPath());
			if (currentBitmap != null)
				holder.icon.setImageBitmap(currentBitmap);
			else
				new ThumbnailLoader(holder.icon, currentItem).execute();
		}

		/**
		 * Setting the App icon to use.
		 */
		else if (currentItem.getType().equals("App")) {
			// APK icons are cached by path, so each archive is parsed only once until the cache is
			// reset.
			Drawable icon = AppState.appIconCache.get(currentItem.getPath());
			if (icon == null)
				new AppIconLoader(holder.icon, currentItem).execute();
			else
				holder.icon.setImageDrawable(icon);
		}

		/**
		 * Setting music art icon
		 */
		else if (currentItem.getType().equals("Music")) {
			Bitmap art = AppState.musicArtCache.get(currentItem.getPath());
			if (art != null)
				holder.icon.setImageBitmap(art);
			else
				new MusicArtLoader(holder.icon, currentItem).execute();
		}
		
        // While AppState.longClickFlags[2] is set, only rows marked 1 in FileGridFragment.selection get
        // a highlight colour, and other rows keep the layout background. Otherwise every row gets
        // the card background. selection must be at least as long as items.
        if (AppState.longClickFlags[2]) {
            if (FileGridFragment.selection[i] == 1)
                rowView.setBackgroundColor(context.getResources().getColor(R.color.white_grey));
        }
        else
        	rowView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_card));

		return rowView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;

		ImageView lockIcon, favIcon;
	}

	/**
	 * 
	 * AsyncTask that loads the icon of an APK file in the background and
	 * caches it.
	 * 
	 */
	private class AppIconLoader extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute on the UI thread. It stays
		 * null when loading fails.
		 */
		Drawable icon;
		ImageView imageView;
		FileItem item;

		public AppIconLoader(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (icon != null)
				imageView.setImageDrawable(icon);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			try {
				// getPackageArchiveInfo parses the APK file without installing it. Pointing
				// publicSourceDir at the same path lets loadIcon read the archive's resources. If
				// parsing returns null, the dereference throws, the generic catch runs, and the
				// row keeps its default icon.
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(item.getPath(), 0);
				info.applicationInfo.publicSourceDir = item.getPath();
				icon = info.applicationInfo.loadIcon(context.getPackageManager());
				AppState.appIconCache.put(item.getPath(), icon);
			} catch (OutOfMemoryError e) {
				icon = null;
				AppState.appIconCache.clear();
				AppState.appIconCache = null;
				AppState.appIconCache = new HashMap<String, Drawable>();
			} catch (Exception e) {
				icon = null;
			}
			return null;
		}
	}

	/**
	 * 
	 * This loads the bitmaps to use as thumbnails, Usage: new
	 * ThumbnailLoader(image_view, file_item).execute();
	 */

	private class ThumbnailLoader extends AsyncTask<Void, Void, Void> {
		Bitmap thumb;
		ImageView imageView;
		FileItem item;

		public ThumbnailLoader(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (thumb != null)
				imageView.setImageBitmap(thumb);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			try {
				// Checks the cache again, since another loader for the same path may have filled
				// it after getView saw a miss.
				thumb = AppState.imageThumbCache.get(item.getPath());

				if (thumb == null) {
					// Integer division gives whole kilobytes. Example: a 2,048,000-byte file gives
					// 2000 KB and takes the middle branch.
					long KB = item.getFile().length() / 1024;
					BitmapFactory.Options options = new BitmapFactory.Options();

					options.outHeight = 70;
					options.outWidth = 70;

					// Files between 1000 and 5000 KB are only subsampled by 32, not rescaled.
					// Example: 3200x2400 decodes to 100x75. Files of 5000 KB or more are
					// subsampled and then scaled to 70x70. Files of 1000 KB or less, including
					// exactly 1000, are decoded at full size and then scaled to 70x70.
					if (KB > 1000 && KB < 5000) {
						options.inSampleSize = 32;
						options.inPurgeable = true;
						thumb = BitmapFactory.decodeFile(item.getPath(), options);
					} else if (KB >= 5000) {
						options.inSampleSize = 32;
						options.inPurgeable = true;
						Bitmap bmp = BitmapFactory.decodeFile(item.getPath(), options);
						thumb = Bitmap.createScaledBitmap(bmp, 70, 70, false);
					} else if (KB <= 1000) {
						options.inPurgeable = true;
						Bitmap bmp = BitmapFactory.decodeFile(item.getPath());
						thumb = Bitmap.createScaledBitmap(bmp, 70, 70, false);
					}
					AppState.imageThumbCache.put(item.getPath(), thumb);
				}
			} catch (OutOfMemoryError e) {
				thumb = null;
				AppState.imageThumbCache.clear();
				AppState.imageThumbCache = null;
				AppState.imageThumbCache = new HashMap<String, Bitmap>();
			} catch (Exception e) {
				thumb = null;
			}
			return null;
		}
	}

	/**
	 * 
	 * This loads the embedded art of music files to use as thumbnails, Usage: new
	 * MusicArtLoader(image_view, file_item).execute();
	 */
	private class MusicArtLoader extends AsyncTask<Void, Void, Void> {
		Bitmap art;
		ImageView imageView;
		FileItem item;

		public MusicArtLoader(ImageView imageView, FileItem item) {
			this.imageView = imageView;
			this.item = item;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (art != null)
				imageView.setImageBitmap(art);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				// The item path is parsed as a Uri and read through the context.
				retriever.setDataSource(context, Uri.parse(item.getPath()));
				// getEmbeddedPicture is called twice. When the file has no art it returns null,
				// the length access throws, and the generic catch leaves art null.
				art = BitmapFactory.decodeByteArray(
						retriever.getEmbeddedPicture(),
						0,
						retriever.getEmbeddedPicture().length);
				// Only decoded art is cached, so files without art are retried every time their
				// row is built.
				if (art != null)
					AppState.musicArtCache.put(item.getPath(), art);
			} catch (OutOfMemoryError e) {
				art = null;
				AppState.musicArtCache.clear();
				AppState.musicArtCache = null;
				AppState.musicArtCache = new HashMap<String, Bitmap>();
			} catch (Exception e) {
				// no embedded art available
				art = null;
			} finally {
				// Runs in finally so the retriever is released on success, on failure and after an
				// out-of-memory reset.
				try {
					retriever.release();
				} catch (IOException e) {
				}
			}
			return null;
		}
	}
}
