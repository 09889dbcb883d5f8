/*
 * Describes one stop of a train as parsed from the JSON data: a numeric id, a geographic position
 * and a pixel position x, y on the map image. Equality and hashCode depend only on the id, so
 * stops with the same id but different positions are equal; the hash is 31 + id, so id 5 gives 36.
 * x and y stay 0 until set.
 */
package dk.me.findstog.train;

import dk.me.findstog.station.GeoPoint;

/**
 * Hjaelpe klasse til at holde info om naeste station
 * 
 * 
 */
public class StopLocation {
	private GeoPoint position;
	private int id;
	// Pixel paa kortet (togmap.png)
	private int x;
	private int y;

	public StopLocation() {
	}

	public StopLocation(final int id) {
		this.id = id;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setPosition(final GeoPoint position) {
		this.position = position;
	}

	public int getX() {
		return x;
	}

	public void setX(final int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(final int y) {
		this.y = y;
	}

	@Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final StopLocation other = (StopLocation) obj;
        if (id != other.id) {
            return false;
        }
        return true;
    }

	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }
}
