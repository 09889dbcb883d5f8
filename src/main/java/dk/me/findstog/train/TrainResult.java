/*
 * Carries the outcome of one train load: either the train list or the error that stopped it. A
 * non-null error marks a failure, and in that case the trains stay null.
 */
package dk.me.findstog.train;

import dk.me.findstog.util.TrainDataException;

import java.util.List;

/**
 * Denne klasse haandterer tog data resultatet
 * 
 */
public class TrainResult {
	private List<TrainInfo> trains;
	private TrainDataException error;

	public TrainResult() {
	}

	public List<TrainInfo> getTrains() {
		return trains;
	}

	public void setError(final TrainDataException error) {
		this.error = error;
	}

	public void setTrains(final List<TrainInfo> trains) {
		this.trains = trains;
	}

	public TrainDataException getError() {
		return error;
	}
}
