/*
 * Tests the feed screens end to end. The sample feed file is parsed with RssParser and the
 * messages go to RssListActivity in an intent extra. The tests then check the list rows and the
 * ad, the detail view that a tap opens, and the return to the list through the back stack. A third
 * test gives the parser small inline documents. The default time zone is shared by the whole JVM,
 * so every test switches it to Copenhagen and puts it back afterwards.
 */
package dk.me.findstog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import dk.me.findstog.rss.RssParser;
import dk.me.findstog.rss.TogMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The message list and a message, and the feed parser's rules. */
@RunWith(RobolectricTestRunner.class)
public class RssScreensTest {

    /**
     * Keeps the zone that was in force before the test, so that restoreZone can put it back and
     * later tests in the same JVM do not run in Copenhagen time.
     */
    private TimeZone savedZone;

    @Before
    public void copenhagen() {
        savedZone = TimeZone.getDefault();
        // The expected dates and times asserted below are given in this zone, so they hold
        // whatever zone the build machine uses.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Parses the sample feed and opens the list as AlertClickListener does. */
    private RssListActivity openList() throws IOException {
        List<TogMessage> messages;
        // This is a relative path, so the tests must run with the project root as the working
        // directory.
        try (InputStream in = new FileInputStream("stubs/server/data/rss.xml")) {
            messages = RssParser.parseMessages(in);
        }
        // The extra key has to match the one the activity reads. The copy into an ArrayList is
        // needed because putParcelableArrayListExtra takes only an ArrayList.
        Intent intent = new Intent().putParcelableArrayListExtra("RSS_INTENT_EXTRA", new ArrayList<>(messages));
        RssListActivity activity = Robolectric.buildActivity(RssListActivity.class, intent).setup().get();
        // Runs the tasks that setup posted to the main looper, so the list exists before
        // findViewById looks for it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView list(RssListActivity activity) {
        // Expects the ListView to be the first child of fragment_container. Any other view there
        // makes this cast throw.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
    }

    @Test
    public void listShowsEachMessageWithItsDateAndAnAd() throws IOException {
        RssListActivity activity = openList();

        ListView list = list(activity);
        assertEquals(2, list.getCount());
        // A child count of 2, and not only an adapter count of 2, shows that both rows are laid
        // out, so getChildAt below returns real row views.
        assertEquals(2, list.getChildCount());
        assertEquals("Færre tog mellem Hellerup og Holte", text(list.getChildAt(0), R.id.rss_label));
        assertEquals("Udgivet: 14-12-2026 07:30", text(list.getChildAt(0), R.id.rss_label_time));
        assertEquals("Signalfejl ved Valby", text(list.getChildAt(1), R.id.rss_label));
        assertEquals("Udgivet: 15-12-2026 06:45", text(list.getChildAt(1), R.id.rss_label_time));

        View ad = activity.findViewById(R.id.adViewRss);
        assertTrue(ad instanceof AdView);
        assertTrue(ad.isShown());
    }

    @Test
    public void aTapShowsTheMessageAndBackReturnsToTheList() throws IOException {
        RssListActivity activity = openList();
        ListView list = list(activity);

        // Passes the row view, its position and its id, as a real tap would. The idle that follows
        // lets the fragment change take effect.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(getMainLooper()).idle();

        assertEquals("Færre tog mellem Hellerup og Holte", text(activity.getWindow().getDecorView(), R.id.rss_display_title));
        assertEquals("Gyldig fra 14-12-2026 08:00 til 16-12-2026 04:30",
                text(activity.getWindow().getDecorView(), R.id.rss_display_gyldighed));
        String body = text(activity.getWindow().getDecorView(), R.id.rss_display_text);
        assertTrue(body, body.contains("sporarbejde") && body.contains("Forvent længere rejsetid."));
        // The body keeps the words of the description but no tags, so the HTML in the feed is
        // shown as formatted text and not as markup.
        assertFalse(body, body.contains("<b>") || body.contains("<p>"));

        // popBackStackImmediate returns true only when there was an entry to pop, which shows the
        // detail view was added to the back stack. After the pop the title view is gone and both
        // messages are listed again.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        assertNull(activity.findViewById(R.id.rss_display_title));
        assertEquals(2, list(activity).getCount());
    }

    private static List<TogMessage> parse(String xml) throws IOException {
        return RssParser.parseMessages(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parserRules() throws IOException {
        List<TogMessage> two = parse("<rss><channel><item><title>a</title><description>tekst</description></item>"
                + "<item><title>b</title></item></channel></rss>");
        assertEquals("b", two.get(1).getTitle());
        // Only the first item has a description. A null here shows that parsing starts each item
        // with fresh fields.
        assertNull("an item's text does not carry over to the next", two.get(1).getText());
        // A document cut off inside an item fails with an IOException. It does not return the part
        // that was read.
        assertThrows(IOException.class, () -> parse("<rss><channel><item><title>Signalfejl"));
        // A pubDate in a format the parser does not accept also fails with an IOException, rather
        // than giving a message with no date.
        assertThrows(IOException.class, () -> parse(
                "<rss><channel><item><title>x</title><pubDate>14-12-2026</pubDate></item></channel></rss>"));
    }
}
