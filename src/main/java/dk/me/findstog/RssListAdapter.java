/*
 * Adapts a list of TogMessage to list rows showing each message's title and its formatted
 * publication time. A new row is inflated only when no recycled view is offered; its two TextViews
 * are cached in an RssViewHolder stored as the view's tag and reused on later calls.
 */
package dk.me.findstog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.me.findstog.rss.TogMessage;
import dk.me.findstog.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class RssListAdapter extends ArrayAdapter<TogMessage> {

    /**
     * Weak, so the adapter does not keep the activity reachable; it is used only to get a layout
     * inflater.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Holds the same list given to the superclass, and getView reads titles and dates from it by
     * position.
     */
    private List<TogMessage> rssList;

    public RssListAdapter(Activity activity, List<TogMessage> rssList) {
        super(activity, R.layout.rss_list, rssList);
        this.activityRef = new WeakReference<>(activity);
        this.rssList = rssList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        RssViewHolder viewHolder;

        // Recycled rows skip inflation and findViewById by reusing the holder in their tag.
        if (rowView == null) {
            viewHolder = new RssViewHolder();
            LayoutInflater inflater = activityRef.get().getLayoutInflater();
            rowView = inflater.inflate(R.layout.rss_list, parent, false);
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.rss_label);
            viewHolder.timeView = (TextView) rowView.findViewById(R.id.rss_label_time);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (RssViewHolder) rowView.getTag();
        }

        viewHolder.titleView.setText(rssList.get(position).getTitle());
        // Produces text of the form "Udgivet: " followed by whatever AppUtils.formatDate returns
        // for the date.
        viewHolder.timeView.setText("Udgivet: " + AppUtils.formatDate(rssList.get(position).getPublished()));

        return rowView;
    }
}
