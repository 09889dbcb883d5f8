/*
 * Represents one S-tog line read from the XML file, identified by its id and holding its stations
 * in the order given. Unlike Station, equality and hashCode compare the id case-sensitively and
 * ignore the station list, so two lines with the same id are equal even if their stations differ;
 * a null id equals only another null id.
 */
package dk.me.findstog.station;

import java.util.List;

/**
 * Denne klasse repraesenterer S-tog linjerne som indlaeses fra xml filen
 * 
 */
public class TrainLine {
	private List<Station> stations;
	private String id;

	public TrainLine() {
	}

	public TrainLine(final String id) {
		this.id = id;
	}

	public List<Station> getStations() {
		return stations;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setStations(final List<Station> stations) {
		this.stations = stations;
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
        final TrainLine other = (TrainLine) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
}
