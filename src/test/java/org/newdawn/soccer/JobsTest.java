/*
 * Plays the game through GameDriver, which every test but one opens in try-with-resources so it is
 * closed even when an assertion fails. Each step taps a screen point or a pitch square, then waits
 * for text to show or go with await and awaitGone. Some steps read or set the static Config fields
 * directly, so those fields carry state from one step of a test to the next. Stored settings are
 * checked as one underscore-joined string through awaitStored.
 */
package org.newdawn.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.newdawn.game.BuildConfig;

/**
 * The game's jobs, played as the applet plays them: taps at the screen positions that PlayState
 * draws its controls at, through GamePanel's mouse handler.
 */
public class JobsTest {
	/** The team names in the order of the team selection */
	private static final List<String> TEAMS = Arrays.asList("England", "Wales", "Czech Rep.", "Germany", "Italy",
			"Russia", "Brazil", "Netherlands", "Portugal", "Sweden", "Turkey", "Cameroon", "Argentina", "France",
			"Mexico", "Spain", "Croatia", "USA");

	@Test
	public void mainMenuShowsItsOptions() throws Exception {
		try (GameDriver game = new GameDriver()) {
			// Main-menu options are tapped below at x 160: Quick Game at y 270, Tutorial at 340,
			// Tournament at 305, Sound at 375, Web Play at 410 and Select Team at 460.
			game.await("Quick Game", "Tournament Mode", "Tutorial Game", "Sound FX: On", "Web Play", "Select Team");
		}
	}

