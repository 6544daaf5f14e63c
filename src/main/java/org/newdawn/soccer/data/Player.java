package org.newdawn.soccer.data;

import java.io.IOException;

import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;
import org.xmlvm.iphone.XMLVMNoAutoReleasePool;

/**
 * A player in the match. Note that the goalie is simply the player
 * that can act as a goalie. That is, its not automatically the goalie, which
 * has been a decision to try and ensure that players can get into the goalie
 * position if they want.
 */
@XMLVMNoAutoReleasePool
public class Player {
	/** The constant for the yellow team (the UI will treat this as the player) */
	public static final int TEAM_YELLOW = 1;
	/** The constant for the red team (the UI will treat this as the opponent) */
	public static final int TEAM_RED = 2;
	
	/** The match the player is in (null mean reload state) */
	private MatchState state = null;
	
	/** The heuristic number for this player (used by AI) */
	private int heuristic = 0;
	/** The current x positon */
	private int x;
	
	/** The current y position */
	private int y;
	/**
	 * Team constant, goalie and referee ability, and the start x used by resetPos.
	 */
	private int team;
	private boolean goaly;
	private boolean ref;
	private int initx;
	
	/**
	 * The x position before the last move.
	 */
	private int lastX;
	/** The initial y position - used to reset when moved */
	private int inity;
	
	/** Flag indicating that the player has been sent off */
	private boolean sentOff;
	/** The y position before the last move */
	private int lastY;
	/** Flag indicating that this player is black */
	private boolean black;
	
	/** Whether this player in foul mode */
	private boolean foulMode;
	
	/** Last time to seen a save */
	private long showSave;
	
	/**
	 * Create a new player
	 * 
	 * @param team The team the player is in
	 * @param x The x postion of the player
	 * @param y The y position of the player
	 * @param goaly True if this player can act as a goalie
	 * @param ref True if this player can become the referee
	 */
	public Player(int team,int x,int y,boolean goaly,boolean ref) {
		this.x = x;
		this.y = y;
		this.team = team;
		this.goaly = goaly;
		this.ref = ref;
		
		this.initx = x;
		this.lastX = x;
		this.inity = y;
		this.lastY = y;
	}

	/**
	 * Create a new player as a copy of the one supplied
	 * 
	 * @param src The player to copy
	 */
	private Player(Player src) {
		// The new player has no state yet, so no map is flagged dirty, and black and heuristic
		// keep their default false and 0.
		src.copyInto(this);
	}
	
	/**
	 * Set the heuristic number for this player
	 * 
	 * @param h The heuristic number
	 */
	public void setH(int h) {
		heuristic = h;
	}
	
	/**
	 * Get the heuristic number for this player
	 * 
	 * @return The heuristic number for this player
	 */
	public int getH() {
		return heuristic;
	}
	
	/**
	 * Set whether this player should be considered black
	 * 
	 * @param black True if this player should be considered black
	 */
	public void setBlack(boolean black) {
		this.black = black;
	}
	
	/**
	 * Check if this player should be considered black
	 * 
	 * @return True if this player should be considered black
	 */
	public boolean isBlack() {
		return black;
	}
	
	/**
	 * Check if this player has been sent off during this match
	 * 
	 * @return True if this player has been sent off during this match
	 */
	public boolean sentOff() {
		return sentOff;
	}
	
	/**
	 * Mark this player has having been sent off during this match
	 */
	public void sendOff() {
		sentOff = true;
		// -10,-10 lies outside any pitch square. The fields are set directly, not through moveTo,
		// so lastX and lastY keep their previous values, and the map is rebuilt without him.
		x = -10;
		y = -10;
		if (state != null) {
			state.playerMapDirty = true;
		}
	}
	
	/**
	 * Get the team that this player is not in
	 * 
	 * @return the team that this player is not in
	 */
	public int getOtherTeam() {
		// Returns -1 for any team that is neither constant.
		return (TEAM_RED == team) ? TEAM_YELLOW : (TEAM_YELLOW == team) ? TEAM_RED : -1;
	}

	/**
	 * Check if this player in foul mode
	 * 
	 * @return True if this player in foul mode
	 */
	public boolean inFoulMode() {
		return foulMode;
	}
	
	/**
	 * Set whether this player in foul mode
	 * 
	 * @param mode True if this player in foul mode
	 */
	public void setFoulMode(boolean mode) {
		this.foulMode = mode;
	}
	
	/**
	 * Indicate that we've seen a save
	 */
	public void showSave() {
		showSave = System.currentTimeMillis();
	}
	
	/**
	 * Check if this player should show a save
	 * 
	 * @return True if this player should show a save
	 */
	public boolean shouldShowSave() {
		// The save shows for 500 ms after showSave is called, and only for a player that can be
		// goalie.
		return (isGoaly() && (System.currentTimeMillis() - showSave) < 500);
	}
	
