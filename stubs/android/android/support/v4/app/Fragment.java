// Stand-in for the support library's Fragment (its methods obfuscated), on the framework's Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Meets the framework's check that super was called, so a subclass's k() that skips super.k()
 * passes, unlike the support library, which throws SuperNotCalledException.
 */
public class Fragment extends android.app.Fragment {

    /** Creates the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The activity has been created. */
    public void e(Bundle savedInstanceState) {
    }

    /** Resume. */
    public void k() {
    }

    /** Pause. */
    public void l() {
    }

    /** Destroy. */
    public void o() {
    }

    /** The activity. */
    public final Activity i() {
        return getActivity();
    }

    /** The arguments. */
    public final Bundle b() {
        return getArguments();
    }

    public final void b(Bundle args) {
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        k();
    }

    @Override
    public void onPause() {
        super.onPause();
        l();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        o();
    }
}
