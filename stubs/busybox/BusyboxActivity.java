// Stand-in for the BusyBox installer app's screen, which this app opens: a plain screen that says
// what it stands for.
package busybox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class BusyboxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("BusyBox installer (stand-in for a separate program)");
        setContentView(text);
    }
}
