/*
 * Runs SoccerApp against the XMLVM iPhone classes. launch calls applicationDidFinishLaunching and
 * gives one timer tick, a touch is a began/ended pair on the app's view, and terminate calls
 * applicationWillTerminate and returns the bytes under game_data. Every test clears the stored
 * game data and settings first, so a launch starts as a new install unless the test stores bytes.
 * saved and readPlayer walk the stored fields in the order they were written, so they depend on
 * that order and on the field counts.
 */
package org.newdawn.soccer.iphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.game.iphone.GLGraphicsContext;
import org.newdawn.game.iphone.IPhoneSound;
import org.newdawn.game.iphone.UserDefaultsDataStore;
import org.newdawn.soccer.Config;
import org.newdawn.soccer.GameDriver;
import org.newdawn.soccer.Images;
import org.newdawn.soccer.data.Match;
import org.xmlvm.iphone.NSUserDefaults;
import org.xmlvm.iphone.UIEvent;
import org.xmlvm.iphone.UITouch;

/**
 * The iPhone application on the XMLVM stand-ins, driven as the device would drive it: launch,
 * timer ticks, touches and terminate.
 */
public class SoccerAppTest {
	/**
	 * The standard defaults are shared by every app launched in a test.
	 */
	private NSUserDefaults defaults = NSUserDefaults.standardUserDefaults();

	@Before
	public void newInstall() {
		GameDriver.newInstall();
		defaults.setObject(null, "game_data");
		defaults.setObject(null, Config.STATE_KEY);
	}

	private SoccerApp launch() {
		SoccerApp app = new SoccerApp();
		app.applicationDidFinishLaunching(app);
		// One tick after launching; the launch test then finds the board loaded 480 high.
		app.view.triggered(null);
		return app;
	}

	private void touch(SoccerApp app, int x, int y) {
		Set<UITouch> touches = Collections.singleton(new UITouch(x, y));
		app.view.touchesBegan(touches, new UIEvent());
		app.view.touchesEnded(touches, new UIEvent());
	}

	private void touchSquare(SoccerApp app, int x, int y) {
		touch(app, x * 40 + 20, y * 40 + 20);
	}

	/** Terminate the application: what it saved */
	private byte[] terminate(SoccerApp app) {
		app.applicationWillTerminate(app);
		return (byte[]) defaults.objectForKey("game_data");
	}

	/**
	 * Suspend the application as it terminates, and read the play state's flags, the teams and the
	 * match up to whose turn it is
	 */
	private int[] saved(SoccerApp app, UserDefaultsDataStore[] rest) throws IOException {
		// saved terminates the app to get its store, so the test keeps driving an app that has
		// saved.
		terminate(app);
		UserDefaultsDataStore saved = new UserDefaultsDataStore();
		rest[0] = saved;
		int[] values = new int[16];
		// Indexes 0 to 4 hold the five flags and 5 to 15 eleven ints; index 13 is the match state.
		// rest[0] hands on the store, placed after these 16 values.
		for (int i = 0; i < 5; i++) {
			values[i] = saved.getBoolean() ? 1 : 0;
		}
		for (int i = 5; i < values.length; i++) {
			values[i] = saved.getInt();
		}
		return values;
	}

	/** Read a saved player's square, passing over the rest of his fields */
	private int[] readPlayer(UserDefaultsDataStore saved) throws IOException {
		// Each player is x and y, then 12 fields: flags at 1, 2, 6, 7 and 10 and ints elsewhere, 9
		// ints and 5 flags in all.
		int[] square = {saved.getInt(), saved.getInt()};
		for (int field = 0; field < 12; field++) {
			if (field == 1 || field == 2 || field == 6 || field == 7 || field == 10) {
				saved.getBoolean();
			} else {
				saved.getInt();
			}
		}
		return square;
	}

	@Test
	public void launchDrawsAndTouchesPlay() {
		SoccerApp app = launch();
		assertEquals(480, Images.board.getHeight());

		boolean sound = IPhoneSound.playSounds();
		// A second tap at y 375 puts sound back as it was.
		touch(app, 160, 375);
		assertNotEquals(sound, IPhoneSound.playSounds());
		touch(app, 160, 375);

		touch(app, 160, 270);
		// Quick Game stores the same settings string as on the other platforms.
		assertEquals("0_0_0_0_-1_-1_-1_-1_-1_-1_false_1", defaults.objectForKey(Config.STATE_KEY));
	}

