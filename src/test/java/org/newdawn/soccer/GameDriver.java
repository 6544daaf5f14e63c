/*
 * Drives a SoccerGame end to end for tests. It builds a GamePanel with itself as the
 * configuration, points the code base at a local cookie server, and starts the panel at once. Taps
 * are sent as press and release events, so they pass through the panel's queue to the logic
 * thread. screen renders a frame into a throwaway image and collects the drawn strings. The wait
 * helpers poll that text, or the stored cookie, until a condition holds or ten seconds pass.
 */
package org.newdawn.soccer;

import static org.junit.Assert.fail;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.newdawn.game.GameConfig;
import org.newdawn.game.applet.CookieManager;
import org.newdawn.game.java2d.GamePanel;
import org.newdawn.game.java2d.Java2DGraphicsContext;

import com.sun.net.httpserver.HttpServer;

import standin.CookieServer;

/**
 * Runs a SoccerGame in a GamePanel as the applet does, against a cookie.php stand-in of its own,
 * taps the panel through its mouse handler and reads the text the game draws.
 */
public class GameDriver implements GameConfig, AutoCloseable {
	final HttpServer server;
	final SoccerGame game = new SoccerGame();
	/**
	 * Field initialisers run before the constructor body, so the panel exists before start. server
	 * is assigned before start, which needs it through getCodeBase.
	 */
	final GamePanel panel = new GamePanel(game, this);

	/** A new run with a new cookie store and the settings of a new install */
	public GameDriver() throws Exception {
		// The settings reset and server start happen inside the argument, because this() must be
		// the first statement.
		this(newCookieStore());
	}

	private static HttpServer newCookieStore() throws Exception {
		newInstall();
		return CookieServer.start(0);
	}

	/** Set the settings of a new install */
	public static void newInstall() {
		Config.selectedTeam = 0;
		Config.wins = Config.loses = Config.draws = Config.played = 0;
		Config.tornPos = -1;
		Config.clearTournament();
		Config.tornWin = false;
	}

	/** A new run against the cookie store of an earlier one */
	public GameDriver(HttpServer server) throws Exception {
		this.server = server;
		panel.start();
	}

	public URL getCodeBase() {
		try {
			return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getParameter(String name) {
		return null;
	}

	public void tap(int x, int y) {
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			// Both events fall on the same point, with one click and button 1. dispatchEvent runs
			// the listeners right away, and they only queue work for the logic thread.
			panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		}
	}

	/** Tap the centre of a pitch square */
	public void tapSquare(int x, int y) {
		// Squares are 40 pixels, so square (3, 10) is tapped at (140, 420).
		tap(x * 40 + 20, y * 40 + 20);
	}

	/** The text of one frame, drawn under the panel's lock as its paint does */
	public List<String> screen() {
		final List<String> text = new ArrayList<String>();
		// Overriding drawString records the text instead of drawing it; all other drawing still
		// goes to the 320x480 image.
		Java2DGraphicsContext g = new Java2DGraphicsContext(new BufferedImage(320, 480, BufferedImage.TYPE_INT_ARGB).createGraphics()) {
			public void drawString(String str, int x, int y) {
				text.add(str);
			}
		};
		synchronized (panel) {
			// This renders what getInitialState returns, not the panel's current state, under the
			// panel's monitor so it never overlaps an update.
			game.getInitialState(panel).render(panel, g);
		}
		return text;
	}

	/** A condition that a test waits for */
	public interface Check {
		boolean met() throws Exception;
	}

	/** Wait up to ten seconds for a condition, checking it every 20 ms */
	public static void until(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!check.met()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Wait for the logic thread to bring all the texts to the screen */
	public List<String> await(String... texts) throws Exception {
		// Each poll draws a new frame, so all the texts must appear in the same frame.
		until(Arrays.toString(texts), () -> screen().containsAll(Arrays.asList(texts)));
		return screen();
	}

	/** Wait for a text to leave the screen */
	public List<String> awaitGone(String text) throws Exception {
		until(text + " to go", () -> !screen().contains(text));
		return screen();
	}

	/** Tap until a text shows, for taps that the game ignores for a while */
	public List<String> tapUntil(int x, int y, String text) throws Exception {
		until(text, () -> {
			// Each tap is followed by 80 ms before the screen is checked again, on top of the 20
			// ms that until waits.
			if (screen().contains(text)) {
				return true;
			}
			tap(x, y);
			Thread.sleep(80);
			return false;
		});
		return screen();
	}

	/** Place the team in formation: the game is then in play */
	public void placeTeam() throws Exception {
		await("Place Goaly");
		// Five squares are tapped in this order; the first one answers the Place Goaly prompt.
		for (int[] square : new int[][] {{3, 10}, {3, 6}, {1, 8}, {5, 8}, {2, 9}}) {
			tapSquare(square[0], square[1]);
		}
		await("3 moves left");
	}

	/** Wait for the settings that the game stores to reach the cookie store */
	public void awaitStored(String settings) throws Exception {
		// A new CookieManager is built on each poll, so each check fetches the value currently
		// stored on the server.
		until(settings, () -> settings.equals(new CookieManager(getCodeBase()).getCookie(Config.STATE_KEY)));
	}

	public void close() throws Exception {
		// The panel stops, suspending the game, before its cookie server goes away.
		panel.stop();
		server.stop(0);
	}
}
