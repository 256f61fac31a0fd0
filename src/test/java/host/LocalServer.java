package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A server on this machine that the code's fixed URLs reach as a proxy: it records each request's
 * URL and answers with the body set, or fails the requests set to fail.
 */
public final class LocalServer implements AutoCloseable {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Requests whose URL holds this are answered 500. */
	public volatile String failing = null;
	public volatile Function<String, byte[]> body = url -> "OK".getBytes();
	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port. The proxy properties below read back whichever
		// port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String url = exchange.getRequestURI().toString();
			requests.add(url);
			byte[] answer = body.apply(url);
			// The body is always built and sent. A URL containing the failing text gets it with
			// status 500 instead of 200.
			exchange.sendResponseHeaders(failing != null && url.contains(failing) ? 500 : 200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		// From here until close, plain http requests made in this JVM go through this server, so
		// fixed URLs land here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public long count(String part) {
		return requests.stream().filter(url -> url.contains(part)).count();
	}

	@Override
	public void close() {
		// The properties are cleared before the server stops, so no request is sent to a closed
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
