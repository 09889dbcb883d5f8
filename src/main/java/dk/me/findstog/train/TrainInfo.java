/*
 * Holds what is known about one running train, filled in from the positional fields of the JSON
 * data: name, id, delay as text, the names of the last, previous and next stops, the current
 * geographic position and the list of stops. Every field is null until its setter is called, and
 * setStops keeps the list it is given. The previous stop name can only be set; it is read back
 * only through toString, whose output leaves out the stop list.
 */
package dk.me.findstog.train;

import dk.me.findstog.station.GeoPoint;

import java.util.List;

/**
 * Dette er en info klass om et tog, indlaest fra json fil
 */
public class TrainInfo {
	private String id;
	private String name;
	private String delay;
	private String lastStopName;
	private String prevStopName;
	private String nextStopName;
	private GeoPoint position;
	private List<StopLocation> stops;

	public String getId() {
		return id;
	}

	public void setPosition(final GeoPoint position) {
		this.position = position;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setStops(final List<StopLocation> stops) {
		this.stops = stops;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(final String delay) {
		this.delay = delay;
	}

	public String getLastStopName() {
		return lastStopName;
	}

	public void setLastStopName(final String lastStopName) {
		this.lastStopName = lastStopName;
	}

	public String getNextStopName() {
		return nextStopName;
	}

	public void setPrevStopName(final String prevStopName) {
		this.prevStopName = prevStopName;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void setNextStopName(final String nextStopName) {
		this.nextStopName = nextStopName;
	}

	public List<StopLocation> getStops() {
		return stops;
	}

	@Override
	public String toString() {
		return "JTog [id=" + id + ", navn=" + name + ", delay=" + delay
				+ ", lastStopName=" + lastStopName + ", prevStopName="
				+ prevStopName + ", nextStopName=" + nextStopName
				+ ", position=" + position + "]";
	}

}
