/*
 * Shows one TogMessage taken from the fragment arguments under RSS_DISPLAY_EXTRA: its title, a
 * validity line built from two formatted dates, and its text rendered from HTML.
 */
package dk.me.findstog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.me.findstog.rss.TogMessage;
import dk.me.findstog.util.AppUtils;

/**
 * Vis rssbesked
 */
public class RssDisplayFragment extends Fragment {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rss_display_fragment, container, false);

        // RssListActivity.onRssSelected stores the message under this same key before handing the
        // fragment over.
        Bundle args = b();
        TogMessage msg = args.getParcelable("RSS_DISPLAY_EXTRA");

        TextView textView = (TextView) rootView.findViewById(R.id.rss_display_title);
        textView.setText(msg.getTitle());

        textView = (TextView) rootView.findViewById(R.id.rss_display_gyldighed);
        textView.setText("Gyldig fra " + AppUtils.formatDate(msg.getValidFrom()) + " til " + AppUtils.formatDate(msg.getValidTo()));

        textView = (TextView) rootView.findViewById(R.id.rss_display_text);
        // Html.fromHtml turns markup in the message text into styled text instead of showing tags
        // literally.
        textView.setText(Html.fromHtml(msg.getText()));

        return rootView;
    }
}
