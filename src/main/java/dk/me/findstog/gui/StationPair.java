/*
 * Result of pickStations: the station the train is leaving, the one it heads toward, and the
 * direction flag that run passes on to route building and drawing.
 */
package dk.me.findstog.gui;

import dk.me.findstog.station.Station;

class StationPair {

	/**
	 * Link to outer object
	 */
	final LinjeUpdater outer;
	
	private Station first;
	private Station second;
	private boolean forward;

	public StationPair(LinjeUpdater linjeUpdater, Station first, Station second, boolean forward) {
		super();
		this.outer = linjeUpdater;
		this.first = first;
		this.second = second;
		this.forward = forward;
	}

	public Station getFirst() {
		return first;
	}

	public Station getSecond() {
		return second;
	}

	public boolean isForward() {
		return forward;
	}
}
