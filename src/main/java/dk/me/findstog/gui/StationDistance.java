/*
 * Pairs a station with its computed distance to one train's position, the value DistanceComparator
 * sorts on; it also keeps the LinjeUpdater that created it.
 */
package dk.me.findstog.gui;

import dk.me.findstog.station.Station;

class StationDistance {

	/**
	 * Link to outer object
	 */
	final LinjeUpdater outer;

	private Station station;
	private double distance;

	public StationDistance(LinjeUpdater linjeUpdater, Station station, double distance) {
		super();
		this.outer = linjeUpdater;
		this.station = station;
		this.distance = distance;
	}

	public Station getStation() {
		return station;
	}

	public double getDistance() {
		return distance;
	}
}
