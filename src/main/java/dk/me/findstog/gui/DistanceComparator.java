/*
 * Orders StationDistance objects by ascending distance so LinjeUpdater can sort and take the
 * nearest stations; the raw compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package dk.me.findstog.gui;

import java.util.Comparator;

public class DistanceComparator implements Comparator {

	/**
	 * Reference to outer object
	 */
	final LinjeUpdater updater;
	
	public DistanceComparator(LinjeUpdater updater) {
		this.updater = updater;
	}

	public int compareDistance(StationDistance station1, StationDistance station2) {
		double st1 = station1.getDistance();
		double st2 = station2.getDistance();
		return Double.compare(st1, st2);
	}
	
	@Override
	public int compare(Object object1, Object object2) {
		return compareDistance((StationDistance) object1, (StationDistance) object2);
	}
}
