/*
 * Immutable result of AppUtils.buildRoute, which passes it back in as best and replaces it only
 * with a strictly nearer point.
 */
package dk.me.findstog.util;

import dk.me.findstog.station.RoutePoint;

/**
 * The route point nearest to a train so far, its distance in metres and the direction.
 */
public class RouteResult {
	private final RoutePoint station;
	/**
	 * Metres, as returned by AppUtils.distance.
	 */
	private final double distance;
	private final boolean forward;

	public RouteResult(final RoutePoint station, final double distance, final boolean forward) {
		this.station = station;
		this.distance = distance;
		this.forward = forward;
	}

	public RoutePoint getStation() {
		return station;
	}

	public double getDistance() {
		return distance;
	}

	public boolean isForward() {
		return forward;
	}
}