	@Test
	public void quickGamePlacesTheTeamAndPlaysATurn() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 270);
			game.await("Place Goaly");
			// Squares are 40 pixels wide and tapped at their centre. The first tap must land on
			// the goalie's square before the centre can be placed.
			game.tapSquare(3, 10);
			game.await("Place Center");
			game.tapSquare(3, 6);
			game.await("Place Players");

			// Row 3 is outside the player's own half, so the rule dialog shows. The second tap at
			// the same square only dismisses it.
			game.tapSquare(2, 3);
			game.await("Players can only", "your own half");
			game.tapSquare(2, 3);
			game.awaitGone("Players can only");

			game.tapSquare(1, 8);
			game.tapSquare(5, 8);
			game.tapSquare(2, 9);
			game.await("3 moves left");
			// The count rose when Quick Game started, not when the match ended;
			// settingsAreKeptBetweenRuns sees the stored string end in 1 right after that tap.
			assertEquals(1, Config.played);

			// the centre has the ball and runs with it, after the teams have been shown
			game.tapUntil(2 * 40 + 20, 7 * 40 + 20, "2 moves left");
		}
	}

	@Test
	public void tutorialShowsItsDialogsInOrder() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 340);
			game.await("First you must");
			// A tap at (160, 240) dismisses each tutorial dialog before the next placement is
			// allowed.
			game.tap(160, 240);
			game.awaitGone("First you must");
			game.tapSquare(3, 10);
			game.await("Next place your");
			game.tap(160, 240);
			game.awaitGone("Next place your");
			game.tapSquare(3, 6);
			game.await("Finally place the");
			game.tap(160, 240);
			game.awaitGone("Finally place the");
			game.tapSquare(1, 8);
			game.tapSquare(5, 8);
			game.tapSquare(2, 9);
			game.await("Each turn you have");
			// taps are ignored while the teams are shown
			game.tapUntil(0, 0, "1) Touching an arrow");
			// After the turn help shows, any tap, even at (0, 0), moves the tutorial to its next
			// dialog.
			game.tap(0, 0);
			game.await("Touching FOUL will");
			game.tap(0, 0);
			game.awaitGone("Touching FOUL will");
		}
	}

	@Test
	public void tournamentRunsToTheFinalAndTheWinScreen() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 305);
			List<String> screen = game.await("Tournament Play", "Play!", "New Tournament", "Back to Main Menu");
			HashSet<Integer> opponents = new HashSet<Integer>();
			// getTeam(0..4) gives five different opponents, none of them the player's team, and
			// each is named on the tournament screen.
			for (int i = 0; i < 5; i++) {
				assertNotEquals(Config.selectedTeam, Config.getTeam(i));
				assertTrue(screen.contains(TEAMS.get(Config.getTeam(i))));
				opponents.add(Config.getTeam(i));
			}
			assertEquals(5, opponents.size());
			assertEquals(0, Config.tornPos);

			// the player has won four rounds: Play! starts the final
			Config.tornPos = 4;
			// Play! is at y 400; placeTeam runs the whole placement so the final's title can show.
			game.tap(160, 400);
			game.placeTeam();
			game.await("Tournament Final", TEAMS.get(Config.tornTeam5));

			// the final is won: back to the tournament screen, which shows the win
			Config.nextOpponent();
			// A tap at (300, 420) is repeated until the main menu shows, once the won final has
			// ended.
			game.tapUntil(300, 420, "Quick Game");
			game.tap(160, 305);
			screen = game.await("Tournament Play", "New Tournament");
			// With the tournament won, the screen offers only New Tournament.
			assertFalse(screen.contains("Play!"));

			// New Tournament sets tornPos back to 0 and brings back Play!; the tap at y 460 then
			// returns to the main menu.
			game.tap(160, 430);
			game.await("Play!");
			assertEquals(0, Config.tornPos);
			game.tap(160, 460);
			game.await("Quick Game");
		}
	}

	@Test
	public void tournamentAfterQuickGameWinsStartsANewBracket() throws Exception {
		try (GameDriver game = new GameDriver()) {
			// two quick games won on a new install
			Config.nextOpponent();
			Config.nextOpponent();
			game.tap(160, 305);
			List<String> screen = game.await("Tournament Play", "Play!");
			// Quick-game wins do not move tornPos, so the bracket starts at round 0 against
			// tornTeam1.
			assertEquals(0, Config.tornPos);
			assertTrue(screen.contains(TEAMS.get(Config.tornTeam1)));
		}
	}

	@Test
	public void teamSelectionStoresTheChoice() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 460);
			// Indexes into TEAMS are team numbers. The first page lists teams 0 to 8, and the tap
			// at y 430 turns to teams 9 to 17.
			game.await(TEAMS.subList(0, 9).toArray(new String[0]));
			game.tap(160, 430);
			game.await(TEAMS.subList(9, 18).toArray(new String[0]));
			// Rows start at y 55 and are 40 high, so y 155 is the third row of the second page: 9
			// + 2 = team 11, Cameroon.
			game.tap(160, 55 + 2 * 40 + 20);
			game.await("Quick Game");
			assertEquals(11, Config.selectedTeam);
			// The stored string starts with the selected team, 11, where a new install stores 0.
			game.awaitStored("11_0_0_0_-1_-1_-1_-1_-1_-1_false_0");
		}
	}

	@Test
	public void webPlayReturnsOnATap() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 410);
			game.await("Play online at:", "Touch to Return");
			// Any tap on the web screen returns; it is tapped at the same point that opened it.
			game.tap(160, 410);
			game.awaitGone("Play online at:");
			game.await("Quick Game");
		}
	}

	@Test
	public void soundToggleChangesTheLabel() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 375);
			game.await("Sound FX: OFF");
			// The label and the panel's sound flag change together on each tap.
			assertFalse(game.panel.isSoundOn());
			game.tap(160, 375);
			game.await("Sound FX: ON");
			assertTrue(game.panel.isSoundOn());
		}
	}

	@Test
	public void settingsAreKeptBetweenRuns() throws Exception {
		// No try-with-resources here, because the second driver is built on the first one's server
		// to read back what was stored.
		GameDriver first = new GameDriver();
		first.tap(160, 270);
		first.await("Place Goaly");
		// stop must run before the check, since the stored string is awaited only after it.
		first.panel.stop();
		first.awaitStored("0_0_0_0_-1_-1_-1_-1_-1_-1_false_1");

		// played is cleared so that the 1 asserted below can only come from the first run's store.
		Config.played = 0;
		try (GameDriver second = new GameDriver(first.server)) {
			assertEquals(1, Config.played);
		}
	}

	@Test
	public void stopAndStartCarryTheMatch() throws Exception {
		try (GameDriver game = new GameDriver()) {
			game.tap(160, 270);
			game.tapSquare(3, 10);
			game.await("Place Center");
			// stop and start in the middle of placement; the next tap must still place the centre.
			game.panel.stop();
			game.panel.start();
			game.tapSquare(3, 6);
			game.await("Place Players");
		}
	}

	@Test
	public void liteBuildLimitsTheGame() throws Exception {
		// LITE is a static flag, so the finally block resets it for the tests that follow.
		BuildConfig.LITE = true;
		try (GameDriver game = new GameDriver()) {
			List<String> screen = game.await("LITE", "10 demo games left");
			assertFalse(screen.contains("Tournament Mode"));
			assertFalse(screen.contains("Web Play"));

			// In the lite build these taps at Tournament, Web Play and Select Team change nothing.
			// The sleep lets any screen change happen before the menu is checked.
			game.tap(160, 305);
			game.tap(160, 410);
			game.tap(160, 460);
			Thread.sleep(300);
			assertTrue(game.screen().contains("10 demo games left"));

			// At 10 games played, Quick Game shows the limit dialog instead of a match, and played
			// stays 10.
			Config.played = 10;
			game.tap(160, 270);
			game.await("This version only", "allows ten games.");
			game.tap(160, 270);
			game.awaitGone("This version only");
			assertEquals(10, Config.played);
		} finally {
			BuildConfig.LITE = false;
		}
	}
}
