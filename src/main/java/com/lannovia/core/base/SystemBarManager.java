/*
 * Works on the Window of one activity, taken at construction. Enabling a tint clears that bar's
 * translucent flag and makes the window draw bar backgrounds; after that, the colour setters pass
 * colours straight to the window. The order matters: a colour set while a tint is off is dropped,
 * not remembered. Disabling only clears the flag field and leaves the window flags and the last
 * colour as they were. Config reports the device's abilities each time it is asked.
 */
package com.lannovia.core.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status and navigation bars of an activity's window. A bar takes a colour only while
 * its tint is enabled.
 */
public class SystemBarManager {

	private final Activity activity;
	private final Window window;
	private boolean statusBarTint;
	private boolean navigationBarTint;

	public SystemBarManager(Activity activity) {
		this.activity = activity;
		this.window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTint = enabled;
		if (enabled) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationBarTint = enabled;
		if (enabled) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	public void setStatusBarTintColor(int color) {
		if (statusBarTint) {
			window.setStatusBarColor(color);
		}
	}

	public void setNavigationBarTintColor(int color) {
		if (navigationBarTint) {
			window.setNavigationBarColor(color);
		}
	}

	/** Enables or disables the tint of both bars. */
	public void setTintEnabled(boolean enabled) {
		setStatusBarTintEnabled(enabled);
		setNavigationBarTintEnabled(enabled);
	}

	/** Colours both bars. */
	public void setTintColor(int color) {
		setStatusBarTintColor(color);
		setNavigationBarTintColor(color);
	}

	public Config getConfig() {
		return new Config();
	}

	/** What the device offers. */
	public class Config {

		/** Whether the window can colour its bars (API 21 and later). */
		public boolean isEnabled() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		}

		/** Whether the device shows an on-screen navigation bar. */
		public boolean hasNavigationBar() {
			Resources res = activity.getResources();
			// The framework resource is looked up by name; getIdentifier gives 0 when it does not
			// exist. In that case a device without a hardware menu key is taken to draw an
			// on-screen bar.
			int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
			if (id > 0) {
				return res.getBoolean(id);
			}
			return !ViewConfiguration.get(activity).hasPermanentMenuKey();
		}
	}
}
