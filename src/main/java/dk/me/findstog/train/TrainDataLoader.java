/*
 * Runs TrainDataSource.fetchTrains on the loader's background thread and packs the outcome into a
 * TrainResult, holding the trains on success or the TrainDataException on failure, so errors reach
 * the loader callbacks as data rather than as a thrown exception.
 */
package dk.me.findstog.train;

import android.content.AsyncTaskLoader;
import android.content.Context;

import dk.me.findstog.source.TrainDataSource;
import dk.me.findstog.util.TrainDataException;

/**
 * Loader til S-tog data
 * 
 */
public class TrainDataLoader extends AsyncTaskLoader<TrainResult> {

	private TrainDataSource source;

	public TrainDataLoader(final Context context, final TrainDataSource source) {
		super(context);
		this.source = source;
	}

	public TrainResult loadTrainResult() {
        final TrainResult result = new TrainResult();
        try {
            result.setTrains(source.fetchTrains());
        } catch (TrainDataException e) {
            e.printStackTrace();
            result.setError(e);
        }
        return result;
    }

    @Override
    public TrainResult loadInBackground() {
        return loadTrainResult();
    }
}
