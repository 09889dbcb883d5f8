/*
 * Opens the traffic-message list when the alert icon is tapped. The listener keeps the messages
 * and the icon it was built with. onClick first stops the icon's animation, then starts
 * RssListActivity with a copy of the messages as a parcelable list extra.
 */
package dk.me.findstog.rss;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import dk.me.findstog.RssListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Et tryk paa alarm-ikonet stopper blinket og viser listen med meddelelser.
 */
public class AlertClickListener implements View.OnClickListener {

    /**
     * Held weakly, so a listener that stays attached to a view does not keep the activity
     * reachable.
     */
    private WeakReference<Activity> activityRef;
    private List<TogMessage> messages;
    private ImageView alertImage;

    public AlertClickListener(Activity activity, List<TogMessage> messages, ImageView alertImage) {
        this.activityRef = new WeakReference<>(activity);
        this.messages = messages;
        this.alertImage = alertImage;
    }

    /**
     * RssListFragment reads the messages from the extras under RSS_INTENT_EXTRA.
     */
    @Override
    public void onClick(View v) {
        alertImage.clearAnimation();
        Activity activity = activityRef.get();
        Intent intent = new Intent(activity, RssListActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, while the field may hold any List, so
        // the messages are copied into one here.
        intent.putParcelableArrayListExtra("RSS_INTENT_EXTRA", new ArrayList<>(messages));
        activity.startActivity(intent);
    }
}
