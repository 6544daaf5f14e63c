package org.newdawn.soccer;

import org.newdawn.game.GameContext;

/**
 * A section of our configuration
 */
public class Config {
	/** The separator used to divide stored data */
	private static final String SEP = "_";
	/** The separator character used to divide stored data */
	private static final char SEP_CHAR = '_';
	/** The key we store the game state under */
	public static final String STATE_KEY = "ffootball2";
	
	/** The team selected bu the user */
	public static int selectedTeam = 0;
	/** The number of tournament wins for this user */
	public static int wins = 0;
	/** The number of tournament losses for this user */
	public static int loses = 0;
	/** The number of tournament draws for this user */
	public static int draws = 0;
	/** What position in the tournament are we currently playing */
	public static int tornPos = -1;
	/** The opponent to the selected team in the first tournament game */
	public static int tornTeam1 = -1;
	/** The opponent to the selected team in the second tournament game */
	public static int tornTeam2 = -1;
	/** The opponent to the selected team in the third tournament game */
	public static int tornTeam3 = -1;
	/** The opponent to the selected team in the fourth tournament game */
	public static int tornTeam4 = -1;
	/** The opponent to the selected team in the fifth tournament game */
	public static int tornTeam5 = -1;
	/** True if the user has won the tournament */
	public static boolean tornWin = false;
	/** The number of games played by this user */
	public static int played = 0;
	
	/** 
	 * Check to see if a team has been used, either as the selected
	 * team or as a tournament opponent.
	 *  
	 * @param team The team index to check
	 * @return True if it has been used already
	 */
	public static boolean used(int team) {
		// -1 marks an empty opponent slot, so used(-1) is true while any slot is empty.
		return (selectedTeam == team) ? true : 
				(tornTeam1 == team) ? true :
					(tornTeam2 == team) ? true : 
						(tornTeam3 == team) ? true :
							(tornTeam4 == team) ? true :
								(tornTeam5 == team);
	}

	/**
	 * Move onto the next opponent
	 *
	 */
	public static void nextOpponent() {
		// After the fifth game tornPos goes from 4 to 5. The tournament is then won, and
		// getTournOpponent returns -1.
		tornPos++;
		
		if (tornPos > 4) {
			tornWin = true;
			clearTournament();
		}
	}
	
	/**
	 * Clear the info on the tournament we're playing
	 */
	public static void clearTournament() {
		// tornPos and tornWin are left unchanged.
		tornTeam1 = -1;
		tornTeam2 = -1;
		tornTeam3 = -1;
		tornTeam4 = -1;
		tornTeam5 = -1;
	}
	
	/**
	 * Note that the game has been played
	 */
	public static void played() {
		played++;
	}
	
	/**
	 * Get the number of games played
	 * 
	 * @return The number of games played
	 */
	public static int getPlayed() {
		return played;
	}
	
	/**
	 * Commit the current configuration
	 * 
	 * @param context The context we're currently running int
	 */
	public static void commit(GameContext context) {
		// Field order must match the indexes in load, twelve values in all, e.g.
		// "0_3_1_0_2_5_7_-1_-1_-1_false_4". A negative sign never contains '_', so the split stays
		// unambiguous.
		String save = selectedTeam+SEP+wins+SEP+loses+SEP+draws+SEP+tornPos+SEP+tornTeam1+SEP+tornTeam2+SEP+
				tornTeam3+SEP+tornTeam4+SEP+tornTeam5+SEP+(tornWin ? "true" : "false")+SEP+played;
		context.storeState(STATE_KEY, save);
	}
	
	/**
	 * Load the current configuration
	 * 
	 * @param context The context we're currently running int
	 */
	public static void load(GameContext context) {
		String save = context.getState(STATE_KEY);
		if (save == null) {
			return;
		}
		if (save.length() == 0) {
			return;
		}
		
		String[] data = new String[50];
		int x=0;
		int start = 0;
		int n = 0;
		// Split on '_'. Two adjacent separators give an empty field, which parseInt rejects with
		// NumberFormatException.
		for (x=0;x<save.length();x++) {
			if (save.charAt(x) == SEP_CHAR) {
				data[n] = save.substring(start, x);
				start = x+1;
				n++;
			}
		}
		// The last field has no separator after it, so it is added here. A trailing '_' adds
		// nothing.
		if (x > start) {
			data[n] = save.substring(start, x);
			n++;
		}
		
		// Fewer than twelve fields leaves every setting unchanged.
		if (n < 12) {
			System.out.println("Invalid Save Data");
			return;
		}
		
		// Fields are assigned in order, so a parse failure part-way leaves the earlier ones
		// updated.
		selectedTeam = Integer.parseInt(data[0]);
		wins = Integer.parseInt(data[1]);
		loses = Integer.parseInt(data[2]);
		draws = Integer.parseInt(data[3]);
		tornPos = Integer.parseInt(data[4]);
		tornTeam1 = Integer.parseInt(data[5]);
		tornTeam2 = Integer.parseInt(data[6]);
		tornTeam3 = Integer.parseInt(data[7]);
		tornTeam4 = Integer.parseInt(data[8]);
		tornTeam5 = Integer.parseInt(data[9]);
		tornWin = "true".equals(data[10]);
		played = Integer.parseInt(data[11]);
	}
	
	/**
	 * Get the current opponent 
	 * 
	 * @return The next opponent
	 */
	public static int getTournOpponent() {
		return getTeam(tornPos);
	}
	
	/**
	 * Get the nth team in the tournament
	 * 
	 * @param i The index of the team in the tournament
	 * @return The selected team
	 */
	public static int getTeam(int i) {
		// Any index outside 0..4 gives -1, the same value as an empty slot.
		return (i == 0) ? tornTeam1 : 
			(i == 1) ? tornTeam2 : 
				(i == 2) ? tornTeam3 : 
					(i == 3) ? tornTeam4 : 
						(i == 4) ? tornTeam5 : -1;
	}
}
