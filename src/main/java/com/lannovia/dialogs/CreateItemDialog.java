/*
 * Asks for a name and, when Create is pressed, creates an empty file or a folder with that name
 * under the parent folder's directory. The positive-button callback does the work in order. It
 * builds the target path and records whether that path already exists. It creates the item through
 * FileUtils, using plain access when the parent directory is writable and the root variants
 * otherwise. It then hides the keyboard, reports the outcome with a toast and refreshes the chosen
 * view. The constructor builds and shows the dialog itself.
 */
package com.lannovia.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.core.model.FileItem;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.utils.FileUtils;

import java.io.File;

/**
 * Dialog that asks for a name and creates a file or folder with that name inside parentFolder's
 * file. mode 1 refreshes the list view, mode 2 refreshes the grid, and any other value refreshes
 * nothing.
 */
@SuppressLint("InflateParams")
public class CreateItemDialog {
    /**
     * Inflated once per dialog and handed to the builder as its custom view; it holds both the
     * heading and the name field.
     */
    private View dialogView;
    private EditText nameInput;
    private materialDialog.MaterialDialog.Builder dialogBuilder;

    public CreateItemDialog(final Context context, final FileItem parentFolder, final int mode, final boolean folder) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_create_new, null, false);

        TextView head = (TextView) dialogView.findViewById(R.id.head);
        nameInput = (EditText) dialogView.findViewById(R.id.folder_nam);

        // The same string serves as the heading and the empty-field hint, so both switch together
        // between folder and file wording.
        head.setText(folder ? R.string.folder_name : R.string.file_name);
        nameInput.setHint(folder ? R.string.folder_name : R.string.file_name);

        dialogBuilder = new materialDialog.MaterialDialog.Builder(context);
        // With cancelable(false) and autoDismiss(false) below, neither a touch outside nor a
        // button press closes the dialog; only the explicit dismiss in onPositive does.
        dialogBuilder.callback(new materialDialog.MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final materialDialog.MaterialDialog materialDialog) {
                super.onPositive(materialDialog);
                String itemName = nameInput.getText().toString();
                // An empty name only shows a toast, and because the dialog is not auto-dismissed
                // it stays open for another try.
                if(itemName.length() > 0) {
                    File parentDirectory = parentFolder.getFile();
                    // A name holding a separator, for example "a/b", puts the new item under
                    // parentDirectory/a, so getParent() below is that subfolder, not
                    // parentDirectory.
                    File itemCreated = new File(parentDirectory, itemName);
                    // Taken before any creation so the check after it can tell a new item from one
                    // that was already there.
                    boolean existed = itemCreated.exists();

                    if(folder) {
                        // Writability of the target's parent decides between plain creation and
                        // the root variant.
                        if(new File(itemCreated.getParent()).canWrite()) {
                            FileUtils.createFolder(itemCreated.getParent(), itemCreated.getName());
                        } else {
                            FileUtils.createFolderAsRoot(itemCreated.getParent(), itemCreated.getName());
                        }
                    } else {
                        if(new File(itemCreated.getParent()).canWrite()) {
                            FileUtils.createFile(itemCreated.getParent(), itemCreated.getName());
                        } else {
                            FileUtils.createFileAsRoot(itemCreated.getParent(), itemCreated.getName());
                        }
                    }
                    hideKeyboard(context);
                    // Success is judged by whether the path exists afterwards and did not before,
                    // so a name that already existed reports a failure.
                    if(!existed && itemCreated.exists()) {
                        if(mode == 1) {
                            FileListFragment.refreshKeepingScroll();
                        } else if(mode == 2) {
                            FileGridFragment.refreshKeepingScroll();
                        }
                        Toast.makeText(context,R.string.itm_created, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.failed_to_create, Toast.LENGTH_SHORT).show();
                    }
                    // Closes the dialog after both success and failure; only an empty name keeps
                    // it open.
                    materialDialog.dismiss();
                } else {
                    Toast.makeText(context,R.string.enter_valid_name, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNeutral(final materialDialog.MaterialDialog materialDialog) {
                super.onNeutral(materialDialog);
            }

            @Override
            public void onNegative(final materialDialog.MaterialDialog materialDialog) {
                super.onNegative(materialDialog);
            }
        })
                .customView(dialogView, true)
                .cancelable(false)
                .autoDismiss(false)
                .content("Message")
                .title(R.string.add_item)
                .positiveText(R.string.create)
                .show();
    }

    /**
     * Needs the name field to be attached to a window, because its window token identifies which
     * input to hide; flag 0 asks for no special hide behaviour.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
