// Stand-in for the support library's ListFragment (obfuscated as u): a ListView filling the fragment.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class u extends Fragment {

    private ListView listView;
    private ListAdapter adapter;

    /** Attached to the activity. */
    public void a(Activity activity) {
    }

    /** A row is clicked. */
    public void a(ListView l, View v, int position, long id) {
    }

    /** The adapter. */
    public ListAdapter J() {
        return adapter;
    }

    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null)
            listView.setAdapter(adapter);
    }

    /** The activity. */
    public final Activity c() {
        return getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Just a ListView; the support library's ListFragment adds an empty-text view and a
        // progress indicator shown until an adapter is set.
        listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> a(listView, view, position, id));
        return listView;
    }
}
