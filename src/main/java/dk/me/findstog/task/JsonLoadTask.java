/*
 * Loads the train lines from a TrainDataSource on a worker thread and reports the outcome to a
 * handler on the main thread. doInBackground stores any TrainDataException in error, and
 * onPostExecute picks the message code from that field rather than from a null result.
 */
package dk.me.findstog.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import dk.me.findstog.source.TrainDataSource;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.util.TrainDataException;

import java.util.List;

/**
 * Indlaeser S-tog linjerne i baggrunden og sender dem til handleren (what = 12, eller 14 ved fejl)
 */
public class JsonLoadTask extends AsyncTask<Void, Void, List<TrainLine>> {

	private TrainDataSource source;
	private Handler handler;
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground has returned.
	 */
	private TrainDataException error;

	public JsonLoadTask(final Activity activity, final TrainDataSource source, final Handler handler) {
		this.source = source;
		this.handler = handler;
	}

	@Override
	protected List<TrainLine> doInBackground(final Void... params) {
		try {
			return source.fetchStations();
		} catch (TrainDataException e) {
			e.printStackTrace();
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(final List<TrainLine> lines) {
		// A pooled empty message; what, and obj on success, are filled in below.
		final Message message = handler.obtainMessage();
		// On error no obj is attached; on success the list is sent even if it is empty.
		if (error != null) {
			// fejl ved indlaesning af stationer
			message.what = 14;
		} else {
			// linjer indlaest
			message.what = 12;
			message.obj = lines;
		}
		handler.sendMessage(message);
	}
}
