/*
 * Fetches traffic messages on a worker thread and hands the list to a handler as message what 18,
 * with the list as obj. doInBackground runs off the main thread and onPostExecute runs on it, so
 * the handler gets the list only after the fetch has ended. A failed fetch sends null.
 */
package dk.me.findstog.rss;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import dk.me.findstog.source.TrainDataSource;
import dk.me.findstog.util.TrainDataException;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Henter RSS meddelelser i baggrunden og sender dem til handleren med what = 18.
 */
public class RssFetchTask extends AsyncTask<Void, Void, List<TogMessage>> {

    private WeakReference<Activity> activityRef;
    private TrainDataSource source;
    private Handler handler;

    public RssFetchTask(Activity activity, TrainDataSource source, Handler handler) {
        this.activityRef = new WeakReference<>(activity);
        this.source = source;
        this.handler = handler;
    }

    /**
     * A failed fetch gives null, which showAlert passes over.
     */
    @Override
    protected List<TogMessage> doInBackground(Void... params) {
        // Only TrainDataException is caught, so a failed fetch still reaches onPostExecute and the
        // handler.
        try {
            return source.fetchMessages();
        } catch (TrainDataException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<TogMessage> messages) {
        // obtainMessage(what, obj) takes a pooled Message with obj set, and a null list is sent in
        // exactly the same way.
        Message message = handler.obtainMessage(18, messages);
        handler.sendMessage(message);
    }
}
