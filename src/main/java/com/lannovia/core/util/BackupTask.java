/*
 * Copies the installed APK file of each app in a snapshot list into a backup folder on a worker
 * thread, while the main thread updates a progress dialog through a Handler on the main looper.
 * The constructor sums the APK sizes, shows the dialog and starts the thread, so creating the
 * object is the whole call. copyAll posts an update only when the whole-number percentage changes,
 * counts the copies that finished, and last posts the dismissal, a summary toast and the
 * "UPDATE_SPACE" broadcast. The static format methods build the running size text.
 */
package com.lannovia.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannovia.core.common.AppState;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies the APK of each given app into the backup folder of the storage, showing progress, and
 * sends "UPDATE_SPACE" when done. Starts on construction.
 */
public class BackupTask {

	/**
	 * Appended to AppState.SDCARD_PATH to form the target folder.
	 */
	public static final String BACKUP_DIR = "/AppBackup";

	private final Context context;
	private final ArrayList<ApplicationInfo> apps;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ProgressDialog dialog;
	/**
	 * total is the sum of all APK sizes in bytes and done the bytes copied so far across all apps;
	 * together they give one percentage for the whole batch.
	 */
	private long total, done;
	/**
	 * shownPercent starts at -1 so that the first computed percentage, even 0, is always posted.
	 */
	private int copied, shownPercent = -1;

	public BackupTask(Context context, ArrayList<ApplicationInfo> apps) {
		this.context = context;
		// Copied so that later changes to the caller's list do not change what the worker
		// iterates.
		this.apps = new ArrayList<ApplicationInfo>(apps);
		for (ApplicationInfo app : this.apps) {
			total += new File(app.sourceDir).length();
		}
		dialog = new ProgressDialog(context);
		dialog.setTitle(R.string.backup_title);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress is a percentage of all bytes, not a count of apps.
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				copyAll();
			}
		}).start();
	}

	private void copyAll() {
		final File dir = new File(AppState.SDCARD_PATH + BACKUP_DIR);
		dir.mkdirs();
		byte[] buffer = new byte[AppState.BUFFER_SIZE];
		for (final ApplicationInfo app : apps) {
			handler.post(new Runnable() {
				public void run() {
					dialog.setMessage(app.packageName);
				}
			});
			try (InputStream in = new FileInputStream(app.sourceDir);
					OutputStream out = new FileOutputStream(new File(dir, app.packageName + ".apk"))) {
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					// Example: 3 MB done of 12 MB total gives 25. When total is 0 the batch shows
					// 100 rather than dividing by zero.
					final int percent = total > 0 ? (int) (done * 100 / total) : 100;
					// Skips posting while the integer percent has not moved, so a large APK read
					// in many buffers still sends only about one update per percent.
					if (percent == shownPercent) {
						continue;
					}
					shownPercent = percent;
					final String text = app.packageName + "\n" + formatProgress(done, context);
					handler.post(new Runnable() {
						public void run() {
							dialog.setProgress(percent);
							dialog.setMessage(text);
						}
					});
				}
				// Reached only when the whole stream was copied without an exception.
				copied++;
			} catch (Exception e) {
				// this app is left out; the count at the end tells
			}
		}
		// Posted after the loop, so it runs after every earlier progress post in the main thread's
		// queue.
		handler.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				Toast.makeText(context, context.getString(R.string.backup_done, copied, dir.getAbsolutePath()),
						Toast.LENGTH_LONG).show();
				context.sendBroadcast(new Intent("UPDATE_SPACE"));
			}
		});
	}

	/** Size text, e.g. "1.50 MB". */
	public static String formatSize(long bytes, Context context) {
		// Picks the largest unit whose threshold is strictly exceeded; a value equal to a
		// threshold falls to the next smaller unit, e.g. exactly 1024 bytes is formatted with
		// byteFormat.
		if (bytes > AppState.gbThreshold) {
			return String.format(AppState.gbFormat, (double) bytes / AppState.gbThreshold);
		} else if (bytes > AppState.mbThreshold) {
			return String.format(AppState.mbFormat, (double) bytes / AppState.mbThreshold);
		} else if (bytes > 1024) {
			return String.format(AppState.kbFormat, (double) bytes / 1024);
		}
		return String.format(AppState.byteFormat, (double) bytes);
	}

	/** Running progress text, e.g. "1.50 MB done". */
	public static String formatProgress(long bytesDone, Context context) {
		return context.getString(R.string.backup_progress, formatSize(bytesDone, context));
	}
}
