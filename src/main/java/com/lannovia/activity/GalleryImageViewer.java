/*
 * Shows a set of image files in a swipeable pager, with a counter, the file name, previous and
 * next buttons, and share and delete menu actions. onCreate fills imagePaths through
 * loadImagesFromIntent. That list comes either from a path list in the extras or from a scan of
 * the folder of the intent's data path. Only then is the adapter built over the list and the pager
 * opened at currentPosition. The callback passed to the adapter maps a list position to
 * pageNumber, currentImagePath and the labels, and the buttons, share, delete and reloadImages all
 * read that state. While the screen is resumed, a receiver for the DELETE_IMAGE broadcast closes
 * it.
 */
package com.lannovia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovia.analytics.EventLogger;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.base.SystemBarManager;
import com.lannovia.dialogs.FileDeleter;
import com.lannovia.dialogs.ShareDialog;
import com.lannovia.explorer.ultimate.R;
import com.extra.libs.touchgallery.GalleryWidget.GalleryViewPager;

import java.io.File;
import java.util.ArrayList;

public class GalleryImageViewer extends BaseActivity {

	private ArrayList<String> imagePaths;
	private ImageButton forwardButton, backwardButton;
	private TextView imageNameView, imageNumberView;
	private Toolbar toolbar;
	private String currentImagePath;
	private GalleryViewPager viewPager;
	/**
	 * currentPosition is the zero-based index to open at, taken from the extras or the folder
	 * scan; pageNumber is one-based, so index 2 gives pageNumber 3.
	 */
	private int currentPosition, pageNumber;
	private com.extra.libs.touchgallery.GalleryWidget.b_2 imageAdapter;
	/**
	 * Set only by the folder scan in loadImagesFromIntent or lazily by reloadImages; it stays null
	 * while the list came from the extras.
	 */
	private File imageDirectory;
	private Activity activity;
	private BroadcastReceiver deleteReceiver;

	private String screenName = "Gallery Image Viewer Screen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageviewer);
		activity = this;
		EventLogger.logScreen(this, " Screen Image Gallery");
		toolbar = (Toolbar) findViewById(R.id.toolbar_top);

		viewPager = (GalleryViewPager) findViewById(R.id.viewer);

		forwardButton = (ImageButton) findViewById(R.id.forward_button);
		backwardButton = (ImageButton) findViewById(R.id.backward_button);
		imageNameView = (TextView) findViewById(R.id.image_name);
		imageNumberView = (TextView) findViewById(R.id.image_no);

