/*
 * Starts MainActivity once so a person can look at it, with nothing asserted. The test points
 * external storage at a chosen folder and sends the update and promo requests to a local address.
 * It then pumps the main looper for about two seconds, lays out the window at a fixed size, and
 * prints the page titles, the space texts and the shown rows. Last, it draws the window into a
 * bitmap saved as a PNG. NATIVE graphics mode is what lets the draw produce real pixels.
 */
package com.lannovia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lannovia.activity.MainActivity;
import com.lannovia.explorer.ultimate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine: launches MainActivity under Robolectric, its host here, with the device's external
 * storage at the folder given by -Dstorage=DIR, lets the panels load, prints what the screen shows and writes
 * target/screenshot.png. Run: mvn -B test -Dtest=Start -Dstorage=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Without -Dstorage the folder is target/storage. It is made absolute because the shadow
        // environment is given this path.
        File storage = new File(System.getProperty("storage", "target/storage")).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // the update check and the promo image go to this machine unless the command line points them elsewhere
        System.setProperty("lannovia.update.url", System.getProperty("lannovia.update.url", "http://127.0.0.1:9/update.json"));
        System.setProperty("lannovia.promo.url", System.getProperty("lannovia.promo.url", "http://127.0.0.1:9/promo.jpg"));
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty rounds of 100 ms give about two seconds. The looper is idled after each sleep so
        // that results posted by background work are handled.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View decor = activity.getWindow().getDecorView();
        // Exact 1080x1920 specs give the window the size of the bitmap it is drawn into below.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);

        StringBuilder out = new StringBuilder("Panels:");
        for (int i = 0; i < MainActivity.viewPager.getAdapter().getCount(); i++) {
            // The current page's title is bracketed; with page 0 current the line would start
            // "Panels:  [DASHBOARD]".
            out.append(i == MainActivity.viewPager.getCurrentItem() ? "  [" : "  ")
                    .append(MainActivity.viewPager.getAdapter().getPageTitle(i))
                    .append(i == MainActivity.viewPager.getCurrentItem() ? "]" : "");
        }
        out.append("\nSpace: ").append(text(activity, R.id.avail_space)).append(" / ").append(text(activity, R.id.total_space));
        out.append("\nRows of the panel shown:");
        for (String name : TestSupport.rowNames()) {
            out.append("\n  ").append(name);
        }
        System.out.println(out);

        // ARGB_8888 gives each pixel its own alpha, and PNG ignores the quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * A missing view gives an empty string, so the printout still completes.
     */
    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
