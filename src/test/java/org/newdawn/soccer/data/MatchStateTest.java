/*
 * Checks MatchState's move rules on boards built by hand. Each test starts from a fresh state with
 * teams 0 and 1, a referee set through the static setRef, and a turn started; it then adds players
 * and a ball. select makes a player the selected one and works out the shots for team 1 before the
 * valid* checks are asked. playMove applies a tapped square, and the results are read back from
 * the ball, the players and the moves remaining.
 */
package org.newdawn.soccer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.newdawn.game.java2d.GamePanel;
import org.newdawn.soccer.Images;

/**
 * The moves on the board: runs, shots and passes, tackles, fouls and the goalie's rules.
 */
public class MatchStateTest {
	/**
	 * Replaced before every test, so no board carries over.
	 */
	private MatchState state;

	@BeforeClass
	public static void loadSounds() throws Exception {
		// Runs once for the class, on a GamePanel given nulls.
		Images.init(new GamePanel(null, null));
	}

	@Before
	public void newBoard() {
		state = new MatchState();
		state.setTeams(0, 1);
		// the referee watches from the corner
		MatchState.setRef(new Player(-1, 0, 0, false, true));
		// The referee is static and shared, so it is set again before every test. startTurn gives
		// 3 moves, and one run leaves 2.
		state.startTurn();
	}

	private Player add(int team, int x, int y, boolean goaly) {
		// The last argument is false for players and true only for the referee.
		Player player = new Player(team, x, y, goaly, false);
		state.add(player);
		return player;
	}

	/** Select a player of team 1 and work out his shots */
	private void select(Player player) {
		state.setSelectedPlayer(player);
		state.findPossibleShots(1);
	}

	@Test
	public void aCopyHoldsItsOwnPlayersOnTheSameSquares() {
		Player runner = add(1, 3, 7, false);
		state.setBall(new Ball(3, 7));
		MatchState copy = state.copy();

		assertNotSame(runner, copy.getPlayerAt(3, 7));
		assertEquals(1, copy.getPlayerAt(3, 7).getTeam());
		assertSame(copy.getPlayerAt(3, 7), copy.getPlayerOnBall());
	}

	@Test
	public void runsGoOneSquareOntoFreePitch() {
		Player runner = add(1, 3, 7, false);
		add(1, 4, 8, false);
		Player back = add(1, 2, 9, false);
		Player goalie = add(1, 4, 9, true);
		state.setBall(new Ball(3, 7));
		select(runner);

		// A run is one square in any direction, diagonals included, onto a free square on the
		// pitch; row 11 is off it.
		assertTrue(state.validRun(2, 6));
		assertFalse("two squares", state.validRun(3, 5));
		assertFalse("a team mate", state.validRun(4, 8));
		assertFalse("off the pitch", state.validRun(3, 11));

		// The fourth argument stays false throughout; team 1 is the mover.
		assertTrue(state.playMove(2, 6, 1, false));
		assertTrue("the ball goes with him", state.getBall().at(2, 6));
		assertSame(runner, state.getPlayerAt(2, 6));
		assertNull(state.getPlayerAt(3, 7));
		assertEquals(2, state.getMovesRemaining());

		// the goal mouth is the goalie's
		select(back);
		// (3, 10) is in the goal mouth, so only the goalie may run there.
		assertFalse(state.validRun(3, 10));
		select(goalie);
		assertTrue(state.validRun(3, 10));
	}

	@Test
	public void shotsReachTwoSquaresAndPassesGoToTeamMates() {
		Player striker = add(1, 3, 6, false);
		add(1, 4, 7, false);
		add(2, 2, 5, false);
		state.setBall(new Ball(3, 6));
		select(striker);

		// From (3, 6), shots reach two squares straight or diagonally: (3, 4) and (5, 4), but not
		// (3, 3). A square beside him counts only as a pass to a team mate.
		assertTrue(state.validShot(3, 4));
		assertTrue(state.validShot(5, 4));
		assertFalse("three squares", state.validShot(3, 3));
		assertFalse("an empty square beside him", state.validShot(3, 5));
		assertTrue("a team mate beside him", state.validShot(4, 7));
		assertFalse("an opponent beside him", state.validShot(2, 5));

		assertTrue(state.playMove(3, 4, 1, false));
		// Once shot, the ball travels on its own and no player holds it.
		assertTrue(state.getBall().moving());
		assertNull("nobody is on the ball", state.getSelectedPlayer());

		// the opponents' outfield players may only pass
		MatchState other = new MatchState();
		other.setTeams(0, 1);
		Player opponent = new Player(2, 3, 6, false, false);
		other.add(opponent);
		other.startTurn();
		other.setBall(new Ball(3, 6));
		other.setSelectedPlayer(opponent);
		// Team 2's shots are worked out for a lone outfield player two squares from (3, 8).
		other.findPossibleShots(2);
		assertFalse(other.validShot(3, 8));
	}

