/*
 * Turns integer-coded messages on its queue into map rendering, loading indicators, ads, RSS
 * alerts and a server-error panel. Codes 15 and 13 both call loadJson, which shows the loading
 * item and starts or restarts loader 1. Codes 11 and 12 store train infos and train lines, and 17
 * marks the data as ready. renderMap draws only once all three are present, cancelling any earlier
 * render task. Code 12 also starts an RSS fetch, whose result (18) becomes a blinking alert item.
 * Code 14 shows a reload panel with a countdown; the next render removes it and reloads ads.
 */
package dk.me.findstog;

import android.app.Activity;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dk.me.findstog.gui.LinjeUpdater;
import dk.me.findstog.gui.ReloadCountdown;
import dk.me.findstog.gui.TogSubImageView;
import dk.me.findstog.rss.AlertClickListener;
import dk.me.findstog.rss.RssFetchTask;
import dk.me.findstog.rss.TogMessage;
import dk.me.findstog.source.TrainDataSource;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.TrainInfo;
import dk.me.findstog.train.TrainLoaderCallbacks;
import dk.me.findstog.train.TrainResult;
import dk.me.findstog.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handle messages. Used by MainActivity.
 */
public class MainHandler extends Handler {

    /**
     * Held weakly so that messages still queued do not keep the activity or map view reachable.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<TogSubImageView> mapViewRef;

    private TrainDataSource dataStore;

    /**
     * Null until the activity calls setMenu; the loading and alert methods do nothing while it is
     * null.
     */
    private Menu menu;

    /**
     * These keep their last values across reloads, so a new 11 is drawn against the lines already
     * received.
     */
    private List<TrainLine> trainLines;
    private List<TrainInfo> trainInfos;
    /**
     * Only the latest render task is kept, so it can be cancelled before a new one is posted.
     */
    private LinjeUpdater renderTask;

    /**
     * Set by showServerError and cleared by the next successful render, after it removes the
     * reload panel and reloads ads.
     */
    private boolean reloadNeeded;
    private boolean dataReady;

    public MainHandler(Activity activity, TogSubImageView mapView, TrainDataSource dataStore) {
        activityRef = new WeakReference<>(activity);
        mapViewRef = new WeakReference<>(mapView);
        this.dataStore = dataStore;
    }

    private void showAlert(List<TogMessage> msgs) {
        Activity activity = activityRef.get();

        if (menu != null && msgs != null && !msgs.isEmpty()) {
            MenuItem item = menu.findItem(R.id.action_alert);

            // If the menu lacks the alert item, main_activity_actions is inflated into it first so
            // the item can be found.
            if (item == null) {
                activity.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
                item = menu.findItem(R.id.action_alert);
            }

            item.setVisible(true);
            // A fresh blinking view replaces the action view each time, and its click listener
            // holds this batch of messages.
            ImageView alertImage = (ImageView) activity.getLayoutInflater().inflate(R.layout.alert_action_view, null);
            alertImage.setOnClickListener(new AlertClickListener(activity, msgs, alertImage));
            Animation blink = AnimationUtils.loadAnimation(activity, R.anim.blink);
            alertImage.startAnimation(blink);
            item.setActionView(alertImage);
        }
    }

    private void renderMap() {
        // For example, if 12 arrives before 11, trainInfos is still null and nothing is drawn.
        // When 11 follows and 17 has already been handled, the map renders.
        if ((trainInfos != null) && (trainLines != null) && dataReady) {
            if (reloadNeeded) {
                removeReloadView();
                loadAds();
                reloadNeeded = false;
            }

            hideLoading();

            if (renderTask != null)
                renderTask.cancel();

            renderTask = new LinjeUpdater(mapViewRef, this, activityRef.get(), trainInfos, trainLines);
            // Posting runs the task on this handler's queue, so a queue cleared in onPause drops
            // it if it has not yet run.
            post(renderTask);
        }
    }

    private void loadJson() {
        showLoading();

        // The first load uses initLoader for id 1; later loads restartLoader with fresh callbacks.
        // forceLoad makes each one load now.
        Loader<TrainResult> loader = activityRef.get().getLoaderManager().getLoader(1);
        if (loader == null)
            activityRef.get().getLoaderManager().initLoader(1, null, new TrainLoaderCallbacks(activityRef.get(), dataStore, this)).forceLoad();
        else
            activityRef.get().getLoaderManager().restartLoader(1, null, new TrainLoaderCallbacks(activityRef.get(), dataStore, this)).forceLoad();
    }

