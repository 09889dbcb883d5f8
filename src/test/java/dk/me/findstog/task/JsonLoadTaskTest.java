/*
 * Runs JsonLoadTask with a background executor that runs its work straight away on the calling
 * thread. The result is then taken from the one message the task posts to the main looper. With
 * the packaged station data the message has code 12 and carries the line list, with stations
 * linked and polylines built. When fetching fails the message has code 14 and no object. Malformed
 * station XML makes the parser throw an IOException.
 */
package dk.me.findstog.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dk.me.findstog.source.NetworkTrainDataSource;
import dk.me.findstog.source.TrainDataSource;
import dk.me.findstog.station.GeoPoint;
import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.station.Station;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.util.TrainDataException;
import dk.me.findstog.xml.StationXmlParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class JsonLoadTaskTest {

    /**
     * The looper recycles a Message once handleMessage returns. Message.obtain copies it, so the
     * fields are still there when the test reads them.
     */
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) { received.add(Message.obtain(msg)); }
    };

    @After
    public void resetExecutor() {
        // Restores Robolectric's default executor, so the inline executor does not carry over into
        // other tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private Message load(TrainDataSource source) {
        // Even though executeOnExecutor names THREAD_POOL_EXECUTOR, the override makes the
        // background work run inline, and idle then delivers the result it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new JsonLoadTask(null, source, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  // as MainActivity
        shadowOf(Looper.getMainLooper()).idle();
        // The task must post exactly one message.
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void loadsPackagedLinesWithLinkedStations() {
        Message msg = load(new NetworkTrainDataSource(RuntimeEnvironment.getApplication()));
        assertEquals(12, msg.what);
        List<TrainLine> lines = (List<TrainLine>) msg.obj, expected = new ArrayList<>();
        for (String id : Arrays.asList("A", "B", "Bx", "C", "E", "F", "H"))
            expected.add(new TrainLine(id));
        // The expected lines are built from ids alone. The check is that exactly these lines come
        // back, in this order.
        assertEquals(expected, lines);

        List<Station> a = lines.get(0).getStations();
        Station middle = a.get(1), last = a.get(a.size() - 1);
        assertEquals("Hundige", a.get(0).getName());
        assertEquals("Hillerød", last.getName());
        assertSame(a.get(0), middle.getPrevious());
        assertSame(a.get(2), middle.getNext());
        // The last station has no next station and an empty polyline, because there is no segment
        // beyond the end of the line.
        assertNull(last.getNext());
        assertTrue(last.getPoints().isEmpty());
        // Ishøj's polyline: its own point, then Vallensbæk's position; both head Ishøj -> Vallensbæk
        // in map pixels ((270,478) -> (290,467), y downwards).
        List<RoutePoint> polyline = middle.getPoints();
        assertEquals(2, polyline.size());
        GeoPoint end = polyline.get(1).getPosition(), next = a.get(2).getPoints().get(0).getPosition();
        // A delta of 0 requires the end of each polyline to equal the next station's position
        // exactly.
        assertEquals(next.getLatitude(), end.getLatitude(), 0);
        assertEquals(next.getLongitude(), end.getLongitude(), 0);
        // With y pointing down, dx = 20 and dy = -11, so atan2 gives about -28.81 degrees. Both
        // points on the straight segment must have this heading.
        double heading = Math.toDegrees(Math.atan2(467 - 478, 290 - 270));
        assertEquals(heading, polyline.get(0).getHeading(), 1e-9);
        assertEquals(heading, polyline.get(1).getHeading(), 1e-9);
    }

    @Test
    public void failuresEndInErrorMessageOrIOException() {
        Message msg = load(new NetworkTrainDataSource(RuntimeEnvironment.getApplication()) {
            // Throwing from fetchStations makes the load fail. The task answers with code 14 and a
            // null object, and no exception escapes.
            @Override public List<TrainLine> fetchStations() throws TrainDataException {
                throw new TrainDataException("broken", null);
            }
        });
        assertEquals(14, msg.what);
        assertNull(msg.obj);

        // A mismatched end tag, and a non-numeric x
        for (String xml : Arrays.asList("<lines><line id=\"A\"><station name=\"X\"></line></lines>",
                "<lines><line id=\"A\"><station name=\"X\"><point lat=\"55.6\" lon=\"12.3\" x=\"a\" y=\"1\"/>"))
            assertThrows(IOException.class, () -> StationXmlParser.parseStations(
                    new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }
}
