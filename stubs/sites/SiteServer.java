// Stand-in (stubs/) for the web sites the program talks to: a small HTTP server on this machine.
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web sites the program talks to (IMDb's title/search/episode API and poster images,
 * The Movie Database's API and images, and any other site a test or a user supplies pages for).
 * It is a small HTTP server on this machine; the program's own URLs stay as written, and the JVM's
 * {@code -Djdk.net.hosts.file=stubs/sites/hosts} points their host names at 127.0.0.1.
 * <p>
 * A request is answered from the page stored under "host/path?query", else under "host/path"
 * (host without port, path as sent). Pages come from {@link #put} (a test) or from files under the
 * folder given (a user): the same name relative to the folder, e.g.
 * {@code folder/app.imdb.com/title/maindetails?tconst=tt0133093}. Anything else gets 404. Every
 * request line is kept in {@link #requests()}.
 * <p>
 * Start from a shell: {@code java sites.SiteServer FOLDER [PORT]} (port 80 by default).
 */
public class SiteServer implements HttpHandler {

	private final HttpServer server;
	private final File folder;
	private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public SiteServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	/** Starts a server on port 80 that answers from the pages put in. */
	public static SiteServer start() throws IOException {
		return start(null, 80);
	}

	public static SiteServer start(File folder, int port) throws IOException {
		SiteServer s = new SiteServer(folder, port);
		s.server.start();
		return s;
	}

	public SiteServer put(String key, String body) {
		return put(key, body.getBytes(StandardCharsets.UTF_8));
	}

	public SiteServer put(String key, byte[] body) {
		pages.put(key, body);
		return this;
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = "localhost";
		if (host.indexOf(':') >= 0)
			host = host.substring(0, host.indexOf(':'));
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		String key = host + path + (query != null ? "?" + query : "");
		requests.add(exchange.getRequestMethod() + " " + key);

		byte[] body = find(key);
		if (body == null && query != null)
			body = find(host + path);
		exchange.getRequestBody().close();
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(path));
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] find(String key) throws IOException {
		byte[] body = pages.get(key);
		if (body == null && folder != null) {
			File f = new File(folder, key);
			if (f.isFile() && f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
				body = Files.readAllBytes(f.toPath());
		}
		return body;
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".html") || p.endsWith("/"))
			return "text/html; charset=UTF-8";
		if (p.endsWith(".xml"))
			return "text/xml; charset=UTF-8";
		if (p.endsWith(".zip"))
			return "application/zip";
		return "application/json; charset=UTF-8";
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : ".");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		start(folder, port);
		System.out.println("Serving " + folder.getAbsolutePath() + " on 127.0.0.1:" + port);
	}
}
