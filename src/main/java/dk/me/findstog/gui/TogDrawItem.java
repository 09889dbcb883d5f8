package dk.me.findstog.gui;

import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.train.TrainInfo;

/**
 * One train to draw: the route point it sits at, its direction of travel and its trip data. All
 * three are fixed at construction.
 */
public class TogDrawItem {

	/**
	 * Reference to polyline which train rides on
	 */
	private RoutePoint station;

	/**
	 * Is the train going forward on the track
	 */
	private boolean forward;

	/**
	 * Information about the train
	 */
	private TrainInfo line;
	
	public TogDrawItem(RoutePoint station, boolean forward, TrainInfo line) {
		super();
		this.station = station;
		this.forward = forward;
		this.line = line;
	}

	public RoutePoint getStation() {
		return station;
	}

	public boolean isForward() {
		return forward;
	}

	public TrainInfo getLine() {
		return line;
	}

}
