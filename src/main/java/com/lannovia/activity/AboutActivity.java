/*
 * Shows the about screen: it logs a screen view, paints the action bar, main layout and, on KitKat
 * and later, the status bar with the shared colour AppState.colorStyle, and shows the installed
 * version name. The up arrow behaves like Back, and the click handler opens a fixed web address.
 */
package com.lannovia.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.core.common.AppState;
import com.lannovia.core.base.SystemBarManager;
import com.lannovia.explorer.ultimate.R;
import com.extra.libs.EasyStatusBar.StatusBarHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private String screenName = "About Screen";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		AnalyticsTracker.trackScreenView(this, screenName);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppState.colorStyle));

		LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
		aboutLayout.setBackgroundColor(AppState.colorStyle);

		// Starts empty, so if the package lookup throws, the version text view is left blank
		// instead of the screen failing.
		String version = "";
		try {
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception nf) {
			// version stays empty
		}

		((TextView) findViewById(R.id.aboutVersion)).setText(version);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate arrives as android.R.id.home. Other items fall
			// through to the base class.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://homepage.example/"));
		startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// applyStatusBarColor targets KitKat, so older releases skip it. It runs on every resume,
		// so it uses whatever AppState.colorStyle holds at that moment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			applyStatusBarColor();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void applyStatusBarColor() {
		SystemBarManager mSystemBarManager = new SystemBarManager(this);
		StatusBarHelper.setColor(this, AppState.colorStyle);

        // StatusBarHelper colours the bar in every case, but the SystemBarManager tint is added
        // only when its config reports it enabled.
        if (mSystemBarManager.getConfig().isEnabled()) {
            mSystemBarManager.setTintEnabled(true);
            mSystemBarManager.setTintColor(AppState.colorStyle);
        }
    }
}
