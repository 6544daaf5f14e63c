package org.newdawn.soccer.data;

import java.io.IOException;

import org.newdawn.game.GameContext;
import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;
import org.newdawn.soccer.Config;
import org.newdawn.soccer.Images;
import org.newdawn.soccer.MatchContext;
import org.xmlvm.iphone.XMLVMNoAutoReleasePool;

/**
 * A match in progress. This controls the state of the game - i.e. when and what
 * to display. The match itself manages the logic of the game and the 
 * state of the board at any given point in the match.
 * 
 */
@XMLVMNoAutoReleasePool
public class Match {
	/** Placing the goalie */
	public static final int PLACE_GOALY = 1;
	/** Placing the center */
	public static final int PLACE_CENTER = 2;
	/** Placing other players */
	public static final int PLACE = 3;
	/** Playing */
	public static final int PLAY = 4;
	/** A goal has just been scored */
	public static final int GOAL = 5;
	
	/** The number of frames failed moves are shown for */
	private static final int FAIL_DISPLAY_LENGTH = 15;
	/** The number of turns in a full match */
	private static final int FULL_TIME = 90;
	/** The number of frames a goal is shown for */
	private static final int GOAL_DISPLAY_LENGTH = 80;
	
	/** The messages a match board showing in the different states */
	private static final String messages[] = new String[] {
		"Place Goaly",
		"Place Center",
		"Place Players",
		"moves to play",
		"GOAL!"
	};

	/** The positions of the red that can be drawn in the different states */
	private static final int[][][] selected = new int[][][] {
		new int[][] { {3,10},{4,10} },
		new int[][] { {3,6},{4,6} },
		new int[][] { },
		new int[][] { },
		new int[][] { }
	};
	
	/** A string that shows when the player tries to place a non-goaly outside his half */
	private static final String[] OTHER_HALF_ERROR = new String[] {
		"RULE!",
		"",
		"Players can only",
		"be placed in",
		"your own half",
		"",
		"Touch to Continue"
	};
	
	/** A string that shows when the player tries to move a non-goaly when the ball is in his keeper */
	private static final String[] GOALY_RULE = new String[] {
		"Rule Check!",
		"",
		"If the goalie has",
		"the ball he must",
		"play it.",
		"",
		"",
		"",
		"Touch to Return"
	};
	
	/** The match context the holds dialogs etc */
	private MatchContext context;
	/** The message to show at the top of the screen */
	private String message;
	/** The time in the game in moves - counted from the perspective of 1st part */
	private int time;
	/** The player who's go it currently is */
	private int whoseTurn = Player.TEAM_YELLOW;
	/** The time the computer has already spent thinking on it's turn */
	private int thinkCounter = 0;
	/** The scores in the game */
	private int[] scores = new int[2];
	/** Counter to track out after a goal is scored */
	private int goalTimeOut = 0;
	/** True if the game is finished */
	private boolean fullTime = false;
	
	/** The current state of the match set up. This is what determines the displayed. panel */
	private int state = PLACE_GOALY;
	/** The match state */
	private MatchState matchState = new MatchState();
	/** The AI for opponent minds */
	private MatchAI ai = new RulesAI();
	
	/** The number of frames to red out failed moves */
	private int displayFailed = 0;
	
	/**
	 * Create a new match with some base settings
	 * 
	 * @param context The context that holds the dialogs etc
	 * @param debug True if we should set up the debug quick start mode
	 * @param player1 The index of the player1 team
	 * @param player2 The index of the player2 team
	 */
	public void init(MatchContext context, boolean debug, int player1, int player2) {
		this.context = context;
		matchState.setTeams(player1, player2);
		
		// place the npc's players
		placeTeam(Player.TEAM_RED, 1, 5, 2, 5);
		matchState.shuffleTeam();
		
		if (debug) {
			// quick start is place players and play
			placeTeam(Player.TEAM_YELLOW, 10, 6, 6, 10);
			startGame();
			// Both tiles are checked in turn, so if both hold players the ball ends at 4,5. This
			// takes the ball from the human center that startGame gave it.
			if (getPlayerAt(3,5) != null) {
				matchState.getBall().jumpTo(3, 5);
			}
			if (getPlayerAt(4,5) != null) {
				matchState.getBall().jumpTo(4, 5);
			}
			
			matchState.clearShotCosts();
			matchState.setSelectedPlayer(null);
		}
	
		// The ref is placed after all players so that it lands on a free tile among them.
		placeRef();
	}
	