	@Test
	public void aStringLongerThanOneBatchDraws() {
		launch();
		GLGraphicsContext g = new GLGraphicsContext();
		g.initGLState();
		g.setFont(Images.font);
		g.drawString("a".repeat(60), 0, 20);
	}

	@Test
	public void terminateThenLaunchResumesTheMatch() throws IOException {
		SoccerApp app = launch();
		// Quick Game, then the goalie, then terminate while placement is only part done.
		touch(app, 160, 270);
		touchSquare(app, 3, 10);
		terminate(app);

		// the team's placement goes on where it was left
		app = launch();
		for (int[] square : new int[][] {{3, 6}, {1, 8}, {5, 8}, {2, 9}}) {
			touchSquare(app, square[0], square[1]);
		}
		// A tick after the last placement, then the saved match state must be PLAY.
		app.view.triggered(null);
		assertEquals(Match.PLAY, saved(app, new UserDefaultsDataStore[1])[13]);
		byte[] saved = terminate(app);

		SoccerApp next = launch();
		// A launch that only resumes and terminates must save the same bytes.
		assertArrayEquals(saved, terminate(next));
	}

	@Test
	public void tutorialIsNotSaved() throws IOException {
		SoccerApp app = launch();
		touch(app, 160, 340);
		app.view.triggered(null);
		terminate(app);
		// The first stored flag is false: the tutorial leaves no match to resume.
		assertFalse(new UserDefaultsDataStore().getBoolean());
	}

	@Test
	public void seenFoulGivesAYellowCardThatWaitsForATap() throws IOException {
		// the demo match behind the menu, resumed as a match in play: the opponent's defender has
		// the ball on row 5, beside the player's centre on row 6
		byte[] demo = terminate(launch());
		// The demo's bytes, with the last byte zeroed, are stored so the next launch resumes them.
		demo[demo.length - 1] = 0;
		defaults.setObject(demo, "game_data");
		SoccerApp app = launch();

		UserDefaultsDataStore[] rest = new UserDefaultsDataStore[1];
		int[] play = saved(app, rest);
		assertEquals(Match.PLAY, play[13]);
		// After the 16 values come a string, the ball's x and y (row 5) and two doubles. One
		// player record comes before the count and the list.
		rest[0].getString();
		int ballX = rest[0].getInt();
		assertEquals(5, rest[0].getInt());
		rest[0].getDouble();
		rest[0].getDouble();
		readPlayer(rest[0]);
		int[][] players = new int[rest[0].getInt()][];
		for (int i = 0; i < players.length; i++) {
			players[i] = readPlayer(rest[0]);
		}
		// The centre is the seventh player in the saved list, on row 6.
		int[] centre = players[6];
		assertEquals(6, centre[1]);

		// once the teams have been shown, the referee, shared by every match, stands on a clear
		// square beside the ball, where nothing moves him and no player blocks his view of the foul
		for (int i = 0; i < 50; i++) {
			app.view.triggered(null);
		}
		int[] ref = null;
		// Rows 4 to 6 beside the ball's column are searched for a square no player holds; the last
		// clear one found is used.
		for (int x = ballX - 1; x <= ballX + 1; x++) {
			for (int y = 4; y <= 6; y++) {
				boolean clear = true;
				for (int[] player : players) {
					clear &= player[0] != x || player[1] != y;
				}
				if (clear) {
					ref = new int[] {x, y};
				}
			}
		}
		new Match().getRef().moveTo(ref[0], ref[1]);
		// The first tap selects the centre and the second turns on foul mode. The tap on the
		// ball's square then makes the foul.
		touchSquare(app, centre[0], centre[1]);
		touchSquare(app, centre[0], centre[1]);
		touchSquare(app, ballX, 5);
		for (int i = 0; i < 50; i++) {
			app.view.triggered(null);
		}
		play = saved(app, rest);
		// Flag 4 shows the yellow card; int 15 is the side whose turn it is, now 2, and it waits.
		assertEquals("yellow card shown", 1, play[4]);
		assertEquals("the opponent's turn waits", 2, play[15]);
		assertEquals(1, play[14]);

		// A tap at (160, 240) dismisses the card. Then up to 5000 ticks run, checking the save
		// every 50, until the turn is back with side 1.
		touch(app, 160, 240);
		assertEquals(0, saved(app, rest)[4]);
		for (int frame = 0; frame < 5000 && play[15] == 2; frame++) {
			app.view.triggered(null);
			if (frame % 50 == 0) {
				play = saved(app, rest);
			}
		}
		assertEquals("play goes on", 1, play[15]);
	}
}
