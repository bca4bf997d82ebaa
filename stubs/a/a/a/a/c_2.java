// Stand-in for the Fabric SDK entry point: c_2.a(context, kits...) starts the given kits once per
// process (here the crash-reporting kit com.c.a.a.a_2). No network.
package a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private static c_2 instance;
    private final Context context;
    private final List<Object> kits = new ArrayList<Object>();

    private c_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts the kits that were not started yet and returns the one instance. */
    public static synchronized c_2 a(Context context, Object... kits) {
        if (instance == null) {
            instance = new c_2(context);
        }
        for (Object kit : kits) {
            if (kit != null && !instance.kits.contains(kit)) {
                instance.kits.add(kit);
                if (kit instanceof com.c.a.a.a_2) {
                    ((com.c.a.a.a_2) kit).start(instance.context);
                }
            }
        }
        return instance;
    }
}
