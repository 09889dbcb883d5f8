package dk.me.findstog.train;

import dk.me.findstog.station.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Hjaelpe klasse til at parse json data
 * 
 */
public class TrainJsonParser {

	/**
	 * Coordinates arrive as integers scaled by one million, so 12568337 becomes 12.568337. y is
	 * passed to GeoPoint first, then x.
	 */
	private static GeoPoint toGeoPoint(final int x, final int y) {
		return new GeoPoint(y / 1E6, x / 1E6);
	}

	/**
	 * Saadan laeses informationen om et tog:
	 * 
	 * info[0]; //Tog Navn<br>
	 * info[1]; //Position<br>
	 * info[2]; //Position<br>
	 * info[3]; //Togets ID<br>
	 * info[6]; //delay<br>
	 * info[7]; //sidste stationsnavn<br>
	 * info[8]; //liste med stop<br>
	 * info[9]; //forrige stop<br>
	 * info[11]; //Næste stop
	 * 
	 * Et stop i listen:
	 * 
	 * stop[0]; //Position<br>
	 * stop[1]; //Position<br>
	 * stop[2]; //Id<br>
	 * 
	 * @param jtog listen med tog fra json data (det sidste element springes over)
	 * @return en liste med TrainInfo
	 */
	public static List<TrainInfo> parseTrains(final List<Object> jtog) {
		final List<TrainInfo> result = new ArrayList<TrainInfo>();

        // The loop stops at size() - 1, so the last element is skipped. An empty list gives -1,
        // and the result is empty.
        for (int i = 0; i < jtog.size() - 1; i++) {
            final List<Object> tog = (List<Object>) jtog.get(i);
            final TrainInfo info = new TrainInfo();
            // Fields are picked by index. A shorter row leaves later fields null, and indexes 4, 5
            // and 10 are ignored.
            for (int j = 0; j < tog.size(); j++) {
                switch (j) {
                    case 0:
                        info.setName(String.valueOf(tog.get(j)).trim());
                        break;
                    case 1:
                        // Indexes 1 and 2 are read together, so a row ending at index 1 throws
                        // IndexOutOfBoundsException. Both values must map to Integer, or the cast
                        // throws.
                        info.setPosition(toGeoPoint((Integer) tog.get(j),
                                        (Integer) tog.get(j + 1))
                        );
                        break;
                    case 3:
                        info.setId(String.valueOf(tog.get(j)).trim());
                        break;
                    case 6:
                        info.setDelay(String.valueOf(tog.get(j)).trim());
                        break;
                    case 7:
                        info.setLastStopName(String.valueOf(tog.get(j))
                                .trim());
                        break;
                    case 8:
                        info.setStops(parseLocations((List<Object>) tog
                                .get(j)));
                        break;
                    case 9:
                        info.setPrevStopName(String.valueOf(tog.get(j))
                                .trim());
                        break;
                    case 11:
                        info.setNextStopName(String.valueOf(tog.get(j))
                                .trim());
                        break;
                }
            }
            result.add(info);
        }
		return result;
	}

	private static List<StopLocation> parseLocations(final List<Object> list) {
		final List<StopLocation> result = new ArrayList<StopLocation>();
        // A non-list element fails only here, during iteration. Each stop needs at least three
        // entries, and extra entries are ignored.
        for (final List<Object> stopData : (List<List<Object>>) (List) list) {
            final StopLocation location = new StopLocation();
            location.setPosition(toGeoPoint((Integer) stopData.get(0),
                    (Integer) stopData.get(1)));
            location.setId((Integer) stopData.get(2));
            result.add(location);
        }
		return result;
	}
}