		imagePaths = new ArrayList<>();
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppState.colorStyle));
		getSupportActionBar().setTitle("  " + getSupportActionBar().getTitle());

		// Must run after imagePaths is created above, because the folder branch appends to that
		// list, and before the adapter is built over it.
		loadImagesFromIntent();

		imageAdapter = new com.extra.libs.touchgallery.GalleryWidget.b_2(this, imagePaths);
		imageAdapter.a(new com.extra.libs.touchgallery.GalleryWidget.a_2.a_3() {
			@Override
			public void a(int position) {
				// Stored one-based so the buttons can use it directly as the next index and
				// subtract 2 for the previous one.
				pageNumber = position + 1;
				imageNumberView.setText(pageNumber + "/" + imagePaths.size());
				// currentImagePath is what share and delete act on, and what reloadImages uses to
				// find the folder when imageDirectory is null.
				currentImagePath = new File(imagePaths.get(position)).getAbsolutePath();
				imageNameView.setText(new File(imagePaths.get(position)).getName());
				getSupportActionBar().setTitle(
						Html.fromHtml("<small>" + new File(imagePaths.get(position)).getName() + "</small>"));
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pageNumber is the index plus one, so at index 2 (pageNumber 3) this selects
				// index 3, the next image.
				viewPager.setCurrentItem(pageNumber);
			}
		});

		backwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At index 2 (pageNumber 3) this selects index 1, the previous image.
				viewPager.setCurrentItem(pageNumber - 2);
			}
		});

		viewPager.setOffscreenPageLimit(3);
		// The adapter is attached before the starting item is chosen, so currentPosition indexes a
		// pager that already has its pages.
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(currentPosition);
	}

	/**
	 * With extras, a missing "pos" key yields 0. Without extras the intent data path is required,
	 * and the files of its folder that isListed accepts form the list.
	 */
	public void loadImagesFromIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			imagePaths = extras.getStringArrayList("imgs");
			currentPosition = extras.getInt("pos");

		} else {
			File file = new File(intent.getData().getPath());
			imageDirectory = new File(intent.getData().getPath()).getParentFile();
			File[] files = imageDirectory.listFiles();
			// Every readable .jpg or .png in the folder, the opened file included, is appended to
			// the list created in onCreate, in whatever order listFiles returns them.
			for (int i = 0; i < files.length; i++) {
				if (isListed(files[i])) {
					imagePaths.add(files[i].getAbsolutePath());
				}
			}
			// ExternalViewer opens here only the files isListed accepts, so the path is in the list.
			currentPosition = imagePaths.indexOf(intent.getData().getPath());
			// Replaces the padded title set in onCreate with the opened file's name in small text;
			// with extras the padded title is left as it is here.
			getSupportActionBar().setTitle(Html.fromHtml("<small>" + file.getName() + "</small>"));
		}
	}

	/** The viewer lists the readable .jpg and .png files (the suffix check is case-sensitive). */
	public static boolean isListed(File file) {
		return file.canRead() && (file.getName().endsWith(".jpg") || file.getName().endsWith(".png"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_image_viewer, menu);
		return true;
	}

	/**
	 * Rescans imageDirectory (opened with extras, the folder of the image shown) and rebuilds the
	 * adapter over the refreshed list.
	 */
	public void reloadImages() {
		// When the list came from the extras, this depends on currentImagePath having been set by
		// the page callback.
		if (imageDirectory == null) {
			imageDirectory = new File(currentImagePath).getParentFile();
		}
		File[] files = imageDirectory.listFiles();
		// The list is cleared and refilled in place, so a list taken from the extras is
		// overwritten by the folder's contents.
		imagePaths.clear();
		for (int i = 0; i < files.length; i++) {
			if (isListed(files[i])) {
				imagePaths.add(files[i].getAbsolutePath());
			}
		}
		imageAdapter = new com.extra.libs.touchgallery.GalleryWidget.b_2(activity, imagePaths);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(imageAdapter);
		// Selects the index before the image that was shown: pageNumber 3 (index 2) gives index 1.
		viewPager.setCurrentItem(pageNumber - 2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ArrayList<FileItem> paths = new ArrayList<FileItem>();

		switch (item.getItemId()) {

		case R.id.share_image:
			new ShareDialog(this, currentImagePath, null);
			break;

		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.delete_image:
			// Wraps the current file in a one-item FileItem list for FileDeleter, then rescans the
			// folder through reloadImages.
			paths.add(new FileItem(new File(currentImagePath), null, null, null));
			new FileDeleter(this, paths, null);
			reloadImages();
			break;
		}
		// Handled items still pass to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyStatusBarPadding();
		// Close the viewer when an image deletion is broadcast; the receiver is let go at pause
		deleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("DELETE_IMAGE")) {
					finish();
				}
			}
		};
		registerReceiver(deleteReceiver, new IntentFilter("DELETE_IMAGE"));
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume; each resume creates a new receiver, and this
		// drops the one from the latest resume.
		unregisterReceiver(deleteReceiver);
		super.onPause();
	}

	/**
	 * From KitKat on, tints the status bar, and the navigation bar if there is one, with
	 * AppState.colorStyle, then pads the root layout by those bars' heights at top and bottom.
	 */
	private void applyStatusBarPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarManager tintManager = new SystemBarManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(AppState.colorStyle);
			boolean navEnabled = tintManager.getConfig().hasNavigationBar();
			if (navEnabled) {
				tintManager.setNavigationBarTintEnabled(true);
				tintManager.setNavigationBarTintColor(AppState.colorStyle);
			}
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
			layout.setPadding(0, getStatusBarHeight(), 0, navEnabled ? getNavigationBarHeight() : 0);
		}
	}

	/**
	 * Reads the platform status_bar_height dimension in pixels; getIdentifier returns 0 when no
	 * such resource exists, and the height is then 0.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Same lookup for navigation_bar_height, giving 0 when the resource is absent.
	 */
	private int getNavigationBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
