/*
 * Supplies the app's train data through the TrainDataSource interface from three sources: live
 * train positions as JSON over HTTP, the S-tog lines and stations from an XML asset bundled with
 * the app, and service messages from an RSS feed. fetchTrains opens the JSON stream, reads it
 * fully as text with readStream, maps it with Jackson to nested lists and hands the first element
 * to TrainJsonParser. Each fetch method closes its stream in a finally block through closeStream
 * and turns any I/O or parse failure into a TrainDataException.
 */
package dk.me.findstog.source;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import dk.me.findstog.xml.StationXmlParser;
import dk.me.findstog.rss.RssParser;
import dk.me.findstog.rss.TogMessage;
import dk.me.findstog.station.TrainLine;
import dk.me.findstog.train.TrainInfo;
import dk.me.findstog.train.TrainJsonParser;
import dk.me.findstog.util.AppUtils;
import dk.me.findstog.util.TrainDataException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Denne klasse henter json fil online med alle S-tog som koerer i oejeblikket.
 * Denne klasse henter ogsaa station xml fil som kommer med i pakkenen.
 */
public class NetworkTrainDataSource implements TrainDataSource {

	/**
	 * Adressen paa RSS feedet med meddelelser
	 */
	private static String RSS_URL = "http://www.dsb.dk/rss-feeds/s-tog-dagens-rss/";

	/**
	 * One mapper is created per instance and reused by every fetchTrains call.
	 */
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * Only fetchStations uses the context, to open the bundled asset.
	 */
	private Context context;

	public NetworkTrainDataSource(Context context) {
		this.context = context;
	}

	/**
	 * Reads until read returns -1, copying at most 2048 bytes per pass, then decodes all collected
	 * bytes at once as Windows-1252; an empty stream gives an empty string. The stream is not
	 * closed here, since the callers close it.
	 */
	public static final String readStream(final InputStream is)
			throws IOException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		final byte[] data = new byte[2048];
		while ((nRead = is.read(data, 0, data.length)) >= 0) {
			buffer.write(data, 0, nRead);
		}

		return new String(buffer.toByteArray(), Charset.forName("Windows-1252"));
	}

	/**
	 * Accepts null because a fetch may fail before its stream is assigned; a close error is only
	 * logged, so it cannot replace the result or exception already leaving the try block.
	 */
	private static void closeStream(final InputStream isr) {
		if (isr != null) {
			try {
				isr.close();
			} catch (final IOException e) {
				Log.e("close_stream", "InputStream close error!", e);
			}
		}
	}

	/**
	 * Aabner en stream til json responsen
	 * 
	 * @return en stream klar til at blive laest fra
	 * @throws TrainDataException hvis forbindelsen ikke kunne aabnes
	 */
	private InputStream openJsonStream() throws TrainDataException {
		InputStream is;
		// Any failure, including a malformed URL or an HTTP error status raised by getInputStream,
		// is wrapped in a TrainDataException.
		try {
			final URL jsonUrl = new URL(buildJsonUrl());
			final HttpURLConnection jsonConnection = (HttpURLConnection) jsonUrl
					.openConnection();
			is = jsonConnection.getInputStream();
		} catch (final Exception e) {
			e.printStackTrace();
			throw new TrainDataException("Webservice fejlede!!!", e);
		}
		return is;
	}

	/**
	 * The string is rebuilt on every call, so AppUtils.timestamp() is called again for each
	 * request; the rest of the query is fixed.
	 */
	private String buildJsonUrl() {
		return "http://www.dsb.dk/Rejseplan/bin/query.exe/mny"
				+ "?look_minx=11192030&look_maxx=13475813&look_miny=55402804&look_maxy=55983308&tpl=trains2json3"
				+ "&look_json=yes&performLocating=1&look_requesttime="
				+ AppUtils.timestamp()
				+ "&look_nv=get_ageofreport|yes|get_rtmsgstatus|yes|get_rtfreitextmn|yes|interval|30000|intervalstep|2000|get_nstop|yes|get_pstop|yes|get_stopevaids|yes|tplmode|trains2json3|cats|014,048,006"
				+ "&interval=30000&intervalstep=2000&";
	}

    @Override
	public List<TrainInfo> fetchTrains() throws TrainDataException {
		Log.d("Webservice", "Klader webservice");
		InputStream is = null;
        try {
            // vi laeser data ind
            is = openJsonStream();
            final String json = readStream(is);

            // load json list fra stream
            final List<Object> objects = mapper.readValue(json, List.class);
            return TrainJsonParser.parseTrains((List<Object>) objects.get(0));
        } catch (JsonParseException e) {
            e.printStackTrace();
            throw new TrainDataException("Kan ikke parse json", e);
        } catch (JsonMappingException e) {
            e.printStackTrace();
            throw new TrainDataException("Kan ikke mappe json", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new TrainDataException("Kan ikke hente json", e);
        } finally {
            closeStream(is);
        }
	}

    @Override
    public List<TrainLine> fetchStations() throws TrainDataException {
        InputStream is = null;
        try {
            // der indlaeses fra en xml fil med S-tog linierne og stationerne paa disse
            is = this.context.getAssets().open("alltog.xml");
            return StationXmlParser.parseStations(is);
        } catch (IOException e) {
            e.printStackTrace();
            throw new TrainDataException("Xml filen kunne ikke åbnes", e);
        } finally {
            closeStream(is);
        }
    }

    @Override
	public List<TogMessage> fetchMessages() throws TrainDataException {
		InputStream is = null;
        try {
            final URL rssUrl = new URL(RSS_URL);
            final HttpURLConnection connection = (HttpURLConnection) rssUrl.openConnection();
            is = connection.getInputStream();
            return RssParser.parseMessages(is);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new TrainDataException("Rss fil kunne ikke hentes", e);
        } finally {
            closeStream(is);
        }
    }
}
