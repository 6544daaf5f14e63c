/*
 * Plays Match through its public steps, with a GLGameView as the update context and a MatchContext
 * lambda that records each dialog's lines. Each test starts with GameDriver.newInstall and a fresh
 * initGame, so the Config counters asserted below start over. placed() builds a match already in
 * play. update then moves the ball, the goal display, the clock and the computer's turn on, and
 * results land in Config and in the user defaults.
 */
package org.newdawn.soccer.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.game.iphone.GLGameView;
import org.newdawn.game.iphone.UserDefaultsDataStore;
import org.newdawn.soccer.Config;
import org.newdawn.soccer.GameDriver;
import org.newdawn.soccer.MatchContext;
import org.newdawn.soccer.SoccerGame;
import org.xmlvm.iphone.NSUserDefaults;
import org.xmlvm.iphone.UIScreen;

/**
 * A match's placement, turns, goals and full time, and the computer's turn. The iPhone view is
 * the game context: it runs the computer's tasks at once and keeps the settings in the user
 * defaults.
 */
public class MatchTest {
	/** The dialogs the match has shown */
	private List<String[]> dialogs = new ArrayList<String[]>();
	/**
	 * Each dialog arrives as a String[], the title first, and is kept in order.
	 */
	private MatchContext matchContext = dialogs::add;
	private GLGameView context = new GLGameView(new SoccerGame(), UIScreen.mainScreen().getBounds(), false);

	@Before
	public void newInstall() {
		GameDriver.newInstall();
		context.initGame();
	}

	/** A match with the player's team placed: the game is in play */
	private Match placed() {
		Match match = new Match();
		match.init(matchContext, false, 0, 1);
		// Goalie, centre, then three players; the fifth placement starts play.
		for (int[] square : new int[][] {{4, 10}, {4, 6}, {1, 8}, {5, 8}, {2, 9}}) {
			match.select(square[0], square[1]);
		}
		return match;
	}

	@Test
	public void placementFollowsTheRules() {
		Match match = new Match();
		match.init(matchContext, false, 0, 1);
		// The goalie must go on a goal square: (3, 10) starts selected, (2, 10) is refused and (4,
		// 10) is taken.
		assertTrue(match.isSelected(3, 10));
		assertFalse("only the goal squares", match.select(2, 10));
		assertTrue(match.select(4, 10));
		assertEquals(Match.PLACE_CENTER, match.getState());
		assertTrue(match.select(4, 6));
		assertEquals(Match.PLACE, match.getState());

		// Row 3 is outside the player's half, so the first dialog is titled RULE!. Column 0 is off
		// the pitch, so no player is placed there.
		match.select(2, 3);
		assertEquals("RULE!", dialogs.get(0)[0]);
		match.select(0, 8);
		assertNull("not off the pitch", match.getPlayerAt(0, 8));
		match.select(1, 8);
		match.select(5, 8);
		// Tapping a taken square again adds nobody, so placement waits for a fifth player.
		match.select(5, 8);
		assertEquals(Match.PLACE, match.getState());
		match.select(2, 9);

		assertEquals(Match.PLAY, match.getState());
		assertEquals(1, match.getWhoseTurn());
		// Play starts with team 1's turn, the ball on the centre and 3 moves.
		assertTrue("the centre kicks off", match.getBall().at(4, 6));
		assertEquals(3, match.getPointsRemaining());
	}

	@Test
	public void goalsCountAndTheConcedingSideKicksOff() {
		Match match = placed();
		// A ball on row 0 scores for the player's side, index 0, on the next update.
		match.getBall().jumpTo(3, 0);
		match.update(context);
		assertEquals(1, match.getScores()[0]);
		assertTrue(match.showGoal());

		// update is called until the goal display ends; then team 2 kicks off with its player on
		// the ball and one minute gone.
		while (match.showGoal()) {
			match.update(context);
		}
		assertEquals(2, match.getWhoseTurn());
		assertEquals(2, match.getPlayerAt((int) match.getBall().getX(), (int) match.getBall().getY()).getTeam());
		assertEquals(1, match.getTime());
	}

