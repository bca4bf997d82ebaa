/*
 * Lets the user draw one gesture and store it for the first selected item of the front panel.
 * onCreate picks that item through selectedItems and closes at once when nothing is selected. The
 * overlay listener then keeps the latest stroke that is long enough in gesture and enables Save.
 * saveGesture loads the library file and replaces the entry for the item's path. Only if the file
 * was written does it record the locked state in PrefsHelper and close.
 */
package com.lannovia.activity;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.util.PrefsHelper;
import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Records a gesture for the first item selected in the current panel. The gesture is stored in the
 * gesture library file "gestures" under the item's path, which GestureOpen recognises later; the
 * item's locked state goes to PrefsHelper so that opening it by gesture asks for the password.
 */
public class AddGesture extends BaseActivity implements GestureOverlayView.OnGestureListener {

    /** Strokes shorter than this (in pixels) are taken as taps and dropped. */
    private static final float MIN_LENGTH = 120.0f;

    /**
     * Its path becomes the gesture's name in the library.
     */
    private FileItem target;
    /**
     * The latest accepted stroke. It is null while a stroke is in progress and after a stroke that
     * was too short.
     */
    private Gesture gesture;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_gesture);
        setTitle(R.string.gesture_add_title);

        ArrayList<FileItem> selected = selectedItems();
        // Both the null from an unknown panel and an empty selection close the screen before any
        // view is wired.
        if (selected == null || selected.isEmpty()) {
            Toast.makeText(this, R.string.gesture_no_selection, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // With several items selected, only the first gets the gesture.
        target = selected.get(0);

        ((TextView) findViewById(R.id.gesture_target))
                .setText(getString(R.string.gesture_draw_for, target.getName()));
        ((GestureOverlayView) findViewById(R.id.gesture_overlay)).addOnGestureListener(this);
        saveButton = (Button) findViewById(R.id.gesture_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGesture();
            }
        });
        findViewById(R.id.gesture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The selection of the panel in front: dashboard, root or SD card. The apps panel has no files.
     */
    private static ArrayList<FileItem> selectedItems() {
        // Any index other than 0, 1 or 2 returns null, which makes onCreate finish.
        switch (MainActivity.currentPanelIndex()) {
            case 0:
                return CurrentFolderHolder.getSelectedItems();
            case 1:
                return FileListFragment.getSelectedItems();
            case 2:
                return FileGridFragment.getSelectedItems();
            default:
                return null;
        }
    }

    /**
     * A new gesture replaces the one stored for the same path.
     */
    private void saveGesture() {
        String path = target.getPath();
        GestureLibrary library = GestureLibraries.fromFile(new File(getFilesDir(), "gestures"));
        // Loading first keeps the gestures already stored for other items, since save writes the
        // whole library back.
        library.load();
        // addGesture adds to the list under a name, so the old entry is removed first to leave
        // exactly one gesture per path.
        library.removeEntry(path);
        library.addGesture(path, gesture);
        // The preference is written only after the file is saved, so the two never disagree on
        // which paths have a gesture.
        if (library.save()) {
            new PrefsHelper(this).putGesture(path, target.isLocked());
            Toast.makeText(this, getString(R.string.gesture_saved, target.getName()),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.gesture_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        // A new stroke withdraws the previous one until it ends long enough.
        gesture = null;
        saveButton.setEnabled(false);
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        Gesture drawn = overlay.getGesture();
        // A stroke of 80 pixels is cleared and Save stays disabled, while one of 150 pixels is
        // kept.
        if (drawn != null && drawn.getLength() >= MIN_LENGTH) {
            gesture = drawn;
            saveButton.setEnabled(true);
        } else {
            // Passing false clears the overlay without the fade animation.
            overlay.clear(false);
        }
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
    }
}
