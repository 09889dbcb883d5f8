/*
 * Answers every request method alike and ignores the request headers, so a HEAD request still gets
 * the full body and no reply carries a Date header, unlike a real HTTP server, which must leave
 * out that body and send Date when it has a clock.
 */
package dk.me.findstog.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's train-position service and S-tog traffic-message feed, used by the
 * start and the tests. The app keeps its http://www.dsb.dk/... URLs; the JVM proxy settings
 * (http.proxyHost, http.proxyPort) send its requests here, on 127.0.0.1.
 * <ul>
 * <li>/Rejseplan/bin/query.exe/mny?look_minx=..&amp;look_maxx=..&amp;look_miny=..&amp;look_maxy=..:
 * the rows of dataDir/trains.json (one JSON train row per line) whose [1], [2] lie in the look box,
 * as [[row, ..., trailer]] in windows-1252.</li>
 * <li>/rss-feeds/s-tog-dagens-rss/: dataDir/rss.xml as it is.</li>
 * <li>anything else, or a missing data file: 404.</li>
 * </ul>
 * Run: {@code java stubs/server/dk/me/findstog/stub/TrainServer.java <port> [dataDir]} (port 0 = any
 * free port, dataDir defaults to stubs/server/data), or in a JVM: start(port, dataDir), getPort(), stop().
 */
public class TrainServer {

	private static final Pattern ROW_POSITION = Pattern.compile("^\\s*\\[\\s*\"[^\"]*\"\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)");

	private final ServerSocket socket;
	private final Path dataDir;

	private TrainServer(ServerSocket socket, Path dataDir) {
		this.socket = socket;
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception {
		TrainServer server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("TrainServer listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and serves on a daemon thread. */
	public static TrainServer start(int port, Path dataDir) throws IOException {
		TrainServer server = new TrainServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), dataDir);
		daemon(server::acceptLoop);
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "TrainServer");
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				daemon(() -> handle(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void handle(Socket client) {
		try (client) {
			client.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = String.valueOf(in.readLine()).split(" ");
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
				// the headers are read and ignored
			}
			// absolute-form (through a proxy) or origin-form
			String[] target = (request.length > 1 ? request[1] : "").replaceFirst("^[a-zA-Z]+://[^/]*", "").split("\\?", 2);
			OutputStream out = client.getOutputStream();
			try {
				if (target[0].equals("/Rejseplan/bin/query.exe/mny")) {
					byte[] body = trains(target.length > 1 ? target[1] : "").getBytes(Charset.forName("windows-1252"));
					respond(out, "200 OK", "application/json; charset=windows-1252", body);
				} else if (target[0].equals("/rss-feeds/s-tog-dagens-rss/")) {
					respond(out, "200 OK", "application/rss+xml", Files.readAllBytes(dataDir.resolve("rss.xml")));
				} else {
					throw new NoSuchFileException(target[0]);
				}
			} catch (NoSuchFileException e) {
				respond(out, "404 Not Found", "text/plain", ("Not found: " + e.getFile()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The train rows inside the query's look box, as [[row, ..., trailer]]. */
	private String trains(String query) throws IOException {
		Map<String, Long> look = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.matches("look_m(in|ax)[xy]=-?\\d+")) {
				look.put(pair.substring(0, 9), Long.valueOf(pair.substring(10)));
			}
		}
		StringBuilder body = new StringBuilder("[[");
		for (String row : Files.readAllLines(dataDir.resolve("trains.json"), StandardCharsets.UTF_8)) {
			Matcher m = ROW_POSITION.matcher(row);
			if (m.find()) {
				long x = Long.parseLong(m.group(1));
				long y = Long.parseLong(m.group(2));
				if (look.getOrDefault("look_minx", x) <= x && x <= look.getOrDefault("look_maxx", x)
						&& look.getOrDefault("look_miny", y) <= y && y <= look.getOrDefault("look_maxy", y)) {
					body.append(row.trim()).append(",\n");
				}
			}
		}
		// parseTrains skips the last element
		return body.append("[]]]").toString();
	}

	private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}
}
