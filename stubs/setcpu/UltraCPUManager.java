// Stand-in for the CPU governor manager app's screen, which this app opens: a plain screen that
// says what it stands for.
package setcpu;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UltraCPUManager extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("CPU governor manager (stand-in for a separate program)");
        setContentView(text);
    }
}
