package org.newdawn.soccer.data;

import org.newdawn.soccer.MatchContext;

/**
 * A basic match engine implementation that gives the player
 * step by step instructions
 */
public class TutorialMatch extends Match {
	/** The text to show at the start */
	private static final String[] INTRO_MESSAGE = new String[] {
		"First you must",
		"place your players",
		"in formation",
		"...",
		"Place a goalie on",
		"one of the",
		"highlighted squares",
		"",
		"Touch to Continue"
	};
	
	/** The text to show for striker placement */
	private static final String[] CENTER = new String[] {
		"Next place your",
		"striker on the",
		"highlighted squares",
		"...",
		"Remeber this",
		"formation will be",
		"used after each goal",
		"",
		"Touch to Continue"
	};
	
	/** The text to show after striker placement */
	private static final String[] PLAYERS = new String[] {
		"Finally place the",
		"remaining three",
		"players on pitch.",
		"...",
		"They must be placed",
		"in your own",
		"half",
		"",
		"Touch to Continue"
	};
	
	/** The text to show for the first turn */
	private static final String[] PLAYING1 = new String[] {
		"Each turn you have",
		"three moves to use",
		"...",
		"Touch a player to",
		"select him.",
		"There are three",
		"actions a player",
		"can take",
		"Touch to Continue"
	};
	
	/** The text describing the player actions */
	private static final String[] PLAYING2 = new String[] {
		"1) Touching an arrow",
		"will move the player.",
		"",
		"2) Touching a circle",
		"will kick or pass the",
		"ball to the target",
		"",
		"3) Clicking an X will",
		"tackle an opponent",
		"Touch to Continue"
	};
	
	/** The text describing fouling */
	private static final String[] PLAYING3 = new String[] {
		"Touching FOUL will",
		"put a player in",
		"foul mode",
		"",
		"Tackling then",
		"becomes fouling.",
		"Watch out for",
		"the ref!",
		"",
		"Touch to Continue"
	};
	
	/** The context to use for interacting with the user */
	private MatchContext localContext;
	/** The first message has been shown */
	private boolean shownPlaying1 = false;
	/** The second message has been shown */
	private boolean shownPlaying2 = false;
	/** The last message has been shown */
	private boolean shownPlaying3 = false;
	
	/**
	 * @see org.newdawn.soccer.data.Match#init(org.newdawn.soccer.MatchContext, boolean, int, int)
	 */
	public void init(MatchContext c, boolean debug, int yellowTeam, int redTeam) {
		super.init(c,debug,yellowTeam,redTeam);
		// Kept so that changeState and dialogClosed can show later dialogs.
		localContext = c;
		
		// The intro dialog is shown only once, when the match is initialised.
		c.showDialog(INTRO_MESSAGE);
	}
	
	/**
	 * @see org.newdawn.soccer.data.Match#changeState(int)
	 */
	protected void changeState(int state) {
		super.changeState(state);
		
		// The dialogs for PLACE_CENTER and PLACE show every time those states are entered. The one
		// for PLAY shows only once, guarded by shownPlaying1.
		if (state == PLACE_CENTER) {
			localContext.showDialog(CENTER);
		}
		if (state == PLACE) {
			localContext.showDialog(PLAYERS);
		}
		if ((state == PLAY) && (!shownPlaying1)) {
			shownPlaying1 = true;
			localContext.showDialog(PLAYING1);
		}
	}
	
	/**
	 * @see org.newdawn.soccer.data.Match#dialogClosed()
	 */
	public void dialogClosed() {
		// Each close moves the chain forward from PLAYING1 to PLAYING2 to PLAYING3. Closing a
		// dialog before PLAYING1 has been shown, or after PLAYING3, does nothing.
		if ((shownPlaying1) && (!shownPlaying2)) {
			shownPlaying2 = true;
			localContext.showDialog(PLAYING2);
		} else if ((shownPlaying1) && (shownPlaying2) && (!shownPlaying3)) {
			shownPlaying3 = true;
			localContext.showDialog(PLAYING3);
		}
	}
	
	/**
	 * @see org.newdawn.soccer.data.Match#isTutorial()
	 */
	public boolean isTutorial() {
		return true;
	}
}
