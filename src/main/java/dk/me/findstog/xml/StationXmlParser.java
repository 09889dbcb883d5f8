/*
 * Builds the train lines from the station XML in one pull-parser pass. A line tag starts fresh
 * station and point lists, and each point is added to the most recent station. At the line's
 * closing tag, linkStations chains the neighbours and builds each station's polyline, and
 * setHeadings gives every point a direction. newPoint wraps a position and pixel x/y in a
 * RoutePoint with its own StopLocation.
 */
package dk.me.findstog.xml;

import android.util.Xml;

import dk.me.findstog.station.GeoPoint;
import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.station.Station;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.StopLocation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Indlaeser S-tog linjerne og deres stationer fra alltog.xml:
 * lines / line id / station name / point lat lon x y.
 */
public class StationXmlParser {

	/**
	 * Station i faar sine egne punkter plus foerste punkt paa station i+1 som polyline. Den
	 * sidste station faar en tom liste.
	 *
	 * @throws IOException hvis filen ikke kan laeses eller parses
	 */
	public static List<TrainLine> parseStations(final InputStream is) throws IOException {
		final List<TrainLine> lines = new ArrayList<TrainLine>();
		try {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");

			TrainLine line = null;
			List<Station> stations = null;
			// Punkterne fra filen for hver station i linjen
			List<List<RoutePoint>> ownPoints = null;

			// getEventType starts at START_DOCUMENT, so the first tag is handled on the first
			// next().
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					final String tag = parser.getName();
					if ("line".equals(tag)) {
						// Tags must nest as line, station, point: a station before any line hits a
						// null list, and a point before any station makes get(-1) throw.
						line = new TrainLine(parser.getAttributeValue(null, "id"));
						stations = new ArrayList<Station>();
						ownPoints = new ArrayList<List<RoutePoint>>();
					} else if ("station".equals(tag)) {
						stations.add(new Station(parser.getAttributeValue(null, "name")));
						ownPoints.add(new ArrayList<RoutePoint>());
					} else if ("point".equals(tag)) {
						// A non-numeric lat, lon, x or y throws NumberFormatException, which is
						// rethrown below as IOException.
						final GeoPoint position = new GeoPoint(
								Double.parseDouble(parser.getAttributeValue(null, "lat")),
								Double.parseDouble(parser.getAttributeValue(null, "lon")));
						ownPoints.get(ownPoints.size() - 1).add(newPoint(position,
								Integer.parseInt(parser.getAttributeValue(null, "x")),
								Integer.parseInt(parser.getAttributeValue(null, "y"))));
					}
				} else if (event == XmlPullParser.END_TAG && "line".equals(parser.getName())) {
					// Linking waits for the line's end tag, since station i needs the first point
					// of station i+1.
					linkStations(stations, ownPoints);
					line.setStations(stations);
					lines.add(line);
				}
			}
		} catch (XmlPullParserException | NumberFormatException e) {
			// The cause is kept, and callers see only IOException whether the XML or a number was
			// bad.
			throw new IOException("Kan ikke parse station xml", e);
		}
		return lines;
	}

	/**
	 * Saetter naboer begge veje og bygger polylinerne med retning
	 */
	private static void linkStations(final List<Station> stations, final List<List<RoutePoint>> ownPoints) {
		// Example: for stations A, B and C, A gets its own points plus B's first point, B gets its
		// own plus C's first, and C gets an empty list and no next.
		for (int i = 0; i < stations.size(); i++) {
			final Station station = stations.get(i);
			final List<RoutePoint> points = new ArrayList<RoutePoint>();
			if (i + 1 < stations.size()) {
				final Station next = stations.get(i + 1);
				station.setNext(next);
				next.setPrevious(station);

				points.addAll(ownPoints.get(i));
				// Kopi, da retningen her kan afvige fra den paa naeste station
				final RoutePoint first = ownPoints.get(i + 1).get(0);
				points.add(newPoint(first.getPosition(), first.getStopInfo().getX(), first.getStopInfo().getY()));
				// setHeadings reads the second-to-last point, so a station followed by another
				// needs at least one point of its own; with none, the list holds only the copy and
				// the read throws.
				setHeadings(points);
			}
			station.setPoints(points);
		}
	}

	/**
	 * Retning i grader (pixel, y nedad) mod naeste punkt; sidste punkt arver retningen foer det
	 */
	private static void setHeadings(final List<RoutePoint> points) {
		// Example: from (10,10) to (20,20), atan2(10,10) gives 45°, which points right and down
		// because y grows downwards; from (10,10) to (10,0) it gives -90°, which points up.
		for (int k = 0; k < points.size() - 1; k++) {
			final StopLocation from = points.get(k).getStopInfo();
			final StopLocation to = points.get(k + 1).getStopInfo();
			points.get(k).setHeading(Math.toDegrees(Math.atan2(to.getY() - from.getY(), to.getX() - from.getX())));
		}
		// The last point has no next point to aim at, so it takes its predecessor's heading.
		points.get(points.size() - 1).setHeading(points.get(points.size() - 2).getHeading());
	}

	private static RoutePoint newPoint(final GeoPoint position, final int x, final int y) {
		// Each RoutePoint gets its own StopLocation, so headings and positions are never shared
		// between points.
		final StopLocation stop = new StopLocation();
		stop.setX(x);
		stop.setY(y);
		final RoutePoint point = new RoutePoint();
		point.setPosition(position);
		point.setStopInfo(stop);
		return point;
	}
}
