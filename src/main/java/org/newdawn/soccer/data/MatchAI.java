package org.newdawn.soccer.data;

import org.newdawn.game.GameContext;

/**
 * An interface describing the part of the computers opponent
 * 
 */
public interface MatchAI {

	/**
	 * The computer has been given the active player
	 * 
	 * @param context The context used to display dialogs etc.
	 * @param matchState The state of the match and the board
	 * @param whoseTurn The team whose turn it is 
	 * @return True if the turn should end 
	 */
	public abstract boolean invoke(GameContext context, MatchState matchState, int whoseTurn);

	/**
	 * Notification that a turn is starting - called before invoke if called 
	 * for that turn
	 */
	public abstract void startTurn();

}
