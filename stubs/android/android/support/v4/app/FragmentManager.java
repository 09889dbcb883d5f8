// Stand-in for the support library's fragment manager, on the framework's FragmentManager.
package android.support.v4.app;

/**
 * Concrete here; abstract in the support library.
 */
public class FragmentManager {

    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public q a() {
        return new q(manager.beginTransaction());
    }
}
