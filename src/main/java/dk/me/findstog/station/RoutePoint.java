package dk.me.findstog.station;

import dk.me.findstog.train.StopLocation;

/**
 * Denne klasse repraesentere punkterne paa ruten
 * 
 */
public class RoutePoint {
	private GeoPoint position;
	private StopLocation stopInfo;
	/**
	 * distance stays 0.0 until setDistance is called, and stopInfo stays null unless setStopInfo
	 * is called.
	 */
	private double distance;

	public GeoPoint getPosition() {
		return this.position;
	}

	public void setDistance(final double distance) {
		this.distance = distance;
	}

	public void setStopInfo(final StopLocation stopInfo) {
		this.stopInfo = stopInfo;
	}

	public void setPosition(final GeoPoint position) {
		this.position = position;
	}

	public StopLocation getStopInfo() {
		return this.stopInfo;
	}

	public double getDistance() {
		return this.distance;
	}
}
