/*
 * Lists TogMessage entries read from its arguments under RSS_INTENT_EXTRA through an
 * RssListAdapter. When attached, it requires the activity to implement RssLineListener; a tapped
 * row's message is passed to that listener.
 */
package dk.me.findstog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.u;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;

import dk.me.findstog.rss.TogMessage;

import java.util.ArrayList;

/**
 * Vis liste over rss-beskeder.
 */
public class RssListFragment extends u {

    /**
     * Assigned in a(Activity) and used for every row tap.
     */
    RssLineListener listener;

    private InterstitialAd interstitialAd;

    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);

        try {
            // A host that does not implement RssLineListener fails here with a message naming it,
            // rather than later on the first tap.
            listener = (RssLineListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RssLineListener");
        }
    }

    @Override
    public void a(ListView l, View v, int position, long id) {
        // Looks up the tapped row's TogMessage by position and passes it to the host.
        TogMessage msg = (TogMessage) J().getItem(position);
        listener.onRssSelected(msg);
    }


    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);

        showInterstitial();

        Bundle args = b();

        // The list must be stored under this key in the arguments, which RssListActivity copies
        // from its intent extras.
        ArrayList<TogMessage> rssList = args.getParcelableArrayList("RSS_INTENT_EXTRA");

        RssListAdapter rssAdapter = new RssListAdapter(c(), rssList);

        a(rssAdapter);
    }

}
