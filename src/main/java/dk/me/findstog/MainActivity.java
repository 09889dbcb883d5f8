/*
 * Sets up the main map screen: it installs a crash handler, checks Google Play services and, only
 * when that check passes, wires a MainHandler to the map view and a network data source. It then
 * queues the first load message (15) and starts a JsonLoadTask that reports back through the same
 * handler. The handler runs a cycle in which 15 starts loading and 13 starts the next load.
 * onPause and onStop empty the handler queue, and onResume queues 15 again when none is pending.
 * The options menu is passed to the handler once, so it can show the loading and alert items. A
 * nested fragment loads its own layout and resumes, pauses and destroys the AdView it finds.
 */
package dk.me.findstog;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.e;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import dk.me.findstog.gui.TogSubImageView;
import dk.me.findstog.source.NetworkTrainDataSource;
import dk.me.findstog.task.JsonLoadTask;
import dk.me.findstog.util.CrashHandler;

public class MainActivity extends e {

    private Menu optionsMenu;
    /**
     * Stays null when the Play services check fails, which is why every lifecycle method tests it
     * before use.
     */
    private MainHandler messageHandler;

    private Handler getHandler() {
        return messageHandler;
    }

    /**
     * From Honeycomb on, the thread pool executor lets this task run alongside other AsyncTasks
     * instead of waiting in the default serial queue.
     */
    private void executeTask(JsonLoadTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns true only for status 0. Any other status has the object built from it shown, then
     * yields false.
     */
    private boolean checkPlayServices() {
        int status = com.google.android.gms.common.g.a(this);

        if (status != 0) {
            com.google.android.gms.common.g.a(status, this, 0).show();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Each call adds one more 15 to the queue, so callers that may repeat it, such as onResume,
     * check hasMessages(15) first to avoid starting two loads.
     */
    private void sendLoadMessage() {
        Message msg = messageHandler.obtainMessage();
        // Makes the handler start the train loader
        msg.what = 15;
        messageHandler.sendMessage(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed by returning true but does nothing; every other item falls
        // through to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * onPause and onStop clear the handler queue, which breaks the 15 → 13 → reload cycle. It has
     * to be restarted here when the activity comes back; on the first resume onCreate's load
     * message is still queued.
     */
    @Override
    protected void onResume() {
        Log.d("state", "onResume");
        // A null handler means Play services were unavailable in onCreate, so no load cycle was
        // ever started to restart.
        if (messageHandler != null && !messageHandler.hasMessages(15))
            sendLoadMessage();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("state", "onPause");

        // Passing null drops every pending message and posted Runnable, including the render task
        // and reload countdown that MainHandler posts to itself.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("state", "onStop");

        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("state", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("state", "onCreate");
        super.onCreate(savedInstanceState);

        // Installed before any layout or data work, so exceptions thrown later on any thread
        // without their own handler reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        setContentView(R.layout.activity_main);

        // Without Play services no handler exists, so nothing is loaded and the menu is never
        // handed over.
        if (checkPlayServices()) {
            NetworkTrainDataSource dataStore = new NetworkTrainDataSource(getApplicationContext());

            TogSubImageView mapView = (TogSubImageView) findViewById(R.id.togmap);
            // The handler must exist before initialize, because the map view is given it there.
            messageHandler = new MainHandler(this, mapView, dataStore);

            mapView.initialize(this, messageHandler);

            // The 15 goes onto the main looper queue and runs only after onCreate returns. The
            // JsonLoadTask, which gets the same handler, is started right away.
            sendLoadMessage();
            executeTask(new JsonLoadTask(this, dataStore, getHandler()));

            // Forces onCreateOptionsMenu to run again now that a handler exists, so the menu
            // reaches it.
            if (optionsMenu == null)
                invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first menu is stored. Once the handler holds one, later menus are ignored, and
        // setMenu immediately shows the loading item.
        if (messageHandler != null)
            if (messageHandler.getMenu() == null) {
                optionsMenu = menu;
                messageHandler.setMenu(menu);
            }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the fragment_ad layout and, from its overridden callbacks, resumes, pauses or destroys
     * the AdView it looked up.
     */
    public static class AdFragment extends Fragment {

        /**
         * Null until e runs; the guards in k, l and o allow for that.
         */
        private AdView adView;

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            return inflater.inflate(R.layout.fragment_ad, container, false);
        }

        @Override
        public void e(Bundle savedInstanceState) {
            super.e(savedInstanceState);
            // The view is looked up through i() rather than in the view this fragment loaded.
            adView = (AdView) i().findViewById(R.id.adViewMain);
        }

        @Override
        public void k() {
            super.k();
            if (adView != null)
                adView.resume();
        }

        @Override
        public void l() {
            if (adView != null)
                adView.pause();
            super.l();
        }

        @Override
        public void o() {
            if (adView != null)
                adView.destroy();

            super.o();
        }
    }
}