	@Test
	public void turnsPassAfterThreeMovesAndFullTimeCountsTheResult() {
		Match match = placed();
		// The centre runs down and back: three moves, and the turn passes to team 2.
		match.select(4, 7);
		match.select(4, 8);
		assertEquals(1, match.getWhoseTurn());
		match.select(4, 7);
		assertEquals(2, match.getWhoseTurn());

		// a lead the computer won't catch up in the time left
		match.getScores()[0] = 10;
		playToFullTime(match);
		// One win is counted, and the stored string is checked in full right after it.
		assertEquals(1, Config.wins);
		assertEquals("the win moves the tournament on", 0, Config.tornPos);
		assertEquals("0_1_0_0_0_-1_-1_-1_-1_-1_false_0",
				NSUserDefaults.standardUserDefaults().objectForKey(Config.STATE_KEY));

		// a lost tournament round is played again
		Config.tornTeam1 = 3;
		match = placed();
		match.getScores()[1] = 10;
		playToFullTime(match);
		assertEquals(1, Config.loses);
		// After the lost round the opponent is still tornTeam1, so the round is played again.
		assertEquals(3, Config.getTournOpponent());
	}

	private void playToFullTime(Match match) {
		// A million steps is a guard against a match that never reaches full time. The player's
		// turn is ended whenever the ball is still.
		for (int i = 0; !match.isFullTime(); i++) {
			assertTrue(i < 1000000);
			if ((match.getWhoseTurn() == 1) && (!match.getBall().moving())) {
				match.endTurn();
			}
			match.update(context);
		}
		assertTrue(match.getTime() >= 90);
	}

	@Test
	public void computerPlaysALegalTurn() throws Exception {
		MatchState state = new MatchState();
		state.setTeams(0, 1);
		// The first five are team 2 with the ball at (3, 5); the next five are the player's placed
		// team. Every fifth, (3, 1) and (4, 10), is a goalie.
		int[][] squares = {{3, 1}, {3, 5}, {2, 3}, {5, 3}, {4, 4}, {4, 10}, {4, 6}, {1, 8}, {5, 8}, {2, 9}};
		for (int i = 0; i < squares.length; i++) {
			state.add(new Player(i < 5 ? 2 : 1, squares[i][0], squares[i][1], (i % 5) == 0, false));
		}
		MatchState.setRef(new Player(-1, 1, 5, false, true));
		state.setBall(new Ball(3, 5));
		state.startTurn();

		RulesAI ai = new RulesAI();
		ai.startTurn();
		Thread.sleep(100);
		// Up to five decide calls while it returns false; any ball in flight is moved to rest
		// between them.
		for (int i = 0; i < 5 && !ai.decide(context, state, 2); i++) {
			while (state.getBall().moving()) {
				state.getBall().update();
			}
		}

		// The computer did something: it spent a move or the ball left (3, 5).
		assertTrue(state.getMovesRemaining() < 3 || !state.getBall().at(3, 5));
		// 8 columns by 12 rows; square (x, y) is index x + y × 8, so (4, 10) is 84.
		boolean[] taken = new boolean[96];
		for (int i = 0; i < squares.length; i++) {
			Player player = state.getPlayer(i);
			if (i >= 5) {
				assertTrue("the player's team stays", player.at(squares[i][0], squares[i][1]));
			}
			assertTrue(state.onPitch(player.getX(), player.getY()));
			assertFalse("one player a square", taken[player.getX() + player.getY() * 8]);
			taken[player.getX() + player.getY() * 8] = true;
		}
	}

	@Test
	public void olderComputerPlayerKeepsManyEqualBestMoves() {
		SimpleAI ai = new SimpleAI();
		for (int i = 0; i < 40; i++) {
			// Forty submissions of a zeroed 54-int move with the same score of 18; the test passes
			// if none of them throws.
			ai.submit(1, new int[54], 18);
		}
	}

	@Test
	public void suspendAndResumeRestoreTheMatch() throws Exception {
		Match match = placed();
		match.select(4, 7);
		UserDefaultsDataStore out = new UserDefaultsDataStore();
		match.suspend(out);
		out.commit();
		// The match's bytes are committed under game_data.
		byte[] saved = (byte[]) NSUserDefaults.standardUserDefaults().objectForKey("game_data");

		Match resumed = new Match();
		// The other teams and the true flag must be overwritten by resume for the bytes to match
		// below.
		resumed.init(matchContext, true, 5, 6);
		UserDefaultsDataStore in = new UserDefaultsDataStore();
		resumed.resume(in);
		try {
			// resume read exactly what suspend wrote, since one more byte is past the end.
			in.getByte();
			fail("read past what was written");
		} catch (EOFException e) {
		}

		out = new UserDefaultsDataStore();
		resumed.suspend(out);
		out.commit();
		assertArrayEquals(saved, (byte[]) NSUserDefaults.standardUserDefaults().objectForKey("game_data"));
	}
}
