// Stand-in for the support library's FragmentManager: the handle an activity gives to fragment
// adapters and dialog fragments, wrapping the activity's platform android.app.FragmentManager.
package android.support.v4.app;

/**
 * Has no methods, unlike the library's.
 */
public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