    private void showServerError() {

        // Makes the next successful render remove this panel and request ads again.
        reloadNeeded = true;

        final Activity activity = activityRef.get();

        hideLoading();
        RelativeLayout bottomLayout = (RelativeLayout) activity.findViewById(R.id.bottom_view);
        // Any earlier panel is removed first, so repeated 14 messages never stack panels.
        removeReloadView();

        View reloadView = activity.getLayoutInflater().inflate(R.layout.server_reload, bottomLayout, false);
        TextView link = (TextView) reloadView.findViewById(R.id.server_reload_note);

        ReloadCountdown countdown = new ReloadCountdown(link, activity.getApplicationContext(), this);

        ViewSwitcher switcher = (ViewSwitcher) reloadView.findViewById(R.id.switcher);

        // Tapping while child 0 is shown cancels the countdown and switches children; tapping
        // again reschedules it and switches back.
        switcher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViewSwitcher vs = (ViewSwitcher) v;
                if (vs.getDisplayedChild() == 0) {
                    countdown.cancel();
                    vs.showNext();
                } else {
                    countdown.schedule();
                    vs.showPrevious();
                }
            }
        });

        bottomLayout.addView(reloadView);

        // Posting the countdown to this handler starts it.
        post(countdown);
    }

    private void removeReloadView() {
        RelativeLayout bottomLayout = (RelativeLayout) activityRef.get().findViewById(R.id.bottom_view);
        // Only a view with id server_reload is removed, so the inflated server_reload layout must
        // carry that id.
        View reloadView = bottomLayout.findViewById(R.id.server_reload);
        if (reloadView != null)
            bottomLayout.removeView(reloadView);
    }

    private void fetchRss() {
        RssFetchTask fetchTask = new RssFetchTask(activityRef.get(), dataStore, this);

        // Same executor choice as in MainActivity, so the RSS fetch is not queued behind other
        // AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            fetchTask.execute();
    }

    private void showLoading() {

        if (menu != null) {
            Activity activity = activityRef.get();

            MenuItem item = menu.findItem(R.id.action_loading);
            if (item == null) {
                activity.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
                item = menu.findItem(R.id.action_loading);
            }
            item.setVisible(true);
            // Swaps the item's content for the loading_action_view layout while a load runs.
            item.setActionView(R.layout.loading_action_view);
        }
    }

    private void hideLoading() {

        if (menu != null) {
            Activity activity = activityRef.get();

            MenuItem item = menu.findItem(R.id.action_loading);
            if (item == null) {
                activity.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
                item = menu.findItem(R.id.action_loading);
            }
            item.setVisible(false);
            // Both hides the item and drops its action view, so the loading view does not stay
            // attached.
            item.setActionView(null);
        }
    }

    /**
     * Called when data first becomes ready and again after recovery from a server error.
     */
    private void loadAds() {
        AdView adView = (AdView) activityRef.get().findViewById(R.id.adViewMain);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Setting GONE and then restoring the earlier visibility forces a fresh layout pass once
        // the ad has content.
        adView.setAdListener(new AdListener()
        {
            public void onAdLoaded() {
                int visibility = adView.getVisibility();
                adView.setVisibility(View.GONE);
                adView.setVisibility(visibility);
            }
        });

    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * Shows the loading item at once, since the first load is already queued or running when the
     * menu arrives.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
        showLoading();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 15: // start loading train data
                AppUtils.showToast(activityRef.get(), "Json task started!!!");
                loadJson();
                break;
            case 14: // server error
                AppUtils.showToast(activityRef.get(), "Server fejl!!!");
                showServerError();
                break;
            case 11: // train infos received
                // The cast is unchecked: msg.obj must really be a list of TrainInfo, or the
                // failure appears only later, when elements are used.
                trainInfos = (List<TrainInfo>) msg.obj;
                renderMap();
                break;
            case 12: // train lines received
                trainLines = (List<TrainLine>) msg.obj;
                renderMap();
                // Every 12 starts another RSS fetch, not just the first one.
                fetchRss();
                break;
            case 13: // map update finished
                AppUtils.showToast(activityRef.get(), "Gui update finished!!!");
                // Starting the next load when a map update finishes keeps the loop going until the
                // queue is cleared.
                loadJson();
                break;
            case 18: // rss messages received
                AppUtils.showToast(activityRef.get(), "Rss finished!!!");
                showAlert((List<TogMessage>) msg.obj);
                break;
            case 17: // data ready
                // Nothing here resets dataReady, so once it is set, later renders wait only for
                // the lists.
                dataReady = true;
                loadAds();
                renderMap();
                break;
            default:
                super.handleMessage(msg);
        }
    }

}
