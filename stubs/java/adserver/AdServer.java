package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the ad server behind ApiService and ADShow.MService, for local runs and tests; plain
 * JDK, no Android. Serves under /api/:
 * <ul>
 * <li>GET V2_Medium?MediumCode=M&amp;serial_no=S answers the file M.json of the folder (the medium's
 * settings); with PositionType=-1 it answers M.positions.json (the slot config, "[]" when that file is
 * absent). An unknown M (no M.json) gets {"Enabled":false}.</li>
 * <li>POST Device and POST Logs print the body as one line on standard output, prefixed with the path
 * ("Device {...}", "Logs {...}"), keep the line for {@link #lines()}, and answer 200.</li>
 * </ul>
 * Run: {@code java -cp target/classes adserver.AdServer <port> <folder>} (port 0 picks a free one), or
 * in-process with {@link #start(int, String)} and {@link #stop()}.
 */
public final class AdServer {
	private static final String PREFIX = "/api/";
	private static final List<String> LINES = new ArrayList<String>();
	private static HttpServer server;

	private AdServer() {
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java adserver.AdServer <port> <folder>");
			System.exit(2);
		}
		int port = start(Integer.parseInt(args[0]), args[1]);
		System.err.println("ad server stand-in on http://127.0.0.1:" + port + PREFIX + ", folder " + args[1]);
	}

	/**
	 * Starts the server on the port (0: a free one) serving the folder's files, and returns the
	 * port. A server already running is stopped first; the kept lines are cleared.
	 */
	public static synchronized int start(int port, String folder) throws IOException {
		stop();
		synchronized (LINES) {
			LINES.clear();
		}
		final File dir = new File(folder);
		HttpServer created = HttpServer.create(new InetSocketAddress(port), 0);
		created.createContext(PREFIX, exchange -> {
			try {
				handle(exchange, dir);
			} catch (Exception e) {
				e.printStackTrace();
				answer(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		created.start();
		server = created;
		return created.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The Device and Logs lines printed since the last start, in order. */
	public static List<String> lines() {
		synchronized (LINES) {
			return new ArrayList<String>(LINES);
		}
	}

	private static void handle(HttpExchange exchange, File dir) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
		String method = exchange.getRequestMethod();

		if (path.equals("V2_Medium") && method.equals("GET")) {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String medium = query.get("MediumCode");
			File settings = medium == null || medium.isEmpty() || medium.contains("/") || medium.contains("\\")
					? null : new File(dir, medium + ".json");
			if (settings == null || !settings.isFile()) {
				answer(exchange, 200, "{\"Enabled\":false}");
			} else if ("-1".equals(query.get("PositionType"))) {
				File positions = new File(dir, medium + ".positions.json");
				answer(exchange, 200, positions.isFile() ? read(positions) : "[]");
			} else {
				answer(exchange, 200, read(settings));
			}
		} else if ((path.equals("Device") || path.equals("Logs")) && method.equals("POST")) {
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String line = path + " " + body.replaceAll("[\\r\\n]+", " ");
			synchronized (LINES) {
				LINES.add(line);
			}
			System.out.println(line);
			System.out.flush();
			answer(exchange, 200, "{}");
		} else {
			answer(exchange, 404, "{\"Message\":\"no such call: " + method + " " + path + "\"}");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
