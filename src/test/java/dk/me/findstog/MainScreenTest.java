/*
 * Robolectric tests drive MainActivity through its lifecycle against a local TrainServer that
 * serves files from a temporary directory. setUp starts the server, sends HTTP through it with the
 * proxy properties, and queues AsyncTask work in tasks instead of running it. Tests then call
 * settle to run that work and deliver its results on the main looper, and idleFor to move the
 * paused main clock. Between steps the tests rewrite the served files to make fetches succeed,
 * fail or return less. Helpers draw the view tree into bitmaps, read the map's drawItems by
 * reflection, and build multi-finger touch events.
 */
package dk.me.findstog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import dk.me.findstog.gui.TogDrawItem;
import dk.me.findstog.gui.TogSubImageView;
import dk.me.findstog.rss.TogMessage;
import dk.me.findstog.station.RoutePoint;
import dk.me.findstog.station.Station;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.stub.TrainServer;
import dk.me.findstog.util.LineColors;
import dk.me.findstog.xml.StationXmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as a user meets it: MainActivity started against the stand-in server, with the
 * background tasks run when the test says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * A relative path, resolved from the directory the tests run in; each test works on a copy, so
     * its file edits don't carry over to other tests.
     */
    private static final Path SAMPLE = Paths.get("stubs/server/data");

    /**
     * Filled by the overridden executor; each Runnable is the background half of one AsyncTask.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private Path data;
    private TrainServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("findstog");
        Files.copy(SAMPLE.resolve("trains.json"), data.resolve("trains.json"));
        Files.copy(SAMPLE.resolve("rss.xml"), data.resolve("rss.xml"));
        // 0 is passed as the port, and the port actually used is read back with getPort for the
        // proxy setting.
        server = TrainServer.start(0, data);
        // Java's HTTP proxy properties send requests to the local server, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // With this override, executing a task only adds its background Runnable to tasks, and
        // nothing runs until settle.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    @After
    public void tearDown() throws Exception {
        // Restores the normal executor, so queued tasks don't leak into the next test class.
        ShadowPausedAsyncTask.overrideExecutor(null);
        server.stop();
    }

    private MainActivity start() {
        // Installs the package the activity checks for at start; the test without it expects a
        // dialog and no loading.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // setup runs create, start, resume and visible, so the views have real layout sizes before
        // the asserts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app, runs its first load and lets the opening zoom finish. */
    private MainActivity startAndLoad() {
        MainActivity activity = start();
        settle();
        frames(activity.findViewById(R.id.togmap), 1000);
        return activity;
    }

    /** Runs the queued background work, and what it hands to the main thread, until none is left. */
    private void settle() {
        // This loops because a result handled on the main thread can queue a new task; it ends
        // only when a full pass leaves no task behind.
        do {
            while (!tasks.isEmpty())
                tasks.remove(0).run();
            shadowOf(getMainLooper()).idle();
        } while (!tasks.isEmpty());
    }

    /** Lets time pass as on a screen: the clock moves and a frame is drawn every 100 ms. */
    private static void frames(View view, int millis) {
        // Example: millis = 1000 gives ten steps, at t = 0, 100, … 900.
        for (int t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drawing from the root runs every view's onDraw, as a real frame would.
            draw(view.getRootView());
        }
    }

    private static Bitmap draw(View view) {
        // Under native graphics mode the canvas writes real pixels, which the tests then read with
        // getPixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private static List<TogDrawItem> drawn(MainActivity activity) throws Exception {
        // drawItems is private in TogSubImageView, so reflection reads the very list the map
        // draws.
        Field items = TogSubImageView.class.getDeclaredField("drawItems");
        items.setAccessible(true);
        return (List<TogDrawItem>) items.get(activity.findViewById(R.id.togmap));
    }

    private static PointF onScreen(TogSubImageView map, TogDrawItem item) {
        RoutePoint point = item.getStation();
        // A train's place is its route point's pixel x/y, turned into view pixels with the map's
        // current scale and centre.
        return map.sourceToViewCoord(new PointF(point.getStopInfo().getX(), point.getStopInfo().getY()));
    }

    private static boolean visible(TogSubImageView map, PointF p) {
        // The range is half-open, matching the pixels that getPixel can read.
        return p.x >= 0 && p.y >= 0 && p.x < map.getWidth() && p.y < map.getHeight();
    }

    private static void tap(View view, PointF p) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Down and up at the same place 50 ms apart make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Gives the tap's animations time to run before the caller checks.
        frames(view, 400);
    }

    private static MotionEvent touch(long down, int action, float... xy) {
        // xy holds x,y pairs, one per finger, and each pointer id equals its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments after the coords set meta state 0, buttons 0, precision 1, and device,
        // edge flags, source and flags to 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void startShowsTheMapTheLoadingItemAndTheAdBelow() throws Exception {
        MainActivity activity = start();

        TogSubImageView map = activity.findViewById(R.id.togmap);
        assertTrue(map.isReady());
        // Before settle the fetch is only queued, so the loading item still shows.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_loading).isVisible());
        View ad = activity.findViewById(R.id.adViewMain);
        int[] adAt = new int[2];
        int[] mapAt = new int[2];
        ad.getLocationInWindow(adAt);
        map.getLocationInWindow(mapAt);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The bottom edges match, so the ad sits at the bottom of the map's area.
        assertEquals(mapAt[1] + map.getHeight(), adAt[1] + ad.getHeight());

        settle();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_loading).isVisible());
        // The sample trains.json gives seven drawn trains.
        assertEquals(7, drawn(activity).size());
    }

    @Test
    public void withoutPlayServicesTheDialogShowsAndNothingLoads() {
        // Built directly rather than through start, so the checked-for package is missing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No AsyncTask was executed, so the queue stays empty.
        assertTrue(tasks.isEmpty());
        assertFalse(((TogSubImageView) activity.findViewById(R.id.togmap)).isReady());
    }

    @Test
    public void trainsAreFetchedAgainAfterEachDrawingCycle() throws Exception {
        MainActivity activity = start();
        settle();
        assertEquals(7, drawn(activity).size());

        // Keeps only the first line of the served file, so the next fetch draws a single train.
        Files.write(data.resolve("trains.json"), Files.readAllLines(data.resolve("trains.json")).subList(0, 1));
        // 26 s and then 2 s more bracket the end of the cycle between 26 and 28 s after the first
        // draw.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(26));
        settle();
        assertEquals("no fetch before the cycle ends", 7, drawn(activity).size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(1, drawn(activity).size());

        // A pause without a stop, as under a dialog, does not end the cycle.
        controller.pause().resume();
        Files.copy(SAMPLE.resolve("trains.json"), data.resolve("trains.json"), StandardCopyOption.REPLACE_EXISTING);
        // 30 s is past the end of the next cycle, so the restored file is fetched again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals(7, drawn(activity).size());
    }

    @Test
    public void eachTrainIsDrawnOnItsLineInItsDelayColourAndMovesEveryTwoSeconds() throws Exception {
        MainActivity activity = startAndLoad();
        TogSubImageView map = activity.findViewById(R.id.togmap);
        List<TrainLine> lines;
        try (InputStream in = activity.getAssets().open("alltog.xml")) {
            lines = StationXmlParser.parseStations(in);
        }

        List<TogDrawItem> items = drawn(activity);
        Bitmap shot = draw(map);
        int checkedColours = 0;
        for (TogDrawItem item : items) {
            // TrainLine.equals compares names, so a probe built from the item's line name finds
            // the parsed line.
            TrainLine line = lines.get(lines.indexOf(new TrainLine(item.getLine().getName())));
            boolean onLine = false;
            // A train lies on its line when its pixel x/y equals that of some route point of that
            // line.
            for (Station station : line.getStations())
                for (RoutePoint point : station.getPoints())
                    onLine |= point.getStopInfo().getX() == item.getStation().getStopInfo().getX()
                            && point.getStopInfo().getY() == item.getStation().getStopInfo().getY();
            assertTrue(onLine);
            List<Station> stations = line.getStations();
            // The train counts as forward exactly when its last stop is the first station of the
            // line in the file.
            assertEquals(item.getLine().getLastStopName().equals(stations.get(0).getName()), item.isForward());

            PointF p = onScreen(map, item);
            if (visible(map, p)) {
                int delay = Integer.parseInt(item.getLine().getDelay());
                // The expected colour follows the delay, with separate colours for 0 minutes, 1 to
                // 5 minutes and more than 5.
                int colour = delay == 0 ? 0xFF9BD15D : delay <= 5 ? 0xFFFDB12B : 0xFFFC2B1D;
                // Compared as hex strings, so a failure prints readable values.
                assertEquals(Integer.toHexString(colour), Integer.toHexString(shot.getPixel((int) p.x, (int) p.y)));
                checkedColours++;
            }
        }
        // At least three visible trains must be checked, so the colour check can't pass by finding
        // nothing on screen.
        assertTrue(checkedColours >= 3);

        List<RoutePoint> before = new ArrayList<>();
        items.forEach(item -> before.add(item.getStation()));
        // After one 2-second step the drawn list is replaced by a new one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(items, drawn(activity));
        boolean moved = false;
        // Up to 13 more steps of 2 s, or 26 s, for any train to reach a different route point
        // object; the check is by identity.
        for (int step = 0; step < 13 && !moved; step++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int i = 0; i < before.size(); i++)
                moved |= drawn(activity).get(i).getStation() != before.get(i);
        }
        assertTrue(moved);
    }

    @Test
    public void dragPansPinchZoomsAndTheAdHidesWhileAFingerIsDown() {
        MainActivity activity = startAndLoad();
        TogSubImageView map = activity.findViewById(R.id.togmap);
        View ad = activity.findViewById(R.id.adViewMain);
        PointF center = map.getCenter();
        float scale = map.getScale();

        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 100));
        // The ad hides as soon as a finger is down and comes back on ACTION_UP.
        assertEquals(View.GONE, ad.getVisibility());
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 140, 120));
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 140, 120));
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The drag of (40, 20) view pixels moved the centre back by that amount divided by the
        // scale.
        assertEquals(center.x - 40 / scale, map.getCenter().x, 0.01f);
        assertEquals(center.y - 20 / scale, map.getCenter().y, 0.01f);

        down = SystemClock.uptimeMillis();
        // Pointer index 1 is packed into the action, so these events mean the second finger going
        // down and up.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 60, 200));
        map.dispatchTouchEvent(touch(down, secondDown, 60, 200, 260, 200));
        // The fingers start 200 apart, then 240, then 300, so the span grows 1.5 times and the
        // scale must end up more than 1.2 times bigger.
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 40, 200, 280, 200));
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 10, 200, 310, 200));
        map.dispatchTouchEvent(touch(down, secondUp, 10, 200, 310, 200));
        map.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 10, 200));
        assertTrue(map.getScale() > scale * 1.2f);
    }

    @Test
    public void tapOnATrainShowsItsInfoCardAndATapOnEmptyMapHidesIt() throws Exception {
        MainActivity activity = startAndLoad();
        TogSubImageView map = activity.findViewById(R.id.togmap);
        TogDrawItem delayed = null;
        TogDrawItem onTime = null;
        // Keeps the last visible train that is on time and the last one delayed by more than 5
        // minutes.
        for (TogDrawItem item : drawn(activity)) {
            PointF p = onScreen(map, item);
            if (visible(map, p)) {
                if ("0".equals(item.getLine().getDelay()))
                    onTime = item;
                else if (Integer.parseInt(item.getLine().getDelay()) > 5)
                    delayed = item;
            }
        }

        tap(map, onScreen(map, delayed));
        View card = activity.findViewById(R.id.info_lay);
        assertEquals("mod " + delayed.getLine().getLastStopName(), ((TextView) card.findViewById(R.id.info_title)).getText().toString());
        assertEquals(delayed.getLine().getNextStopName(), ((TextView) card.findViewById(R.id.info_next_stop_value)).getText().toString());
        assertEquals((int) LineColors.colors.get(delayed.getLine().getName()), ((ColorDrawable) card.findViewById(R.id.info_divide_1).getBackground()).getColor());
        assertNotNull(((ImageView) card.findViewById(R.id.info_thumbnail_linje)).getDrawable());
        TextView delay = card.findViewById(R.id.info_delay_value);
        assertEquals(delayed.getLine().getDelay() + " min.", delay.getText().toString());
        // The delay text uses the same colour that a train with this delay gets on the map.
        assertEquals(0xFFFC2B1D, delay.getCurrentTextColor());
        frames(map, 600);
        PointF center = map.getCenter();
        // After the tap and 600 ms, the map is centred on the tapped train to within half a pixel.
        assertEquals(delayed.getStation().getStopInfo().getX(), center.x, 0.5f);
        assertEquals(delayed.getStation().getStopInfo().getY(), center.y, 0.5f);

        tap(map, onScreen(map, onTime));
        View bottom = activity.findViewById(R.id.bottom_view);
        // A tap on a second train replaces the card, so the bottom view still has one child.
        assertEquals(1, ((android.view.ViewGroup) bottom).getChildCount());
        assertEquals("mod " + onTime.getLine().getLastStopName(), ((TextView) bottom.findViewById(R.id.info_title)).getText().toString());
        // An on-time train hides the delay row.
        assertEquals(View.GONE, bottom.findViewById(R.id.info_delay_lay).getVisibility());

        // A point at (2,2) is taken to show no train, so the tap hides the card.
        tap(map, new PointF(2, 2));
        frames(map, 600);
        assertNull(activity.findViewById(R.id.info_lay));
    }

    @Test
    public void failedFetchShowsTheReloadBarWhichCountsDownAndFetchesAgain() throws Exception {
        // Without trains.json the server can't serve the trains, so the first fetch fails.
        Files.delete(data.resolve("trains.json"));
        MainActivity activity = start();
        settle();
        assertTrue(ShadowToast.showedToast("Server fejl!!!"));
        TextView note = activity.findViewById(R.id.server_reload_note);
        // The reload note starts from a 5-second countdown.
        String five = String.format(activity.getString(R.string.reload_server_msg), 5);
        assertEquals(five, note.getText().toString());

        ViewSwitcher switcher = activity.findViewById(R.id.switcher);
        // Switching to child 1 stops the countdown: 10 s pass with no fetch queued and the text
        // unchanged.
        switcher.performClick();
        assertEquals(1, switcher.getDisplayedChild());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(tasks.isEmpty());
        assertEquals(five, note.getText().toString());

        switcher.performClick();
        assertEquals(0, switcher.getDisplayedChild());
        // Switching back resumes the countdown: after 4 s nothing is queued, and at 5 s the note
        // shows 0 and a fetch is queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(tasks.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.format(activity.getString(R.string.reload_server_msg), 0), note.getText().toString());
        assertFalse(tasks.isEmpty());

        // The file is restored before the queued fetch runs, so that fetch succeeds and the reload
        // bar is removed.
        Files.copy(SAMPLE.resolve("trains.json"), data.resolve("trains.json"));
        settle();
        assertNull(activity.findViewById(R.id.server_reload));
        assertEquals(7, drawn(activity).size());
    }

    @Test
    public void trafficMessagesShowABlinkingAlertThatOpensTheList() {
        MainActivity activity = start();
        settle();

        MenuItem alert = shadowOf(activity).getOptionsMenu().findItem(R.id.action_alert);
        assertTrue(alert.isVisible());
        ImageView icon = (ImageView) alert.getActionView();
        // An animation on the icon means it is blinking.
        assertNotNull(icon.getAnimation());
        icon.performClick();
        // The click clears the animation before it opens the list.
        assertNull(icon.getAnimation());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssListActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<TogMessage> messages = next.getParcelableArrayListExtra("RSS_INTENT_EXTRA");
        // The sample feed has two items; the second one's title is checked.
        assertEquals(2, messages.size());
        assertEquals("Signalfejl ved Valby", messages.get(1).getTitle());
    }

    @Test
    public void noAlertWhenTheFeedFailsOrHasNoMessages() throws Exception {
        // Without rss.xml the message fetch fails and the handler gets null.
        Files.delete(data.resolve("rss.xml"));
        MainActivity failed = start();
        settle();
        assertFalse(shadowOf(failed).getOptionsMenu().findItem(R.id.action_alert).isVisible());

        // A valid feed whose channel has no item parses to an empty list, and the alert stays
        // hidden in that case too.
        Files.write(data.resolve("rss.xml"), "<rss version=\"2.0\"><channel><title>S-tog</title></channel></rss>".getBytes());
        MainActivity empty = start();
        settle();
        assertFalse(shadowOf(empty).getOptionsMenu().findItem(R.id.action_alert).isVisible());
    }
}