	/**
	 * Get the number of players from the passed team that are currently
	 * send off
	 * 
	 * @param team The team determination
	 * @return The count of red cards
	 */
	public int getPlayersOff(int team) {
		int result = 0;
		
		for (int i=0;i<matchState.getPlayerCount();i++) {
			Player p = matchState.getPlayer(i);
			if ((p.getTeam() == team) && (p.sentOff())) {
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Get the ref symbolising the player
	 * @return The ref on the board
	 */
	public Player getRef() {
		return MatchState.getRef();
	}
	
	/**
	 * Move the ref to somewhere sensible...
	 * 
	 * @param alwaysMove True if we should always move the ref
	 */
	private void moveRef(boolean alwaysMove) {
		Player ref = MatchState.getRef();

		// check for collision
		if (!clearAt(MatchState.getRef().getX(), 
				MatchState.getRef().getY())) {
			// find a random spot he can move to
			int count = 0;
			// The scan includes the ref's own tile, but that tile is occupied here and so is never
			// counted.
			for (int x=-1;x<2;x++) {
				for (int y=-1;y<2;y++) {
					if (clearAt(ref.getX() + x, ref.getY() + y)) {
						count++;
					}
				}
			}
			
			// This picks a value in 0..count-1. If no neighbouring tile is clear, both loops find
			// nothing and the ref stays where he is.
			count = (int) (Math.random() * count);
			for (int x=-1;x<2;x++) {
				for (int y=-1;y<2;y++) {
					if (clearAt(ref.getX() + x, ref.getY () + y)) {
						count--;
						if (count < 0) {
							ref.moveTo(ref.getX()+x, ref.getY()+y);
							return;
						}
					}
				}
			}
			return;
		}
		
		// The ref steps one row toward the ball, trying the left, same and right column in that
		// order. He stays put if the ball is on his row or no tile is clear.
		if (alwaysMove) {
			if (getBall().getY() > ref.getY()) {
				for (int i=-1;i<2;i++) {
					if (clearAt(ref.getX() + i, ref.getY()+1)) {
						ref.moveTo(ref.getX()+i, ref.getY()+1);
						return;
					}
				}
			}
			if (getBall().getY() < ref.getY()) {
				for (int i=-1;i<2;i++) {
					if (clearAt(ref.getX() + i, ref.getY()-1)) {
						ref.moveTo(ref.getX()+i, ref.getY()-1);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Place the ref
	 */
	private void placeRef() {
		Player ref = new Player(-1,-1,-1,false,true);
		MatchState.setRef(ref);
		
		// This scans columns 1 to 5 over rows 5 and 6, both rows of one column before the next,
		// and takes the first clear tile.
		for (int x=0;x<5;x++) {
			for (int y=0;y<2;y++) {
				if (clearAt(x+1, y+5)) {
					ref.moveTo(x+1, y+5);
					
					return;
				}
			}
		}
		
		// With no clear tile the ref is parked off the board at -1,-1.
		ref.moveTo(-1,-1);
	}
	
	/**
	 * Check if the game is complete 
	 * 
	 * @return True if it is
	 */
	public boolean isFullTime() {
		return fullTime;
	}
	
	/**
	 * Place a teams players on the board
	 * 
	 * @param team The team to place
	 * @param goalLine The line the goalie will be on
	 * @param centerLine The line the center will be on
	 * @param baseLine The line the first player will be start on
	 * @param number The number of players to place
	 */
	private void placeTeam(int team, int goalLine, int centerLine, int baseLine, int number) {
		if (Math.random() > 0.5) {
			matchState.add(new Player(team,3,goalLine,true, false));
		} else {
			matchState.add(new Player(team,4,goalLine,true, false));
		}
		if (Math.random() > 0.5) {
			matchState.add(new Player(team,3,centerLine,false, false));
		} else {
			matchState.add(new Player(team,4,centerLine,false, false));
		}
		// The limit counts every player already on the board, not just this team, so number is a
		// running total. The opponent fills up to 5 and the debug start brings the board to 10.
		// The goalie and center above are added without an occupancy check.
		while (matchState.getPlayerCount() < number) {
			// Columns fall in 1..6 and rows in baseLine..baseLine+3, so with baseLine 2 the
			// opponent's outfield players land on rows 2 to 5.
			int xp = (int) (1+(Math.random() * 6)); 
			int yp = baseLine + (int) (Math.random() * 4);
			if (matchState.getPlayerAt(xp,yp) == null) {
				matchState.add(new Player(team,xp,yp,false, false));
			}
		}
	}
	
	/**
	 * Check if a position is shown as selected
	 * 
	 * @param x The x position on the board
	 * @param y The y position on the board
	 * @return True if the position is allowed to be selected
	 */
	public boolean isSelected(int x, int y) {
		if (state < PLACE) {
			// States start at 1, so PLACE_GOALY reads index 0 of the table.
			int pos[][] = selected[state - 1];
			for (int i=0;i<pos.length;i++) {
				if ((pos[i][0] == x) && (pos[i][1] == y)) {
					return true;
				}
			}
		}
		
		return (matchState.getSelectedPlayer() != null ? matchState.getSelectedPlayer().at(x, y) : false);
	}
	
	/**
	 * Notification the the user has trid to select a board position
	 * 
	 * @param x The x position of the original click
	 * @param y The y position of the original click
	 * @return True if the game has moved on
	 */
	public boolean select(int x, int y) {
		// ignore touches when showing a goal
		if (showGoal()) {
			return false;
		}
		// ignore all input once the game is over
		if (fullTime) {
			return false;
		}
		if (whoseTurn == Player.TEAM_RED) {
			return false;
		}
		
		if (state < PLACE) {
			int pos[][] = selected[state - 1];
			for (int i=0;i<pos.length;i++) {
				if ((pos[i][0] == x) && (pos[i][1] == y)) {
					// Only the first placement state creates a goalie. The state then advances
					// from goalie to center to free placement.
					matchState.add(new Player(Player.TEAM_YELLOW, x, y, state == PLACE_GOALY, false));
					changeState(state+1);
					return true;
				}
			}
		}
		if (state == PLACE) {
			if ((x < 1) || (x > 6)) {
				return false;
			}
			if ((y < 1) || (y > 10)) {
				return false;
			}
			// Rows 1 to 5 belong to the opponent, so the human places only on rows 6 to 10.
			if (y < 6) {
				context.showDialog(OTHER_HALF_ERROR);
				return false;
			}
			if (matchState.getPlayerAt(x, y) == null) { 
				matchState.add(new Player(Player.TEAM_YELLOW, x, y, false, false));
			} else {
				return false;
			}
			// Five opponent and five human players make 10 in total, which ends placement.
			if (matchState.getPlayerCount() == 10) {
				changeState(state+1);
				startGame();
				return true;
			}
		}
		if (state == PLAY) {
			if (whoseTurn == Player.TEAM_RED) {
				return false;
			}
			if (matchState.getSelectedPlayer() == null) {
				// can't select other players when play is with the goalie
				if ((matchState.getPlayerAt(x,y) != null) && goalyHasBall()) {
					if (! matchState.getPlayerAt(x,y).isGoaly()) {
						context.showDialog(GOALY_RULE);
						return false;
					}
				}
				
				clearFoul();
				matchState.setSelectedPlayer(matchState.getPlayerAt(x,y));
				if (matchState.getSelectedPlayer() != null) {
					// Only team 1 players may be selected. Tapping an opponent clears the
					// selection.
					if (matchState.getSelectedPlayer().getTeam() != Player.TEAM_YELLOW) {
						matchState.setSelectedPlayer(null);
					} else {
						matchState.findPossibleShots(whoseTurn);
						updateMessage();
					}
				}
			} else {
				if (matchState.validMove(x, y)) {
					playMove(x,y);
				} else {
					// can't select other players when play is with the goalie
					if ((matchState.getPlayerAt(x,y) != null) && goalyHasBall() && (!matchState.getPlayerAt(x,y).isGoaly())) {
						context.showDialog(GOALY_RULE);
						return false;
					}
					
					// we're changing the players
					clearFoul();
					matchState.setSelectedPlayer(getPlayerAt(x,y));
					if (matchState.getSelectedPlayer() != null) {
						if (matchState.getSelectedPlayer().getTeam() != Player.TEAM_YELLOW) {
							matchState.setSelectedPlayer(null);
						} else {
							matchState.findPossibleShots(whoseTurn);
							updateMessage();
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Actually play the currently selected player and get ready for next 
	 * stage.
	 * 
	 * @param x
	 *            The x value of the tile clicked
	 * @param y
	 *            The y value of the tile clicked
	 */
	void playMove(int x, int y) {
		matchState.playMove(x, y, whoseTurn, false);
		matchState.findPossibleShots(whoseTurn);
		updateMessage();
		checkGoal();
			
		// When the moves are spent, free moves are zeroed before the turn passes. endTurn instead
		// passes the unused moves on.
		if (matchState.getMovesRemaining() <= 0) {
			matchState.setFreeMoves(0);
			switchTurn();
		}
		
		// This scans the whole 8 by 12 grid, including the off-pitch columns and the goal rows.
		for (int xp=0;xp<8;xp++) {
			for (int yp=0;yp<12;yp++) {
				if (matchState.failed(xp, yp)) {
					displayFailed = FAIL_DISPLAY_LENGTH;
				}
			}
		}
		
		updateMessage();
		
		// check for collision
		Player ref = MatchState.getRef();
		if (!clearAt(ref.getX(), ref.getY())) {
			moveRef(false);
		}
	}

	/**
	 * Instruct the system that the current player is finished with his 
	 * moves.
	 */
	public void endTurn() {
		if (whoseTurn == Player.TEAM_YELLOW) {
			// The unused moves are stored as free moves before the state closes the turn.
			matchState.setFreeMoves(matchState.getMovesRemaining());
			matchState.endTurn();
			switchTurn();
		}
	}

	/**
	 * Start the game after the complete placement of players. This transitions
	 * from the set up to play state.
	 */
	private void startGame() {
		changeState(PLAY);
		whoseTurn = Player.TEAM_YELLOW;
		// The ball starts on whichever center tile holds the human center, and 4,6 is used when
		// 3,6 is empty.
		if (matchState.getPlayerAt(3, 6) != null) {
			matchState.setBall(new Ball(3, 6));
		} else {
			matchState.setBall(new Ball(4, 6));
		}

		startTurn(true);
	}

	/**
	 * Switch the turn between players. Performs any neutral actions such as
	 * ball checking, team switching etc
	 */
	private void switchTurn() {
		// The ref steps toward the ball before the side changes.
		moveRef(true);
		if (whoseTurn == Player.TEAM_RED) {
			whoseTurn = Player.TEAM_YELLOW;
		} else {
			whoseTurn = Player.TEAM_RED;
			thinkCounter = 20;
		}
		time++;
		
		// new turn start response
		startTurn(true);
	}

	/**
	 * Check which player is having a turn
	 * 
	 * @return 1 if it's player 1, 2 if player 2
	 */
	public int getWhoseTurn() {
		return whoseTurn;
	}

	/**
	 * Get an indication of how many points are left to be spend by the current
	 * player. The concept of "points" comes from this code trying to only work
	 * out possible shots once and having the value change when the selected 
	 * player changes
	 * 
	 * @return The number of points on this turn
	 */
	public int getPointsRemaining() {
		return matchState.getMovesRemaining();
	}

	/**
	 * @param firstTurn
	 *            True if this turn is the first in the team - determine who has
	 *            the ball, reset the remaining moves
	 */
	private void startTurn(boolean firstTurn) {
		for (int i=0;i<matchState.getPlayerCount();i++) {
			// Foul mode is reset for every player at the start of each turn.
			matchState.getPlayer(i).setFoulMode(false);
		}
		
		ai.startTurn();
		matchState.clearShotCosts();
		if (firstTurn) {
			matchState.startTurn();
		}
		
		changeState(PLAY);
		matchState.setSelectedPlayer(null);
		Player playerOnBall = matchState.getPlayerOnBall();
		
		// When the human side has the ball, its carrier is preselected with shots already worked
		// out.
		if ((playerOnBall != null) && (playerOnBall.getTeam() == Player.TEAM_YELLOW)) {
			matchState.setSelectedPlayer(playerOnBall);
			matchState.findPossibleShots(whoseTurn);
			updateMessage();
		} else {
			matchState.setSelectedPlayer(null);
			updateMessage();
		}
	}
	
	/**
	 * Update the display message with whats going on in the match
	 */
	private void updateMessage() {
		if (whoseTurn == Player.TEAM_YELLOW) {
			if ((matchState.getSelectedPlayer() != null) && (matchState.getSelectedPlayer().inFoulMode())) {
				message = "Foul Player";
			} else {
				message = matchState.getMovesRemaining() + " moves left";
			}
		} else {
			message = "Thinking...";
		}
	}

	/**
	 * Get the message for what's going on in the game
	 * 
	 * @return The message to display at the top of the panel
	 */
	public String getMessage() {
		if (state == PLAY) {
			return message;
		}

		// Outside play the fixed text for the state is shown, again indexed from 1.
		return messages[state - 1];
	}

	/**
	 * The board has detected a new state
	 * 
	 * @param i
	 *            The new state entered
	 */
	protected void changeState(int i) {
		state = i;
	}

	/**
	 * Get the state of the current match
	 * 
	 * @return The state of the current match
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * Check if a spot was a possible move but failed
	 * 
	 * @param x The x position of the failed move
	 * @param y The y position of the failed move
	 * @return True  if the position failed
	 */
	public boolean failed(int x, int y) {
		return matchState.failed(x, y);
	}
	
	/**
	 * Clear the failed moves found to highlight
	 */
	public void clearFailed() {
		matchState.clearFailed();
	}
	
	/**
	 * Clear any indication of a foul committed in a previous turn
	 */
	public void clearFoul() {
		matchState.clearFoul();		
	}
	
	/**
	 * Indicate of the failed moves should be shown on the display
	 * 
	 * @return True if they should
	 */
	public boolean showingFailed() {
		return displayFailed > 0;
	}
	
	/**
	 * Update the state of the match - e.g. the ball movement.
	 * 
	 * @param context The context holding all the resources
	 */
	public void update(GameContext context) {
		
		Player ref = MatchState.getRef();
		if (!clearAt(ref.getX(), ref.getY())) {
			moveRef(false);
		}
		
		// While the ball is moving nothing else advances, so the failure, goal and full-time
		// counters only tick once it has stopped.
		if (getBall().moving()) {
			getBall().update();
			if (!getBall().moving()) {
				moveRef(false);
				matchState.findPossibleShots(whoseTurn);
				updateMessage();
			}
		} else {
			if (fullTime) {
				return;
			}
			if (displayFailed > 0) {
				displayFailed--;
				// On the last frame of the countdown the markers are cleared and the rest of this
				// update runs in the same frame.
				if (displayFailed <= 0) {
					matchState.clearFailed();
				} else {
					// dont put on the computer whilst we're showing the failed
					// moves
					if (whoseTurn == Player.TEAM_RED) {
						return;
					}
				}
			}
			if (goalTimeOut > 0) {
				goalTimeOut--;
				if (goalTimeOut <= 0) {
					Images.whiskick.play();
					matchState.resolveBallAfterGoal();
					placeRef();
					
					// resolveBallAfterGoal must leave a player on the ball, because that player's
					// team takes the kick-off turn.
					whoseTurn = matchState.getPlayerOnBall().getTeam();
					time++;
					startTurn(true);
				}
			} else {
				// time rises once per turn switch of either side and once per goal, so 90 is a
				// shared total, not a count per side.
				if (time >= FULL_TIME) {
					// Once fullTime is set, later updates return at the check above, so the result
					// is recorded and committed only once.
					fullTime = true;
					Images.whisend.play();
					if (getScores()[0] > getScores()[1]) {
						Config.wins++;
						Config.nextOpponent();
						Config.commit(context);
					} else if (getScores()[0] < getScores()[1]) {
						Config.loses++;
						Config.commit(context);
					} else {
						Config.draws++;
						Config.commit(context);
					}
				} else {
					if (whoseTurn == Player.TEAM_RED) {
						computerPlay(context);
					}
					checkGoal();
				}
			}
		}
	}

	/**
	 * Give the computer his go...
	 * 
	 * @param context The context in which all dialogs etc are held
	 */
	private void computerPlay(GameContext context) {
		if (ai.invoke(context, matchState, whoseTurn)) {
			switchTurn();
		}
		// This is set after every computer call, whether or not the turn ended, and it drives the
		// pause in update.
		displayFailed = FAIL_DISPLAY_LENGTH;
		checkGoal();
	}

	/**
	 * Get the time that's currently running in the game
	 * 
	 * @return The time in the game represented as a turn count
	 */
	public int getTime() {
		return time;
	}
	
	/**
	 * Get the current scores
	 * 
	 * @return The current scores. 0 for PLAYER 1 and 1 for player 2
	 */
	public int[] getScores() {
		// The array itself is returned, so a caller that changes it changes the score.
		return scores;
	}

	/**
	 * Check for a goal
	 */
	private void checkGoal() {
		// Without this guard, a ball sitting on a goal row would score again on every frame until
		// the kick-off moves it.
		if (goalTimeOut > 0) {
			return;
		}
		
		// Row 0 lies past the opponent's end and counts for player 1. Row 11 counts for player 2.
		if (matchState.getBall().getY() == 0) {
			scores[0]++;
			goalTimeOut = GOAL_DISPLAY_LENGTH;
			Images.cheering.play();
			// Clearing the remaining moves stops further play until the goal countdown runs out.
			matchState.clearMovesRemaining();
			message = "";
		}
		if (matchState.getBall().getY() == 11) {
			scores[1]++;
			goalTimeOut = GOAL_DISPLAY_LENGTH;
			Images.cheering.play();
			matchState.clearMovesRemaining();
			message = "";
		}
	}

	/**
	 * Check if a goal is currently been shown
	 * 
	 * @return True if a goal is currently been shown
	 */
	public boolean showGoal() {
		return goalTimeOut > 0;
	}
	
	/**
	 * Get the currently selected player
	 * 
	 * @return The currently selected player
	 */
	public Player getSelectedPlayer() {
		return matchState.getSelectedPlayer();
	}
	
	/**
	 * Check a tackle's validity
	 * 
	 * @param x The x position we're tackling on
	 * @param y The y position we're tackling on
	 * @return True if the tackle is valid
	 */
	public boolean validTackle(int x, int y) {
		return matchState.validTackle(x, y);
	}
	
	/**
	 * Check if a run is valid
	 * 
	 * @param x The x position we're running to
	 * @param y The y position we're running to
	 * @return True if the run is valid
	 */
	public boolean validRun(int x, int y) {
		return matchState.validRun(x, y);
	}

	/** 
	 * Check if we can enter foul mode for this position
	 * 
	 * @param x The x position to check
	 * @param y The y position to check
	 * @return True if we can enter foul mode
	 */
	public boolean validFoulEnable(int x, int y) {
		return matchState.validFoulEnable(x, y);
	}
	
	/**
	 * Check if a shot is valid
	 * 
	 * @param x The x position we're shooting to 
	 * @param y The y position we're shooting to 
	 * @return True if the shot is valid
	 */
	public boolean validShot(int x, int y) {
		return matchState.validShot(x, y);
	}

	/**
	 * Check if a move is valid for the ball
	 * 
	 * @param x The x position we're moving to 
	 * @param y The y position we're moving to 
	 * @return True if the move is valid
	 */
	public boolean validMove(int x, int y) {
		return matchState.validMove(x, y);
	}
	
	/**
	 * Get the team at the given coordinate, null if none
	 * 
	 * @param x The x position to find the player at
	 * @param y The y position to find the player at
	 * @return The player at the x y coordinate or null if none
	 */
	public Player getPlayerAt(int x, int y) {
		return matchState.getPlayerAt(x, y);
	}

	/**
	 * Determine if the goaly on the particular team has the ball
	 * 
	 * @return True if he does, false otherwise
	 */
	public boolean goalyHasBall() {
		// This is true only when the goalie holding the ball belongs to the side whose turn it is.
		return matchState.goalyHasBall() && (whoseTurn == matchState.getPlayerOnBall().getTeam());
	}

	/**
	 * Check if a board tile is clear. Columns outside the playing area
	 * are never clear.
	 * 
	 * @param x
	 *            The x position on the board that we're testing
	 * @param y
	 *            The y position on the board that we're testing
	 * @return True if space is clear
	 */
	public boolean clearAt(int x, int y) {
		// Columns 0 and 7 lie outside the pitch, so the ref never lands there.
		if ((x < 1) || (x > 6)) {
			return false;
		}
		
		return matchState.clearAt(x, y);
	}

	/**
	 * Get the ball who's movement is controlled by this board
	 * 
	 * @return The ball in use in this match
	 */
	public Ball getBall() {
		return matchState.getBall();
	}

	/**
	 * Notification that a dialog has been closed
	 */
	public void dialogClosed() {
	}
	
	/**
	 * Check if a team has given a yellow card
	 * 
	 * @param team The team to check
	 * @return True if they have been given one
	 */
	public boolean hasYellowCard(int team) {
		return matchState.hasYellowCard(team);
	}

	/**
	 * Resume a match that was suspended
	 * 
	 * @param data The data player to resume the data from
	 * @exception IOException Indicates a failure loading 
	 */
	public void resume(ReadableDataStore data) throws IOException {
		// Fields are read in exactly the order suspend writes them, so changing one side alone
		// breaks the restore. goalTimeOut, fullTime and displayFailed are not stored and keep
		// whatever this object already holds.
		scores[0] = data.getInt();
		scores[1] = data.getInt();
		state = data.getInt();
		time = data.getInt();
		whoseTurn = data.getInt();
		message = data.getString();
		matchState.resume(data);
	}

	/**
	 * Suspend a match that needs to be halted
	 * 
	 * @param data The data player to write the data to
	 * @exception IOException Indicates a failure writing data
	 */
	public void suspend(WriteableDataStore data) throws IOException {
		data.putInt(scores[0]);
		data.putInt(scores[1]);
		data.putInt(state);
		data.putInt(time);
		data.putInt(whoseTurn);
		// A null message is written as empty and also stays empty in this object afterwards.
		if (message == null) {
			message = "";
		}
		data.putString(message);
		
		matchState.suspend(data);
	}

	/**
	 * Check if the match if one for the tutor
	 * 
	 * @return True if it is
	 */
	public boolean isTutorial() {
		return false;
	}
}
