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
	 * heading stays 0.0 until setHeading is called, and stopInfo stays null unless setStopInfo
	 * is called.
	 */
	private double heading;

	public GeoPoint getPosition() {
		return this.position;
	}

	public void setHeading(final double heading) {
		this.heading = heading;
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

	public double getHeading() {
		return this.heading;
	}
}
