/*
 * Checks that Config's static settings survive a commit and load through the user defaults, that
 * they are left untouched when the saved string is too short, and that a tournament moves through
 * five opponents. The settings are static, so each test starts from the new-install values and an
 * empty saved state.
 */
package org.newdawn.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.newdawn.game.GameContext;
import org.newdawn.game.iphone.GLGameView;
import org.xmlvm.iphone.UIScreen;

/**
 * The settings kept between runs, and the tournament they keep.
 */
public class ConfigTest {
	/** A context that keeps the settings in the user defaults */
	private GameContext context = new GLGameView(new SoccerGame(), UIScreen.mainScreen().getBounds(), false);

	@Before
	public void newInstall() {
		GameDriver.newInstall();
		context.storeState(Config.STATE_KEY, null);
	}

	@Test
	public void commitThenLoadKeepsEverySetting() {
		Config.selectedTeam = 7;
		Config.wins = 3;
		Config.loses = 2;
		Config.draws = 1;
		Config.tornPos = 4;
		Config.tornTeam1 = 10;
		Config.tornTeam5 = 12;
		Config.tornWin = true;
		Config.played = 6;
		Config.commit(context);
		// Settings are joined with underscores in a fixed order; tournament teams 2 to 4, cleared
		// by newInstall, appear as -1.
		assertEquals("7_3_2_1_4_10_-1_-1_-1_12_true_6", context.getState(Config.STATE_KEY));

		// Resetting first shows that load, not leftover values, restored the settings.
		GameDriver.newInstall();
		Config.load(context);
		assertEquals(7, Config.selectedTeam);
		assertEquals(2, Config.loses);
		assertEquals(12, Config.getTournOpponent());
		assertTrue(Config.tornWin);
		assertEquals(6, Config.getPlayed());
	}

	@Test
	public void loadKeepsTheSettingsWhenTheSaveIsShort() {
		Config.selectedTeam = 5;
		// Empty, nine, ten and eleven fields are all too few, since a full save has twelve.
		for (String save : new String[] {"", "1_2_3_4_5_6_7_8_9", "1_2_3_4_5_6_7_8_9_10", "1_2_3_4_5_6_7_8_9_10_true"}) {
			context.storeState(Config.STATE_KEY, save);
			Config.load(context);
			assertEquals(save, 5, Config.selectedTeam);
		}
	}

	@Test
	public void tournamentRunsThroughFiveOpponents() {
		Config.tornTeam1 = 1;
		Config.tornTeam2 = 2;
		Config.tornTeam3 = 3;
		Config.tornTeam4 = 4;
		Config.tornTeam5 = 5;
		Config.tornPos = 0;
		// used counts the player's team, 0 here, alongside the five opponents; getTeam(5) is past
		// the last opponent and gives -1.
		assertTrue(Config.used(3));
		assertTrue("the player's team", Config.used(0));
		assertFalse(Config.used(6));
		assertEquals(-1, Config.getTeam(5));

		for (int round = 1; round <= 4; round++) {
			// Each step moves to the next of teams 2 to 5. The fifth step sets tornWin and clears
			// the teams.
			Config.nextOpponent();
			assertEquals(round + 1, Config.getTournOpponent());
			assertFalse(Config.tornWin);
		}
		Config.nextOpponent();
		assertTrue("the final is won", Config.tornWin);
		assertEquals(-1, Config.getTeam(0));
	}
}
