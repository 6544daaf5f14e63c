package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web site's cookie.php, which keeps an applet's saved state: a small HTTP
 * server on 127.0.0.1 that keeps name/value pairs in memory. A request with name=N&value=V
 * stores the pair; every request is answered with all the pairs, one name=value line each.
 * 
 * Usage: CookieServer PORT
 */
public class CookieServer implements HttpHandler {
	private Map<String, String> cookies = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("cookie.php stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * @param port The port to listen on, 0 for any free one
	 * @return The running server
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new CookieServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2) {
					query.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
				}
			}
		}

		StringBuilder body = new StringBuilder();
		synchronized (cookies) {
			if (query.containsKey("name") && query.containsKey("value")) {
				cookies.put(query.get("name"), query.get("value"));
			}
			for (Map.Entry<String, String> cookie : cookies.entrySet()) {
				body.append(cookie.getKey()).append('=').append(cookie.getValue()).append('\n');
			}
		}

		byte[] data = body.toString().getBytes("UTF-8");
		// -1 sends an empty body with a Content-Length of 0; 0 would mean a chunked body
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
