/*
 * Checks CookieManager against a local HTTP server standing in for the site's cookie.php. The
 * server sends a configurable body and can declare more bytes than it sends. The tests check which
 * lines become cookies, that a set request replaces the whole set, and that unreachable or
 * truncated replies leave the store empty.
 */
package org.newdawn.game.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.newdawn.soccer.GameDriver;

import com.sun.net.httpserver.HttpServer;

/**
 * The cookie store's reading of the site's name=value lines.
 */
public class CookieManagerTest {
	/** The reply the site gives, how many bytes more it declares than it sends, the last request's query */
	private String reply = "a=1\nbroken\nb=2=3\nc=x y\n";
	private int missing;
	private String query;

	private HttpServer site() throws Exception {
		// Port 0 on the loopback address lets the system pick a free port, which is read back
		// through getAddress.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/game/cookie.php", exchange -> {
			query = exchange.getRequestURI().getQuery();
			byte[] body = reply.getBytes("UTF-8");
			// A positive missing value makes the declared length exceed the body, so the client
			// sees the reply end early.
			exchange.sendResponseHeaders(200, body.length + missing);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		site.start();
		return site;
	}

	@Test
	public void keepsTheNameValueLinesOfEachReply() throws Exception {
		HttpServer site = site();
		try {
			CookieManager cookies = new CookieManager(new URL("http://127.0.0.1:" + site.getAddress().getPort() + "/game/"));
			assertEquals("1", cookies.getCookie("a"));
			// A line without '=' is dropped, and a line with a second '=' gives no value, while
			// spaces inside a value are kept.
			assertNull(cookies.getCookie("broken"));
			assertNull(cookies.getCookie("b"));
			assertEquals("x y", cookies.getCookie("c"));

			// each reply replaces the whole set
			reply = "d=4\n";
			cookies.setCookie("d", "4 5");
			// The test waits for the new cookie because the reply may arrive after setCookie
			// returns.
			GameDriver.until("the new reply", () -> cookies.getCookie("d") != null);
			assertNull(cookies.getCookie("a"));
			// The space in the value is form-encoded as a plus.
			assertEquals("name=d&value=4+5", query);
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void aFailedFetchStoresNothing() throws Exception {
		int port;
		// A port that was bound and then closed again has nothing listening, so connecting to it
		// fails.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		assertNull(new CookieManager(new URL("http://127.0.0.1:" + port + "/")).getCookie("a"));

		// a reply that ends before its declared length
		missing = 10;
		HttpServer site = site();
		try {
			assertNull(new CookieManager(new URL("http://127.0.0.1:" + site.getAddress().getPort() + "/game/")).getCookie("a"));
		} finally {
			site.stop(0);
		}
	}
}
