// Stand-in for the ad servers (an ad service) that the library's code names: a small in-process
// HTTP server, not the real one. It answers by path whatever host a request names, from a JSON data
// file beside it (adserver.json) or data a test hands it, serves the image files beside it by name,
// and prints one line for each report it receives.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AdServerStandIn {
	private static final String[] REPORTS = { "application_requestAdNetwork.action",
			"application_clickAdNetwork.action", "application_clickAdvertising.action",
			"application_installApp.action" };

	private final JSONObject data;
	private final List<String[]> received = new ArrayList<String[]>();
	private HttpServer server;
	private int sessions = 0;

	/** Serves the data file shipped beside this class. */
	public AdServerStandIn() throws Exception {
		this(new String(read(AdServerStandIn.class.getResourceAsStream("adserver.json")), "UTF-8"));
	}

	/** Serves the given data, in the form of adserver.json. */
	public AdServerStandIn(String data) throws Exception {
		this.data = new JSONObject(data);
	}

	/**
	 * Starts on an ephemeral port of 127.0.0.1 and points the JVM's HTTP proxy at it, so that the
	 * code's ad-server hosts reach it.
	 */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					reply(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
				}
			}
		});
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The bodies of the requests received so far whose path ends with the given action; for a
	 * request without a body, its query.
	 */
	public synchronized List<String> received(String action) {
		List<String> bodies = new ArrayList<String>();
		for (String[] request : received) {
			if (request[0].endsWith(action)) {
				bodies.add(request[1]);
			}
		}
		return bodies;
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(read(exchange.getRequestBody()), "UTF-8");
		if (body.length() == 0 && query != null) {
			body = query;
		}
		synchronized (this) {
			received.add(new String[] { path, body });
		}
		for (String report : REPORTS) {
			if (path.endsWith(report)) {
				System.out.println("adserver: " + report + " " + body);
				reply(exchange, 200, "text/html", new byte[0]);
				return;
			}
		}
		String answer = null;
		if (path.endsWith("application_createSession.action") && data.has("session")) {
			JSONObject session = new JSONObject(data.getJSONObject("session").toString());
			session.put("sessionId", "session-" + nextSession());
			if (!session.has("version")) {
				session.put("version", "5");
			}
			if (!session.has("resultCode")) {
				session.put("resultCode", "0");
			}
			answer = session.toString();
		} else if (path.endsWith("application_getAdvertising.action") && data.has("houseAd")) {
			answer = data.getJSONObject("houseAd").toString();
		} else if (path.endsWith("/s/l/") && data.has("adstaAd")) {
			answer = viewAd(data.getJSONObject("adstaAd"));
		} else if (path.endsWith("/ad") && data.has("adServerAd")) {
			answer = viewAd(data.getJSONObject("adServerAd"));
		} else if (path.endsWith("/initial/") && data.has("initial")) {
			// by app: an object is sent as one line of JSON, a string as it is
			Object initial = data.getJSONObject("initial").opt(parameter(query, "app_id"));
			answer = initial == null ? null : initial.toString();
		} else if (path.endsWith("/zone") && data.has("openx")) {
			// an OpenX zone's ad, by zone id
			JSONObject zone = data.getJSONObject("openx").optJSONObject(parameter(query, "id"));
			answer = zone == null ? null : zone.toString();
		}
		if (answer != null) {
			reply(exchange, 200, "text/html", answer.getBytes("UTF-8"));
			return;
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		InputStream file = AdServerStandIn.class.getResourceAsStream(name);
		if (file != null && (name.endsWith(".png") || name.endsWith(".gif"))) {
			reply(exchange, 200, "image/" + name.substring(name.length() - 3), read(file));
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** An ad in the form the ad views parse: a space after each colon, ", " between fields. */
	private static String viewAd(JSONObject ad) throws Exception {
		StringBuilder text = new StringBuilder("{");
		for (Iterator<String> keys = ad.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = ad.get(key);
			text.append('"').append(key).append("\": ");
			if (value instanceof String) {
				text.append('"').append(((String) value).replace("\n", "\\n")).append('"');
			} else {
				text.append(value);
			}
			text.append(keys.hasNext() ? ", " : "}");
		}
		return text.toString();
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return "";
	}

	private synchronized int nextSession() {
		return ++sessions;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
