package com.lannovia.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.about.AppsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapts a list of ApplicationInfo to rows. The icon and text caches are static, so all instances
 * and AppIconLoader share them, and each new adapter replaces them with empty maps.
 */
public class AppListAdapter extends BaseAdapter {

  /**
   * Static so the static AppIconLoader can reach them. The latest adapter's context and manager
   * win.
   */
  private static PackageManager _pm;
  private static Context _context;
  private LayoutInflater _inflater;
  private ArrayList<ApplicationInfo> _apps;
  private AppViewHolder _holder;
  private ApplicationInfo _currentApp;
  private static HashMap<String, Drawable> _iconCache;
  private static HashMap<String, String> _labelCache;
  private static HashMap<String, String> _packageCache,
                                         _backupCache;
  
  /**
   * Creates an adapter that adds {@code apps} contents
   * to views.
   * @param context the context to interact.
   * @param apps the {@link ArrayList} to add items to views.
   */
  public AppListAdapter(final Context context, final ArrayList<ApplicationInfo> apps) {
    super();

    _apps = apps;
    _context = context;

    _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    _pm = context.getPackageManager();

    _iconCache    = new HashMap<String, Drawable>();
    _labelCache   = new HashMap<String, String>();
    _packageCache = new HashMap<String, String>();
    _backupCache  = new HashMap<String, String>();
  }

  @Override
  public int getCount() {
    return _apps.size();
  }

  @Override
  public Object getItem(final int position) {
    return _apps.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // All rows share id 0, so callers must tell rows apart by position.
    return 0;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    // change ApplicationInfo value according to position.
    _currentApp = _apps.get(position);

    // A fresh row and holder are made on every call, so each loader writes only into its own
    // views.
    View view = _inflater.inflate(R.layout.list_item_apps_simple, parent, false);
    _holder   = new AppViewHolder();

    _holder.icon = (ImageView)view.findViewById(R.id.fileIcon);
    _holder.name = (TextView)view.findViewById(R.id.fileName);

    view.setTag(_holder);

    // On a cache miss, the loader fills this row's icon and name once the background work
    // finishes.
    Drawable cachedIcon = _iconCache.get(_pm.getApplicationLabel(_currentApp));

    if (cachedIcon == null) {
      new AppIconLoader(_holder.icon, _holder.name).execute(_currentApp);
    } else {
      String label = _pm.getApplicationLabel(_currentApp).toString();

      _holder.icon.setImageDrawable(cachedIcon);
      _holder.name.setText(_labelCache.get(label));
    }

    // With flag 3 set, only rows marked 1 in AppsFragment.selectedItems get highlighted, and that
    // array must cover every position. Otherwise every row gets the card background.
    if(AppState.longClickFlags[3]) {
      if(AppsFragment.selectedItems[position] == 1) {
        view.setBackgroundColor(_context.getResources().getColor(R.color.white_grey));
      }
    } else {
      view.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.background_card));
    }

    return view;
  }

  private static class AppViewHolder {

    ImageView icon;
    TextView  name;
  }

  /**
   * Asynchronous {@link Drawable} loader for a list view icon list.
   * @see AsyncTask
   */
  public static class AppIconLoader extends AsyncTask<ApplicationInfo, Void, Void> {

    final ImageView iconView;
    final TextView  labelView;
    Drawable        icon;
    String          label,
                    packageName;
    long            backupDate;

    public AppIconLoader(final ImageView _iconView, final TextView _labelView) {
      super();

      iconView  = _iconView;
      labelView = _labelView;
    }

    /**
     * Runs on the UI thread via onPostExecute.
     */
    protected void showResult(Void _result) {
      /*
       * Using local member variables since loading the resource
       * will be done asynchronously and so we cant know which
       * thread is first and keep a single variable for the current
       * resource we are working on in real-time. After execution
       * is over, the variables will contain the corresponding
       * thread data we will be using at showResult().
       */
      iconView.setImageDrawable(icon);
      labelView.setText(label);

      super.onPostExecute(_result);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final ApplicationInfo... params) {
      // Only params[0] is read, so at least one ApplicationInfo must be passed.
      label = _pm.getApplicationLabel(params[0]).toString();
      packageName = params[0].packageName;

      icon = _iconCache.get(params[0].packageName);

      if (icon == null) {
        icon = _pm.getApplicationIcon(params[0]);
        _iconCache.put(label, icon);
      }

      _labelCache.put(label, label);
      _packageCache.put(label, packageName);

      // A backupDate of 0 yields the "no backup" text. Any other value is shown as "backupon"
      // followed by the Date text.
      if (backupDate == 0) {
        _backupCache.put(label, _context.getString(R.string.nobackup));
      } else {
        _backupCache.put(label, _context.getString(R.string.backupon)
                                 + " " + new Date(backupDate));
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      showResult(result);
    }
  }
}
