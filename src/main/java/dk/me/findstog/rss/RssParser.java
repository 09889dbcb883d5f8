/*
 * Turns an RSS 2.0 stream into TogMessage objects with the platform pull parser in a single pass.
 * Values read inside an item are kept in local variables and become one message at the item's
 * closing tag, after which they are reset. Pull-parser and date errors are rethrown as
 * IOException, so callers handle only one exception type.
 */
package dk.me.findstog.rss;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Laeser RSS 2.0 feedet (rss/channel/item) med trafikmeddelelser.
 */
public class RssParser {

    /**
     * Each item gives a message from title, description, pubDate, validFrom and validTo.
     * Elements outside an item are skipped.
     *
     * @throws IOException if the stream or its XML or dates can't be read
     */
    public static List<TogMessage> parseMessages(InputStream is) throws IOException {
        // The English locale lets day and month abbreviations parse whatever the device language
        // is, and Z reads a numeric zone offset.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        List<TogMessage> messages = new ArrayList<>();
        String title = null, text = null;
        Date published = null, validFrom = null, validTo = null;
        boolean inItem = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With a null encoding the parser works out the encoding from the stream itself.
            parser.setInput(is, null);
            // next() first moves past START_DOCUMENT, and the loop stops at END_DOCUMENT even if
            // no item was found, so an empty channel gives an empty list.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for text events, and every comparison below calls equals on a
                // literal, so null is simply not matched.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    // The item check comes first so the flag is set, and every other tag outside
                    // an item, such as the channel's own title, is skipped before it can fill a
                    // field.
                    if ("item".equals(name))
                        inItem = true;
                    else if (!inItem)
                        continue;
                    else if ("title".equals(name))
                        title = parser.nextText();
                    else if ("description".equals(name))
                        text = parser.nextText();
                    else if ("pubDate".equals(name))
                        published = format.parse(parser.nextText().trim());
                    else if ("validFrom".equals(name))
                        validFrom = format.parse(parser.nextText().trim());
                    else if ("validTo".equals(name))
                        validTo = format.parse(parser.nextText().trim());
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    // A field that was missing from the item stays null in the message.
                    messages.add(new TogMessage(title, text, published, validFrom, validTo));
                    // The next item starts empty
                    title = text = null;
                    published = validFrom = validTo = null;
                    inItem = false;
                }
            }
        } catch (XmlPullParserException e) {
            // The parse exception is kept as the cause, so the original XML position stays in the
            // stack trace.
            throw new IOException("Rss feedet kunne ikke parses", e);
        } catch (ParseException e) {
            throw new IOException("Ugyldig dato i rss feedet", e);
        }
        return messages;
    }
}
