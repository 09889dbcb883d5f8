/*
 * Holds one S-tog station read from the XML file: its name, the route points that belong to it and
 * links to the previous and next station, which together form a chain along a line. Equality and
 * hashCode look only at the name, lowercased with the default locale, so two stations whose names
 * differ only in case are equal and land in the same hash bucket. The points and links are
 * ignored, and two stations without a name are equal.
 */
package dk.me.findstog.station;

import java.util.List;
import java.util.Locale;

/**
 * En klasse for at holde de S-tog stationer som indlaeses fra xml filen
 * 
 */
public class Station {

	private List<RoutePoint> points;
	private Station previous;
	private String name;
	private Station next;

	public Station() {
	}

	public Station(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPrevious(final Station previous) {
		this.previous = previous;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPoints(final List<RoutePoint> points) {
		this.points = points;
	}

	public List<RoutePoint> getPoints() {
		return points;
	}

	public void setNext(final Station next) {
		this.next = next;
	}

	public Station getPrevious() {
		return previous;
	}

	public Station getNext() {
		return next;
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
        final Station other = (Station) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (other.name == null || !name.toLowerCase(Locale.getDefault())
                .equals(other.name.toLowerCase(Locale.getDefault()))) {
            return false;
        }
        return true;
    }

	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Lowercases exactly as equals does, so equal stations always get equal hash codes.
        result = prime * result + ((name == null) ? 0 : name.toLowerCase(Locale.getDefault()).hashCode());
        return result;
    }
}
