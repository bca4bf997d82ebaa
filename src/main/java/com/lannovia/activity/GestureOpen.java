/*
 * Loads the gesture library that AddGesture writes and returns the name of the best-matching entry
 * to the caller. onCreate opens the same "gestures" file in the app's files directory and shows a
 * notice when nothing can be loaded. onGesturePerformed asks the library for predictions and
 * finishes with a result only when the first one scores above MIN_SCORE.
 */
package com.lannovia.activity;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.explorer.ultimate.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Recognises a drawn gesture among those AddGesture stored and returns the path it was stored
 * under as the String extra "gesture_path" with RESULT_OK. A drawing that matches none is reported
 * and the user may draw again.
 */
public class GestureOpen extends BaseActivity implements GestureOverlayView.OnGesturePerformedListener {

    /** Best predictions scoring at or below this are no match. */
    private static final double MIN_SCORE = 1.0;

    private GestureLibrary library;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_open);
        setTitle(R.string.gesture_open_title);

        statusView = (TextView) findViewById(R.id.gesture_open_status);
        library = GestureLibraries.fromFile(new File(getFilesDir(), "gestures"));
        // The overlay is wired even when loading fails, so a drawing then only reports no match.
        if (!library.load() || library.getGestureEntries().isEmpty()) {
            statusView.setText(R.string.gesture_none_saved);
        }
        ((GestureOverlayView) findViewById(R.id.gesture_open_overlay))
                .addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<Prediction> predictions = library.recognize(gesture);
        // recognize sorts predictions by score, highest first, so index 0 is the best. A best
        // score of 0.8 is rejected; 3.2 returns that entry's path.
        if (!predictions.isEmpty() && predictions.get(0).score > MIN_SCORE) {
            Intent data = new Intent();
            data.putExtra("gesture_path", predictions.get(0).name);
            setResult(RESULT_OK, data);
            finish();
        } else {
            statusView.setText(R.string.gesture_no_match);
            Toast.makeText(this, R.string.gesture_no_match, Toast.LENGTH_SHORT).show();
        }
    }
}
