/*
 * Builds and shows an AlertDialog from its constructor, so creating a LockDialog is the whole call
 * and the caller keeps no handle. The OK listener compares the typed text with the password read
 * when the dialog was built; on a match, perform runs the chosen action. DEFAULT toggles the lock
 * in AppState.database, on the item and on AppState.pendingLockView together, so the stored set,
 * the row model and the icon agree. The other actions hand off to MainActivity, RenameDialog or
 * FileDeleter.
 */
package com.lannovia.core.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.activity.MainActivity;
import com.lannovia.core.model.FileItem;
import com.lannovia.dialogs.FileDeleter;
import com.lannovia.dialogs.RenameDialog;
import com.lannovia.explorer.ultimate.R;

import java.util.ArrayList;

/**
 * Password dialog for locked items; shows itself. With no master password saved yet it asks for
 * a new one and saves it. Otherwise it asks for the password and, when it is right, does what the
 * action says. The password is kept as MASTER_PASSWORD in the "SETTINGS" preferences, whatever
 * preferences the caller passes.
 */
public class LockDialog {

	private final Context context;
	private final FileItem item;
	private final AppState.ActionType action;
	private final ArrayList<FileItem> items;
	private final SharedPreferences settings;

	public LockDialog(Context context, FileItem item, SharedPreferences prefs, AppState.ActionType action,
			ArrayList<FileItem> items) {
		this.context = context;
		this.item = item;
		this.action = action;
		this.items = items;
		this.settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

		// Read once, so a password saved while this dialog is open is not seen until a new dialog
		// is built.
		final String master = settings.getString("MASTER_PASSWORD", null);
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setHint(R.string.lock_hint);

		new AlertDialog.Builder(context)
				.setTitle(master == null ? R.string.lock_set_title : R.string.lock_enter_title)
				.setView(input)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString();
						// In set-password mode no action runs, even after a save; the caller has
						// to open the dialog again.
						if (master == null) {
							if (text.length() == 0) {
								Toast.makeText(LockDialog.this.context, R.string.lock_empty, Toast.LENGTH_SHORT).show();
							} else {
								// commit writes synchronously, so the password is stored before
								// the toast appears.
								settings.edit().putString("MASTER_PASSWORD", text).commit();
								Toast.makeText(LockDialog.this.context, R.string.lock_saved, Toast.LENGTH_SHORT).show();
							}
						} else if (text.equals(master)) {
							perform();
						} else {
							Toast.makeText(LockDialog.this.context, R.string.lock_wrong, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.show();
	}

	private void perform() {
		switch (action) {
			case OPEN:
			case G_OPEN:
				MainActivity.openPath(item.getPath(), MainActivity.currentPanelIndex());
				break;
			case RENAME:
				int panel = MainActivity.currentPanelIndex();
				// RENAME ignores item and items and takes the selection of the current panel: 0
				// CurrentFolderHolder, 1 FileListFragment, any other FileGridFragment.
				ArrayList<FileItem> selected = panel == 0 ? CurrentFolderHolder.getSelectedItems()
						: panel == 1 ? FileListFragment.getSelectedItems() : FileGridFragment.getSelectedItems();
				new RenameDialog(context, selected, panel);
				break;
			case DELETE:
				// DELETE works on the items list passed in, not on item.
				new FileDeleter(context, items, null);
				break;
			case DEFAULT:
				if (item == null) {
					break;
				}
				// Keyed by absolute path, the same key FileItem uses when it reads its lock state.
				// This needs a disk item, since getFile is null for archive items.
				String absPath = item.getFile().getAbsolutePath();
				if (item.isLocked()) {
					AppState.database.removeLocked(absPath);
					item.setLocked(false);
					// Null when the dialog was not opened from a row's lock icon; only the stored
					// state and the item change then.
					if (AppState.pendingLockView != null) {
						AppState.pendingLockView.setImageDrawable(AppState.unlockedIcon);
					}
					Toast.makeText(context, R.string.lock_unlocked, Toast.LENGTH_SHORT).show();
				} else {
					AppState.database.addLocked(absPath);
					item.setLocked(true);
					if (AppState.pendingLockView != null) {
						AppState.pendingLockView.setImageDrawable(AppState.lockedIcon);
					}
					Toast.makeText(context, R.string.itemlocked, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
