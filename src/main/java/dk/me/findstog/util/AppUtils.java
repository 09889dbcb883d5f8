/*
 * Stateless static helpers shared across the app. The geo distance is used by buildRoute to
 * compare every route point with a stop's position and keep the nearest one. The name lookups
 * build a probe object and rely on its equals, and the formatters make a new SimpleDateFormat on
 * each call.
 */
package dk.me.findstog.util;

import android.content.Context;
import android.widget.Toast;

import dk.me.findstog.station.GeoPoint;
import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.station.Station;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.StopLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the app.
 */
public final class AppUtils {

	/**
	 * A private constructor means the class can't be instantiated.
	 */
	private AppUtils() {
	}

	/**
	 * Great-circle (haversine) distance in metres.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		// Example: two points 0.01 degrees of latitude apart on the same longitude give dLat of
		// about 0.0001745 rad, so the result is about 2 × 6371000 × 0.0000873, which is about 1112
		// m.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.pow(Math.sin(dLon / 2), 2);
		// 6371000 is the mean Earth radius in metres, so the result is in metres.
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Index of the station with that name, ignoring case as Station.equals does; -1 when none.
	 */
	public static int indexOfStation(List<Station> stations, String name) {
		// indexOf calls equals on the probe, so a Station made from the name alone matches the
		// listed one.
		return stations.indexOf(new Station(name));
	}

	/**
	 * The line with that id, or null.
	 */
	public static TrainLine findLine(List<TrainLine> lines, String name) {
		// The index lookup works the same way as indexOfStation, through TrainLine.equals on a
		// name-only probe.
		int index = lines.indexOf(new TrainLine(name));
		return (index < 0) ? null : lines.get(index);
	}

	/**
	 * The stops are positions 2000 ms apart. Past the end of the list the last one is used.
	 */
	public static StopLocation findStopLocation(List<StopLocation> stops, int elapsed) {
		// Example: elapsed 5000 gives index 2; with three stops, elapsed 9000 gives 4, which is
		// clamped to 2. An empty list makes get(-1) throw.
		return stops.get(Math.min(elapsed / 2000, stops.size() - 1));
	}

	/**
	 * The point nearest to the stop's position, if it is nearer than best; else best.
	 */
	public static RouteResult buildRoute(List<RoutePoint> points, StopLocation loc, RouteResult best) {
		GeoPoint pos = loc.getPosition();
		// The search starts from best, so a point wins only if it beats the earlier result, and
		// best itself is returned when no point is nearer.
		RouteResult result = best;
		for (RoutePoint point : points) {
			GeoPoint p = point.getPosition();
			double d = distance(p.getLatitude(), p.getLongitude(), pos.getLatitude(), pos.getLongitude());
			// The comparison is strict, so on equal distances the earlier point is kept.
			if (d < result.getDistance()) {
				result = new RouteResult(point, d, best.isForward());
			}
		}
		return result;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The current time for the request's look_requesttime.
	 */
	public static String timestamp() {
		// A fresh formatter per call means no SimpleDateFormat state is shared between threads.
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
	}

	public static String formatDate(Date date) {
		// Uses the device locale, while timestamp uses a fixed US locale.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(date);
	}
}
