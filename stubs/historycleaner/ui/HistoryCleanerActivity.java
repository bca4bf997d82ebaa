// Stand-in for the history cleaner app's screen, which this app opens: a plain screen that says
// what it stands for.
package historycleaner.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class HistoryCleanerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("History cleaner (stand-in for a separate program)");
        setContentView(text);
    }
}
