/*
 * Hosts the RSS message screen. On a fresh start it puts an RssListFragment into
 * fragment_container, passing the intent's extras as its arguments. When a message is chosen
 * through RssLineListener, an RssDisplayFragment carrying that message is installed in the same
 * container. An ad is requested for the adViewRss view on every creation.
 */
package dk.me.findstog;

import android.os.Bundle;
import android.support.v4.app.q;
import android.support.v7.app.e;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dk.me.findstog.rss.TogMessage;

public class RssListActivity extends e implements RssLineListener {

    @Override
    public void onRssSelected(TogMessage msg) {
        RssDisplayFragment displayFragment = new RssDisplayFragment();

        Bundle args = new Bundle();
        // The key must match the one RssDisplayFragment reads.
        args.putParcelable("RSS_DISPLAY_EXTRA",msg);
        displayFragment.b(args);

        q tx = f().a();
        tx.b(R.id.fragment_container, displayFragment);
        tx.a((String) null);
        tx.a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests an ad for adViewRss and attaches a listener that runs once the ad has loaded.
     */
    private void setupAdView()
    {
        AdView adView = (AdView) findViewById(R.id.adViewRss);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Hiding the view and restoring its earlier visibility makes it lay out again once the ad
        // has loaded.
        adView.setAdListener(new AdListener()
        {
            public void onAdLoaded() {
                int visibility = adView.getVisibility();
                adView.setVisibility(View.GONE);
                adView.setVisibility(visibility);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss_list);

        setupAdView();

        // The list fragment is added only when the layout contains fragment_container.
        if (findViewById(R.id.fragment_container) != null) {
            // On re-creation the fragment manager restores the existing fragment, so adding
            // another would put two in the container.
            if (savedInstanceState != null) {
                return;
            }

            RssListFragment firstFragment = new RssListFragment();
            // The extras must hold the message list under RSS_INTENT_EXTRA, which RssListFragment
            // reads.
            firstFragment.b(getIntent().getExtras());

            f().a()
                    .a(R.id.fragment_container, firstFragment)
                    .a();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_list, menu);
        // Returning true lets the inflated rss_list menu be shown.
        return true;
    }
}
