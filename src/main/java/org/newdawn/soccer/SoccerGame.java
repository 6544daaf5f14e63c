package org.newdawn.soccer;

import java.io.IOException;

import org.newdawn.game.Game;
import org.newdawn.game.GameConfig;
import org.newdawn.game.GameContext;
import org.newdawn.game.GameState;
import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;

/**
 * A set of states to represent the tile based soccer game
 */
public class SoccerGame implements Game {
	/** The play state to be used */
	private PlayState playState = new PlayState();

	/**
	 * @see org.newdawn.game.Game#getInitialState(org.newdawn.game.GameContext)
	 */
	public GameState getInitialState(GameContext context) {
		// The single PlayState is both the initial state and the only state, so its data survives
		// for the whole run.
		return playState;
	}

	/**
	 * @see org.newdawn.game.Game#getStates(org.newdawn.game.GameContext)
	 */
	public GameState[] getStates(GameContext context) {
		return new GameState[] {playState};
	}

	/**
	 * @see org.newdawn.game.Game#init(org.newdawn.game.GameContext)
	 */
	public void init(GameContext context) {
		// Configuration loads before assets. A missing, empty or short save leaves the defaults.
		Config.load(context);
		
		try {
			Images.init(context);
		} catch (IOException e) {
			e.printStackTrace();
			// A missing asset ends the JVM with a failure status after printing the trace.
			System.exit(1);
		}
	}

	/**
	 * @see org.newdawn.game.Game#preload(org.newdawn.game.GameConfig)
	 */
	public void preload(GameConfig config) throws IOException {
	}

	/**
	 * @see org.newdawn.game.Game#requiresKeyboardFocus()
	 */
	public boolean requiresKeyboardFocus() {
		return false;
	}
	
	/**
	 * @see org.newdawn.game.Game#getID()
	 */
	public String getID() {
		return "org_newdawn_soccer";
	}

	/**
	 * @see org.newdawn.game.Game#resume(org.newdawn.game.ReadableDataStore)
	 */
	public void resume(ReadableDataStore in) throws IOException {
		// The saved layout is entirely whatever PlayState writes and reads; suspend and resume
		// must stay in step.
		playState.resume(in);
	}

	/**
	 * @see org.newdawn.game.Game#suspend(org.newdawn.game.WriteableDataStore)
	 */
	public void suspend(WriteableDataStore out) throws IOException {
		playState.suspend(out);
	}
}
