/*
 * Repeatedly turns the trip list into draw items for the map view, one run every 2000 ms on a
 * Handler. Each run finds a trip's line, lets pickStations choose the two nearest stations and a
 * direction, places the train through AppUtils route passes, and hands the items to the view. The
 * elapsed count carries over between runs; at 30000 a message goes to the handler and no further
 * run is scheduled. schedule must be called once to start the cycle.
 */
package dk.me.findstog.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dk.me.findstog.station.GeoPoint;
import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.station.Station;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.StopLocation;
import dk.me.findstog.train.TrainInfo;
import dk.me.findstog.util.AppUtils;
import dk.me.findstog.util.CrashHandler;
import dk.me.findstog.util.LineColors;
import dk.me.findstog.util.RouteResult;
import dk.me.findstog.util.TrainDataException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Task to update train locations in the map view
 * 
 */
public class LinjeUpdater implements Runnable {

	private Context context;
	private List<TrainInfo> trips;
	private List<TrainLine> lineGroups;
	private WeakReference<TogSubImageView> viewRef;
	private Handler handler;
	
	/**
	 * Grows by 2000 per completed run, so the fifteenth run hits exactly 30000 and ends the cycle;
	 * it is also passed to findStopLocation.
	 */
	private int elapsed = 0;
	
	public LinjeUpdater(WeakReference<TogSubImageView> viewRef, Handler handler, Context context,
			List<TrainInfo> trips, List<TrainLine> lineGroups) {
		super();
		this.handler = handler;
		this.context = context;
		this.trips = trips;
		this.lineGroups = lineGroups;
		this.viewRef = viewRef;
	}

	/**
	 * Needs at least two stations, because the two smallest distances are read by index. Returns
	 * the station behind the train first and the one toward its last stop second.
	 */
	private StationPair pickStations(List<Station> stations, TrainInfo tripOb) {
		GeoPoint position = tripOb.getPosition();

		// Find the two closest stations
		List<StationDistance> stationDistances = new ArrayList<StationDistance>();
		for (Station stationOb : stations) {

			// Use first or last point depending on direction
			GeoPoint stationPos;
			// A station with a following station is measured at its first route point; the final
			// station has none, so the last point of the previous station's route is used instead.
			if (stationOb.getNext() != null) {
				stationPos = stationOb.getPoints().get(0).getPosition();
			} else {
				List<RoutePoint> previousPos = stationOb.getPrevious().getPoints();
				stationPos = previousPos.get(previousPos.size() - 1).getPosition();
			}

			// Create distance object
			double distance = AppUtils.distance(stationPos.getLatitude(), stationPos.getLongitude(),
					position.getLatitude(), position.getLongitude());
			StationDistance newStationDist = new StationDistance(this, stationOb, distance);
			stationDistances.add(newStationDist);
		}

		// Sort them to get 2 smallest
		Collections.sort(stationDistances, new DistanceComparator(this));
		Station station1 = stationDistances.get(0).getStation();
		Station station2 = stationDistances.get(1).getStation();

		// Get station index
		int station1Index = AppUtils.indexOfStation(stations, station1.getName());
		int station2Index = AppUtils.indexOfStation(stations, station2.getName());
		int lastStopIndex = AppUtils.indexOfStation(stations, tripOb.getLastStopName());

		// Pick polyline according to direction
		boolean forward = false;
		// Example: nearest station at index 3, next nearest at 4. A last stop at 0 sets forward
		// and gives the pair (4, 3); a last stop at 9 leaves it false and gives (3, 4). Either way
		// the second station lies toward the last stop.
		if (lastStopIndex < station1Index) {
			forward = true;
		}

		Station s1;
		Station s2;
		if (station2Index > station1Index) {
			// When the train ends at the nearest station, that station must come second, so the
			// flag is forced to whichever value puts it there.
			if (lastStopIndex == station1Index) {
				forward = true;
			}

			s1 = forward ? station2 : station1;
			s2 = forward ? station1 : station2;
		} else {
			if (lastStopIndex == station1Index) {
				forward = false;
			}

			s1 = forward ? station1 : station2;
			s2 = forward ? station2 : station1;
		}

		// Create the object and return it
		return new StationPair(this, s1, s2, forward);
	}

	/**
	 * Stop run task
	 */
	public void cancel() {
		handler.removeCallbacks(this);
	}

	/**
	 * Schedule task in 2 seconds
	 */
	public void schedule() {
		handler.postDelayed(this, 2000);
	}

	@Override
	public void run() {
		
		// Create draw objects from trips
		List<TogDrawItem> items = new ArrayList<TogDrawItem>();
		for (TrainInfo tripOb : trips) {

			// Find the line the Train runs on
			String name = tripOb.getName();
			// Trips whose line name is not in the known list are skipped and not drawn.
			if (LineColors.lineNames.contains(name) == false) {
				continue;
			}
			
			TrainLine lineGroup = AppUtils.findLine(lineGroups, name);
			// A missing line, a null station or a route with no station ends the whole run after a
			// report: no repaint and no next schedule.
			if (lineGroup == null) {
				Log.d("linje", "Null linje: " + tripOb);
				TrainDataException ex = new TrainDataException(tripOb.toString(), null); 
				CrashHandler.report(context, ex);
				return;
			}

			// Pick start and end station for draw object
			StationPair pair = pickStations(lineGroup.getStations(), tripOb);
			Station start = pair.getFirst();
			Station end = pair.getSecond();
			boolean forward = pair.isForward();

			if (start == null || end == null) {
				Log.d("laststation", "Null station: " + tripOb);
				TrainDataException ex = new TrainDataException(tripOb.toString(), null); 
				CrashHandler.report(context, ex);
				return;
			}

			// Draw the train on its line
			StopLocation loc = AppUtils.findStopLocation(tripOb.getStops(), elapsed);
			// Each buildRoute pass receives the previous result, so the end station's route points
			// are searched first and the start station's second, beginning from no station and the
			// pair's direction.
			RouteResult initial = new RouteResult(null, 1000000, forward);
			RouteResult secondPass = AppUtils.buildRoute(end.getPoints(), loc, initial);
			RouteResult thirdPass = AppUtils.buildRoute(start.getPoints(), loc, secondPass);

			if (thirdPass.getStation() == null) {
				Log.d("laststation", "Null polyline: " + tripOb);
				TrainDataException ex = new TrainDataException(tripOb.toString(), null); 
				CrashHandler.report(context, ex);
				return;
			}
			TogDrawItem lastPose = new TogDrawItem(thirdPass.getStation(), thirdPass.isForward(), tripOb);
			items.add(lastPose);
		}

		// Tell map view to repaint
		viewRef.get().setTogToDraw(items);
		
		// Ask again in 2 sec, stop after 30 sec
		elapsed += 2000;
		Log.d("Delayed", "Time: " + elapsed);
		if (elapsed == 30000) {
			Message m = handler.obtainMessage();
			m.what = 13;
			handler.sendMessage(m);
			cancel();
		} else {
			schedule();
		}
	}

}