	@Test
	public void tacklesTakeTheBallFromAnOpponentBeside() {
		Player tackler = add(1, 3, 6, false);
		add(2, 3, 5, false);
		add(1, 4, 5, false);
		state.setBall(new Ball(3, 5));
		select(tackler);

		// A tackle needs an opponent holding the ball on a square beside the tackler.
		assertTrue(state.validTackle(3, 5));
		assertFalse("no ball there", state.validTackle(4, 6));
		state.getBall().jumpTo(4, 5);
		assertFalse("a team mate on the ball", state.validTackle(4, 5));
		state.getBall().jumpTo(3, 5);
		tackler.moveTo(3, 7);
		// At (3, 7) the tackler is two rows from the ball, out of reach.
		assertFalse("out of reach", state.validTackle(3, 5));
		tackler.moveTo(3, 6);

		boolean won = state.playMove(3, 5, 1, false);
		assertEquals(2, state.getMovesRemaining());
		// The tackle costs one move either way. A won tackle puts the ball on the tackler's square
		// (3, 6), and a lost one marks (3, 5) as failed.
		assertEquals("the tackle takes the ball or fails", won, state.getBall().at(3, 6));
		assertEquals(!won, state.failed(3, 5));
	}

	@Test
	public void seenFoulsGiveAYellowCardThenASendingOff() {
		Player fouler = add(1, 3, 6, false);
		add(2, 3, 5, false);
		state.setBall(new Ball(3, 5));
		// The referee stands beside the fouler, in sight of the foul.
		MatchState.getRef().moveTo(2, 6);
		select(fouler);

		// Tapping the fouler's own square turns on foul mode, which spends no run.
		assertTrue(state.validFoulEnable(3, 6));
		assertTrue(state.playMove(3, 6, 1, false));
		assertTrue(fouler.inFoulMode());
		assertFalse("no runs in foul mode", state.validRun(2, 7));
		// A seen foul returns false, gives team 1 a yellow card, ends the turn with 0 moves, and
		// leaves the ball with the opponent.
		assertFalse(state.playMove(3, 5, 1, false));
		assertTrue(state.hasYellowCard(1));
		assertEquals("the turn is over", 0, state.getMovesRemaining());
		assertTrue(state.getBall().at(3, 5));

		state.startTurn();
		// A second seen foul in a new turn sends him off. He leaves the board, and a copy does not
		// bring him back.
		state.playMove(3, 6, 1, false);
		state.playMove(3, 5, 1, false);
		assertTrue(fouler.sentOff());
		assertNull("he leaves the board", state.getPlayerAt(3, 6));
		MatchState copy = new MatchState();
		state.copyInto(copy);
		assertNull(copy.getPlayerAt(3, 6));
	}

	@Test
	public void unseenFoulsTakeTheBall() {
		Player fouler = add(1, 3, 6, false);
		add(2, 3, 5, false);
		// This team mate at (1, 5) stands between the referee at (0, 5) and the foul.
		add(1, 1, 5, false);
		state.setBall(new Ball(3, 5));
		// the referee's view is blocked
		MatchState.getRef().moveTo(0, 5);
		select(fouler);

		state.playMove(3, 6, 1, false);
		// An unseen foul returns true, gives no card and puts the ball on the fouler's square.
		assertTrue(state.playMove(3, 5, 1, false));
		assertFalse(state.hasYellowCard(1));
		assertTrue(state.getBall().at(3, 6));
	}

	@Test
	public void goalieWithTheBallMustPlayIt() {
		Player goalie = add(1, 3, 10, true);
		Player back = add(1, 3, 8, false);
		add(2, 4, 9, false);
		state.setBall(new Ball(3, 10));

		select(back);
		// While the goalie holds the ball, other players may not run, and playMove refuses the run
		// as well.
		assertTrue(state.goalyHasBall());
		assertFalse(state.validRun(2, 7));
		assertFalse(state.playMove(2, 7, 1, false));
		select(goalie);
		// The goalie plays the ball out with a pass to the back two squares away.
		assertTrue(state.validShot(3, 8));

		// in his goal mouth he can't be tackled
		state.setSelectedPlayer(state.getPlayerAt(4, 9));
		// The tackler is team 2's player at (4, 9), beside the goalie.
		assertFalse(state.validTackle(3, 10));
	}

	@Test
	public void kickOffAfterAGoalGoesToTheNextFieldPlayer() {
		for (int i = 0; i < 5; i++) {
			// Team 2's five players fill row 2, and the first of them is its goalie.
			add(2, i + 1, 2, i == 0);
		}
		Player goalie = add(1, 3, 10, true);
		Player centre = add(1, 3, 6, false);
		add(1, 1, 8, false).sendOff();
		add(1, 2, 8, false).sendOff();
		Player last = add(1, 5, 8, false);
		centre.sendOff();
		state.setBall(new Ball(3, 11));

		// The centre and two others are sent off, so the only field player left, at (5, 8), is
		// moved to the kick-off square (3, 6) with the ball. The goalie stays at (3, 10).
		state.resolveBallAfterGoal();
		assertTrue(last.at(3, 6));
		assertTrue(goalie.at(3, 10));
		assertSame("the conceding side kicks off", last, state.getPlayerOnBall());
	}

	@Test
	public void opponentsLineUpInAllSixFormations() {
		for (int i = 0; i < 5; i++) {
			add(2, i + 1, 2, i == 0);
		}
		Set<String> formations = new HashSet<String>();
		// Players 2 to 4 are team 2's field players after the goalie and the first. Each shuffle's
		// squares are joined into one string, and the set counts the different line-ups.
		for (int i = 0; i < 300; i++) {
			state.shuffleTeam();
			String formation = "";
			for (int p = 2; p < 5; p++) {
				formation += state.getPlayer(p).getX() + "," + state.getPlayer(p).getY() + " ";
			}
			formations.add(formation);
		}
		assertEquals(6, formations.size());
	}
}
