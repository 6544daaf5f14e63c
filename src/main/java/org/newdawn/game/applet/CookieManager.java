package org.newdawn.game.applet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A utility to manage state storing for us in the applet.
 */
public class CookieManager {
	/** True if we were able to contact the server properly */
	private boolean enabled = false;
	/** The cookies attached to our session */
	private HashMap cookies = new HashMap();
	/** The base target we're talking to */
	private URL target;

	/**
	 * Create a new manager of the cookies and fetch the initial settings
	 * 
	 * @param codebase
	 *            The code base of which this is an application of
	 */
	public CookieManager(URL codebase) {
		try {
			// The endpoint name is appended directly to the codebase form, so the codebase is
			// expected to end with a slash.
			target = new URL(codebase.toExternalForm() + "cookie.php");
			// Set as soon as the address is built, so a failed first fetch below still leaves the
			// manager enabled.
			enabled = true;

			URLConnection conn = target.openConnection();
			updateCookies(conn);
		} catch (MalformedURLException e) {
			System.err.println("Failed to create: " + codebase.toExternalForm()
					+ "/cookie.php (stored state disabled)");
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Failed to get initial save data");
		}
	}

	/**
	 * Get the cookie for a given key
	 * 
	 * @param key
	 *            The key to fetch the cookie for
	 * @return The cookie or null if it doesn't exist
	 */
	public String getCookie(String key) {
		synchronized (cookies) {
			return (String) cookies.get(key);
		}
	}

	/**
	 * Update the cookies from the key=value lines returned by the connection
	 * 
	 * @throws IOException
	 *             Indicates a failure to retrieve the cookies
	 */
	private synchronized void updateCookies(URLConnection connection)
			throws IOException {
		// Caching is off so every request, including each set, returns the server's current list
		// rather than a stored reply.
		connection.setUseCaches(false);
		connection.setReadTimeout(0);
		connection.connect();
		int len = connection.getContentLength();
		// An unknown length (-1) or an empty body leaves the current cookies untouched.
		if (len > 0) {
			byte[] data = new byte[len];
			InputStream in = connection.getInputStream();
			int p = 0;

			while (p != data.length) {
				// A single read may return fewer bytes than asked, so it repeats until the
				// declared length is filled. A reply that ends short fails, keeping the cookies.
				int read = in.read(data, p, data.length - p);
				if (read < 0) {
					throw new EOFException("Reply ended before its declared length");
				}
				p += read;
			}
			in.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new ByteArrayInputStream(data)));
			// Cleared only after the whole body has arrived, and refilled under the map's lock,
			// so each reply replaces the full set at once.
			synchronized (cookies) {
				cookies.clear();

				while (reader.ready()) {
					String line = reader.readLine();
					String[] parts = line.split("=");
					// Only "key=value" lines are kept; "a=1" is stored, while "a" or "a=1=2" is
					// skipped.
					if (parts.length == 2) {
						cookies.put(parts[0], parts[1]);
					}
				}
			}
		}
	}

	/**
	 * Set the cookie for generic state
	 * 
	 * @param key
	 *            The key to set the cookie for
	 * @param value
	 *            The value of the cookie being set
	 */
	public void setCookie(final String key, final String value) {
		// The request runs off the caller's thread, and the server's reply refreshes the whole
		// cookie map through the synchronized update.
		Thread t = new Thread() {
			/**
			 * @see java.lang.Thread#run()
			 */
			public void run() {
				try {
					// A null key or value becomes the text "null" before encoding.
					URL setUrl = new URL(target.toExternalForm() + "?name="
							+ URLEncoder.encode(String.valueOf(key), "UTF-8")
							+ "&value="
							+ URLEncoder.encode(String.valueOf(value), "UTF-8"));
					URLConnection conn = setUrl.openConnection();

					updateCookies(conn);
				} catch (IOException e) {
					e.printStackTrace();
					System.err.println("Failed to set key/value: " + key + ","
							+ value);
				}
			}
		};
		// A daemon thread, so a pending save never keeps the VM running.
		t.setDaemon(true);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
}
