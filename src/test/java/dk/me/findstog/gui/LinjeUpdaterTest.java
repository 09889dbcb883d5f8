/*
 * Parses a single line, A, from inline XML and runs LinjeUpdater directly. A recording view takes
 * the place of the image view, and a handler records the codes of the messages it receives. The
 * first frame is drawn inside the synchronous run call. Later frames come only when the test moves
 * the main looper's clock, so each idleFor decides how many frames and messages have arrived. Each
 * assertion names the station and the point index on that station's polyline where a train was
 * drawn, and whether it was drawn as forward.
 */
package dk.me.findstog.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import dk.me.findstog.station.GeoPoint;
import dk.me.findstog.station.Station;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.StopLocation;
import dk.me.findstog.train.TrainInfo;
import dk.me.findstog.util.TrainDataException;
import dk.me.findstog.xml.StationXmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinjeUpdaterTest {

    // Line A: S0..S3 due east along lat 55.7, each with its station point and a midpoint to the
    // next (x, y as in alltog.xml's projection).
    private static final String XML = "<lines><line id=\"A\">"
            + "<station name=\"S0\"><point lat=\"55.7\" lon=\"12.0\" x=\"14\" y=\"366\"/><point lat=\"55.7\" lon=\"12.05\" x=\"50\" y=\"366\"/></station>"
            + "<station name=\"S1\"><point lat=\"55.7\" lon=\"12.1\" x=\"86\" y=\"366\"/><point lat=\"55.7\" lon=\"12.15\" x=\"121\" y=\"366\"/></station>"
            + "<station name=\"S2\"><point lat=\"55.7\" lon=\"12.2\" x=\"157\" y=\"366\"/><point lat=\"55.7\" lon=\"12.25\" x=\"193\" y=\"366\"/></station>"
            + "<station name=\"S3\"><point lat=\"55.7\" lon=\"12.3\" x=\"229\" y=\"366\"/></station>"
            + "</line></lines>";

    /**
     * Records each list passed to setTogToDraw instead of drawing it, so drawn.get(n) is the nth
     * frame and each item in it is one train.
     */
    static class RecordingView extends TogSubImageView {
        final List<List<TogDrawItem>> drawn = new ArrayList<>();

        RecordingView(Context context) { super(context); }

        @Override public void setTogToDraw(List<TogDrawItem> items) { drawn.add(items); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingView view = new RecordingView(context);
    /**
     * The handler is bound to the main looper, so messages reach this list only while the test
     * idles that looper.
     */
    private final List<Integer> whats = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) { whats.add(msg.what); }
    };
    private List<TrainLine> lines;
    private List<Station> s;

    @Before
    public void parseLine() throws Exception {
        lines = StationXmlParser.parseStations(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
        // The stations of line A in XML order, so s.get(i) is station Si.
        s = lines.get(0).getStations();
    }

    /**
     * All positions lie on latitude 55.7, so only the longitudes separate the stations, the train
     * and its stops. The name selects the line, and lastStop is where the train ends.
     */
    private static TrainInfo train(String name, String lastStop, double lon, double... stopLons) {
        TrainInfo t = new TrainInfo();
        t.setName(name);
        t.setLastStopName(lastStop);
        t.setPosition(new GeoPoint(55.7, lon));
        t.setStops(new ArrayList<>());
        for (double stopLon : stopLons) {
            StopLocation stop = new StopLocation();
            stop.setPosition(new GeoPoint(55.7, stopLon));
            t.getStops().add(stop);
        }
        return t;
    }

    private void run(TrainInfo... trains) {
        // Calls run on the test thread, so the first frame is already recorded when this returns.
        new LinjeUpdater(new WeakReference<>(view), handler, context, Arrays.asList(trains), lines).run();
    }

    private void assertDrawn(int frame, int item, Station station, int point, boolean forward) {
        TogDrawItem drawn = view.drawn.get(frame).get(item);
        // assertSame requires the exact RoutePoint object from the parsed station, not one equal
        // to it. Index 0 is the station's own point, index 1 its midpoint, and the last index the
        // next station's position, which is added at the end of each polyline.
        assertSame(station.getPoints().get(point), drawn.getStation());
        assertEquals(forward, drawn.isForward());
    }

    @Test
    public void drawsOnPolylineOfTwoNearestStationsInTravelDirection() {
        // Train 1 is given "s3" in lower case, so the test relies on the last-stop match ignoring
        // case.
        run(train("A", "s3", 12.12, 12.05),  // to the last station (name in other case); stop beyond S1
                train("A", "S0", 12.29, 12.28),  // to the first, nearest the last station S3
                train("A", "S1", 12.12, 12.15),  // ends at its nearest S1, second S2 east of it
                train("A", "S1", 12.08, 12.06),  // ends at its nearest S1, second S0 west of it
                train("Re", "X", 12.1, 12.1),    // a line LineColors lacks: skipped
                train("A", "S3", 12.100001, 12.2)); // at S1, S2 under a metre nearer than S0

        // Six trains go in but five items are drawn, because the train on line "Re" is dropped.
        assertEquals(5, view.drawn.get(0).size());
        // Only S1's and S2's polylines are searched: S1's station point, not S0's midpoint.
        assertDrawn(0, 0, s.get(1), 0, false);
        // S3 sits at the end of S2's polyline.
        assertDrawn(0, 1, s.get(2), 2, true);
        // This train is at lon 12.12 with its stop at 12.15 and ends at S1. It is expected forward
        // at S1's midpoint, lon 12.15.
        assertDrawn(0, 2, s.get(1), 1, true);
        // This train is at lon 12.08 with its stop at 12.06 and ends at S1. It is expected
        // backward at S0's midpoint, lon 12.05.
        assertDrawn(0, 3, s.get(0), 1, false);
        // At lon 12.100001, S2 is 0.099999 degrees away and S0 is 0.100001 degrees away. At
        // latitude 55.7 one degree of longitude is about 62.7 km, so S2 is nearer by only about
        // 0.13 m, and the choice must still go to S2.
        assertDrawn(0, 4, s.get(2), 0, false);
    }

    @Test
    public void followsStopsEveryTwoSecondsAndEndsAfterThirty() {
        // The stops are at 12.101, 12.16 and 12.24. The loop makes 13 steps of 2 s, which is 26 s
        // of simulated time and adds frames 1 to 13 after the first.
        run(train("A", "S3", 12.12, 12.101, 12.16, 12.24));
        for (int i = 1; i < 14; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertDrawn(0, 0, s.get(1), 0, false);
        assertDrawn(1, 0, s.get(1), 1, false);   // the point nearest to the stop
        // The stop at 12.24 is nearest to S2's midpoint at 12.25.
        assertDrawn(2, 0, s.get(2), 1, false);
        assertDrawn(13, 0, s.get(2), 1, false);  // past the end: the last stop
        // Fourteen frames are the first one plus one for each 2-second step. No message has been
        // sent yet.
        assertEquals(14, view.drawn.size());
        assertTrue(whats.isEmpty());

        // The fourteenth step, at 28 s, draws a fifteenth frame and delivers message 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(15, view.drawn.size());
        assertEquals(Arrays.asList(13), whats);

        // Ten more seconds give no frames and no messages, which shows the updater stopped
        // scheduling itself after message 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(15, view.drawn.size());
        assertEquals(Arrays.asList(13), whats);
    }

    @Test
    public void trainOnMissingLineIsReportedAndStopsDrawing() {
        // Line B is not in the parsed XML. The valid train on line A comes first, yet the tests
        // expect that nothing is drawn at all.
        run(train("A", "S3", 12.12, 12.1), train("B", "S3", 12.12, 12.1));

        // There is exactly one error entry under the CrashHandler tag, and it carries a
        // TrainDataException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashHandler");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).throwable instanceof TrainDataException);

        // Four simulated seconds cover two 2-second steps, and still no frame is drawn and no
        // message is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(view.drawn.isEmpty());
        assertTrue(whats.isEmpty());
    }
}
