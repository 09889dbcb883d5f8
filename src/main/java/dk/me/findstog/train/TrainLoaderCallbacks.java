/*
 * Connects a LoaderManager to a Handler: onCreateLoader builds a TrainDataLoader from the stored
 * context and source, and onLoadFinished passes the TrainResult to deliverResult, which posts one
 * Message per load. A result carrying an error is sent with what 14 and no object; otherwise it is
 * sent with what 11 and the train list as obj. The context is held only weakly so these callbacks
 * do not keep it alive, and once it is collected onCreateLoader passes null to the loader.
 * onLoaderReset has nothing to release.
 */
package dk.me.findstog.train;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import dk.me.findstog.source.TrainDataSource;

import java.lang.ref.WeakReference;

public class TrainLoaderCallbacks implements LoaderManager.LoaderCallbacks<TrainResult> {
    private WeakReference<Context> contextRef;
    private Handler handler;
    private TrainDataSource source;

    public TrainLoaderCallbacks(Context context, TrainDataSource source, Handler handler) {
        this.contextRef = new WeakReference<Context>(context);
        this.source = source;
        this.handler = handler;
    }

    public void deliverResult(final Loader<TrainResult> loader, final TrainResult result) {
        final Message message = handler.obtainMessage();
        if (result.getError() != null) {
            // fejl ved hentning af tog data
            message.what = 14;
        } else {
            // tog data hentet
            message.what = 11;
            message.obj = result.getTrains();
        }
        handler.sendMessage(message);
    }

    @Override
    public Loader<TrainResult> onCreateLoader(int id, Bundle args) {
        return new TrainDataLoader(this.contextRef.get(), source);
    }

    @Override
    public void onLoadFinished(Loader<TrainResult> loader, TrainResult data) {
        this.deliverResult(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<TrainResult> loader) {
    }
}
