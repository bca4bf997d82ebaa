/*
 * Binds a list of FileItem entries to gallery rows, each showing a name, a type icon, a lock
 * toggle and a favorite toggle. getView fills each row at once from the item and from shared
 * caches in AppState. When an image thumbnail, APK icon or music cover is not cached yet, it
 * starts the matching AsyncTask loader. Each loader decodes on a background thread, stores its
 * result in the AppState cache keyed by file path, and sets it on the ImageView it was given in
 * onPostExecute. The lock and favorite click handlers read the row position back from the
 * ImageView id and write the change to the item, AppState.database and, for favorites,
 * FavoriteStore.
 */
package com.lannovia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.common.LockDialog;
import com.lannovia.storage.FavoriteStore;
import com.lannovia.explorer.ultimate.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends BaseAdapter {

  private Context            context;
  /**
   * Item of the row bound by the latest getView call; the loaders receive their item directly and
   * do not read this field.
   */
  private FileItem           currentItem;
  private ArrayList<FileItem> items;
  /**
   * Holds the thumbnail looked up during the current getView call.
   */
  private Bitmap             currentBitmap;
  private LayoutInflater     inflater;
  /**
   * When true, every bound row hides its R.id.imgs view.
   */
  private boolean            hideImages;

  /**
   * The complex gallery adapter with apks and image icons.
   * @param context {@link Context} reference to interact with the system.
   * @param items   {@link ArrayList<FileItem>} the list of {@link FileItem} to load data from.
   * @param hideImages {@link boolean} whether to hide or show images in the list.
   */
  public GalleryAdapter(final Context context, final ArrayList<FileItem> items, final boolean hideImages) {
    super();

    this.hideImages = hideImages;
    this.items  = items;
    this.context = context;
    // Fetched once here and reused for every row.
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(final int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // The position serves as the id, so an id matches the same item only while items keeps its
    // order.
    return position;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    // A new holder and a new row are built on every call because convertView is not reused, so the
    // tag is set but this adapter never reads it back.
    GalleryViewHolder holder = new GalleryViewHolder();

    currentItem = items.get(position);

    View view = inflater.inflate(R.layout.list_item_simple_gallery, parent, false);
    holder.icon = (ImageView)view.findViewById(R.id.fileIcon);
    holder.name = (TextView)view.findViewById(R.id.fileName);
    holder.lockIcon = (ImageView)view.findViewById(R.id.lockimg);
    holder.favIcon  = (ImageView)view.findViewById(R.id.favimg);

    view.setTag(holder);

    if(currentItem.isLocked()) {
      holder.lockIcon.setImageDrawable(AppState.lockedIcon);
    } else {
      holder.lockIcon.setImageDrawable(AppState.unlockedIcon);
    }

    // the view id carries the item position for the click handler
    holder.lockIcon.setId(position);
    holder.lockIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The view id is the position set in getView, so items.get(id) finds this row's item only
        // if items has not changed since the row was bound.
        ImageView _imgView = ((ImageView) view);
        SharedPreferences _sp =  context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        if (!items.get(_imgView.getId()).isLocked()) {
          // With no stored master password, the view is kept in AppState.pendingLockView and
          // LockDialog opens without an item, so nothing is locked yet.
          if (_sp.getString("MASTER_PASSWORD", null) == null) {
            AppState.pendingLockView = _imgView;
            new LockDialog(context, null, _sp, AppState.ActionType.DEFAULT, null);
          } else {
            // A password exists, so locking happens at once: the item flag, the icon and a
            // database entry keyed by the file's absolute path are all updated.
            items.get(_imgView.getId()).setLocked(true);
            _imgView.setImageDrawable(AppState.lockedIcon);
            AppState.database.addLocked(items.get(_imgView.getId()).getFile().getAbsolutePath());

            Toast.makeText(context, R.string.itemlocked, Toast.LENGTH_SHORT).show();
          }
        } else {
          // Unlocking always goes through LockDialog with the item, with the view kept in
          // AppState.pendingLockView first.
          AppState.pendingLockView = _imgView;
          new LockDialog(context, items.get(_imgView.getId()), _sp, AppState.ActionType.DEFAULT, null);
        }
      }
    });

    if (currentItem.isFavorite()) {
      holder.favIcon.setImageDrawable(AppState.favoriteIcon);
    } else {
      holder.favIcon.setImageDrawable(AppState.notFavoriteIcon);
    }

    holder.favIcon.setId(position);
    holder.favIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ImageView _imgView = ((ImageView) view);

        // Both branches update the icon, the item flag, AppState.database and FavoriteStore, then save.
        // Keep the two branches in step.
        if(items.get(_imgView.getId()).isFavorite()) {
          _imgView.setImageDrawable(AppState.notFavoriteIcon);
          items.get(_imgView.getId()).setFavorite(false);
          // Favorites are keyed by getPath, while locks are keyed by the file's absolute path.
          AppState.database.removeFavorite(items.get(_imgView.getId()).getPath());
          Toast.makeText(context, R.string.favremoved, Toast.LENGTH_SHORT).show();
          FavoriteStore.setFavorite(items.get(_imgView.getId()), false);
          FavoriteStore.save();
        } else {
          _imgView.setImageDrawable(AppState.favoriteIcon);
          items.get(_imgView.getId()).setFavorite(true);
          AppState.database.addFavorite(items.get(_imgView.getId()).getPath());
          Toast.makeText(context, R.string.favadded, Toast.LENGTH_SHORT).show();
          FavoriteStore.setFavorite(items.get(_imgView.getId()), true);
          FavoriteStore.save();
        }
      }
    });

    // The visibility is set on each bind; with hideImages false the view keeps its layout default.
    if (hideImages) {
      view.findViewById(R.id.imgs).setVisibility(View.GONE);
    }

    holder.name.setText(currentItem.getName());
    // The item's own icon goes in first as a placeholder, and rows of other types, or rows whose
    // loader yields nothing, keep it.
    holder.icon.setImageDrawable(currentItem.getIcon());

    // Type strings are compared exactly, so for example a type of "image" matches no branch and
    // keeps the placeholder.
    if (currentItem.getType().equals("Image")) {
      currentBitmap = AppState.imageThumbCache.get(currentItem.getPath());

      if(currentBitmap != null) {
        holder.icon.setImageBitmap(currentBitmap);
      } else {
        // On a cache miss the loader gets this row's ImageView and item, and the placeholder shows
        // until onPostExecute sets the thumbnail.
        new ThumbnailLoader(holder.icon, currentItem).execute();
      }
    } else if (currentItem.getType().equals("App")) {
      Drawable _icon = AppState.appIconCache.get(currentItem.getPath());

      if (_icon == null) {
        new ApkIconLoader(holder.icon, currentItem).execute();
      } else {
        holder.icon.setImageDrawable(_icon);
      }
    } else if (currentItem.getType().equals("Music")) {
      Bitmap cachedArt = AppState.musicArtCache.get(currentItem.getPath());

      if (cachedArt != null) {
        holder.icon.setImageBitmap(cachedArt);
      } else {
        new MusicArtLoader(holder.icon, currentItem).execute();
      }
    }

    // With flag 1 set, only rows marked 1 in FileListFragment.selection get highlighted, and
    // that array must cover every position.
    if(AppState.longClickFlags[1]) {
      if(com.lannovia.about.FileListFragment.selection[position] == 1) {
        view.setBackgroundColor(context.getResources().getColor(R.color.white_grey));
      }
    } else {
      // Outside selection mode every row gets the card background; in selection mode, rows not
      // marked 1 keep the layout default.
      view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_card));
    }

    return view;
  }

  /**
   * Asynchronously load image icons from disk.
   * @see AsyncTask
   */
  private class ThumbnailLoader extends AsyncTask<Void, Void, Void> {

    ImageView  imageView;
    Bitmap     thumbnail;
    FileItem   item;

    /**
     * Asynchronous image thumbnail decoder.
     * @param imgView     {@link ImageView} reference to apply results.
     * @param _item    {@link FileItem} reference to get content from.
     */
    public ThumbnailLoader(final ImageView imgView, final FileItem _item) {
      super();

      imageView = imgView;
      item      = _item;
    }

    /**
     * Called from onPostExecute on the UI thread; a null thumbnail leaves the placeholder in
     * place.
     */
    protected void applyResult(Void _result) {
      super.onPostExecute(_result);

      if(thumbnail != null) {
        imageView.setImageBitmap(thumbnail);
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final Void... _param) {
      try {
        // The cache is checked again because another loader for the same path may have filled it
        // after getView looked.
        thumbnail = AppState.imageThumbCache.get(item.getPath());

        if(thumbnail == null) {
          // Size is in whole KB: a 3,500,000 byte file gives 3417 and takes the first branch.
          long size = item.getFile().length() / 1024;

          BitmapFactory.Options options = new BitmapFactory.Options();

          // a middle-size scale image.
          options.outWidth  = 50;
          options.outHeight = 50;

          if (size > 1000 && size < 5000) {
            // A sample size of 32 keeps one pixel in 32 along each side, so a 4000 pixel wide
            // image decodes about 125 pixels wide.
            options.inSampleSize =  32;
            options.inPurgeable  =  true;
            thumbnail = BitmapFactory.decodeFile(item.getPath(), options);
          } else if (size >= 5000) {
            // Files of 5000 KB or more use the same settings as the branch above.
            options.inSampleSize =  32;
            options.inPurgeable  =  true;
            thumbnail = BitmapFactory.decodeFile(item.getPath(), options);
          } else if (size <= 1000) {
            options.inPurgeable  =  true;
            // Files up to 1000 KB are decoded at full size and then scaled to exactly 50 by 50,
            // whatever their aspect ratio.
            thumbnail = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(item.getPath()), 50, 50, false);
          }

          // The three size ranges cover every value, so an entry is always stored here, and it is
          // null when decodeFile returns null. getView treats a null entry as a miss, so that row
          // is loaded again on its next bind.
          AppState.imageThumbCache.put(item.getPath(), thumbnail);
        }
      } catch (OutOfMemoryError e) {
        // Running out of memory drops the whole shared thumbnail cache and puts a new empty map in
        // its place, so every image is decoded again on its next bind.
        thumbnail = null;
        AppState.imageThumbCache.clear();
        AppState.imageThumbCache = null;
        AppState.imageThumbCache = new HashMap<String, Bitmap>();
      } catch (Exception e) {
        // Any other failure, such as an unreadable file, leaves the placeholder icon.
        thumbnail = null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      applyResult(result);
    }
  }

  /**
   * Asynchronous apk icon loader from disk.
   * @see AsyncTask
   */
  private class ApkIconLoader extends AsyncTask<Void, Void, Void> {

    ImageView iconView;
    Drawable icon;
    FileItem item;

    /**
     * Asynchronous apk icon decoder.
     * @param iconV    {@link ImageView} reference to apply results.
     * @param _item FileItem reference to get content from.
     */
    public ApkIconLoader(final ImageView iconV, final FileItem _item) {
      super();

      iconView = iconV;
      item     = _item;
    }

    protected void applyResult(Void _result) {
      super.onPostExecute(_result);

      if (icon != null) {
        iconView.setImageDrawable(icon);
      }
    }

    @Override
    protected Void doInBackground(final Void... params) {
      try {
        final PackageManager pm = context.getPackageManager();

        // getPackageArchiveInfo reads an APK file that is not installed and returns null for a
        // file it cannot parse; the next line then throws, and the Exception handler clears the
        // icon.
        final PackageInfo info = pm.getPackageArchiveInfo(item.getPath(), 0);
        // Pointing publicSourceDir at the archive lets loadIcon read the icon from that file's
        // resources.
        info.applicationInfo.publicSourceDir = item.getPath();

        icon = info.applicationInfo.loadIcon(context.getPackageManager());

        // Only a successful load reaches this put, unlike the thumbnail loader, which also caches
        // null results.
        AppState.appIconCache.put(item.getPath(), icon);
      } catch (OutOfMemoryError e) {
        icon = null;
        // The shared APK icon cache is replaced by an empty map, so every APK icon is loaded again
        // on its next bind.
        AppState.appIconCache.clear();
        AppState.appIconCache = null;
        AppState.appIconCache = new HashMap<String, Drawable>();
      } catch (Exception e) {
        icon = null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      applyResult(result);
    }
  }

  /**
   * Asynchronously load music art icon from disk.
   */
  private class MusicArtLoader extends AsyncTask<Void, Void, Void> {

    ImageView icon;
    Bitmap    albumArt;
    FileItem  item;

    /**
     * Asynchronous extracts song icons from ID3.
     * @param _icon {@link ImageView} to fire results to.
     * @param _item {@link FileItem} to retrieve data from.
     */
    public MusicArtLoader(final ImageView _icon, final FileItem _item) {
      super();

      icon = _icon;
      item = _item;
    }

    /**
     * Unlike the other two loaders, this one does not call super.onPostExecute; a null albumArt
     * keeps the placeholder.
     */
    protected void applyResult(Void _result) {
      if (albumArt != null) {
        icon.setImageBitmap(albumArt);
      }
    }

    @Override
    protected Void doInBackground(final Void... params) {
      final MediaMetadataRetriever meta = new MediaMetadataRetriever();
      try {
        meta.setDataSource(context, Uri.parse(item.getPath()));

        // getEmbeddedPicture returns null for a file without a cover, so the length call throws
        // and the Exception handler leaves albumArt null; the picture is fetched twice, once for
        // its bytes and once for its length.
        albumArt = BitmapFactory.decodeByteArray(meta.getEmbeddedPicture(),
                                                 0,
                                                 (meta.getEmbeddedPicture().length));

        // Only decoded covers are cached, so files without art are probed again on every bind.
        if (albumArt != null) {
          AppState.musicArtCache.put(item.getPath(), albumArt);
        }
      } catch (OutOfMemoryError e) {
        albumArt = null;
        AppState.musicArtCache.clear();
        AppState.musicArtCache = null;
        // The shared cover cache is replaced by an empty map, so every cover is extracted again on
        // its next bind.
        AppState.musicArtCache = new HashMap<String, Bitmap>();
      } catch (Exception e) {
        albumArt = null;
      } finally {
        try {
          // Release runs on every path, so the retriever is freed after a failure too; an
          // IOException from it is ignored.
          meta.release();
        } catch (IOException e) {
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      applyResult(result);
    }
  }

  /**
   * Holds the four views of one row, and getView builds a new one on each call.
   */
  class GalleryViewHolder {

    ImageView icon;
    TextView  name;
    ImageView lockIcon;
    ImageView favIcon;
  }
}
