/*
 * Immutable position pair with no range check; AppUtils reads its two values for distance, and
 * toString gives for example "(55.6, 12.5)".
 */
package dk.me.findstog.station;

/**
 * En position i grader (bredde, laengde)
 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return "(" + latitude + ", " + longitude + ")";
	}
}
