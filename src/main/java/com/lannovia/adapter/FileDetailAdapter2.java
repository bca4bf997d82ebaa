/*
 * Binds FileItem entries to list_item_detail rows showing name, type, size, an icon, and lock and
 * favorite toggles. getView builds a new row on each call. It wires the toggles to update the
 * FileItem, AppState.database and FavoriteStore, then chooses an icon source from the item's type
 * string. Image, App and Music rows first check the matching static cache in AppState. On a miss,
 * an AsyncTask loads the picture on a background thread, stores it in that cache and sets it on
 * the row's ImageView in onPostExecute. The row background follows AppState.longClickFlags[2] and
 * FileGridFragment.selection.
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
import com.lannovia.core.model.FileItem;
import com.lannovia.core.common.LockDialog;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FileDetailAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * holder, item and bitmap are overwritten by every getView call, so they describe only the row
	 * most recently built.
	 */
	private ViewHolder holder;

	private FileItem item;
	private LayoutInflater inflater;
	private boolean hideThumbs;
	private Bitmap bitmap;
	private ArrayList<FileItem> items;

	/**
	 * Keeps the caller's list by reference, so getCount and getView reflect later changes to that
	 * list.
	 */
	public FileDetailAdapter2(Context context, ArrayList<FileItem> items,
			boolean hideThumbs) {

		this.context = context;
		this.hideThumbs = hideThumbs;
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

		// The position is also the id, so an id identifies an item only while the list order stays
		// the same.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		item = items.get(position);
		holder = new ViewHolder();

		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own holder and its own listeners.
		convertView = inflater.inflate(R.layout.list_item_detail, parent, false);
		holder.icon = (ImageView) convertView.findViewById(R.id.fileIcon);
		holder.nameView = (TextView) convertView.findViewById(R.id.fileName);
		holder.typeView = (TextView) convertView.findViewById(R.id.fileType);
		holder.sizeView = (TextView) convertView.findViewById(R.id.fileSize);
		holder.lockIcon = (ImageView) convertView.findViewById(R.id.lockimg);
		holder.favIcon = (ImageView) convertView.findViewById(R.id.favimg);

		convertView.setTag(holder);

		if (item.isLocked()) {
			holder.lockIcon.setImageDrawable(AppState.lockedIcon);
		} else {
			holder.lockIcon.setImageDrawable(AppState.unlockedIcon);
		}

		// the view id carries the item position for the click handler
		holder.lockIcon.setId(position);
		holder.lockIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ImageView iv = (ImageView) v;

				SharedPreferences prefs = context.getSharedPreferences(
						"SETTINGS", Context.MODE_PRIVATE);

				// Lock state is read from the list at click time through the view id, not from the
				// item field, because that field points at whichever row getView bound last.
				if (!items.get(iv.getId()).isLocked()) {

					String mPass = prefs.getString("MASTER_PASSWORD", null);

					// No master password yet: LockDialog opens without an item, and the icon waits
					// in AppState.pendingLockView.
					if (mPass == null) {

						AppState.pendingLockView = iv;

						new LockDialog(context, null, prefs,
								AppState.ActionType.DEFAULT, null);

					} else {
						// With a master password already saved, locking needs no dialog: the model
						// flag, the icon and a database entry keyed by the absolute path are all
						// updated right away.
						items.get(iv.getId()).setLocked(true);
						iv.setImageDrawable(context.getResources().getDrawable(
								R.drawable.lock_icon_hd));
						AppState.database.addLocked(items.get(iv.getId())
								.getFile().getAbsolutePath());
						Toast.makeText(context, R.string.itemlocked,
								Toast.LENGTH_SHORT).show();
					}

				} else {

					// Unlocking is handed to LockDialog along with the item, and the clicked icon
					// is stored in AppState.pendingLockView.
					AppState.pendingLockView = iv;
					new LockDialog(context, items.get(iv.getId()), prefs,
							AppState.ActionType.DEFAULT, null);
				}
			}
		});

		if (item.isFavorite()) {
			holder.favIcon.setImageDrawable(AppState.favoriteIcon);
		} else {
			holder.favIcon.setImageDrawable(AppState.notFavoriteIcon);
		}

		// Hiding thumbnails removes the whole imgs container from the layout, but the icon below
		// is still filled in.
		if (hideThumbs) {
			convertView.findViewById(R.id.imgs).setVisibility(View.GONE);
		}

		holder.favIcon.setId(position);

		holder.favIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ImageView imgView = (ImageView) view;

				// Each toggle flips the model flag and records the change in two stores: the
				// database, keyed by getPath, and FavoriteStore, which is saved after every click.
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

		holder.nameView.setText(item.getName());
		holder.typeView.setText(item.getType());
		holder.sizeView.setText(item.getSize());
		// The item's own icon is the default. The type checks below may replace it at once from a
		// cache, or later from a loader. Types other than Image, App and Music keep it.
		holder.icon.setImageDrawable(item.getIcon());

		if (item.getType().equals("Image")) {

			bitmap = AppState.imageThumbCache.get(item.getPath());

			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			} else {
				// Each loader captures this row's ImageView and item, so its result lands on the
				// row that started it.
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

		// Slot 2 of longClickFlags belongs to this view. FileGridFragment.selection may be null
		// here and is checked first. Unmarked rows keep the layout default.
		if (AppState.longClickFlags[2]) {
			if (FileGridFragment.selection != null)
				if (FileGridFragment.selection[position] == 1)
					convertView.setBackgroundColor(context.getResources()
							.getColor(R.color.white_grey));
		} else {
			// Outside selection mode, every row is given the card background explicitly.
			convertView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.background_card));
		}

		return convertView;
	}

	/**
	 * Groups the row's child views. It is set as the row tag, but getView builds a new one each
	 * time instead of reading it back.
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
	 * Loads an APK's icon off the UI thread. doInBackground delegates to loadIcon, which fills the
	 * icon field, and onPostExecute delegates to showIcon, which applies the icon only when it is
	 * non-null.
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

				// Pointing publicSourceDir at the archive path lets loadIcon read the icon
				// resource from the uninstalled APK file.
				packg.applicationInfo.publicSourceDir = item.getPath();

				icon = packg.applicationInfo.loadIcon(context
						.getPackageManager());

				AppState.appIconCache.put(item.getPath(), icon);

				return null;
			} catch (OutOfMemoryError oe) {

				// On OutOfMemoryError the shared icon cache is dropped and replaced by an empty
				// HashMap to release the cached drawables. The row keeps its default icon.
				icon = null;

				AppState.appIconCache.clear();
				AppState.appIconCache = null;
				AppState.appIconCache = new HashMap<String, Drawable>();

				return null;

			} catch (Exception e) {

				// Any other failure leaves icon null and caches nothing, for example when
				// getPackageArchiveInfo cannot parse the file and returns null.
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
	 * Reads embedded album art from an audio file with MediaMetadataRetriever in the background,
	 * caches it by path, and shows it only if decoding produced a bitmap.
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

				// A file with no embedded picture makes getEmbeddedPicture return null. That ends
				// in the generic catch below, with no bitmap and no cache entry.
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
				// release runs on every path, including failures, so the retriever is always
				// freed. Its IOException is ignored.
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
	 * Produces a small thumbnail for an image file in the background, stores it in
	 * AppState.imageThumbCache by path and sets it on the row's icon.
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

				// The cache is checked again on the background thread, because another loader for
				// the same path may have filled it after getView looked.
				bitmap = AppState.imageThumbCache.get(item.getPath());

				if (bitmap == null) {

					long fileLength = item.getFile().length();
					// The length is converted to KB by integer division. For example, 3,500,000
					// bytes gives 3417 KB, which takes the first subsampling branch.
					fileLength = fileLength / 1024;

					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

					bitmapOptions.outWidth = 50;
					bitmapOptions.outHeight = 50;

					// files above 1000 KB are subsampled while decoding, smaller ones are scaled
					if (fileLength > 1000 && fileLength < 5000) {

						// inSampleSize 32 keeps one pixel in 32 along each axis, so a 4096x3072
						// photo decodes to 128x96.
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
						// Small files are decoded at full size and then stretched to exactly 50x50
						// without filtering, ignoring the aspect ratio.
						bitmap = Bitmap.createScaledBitmap(
								BitmapFactory.decodeFile(item.getPath()), 50, 50,
								false);
					}

					// Caching under the file path lets later getView calls for the same path show
					// the thumbnail without starting a loader.
					AppState.imageThumbCache.put(item.getPath(), bitmap);
				}

				return null;

			} catch (OutOfMemoryError oe) {

				// On OutOfMemoryError the whole thumbnail cache is discarded and replaced with an
				// empty map to free memory. The row keeps its default icon.
				bitmap = null;
				
				AppState.imageThumbCache.clear();
				AppState.imageThumbCache = null;
				AppState.imageThumbCache = new HashMap<String, Bitmap>();

				return null;

			} catch (Exception e) {

				// Other exceptions, such as decodeFile returning null before createScaledBitmap,
				// leave bitmap null, so showBitmap changes nothing.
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
