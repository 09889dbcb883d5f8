// Stand-in for the support library's activity base (obfuscated as e), on the framework's Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class e extends Activity {

    /** The fragment manager. */
    public FragmentManager f() {
        // A new wrapper each call; the support library keeps one manager.
        return new FragmentManager(getFragmentManager());
    }
}
