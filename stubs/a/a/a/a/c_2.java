// Stand-in for the Fabric SDK entry point: c_2.a(context, kits...) starts the given kits (here the
// crash-reporting kit com.c.a.a.a_2). No network.
package a.a.a.a;

import android.content.Context;

public class c_2 {

    /** Starts each crash-reporting kit given. */
    public static void a(Context context, Object... kits) {
        for (Object kit : kits) {
            // Arguments of any other type are skipped silently here, whereas the SDK it imitates
            // initializes every kit passed.
            if (kit instanceof com.c.a.a.a_2) {
                ((com.c.a.a.a_2) kit).start(context);
            }
        }
    }
}