	/**
	 * Check if the last move this player did was diagonal
	 * 
	 * @return True if the last move this player did was diagonal
	 */
	public boolean lastMoveDiagonal() {
		// The sum of the x and y change, so a step from (2,3) to (3,4) gives 2. A straight move of
		// two squares also counts.
		return ((Math.abs(x - lastX)) + (Math.abs(y - lastY)) > 1);
	}
	
	/**
	 * Copy this player into another player instance
	 * 
	 * @param target The player into which to copy this one
	 */
	public void copyInto(Player target) {
		// state, black and heuristic are not copied, so the target keeps its own values.
		target.x = x;
		target.y = y;
		target.initx = initx;
		target.inity = inity;
		target.goaly = goaly;
		target.team = team;
		target.ref = ref;
		target.foulMode = foulMode;
		target.sentOff = sentOff;
		target.showSave = showSave;
		target.lastX = lastX;
		target.lastY = lastY;
		
		// copyInto changes positions without calling setPlayerMap, so an attached match is flagged
		// to rebuild its player map.
		if (target.state != null) {
			target.state.playerMapDirty = true;
		}
	}
	
	/**
	 * Check if this player can be the referee
	 * 
	 * @return True if this player can be the referee
	 */
	public boolean isRef() {
		return ref;
	}
	
	/**
	 * Create a copy this player
	 * 
	 * @return The new player
	 */
	public Player copy() {
		return new Player(this);
	}
	
	/**
	 * Reset the position to whereever the player started the match
	 */
	public void resetPos() {
		// Goes through moveTo so that lastX and lastY and the match map are updated.
		moveTo(initx,inity);
	}
	
	/**
	 * Check if this player can be a goalie, not that all players can 
	 * act as a goalie, it's just that some of them are better at it than others
	 * 
	 * @return True if this player can play as a goalie
	 */
	public boolean isGoaly() {
		return goaly;
	}
	
	/**
	 * Get the current x position of this player on the pitch
	 * 
	 * @return The current x position of this player on the pitch
	 */
	public int getX() {
		return x;
	}

	/**
	 * Get the current y position of this player on the pitch
	 * 
	 * @return The current y position of this player on the pitch
	 */
	public int getY() {
		return y;
	}

	/**
	 * Get the team that this player is in
	 * 
	 * @return The team that this player is in
	 */
	public int getTeam() {
		return team;
	}
	
	/**
	 * Check if this player is at the given position
	 * 
	 * @param x The x position to check
	 * @param y The y position to check
	 * @return True if this player is at the given position
	 */
	public boolean at(int x, int y) {
		return ((x == this.x)&&(y == this.y));
	}

	/**
	 * Set the state of the match that this player is in
	 * 
	 * @param state The state of the match that this player is in
	 */
	public void setState(MatchState state) {
		this.state = state;
	}
	 
	/**
	 * Move the player to the given location
	 * 
	 * @param x The x position to move to
	 * @param y The y position to move to
	 */
	public void moveTo(int x, int y) {
		// Records the old square so it can be cleared. It is cleared before the new square is set,
		// so a move onto the same square leaves it occupied.
		lastX = this.x;
		lastY = this.y;
		this.x = x;
		this.y = y;
		
		// Players not attached to a match only update their own fields.
		if (state != null) {
			state.setPlayerMap(lastX, lastY, null);
			state.setPlayerMap(x, y, this);
		}
	}
	
	/**
	 * Resume this player from the given parameters
	 * 
	 * @param store The store to resume from
	 * @throws IOException Indicates a failure to read the player
	 */
	public void resume(ReadableDataStore store) throws IOException {
		// The fields must be read in exactly the order suspend writes them.
		x = store.getInt();
		y = store.getInt();
		team = store.getInt();
		goaly = store.getBoolean();
		ref = store.getBoolean();
		initx = store.getInt();
		inity = store.getInt();
		// The save time was written as an int, so only its low 32 bits come back.
		showSave = store.getInt();
		foulMode = store.getBoolean();
		sentOff = store.getBoolean();
		lastX = store.getInt();
		lastY = store.getInt();
		black = store.getBoolean();
		heuristic = store.getInt();
	}
	
	/**
	 * Save this player to the given data store
	 * 
	 * @param store The store to save to
	 * @throws IOException Indicates a failure to write player data
	 */
	public void suspend(WriteableDataStore store) throws IOException {
		// The order must match resume.
		store.putInt(x);
		store.putInt(y);
		store.putInt(team);
		store.putBoolean(goaly);
		store.putBoolean(ref);
		store.putInt(initx);
		store.putInt(inity);
		// Narrowed to int, keeping only the low 32 bits of the millisecond time.
		store.putInt((int) showSave);
		store.putBoolean(foulMode);
		store.putBoolean(sentOff);
		store.putInt(lastX);
		store.putInt(lastY);
		store.putBoolean(black);
		store.putInt(heuristic);
	}
}
