package org.newdawn.soccer.data;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;
import org.newdawn.soccer.Images;
import org.xmlvm.iphone.XMLVMNoAutoReleasePool;

/**
 * A representation of the state of the match - this can be copied to create 
 * possible moves and then continue searching ahead of the current game state
 * in the "real" game.
 */
@XMLVMNoAutoReleasePool
public class MatchState {
	/** The chance of a save by the goaly */
	private static final float SAVE_CHANCE = 0.4f;
	/** The bonus added to a goaly's tackle roll */
	private static final float GOALY_BONUS = 0.15f;
	/** The chance of taking a player out */
	private static final float TACKLE_SUCCESS = 0.4f;
	/** The chance of a black player on each team - indexed by team */
	private float[] TEAM_BLACK_PLAYERS = new float[] {0.5f,0.4f,0.3f,0.1f,0.3f,0.2f,0.7f,0.4f,0.4f,
														0.0f,0.1f,1.0f,0.2f,0.5f,0.7f,0.3f,0.4f,0.5f};
	
	/** The distance a player can kick */
	private static final int KICK_DISTANCE = 3;
	/** List of formations - four columns per formation, 0 meaning no player on that row */
	private static int[] formations = new int[] {3,0,2,6,4,0,6,2,2,3,5,0,3,5,2,0,5,3,2,0,3,6,5,0};
	/** The number of formations */
	private static int formationCount = 6;
	/** The referee who watches for fouls */
	private static Player ref = null;
	/** The players on the game board */
	private ArrayList players = new ArrayList();
	/** Cost of moving to each tile on the grid */
	private IntBuffer shotMap = null;
	/** Flag indicating this is a copy! */
	private boolean copy;
	/** The map used to seaach for players when checking for move cost */
	private Player[] playerMap = null;
	/** True if theplayer map is dirty */
	protected boolean playerMapDirty = true;
	/** The number of moves remaining to the player */
	private int movesRemaining;
	/** The currently selected player */
	private Player selectedPlayer = null;
	/** The ball on the grid */
	private Ball ball = new Ball(-1,-1);
	/** The map of failed tackles in the last turn */
	private IntBuffer failed = null;
	/** True if team 1 has had a yellow card */
	private boolean yellowCard1 = false;
	/** True if team 2 has had a yellow card */
	private boolean yellowCard2 = false;
	/** The number of moves a goaly can make to improve their save chances */
	private int freeMoves = 0;
	/** The index of the team playing as red */
	private int redTeam;
	/** The index of the team playing as yellow */
	private int yellowTeam;
	
	/**
	 * Set the ref to be used in this match
	 * 
	 * @param ref The ref to be used in this match
	 */
	static void setRef(Player ref) {
		// The ref is static, so every state and every copy shares it.
		MatchState.ref = ref;
	}
	
	/**
	 * Get the ref to be used in this match
	 * 
	 * @return The ref to be used in this match
	 */
	static Player getRef() {
		return ref;
	}
	
	/**
	 * Create a new state
	 */
	public MatchState() {
		// All three grids hold 96 cells, one per cell of the 8 by 12 board, indexed x + y*8; for
		// example, (3,5) is 43.
		shotMap = IntBuffer.allocate(6*8*2);
		failed = IntBuffer.allocate(6*8*2);
		playerMap = new Player[6*8*2];
		clearFailed();
	}
	
	/**
	 * Create a copy of the referenced state
	 * 
	 * @param state The state to be copied
	 */
	private MatchState(MatchState state) {
		this();
		state.copyInto(this);
	}
	
	/**
	 * Set a playe rmap entry so we can refresh it elsewhere
	 * 
	 * @param x The x position on the map
	 * @param y The y position on the map
	 * @param p The player to set in that map location
	 */
	public void setPlayerMap(int x, int y, Player p) {
		playerMap[x + (y*8)] = p;
	}
	
	/**
	 * Refresh the player position map
	 */
	private void refreshPlayerMap() {
		// Clear first so that cells vacated since the last rebuild hold no stale player. If two
		// players share a cell, the later one in the list wins. Sent-off players are off the
		// board.
		for (int i=0;i<playerMap.length;i++) {
			playerMap[i] = null;
		}
		
		for (int i=0;i<players.size();i++) {
			Player player = (Player) players.get(i);
			if (player.sentOff()) {
				continue;
			}
			int pos = player.getX() + (player.getY()*8);
			playerMap[pos] = player;
		}
		
		playerMapDirty = false;
	}

	
	/**
	 * Set the teams in this state
	 * 
	 * @param yellow The index of the YELLOW team
	 * @param red The index of the red team
	 */
	public void setTeams(int yellow, int red) {
		yellowTeam = yellow;
		redTeam = red;
	}
	
	/**
	 * Set the number of "free moves" a team has for goaly save ability
	 * 
	 * @param freeMoves The number of moves the goaly can make to improve save chnace
	 */
	public void setFreeMoves(int freeMoves) {
		this.freeMoves = freeMoves;
	}
	
	/**
	 * Check if the tackle at the given location failed
	 * 
	 * @param x The x position to check
	 * @param y The y position to check
	 * @return True if the tackle failed
	 */
	public boolean failed(int x, int y) {
		return failed == null ? false : failed.get(x + (y*8)) != 0;
	}
	
	/**
	 * Clear the flag indicating the tackle failed for all the cells
	 */
	public void clearFailed() {
		if (failed != null) {
			// reset 'failed' map - it always touches the whole map
			for (int x=0;x<8;x++) {
				for (int y=0;y<12;y++) {
					failed.put(x + (y*8), 0);
				}
			}
		}
	}
	
	/**
	 * Copy this board state into a destination
	 * 
	 * @param dest the destination to copy into
	 */
	public void copyInto(MatchState dest) {
		dest.copy = true;
		for (int i=0;i<shotMap.capacity();i++) {
			dest.shotMap.put(i, shotMap.get(i));
		}
		dest.ball.jumpTo((int) ball.getX(),(int) ball.getY());
		dest.movesRemaining = movesRemaining;
		dest.yellowCard1 = yellowCard1;
		dest.yellowCard2 = yellowCard2;
		dest.freeMoves = freeMoves;
		
		// A fresh destination gets copies of the players. A reused one has its players overwritten
		// in place and pointed at the destination, which relies on both lists having the same
		// length and order.
		if (dest.players.size() == 0) {
			for (int i=0;i<players.size();i++) {
				dest.players.add(((Player) players.get(i)).copy());
			}
		} else {
			for (int i=0;i<players.size();i++) {
				Player destPlayer = (Player) dest.players.get(i);
				destPlayer.setState(dest);
				((Player) players.get(i)).copyInto(destPlayer);
			}
		}
		
		if (selectedPlayer != null) {
			// The selection is carried over by list index, since dest holds different Player
			// objects.
			dest.selectedPlayer = (Player) dest.players.get(players.indexOf(selectedPlayer));
		}
		
		// Positions have changed, so the destination's lookup map is rebuilt at once.
		dest.refreshPlayerMap();
	}
	
	/**
	 * Check if a given team has yellow cards
	 * 
	 * @param team The team being checked
	 * @return True if the given team has a yellow card
	 */
	public boolean hasYellowCard(int team) {
		// Any team number other than 2 reads team 1's card.
		return (team == Player.TEAM_RED ? yellowCard2 : yellowCard1);
	}

	/**
	 * Create a copy of this match state
	 * 
	 * @return The copied match state
	 */
	public MatchState copy() {
		return new MatchState(this);
	}
	
	/**
	 * Add a player ot the game
	 * 
	 * @param player The player to ad
	 */
	public void add(Player player) {
		player.setState(this);
		// this is a bit of a hack 
		int team = (player.getTeam() == Player.TEAM_RED ? redTeam : yellowTeam);
		float chance = TEAM_BLACK_PLAYERS[team];
		if (Math.random() < chance) {
			player.setBlack(true);
			if (TEAM_BLACK_PLAYERS[team] != 1) {
				// Each black player lowers that team's chance by 0.2 in this state: 0.5 gives 0.3,
				// then about 0.1, then below zero and no more. A team at 1.0 keeps it, so all its
				// players are black.
				TEAM_BLACK_PLAYERS[team] -= 0.2f;
			}
		}
		players.add(player);
		
		playerMapDirty = true;
	}

	/**
	 * Clear all foul modes turned on in a previous move
	 */
	public void clearFoul() {
		for (int i=0;i<players.size();i++) {
			getPlayer(i).setFoulMode(false);
		}
	}
	
	/**
	 * Get the player currently selected as the "active" player in this game
	 * 
	 * @return The selected player
	 */
	public Player getSelectedPlayer() {
		return selectedPlayer;
	}
	
	/**
	 * Get the index'th player from the team list
	 * 
	 * @param index The index of the player in the team list to retrieve
	 * @return The player retrieved
	 */
	public Player getPlayer(int index) {
		return (Player) players.get(index);
	}
	
	/**
	 * Get the number of players on either team
	 * 
	 * @return The number of players on either team
	 */
	public int getPlayerCount() {
		return players.size();
	}
	
	/**
	 * Clear the number of moves remaining
	 */
	public void clearMovesRemaining() {
		movesRemaining = 0;
	}
	
	/**
	 * Get the number of moves reamining to the player in this turn
	 * 
	 * @return The number of moves remaining for this turn
	 */
	public int getMovesRemaining() {
		return movesRemaining;
	}
	
	/**
	 * Set the currently selected player - i.e. the player to which subsequent
	 * moves are to be considered.
	 * 
	 * @param player The player to be selected
	 */
	public void setSelectedPlayer(Player player) {
		selectedPlayer = player;
	}
	
	/**
	 * Check if the goaly of the selected player's team is holding the ball
	 * 
	 * @return True if the goaly is holding the ball
	 */
	public boolean goalyHasBall() {
		// we're dealing with a forward progression model for shot
		// the goaly can't move until he has released the ball
		// the ball must be used from the currently selected player
		if (selectedPlayer == null) {
			return false;
		}
		Player onBall = getPlayerOnBall();
		if (onBall == null) {
			return false; 
		}
		
		return (onBall.isGoaly()) && (onBall.getTeam() == selectedPlayer.getTeam());
	}
	
	/**
	 * Check if the currently selected player must be the goaly (given goal currently has the ball)
	 * 
	 * @return True if the currently selected player must be the goaly
	 */
	private boolean goalyMustMove() {
		// Assumes selectedPlayer is not null.
		return !selectedPlayer.isGoaly() && goalyHasBall();
	}
	
	/**
	 * Check if the given tile is a valid move for the currently selected player
	 * if they tackle
	 * 
	 * @param x The x position of the title to move onto
	 * @param y The y position of the title to move onto
	 * @return True if this is a valid tile to move onto for this player
	 */
	public boolean validTackle(int x,int y) {
		// not moves left
		if (movesRemaining <= 0) {
			return false;
		}
		// can't move until you've selected someone!
		if (selectedPlayer == null) {
			return false;
		}
		// can't move "black" player
		if (selectedPlayer.sentOff()) {
			return false;
		}
		int whoseTurn = selectedPlayer.getTeam();
		// can only tackle the ball
		if (!ball.at(x,y)) {
			return false;
		}
		// it's a valid tackle if there is an opponent on the cell
		// with the ball
		
		// the goaly has the ball - you're not allowed!
		if (goalyHasBall()) {
			return false;
		}
		
		Player player = getPlayerAt(x, y);
		// someone is there
		if (player != null) {
			//it's one of you's
			if (player.getTeam() == whoseTurn) {
				return false;
			}
			// a goaly in front of the goal
			if (player.isGoaly() && ((x == 3) || (x == 4))) {
				// goalies near the goal line can't be tackled
				if ((whoseTurn == Player.TEAM_RED) && (y > 8)) {
					// So team 2 cannot tackle such a goaly on rows 9 to 11, and team 1 cannot on
					// rows 0 to 2.
					return false;
				} else if ((whoseTurn == Player.TEAM_YELLOW) && (y < 3)) {
					return false;
				}
			} 
		} else {
			return false;
		}
		// you can tackle anyone as long as they're in range
		int xdiff = Math.abs(selectedPlayer.getX() - x);
		int ydiff = Math.abs(selectedPlayer.getY() - y);
		
		// Range is one cell in any direction, diagonals included.
		if ((xdiff < 2) && (ydiff < 2)) {
			return true;
		}
		return false;
	}

	/**
	 * Check if the given tile is a valid move for the currently selected player
	 * if they run
	 * 
	 * @param x The x position of the title to move onto
	 * @param y The y position of the title to move onto
	 * @return True if this is a valid tile to move onto for this player
	 */
	public boolean validRun(int x,int y) {
		// you can't move if you've used up your allotment of moves
		if (movesRemaining <= 0) {
			return false;
		}
		// have you selected someone?
		if (selectedPlayer == null) {
			return false;
		}
		// is 'selected' person of black kit?
		if (selectedPlayer.sentOff()) {
			return false;
		}
		if (selectedPlayer.inFoulMode()) {
			return false;
		}
		
		// you can't move off the pitch
		if (!onPitch(x,y)) {
			return false;
		}
		
		// you can't run into another player
		if (getPlayerAt(x,y) != null) {
			return false;
		}
		
		// the goaly has the ball - you're not allowed!
		if (goalyHasBall()) {
			return false;
		}
		
		// the goal cells on row 1 belong to the goaly of team 2
		if (y == 1) {
			if ((x == 3) || (x == 4)) {
				// not your goal - not allowed
				if (selectedPlayer.getTeam() != Player.TEAM_RED) {
					return false;
				} 
				// you're not goaly - not allowed!
				if (!selectedPlayer.isGoaly()) {
					return false;
				}
			}
		}
		
		// the goal cells on row 10 belong to the goaly of team 1
		if (y == 10) {
			if ((x == 3) || (x == 4)) {
				// not your goal - not allowed
				if (selectedPlayer.getTeam() != Player.TEAM_YELLOW) {
					return false;
				} 
				// you're not goaly - not allowed!
				if (!selectedPlayer.isGoaly()) {
					return false;
				}
			}
		}
		
		// can only move to adjacent location
		int xdiff = Math.abs(selectedPlayer.getX() - x);
		int ydiff = Math.abs(selectedPlayer.getY() - y);
		
		if ((xdiff < 2) && (ydiff < 2)) {
			return getPlayerAt(x,y) == null;
		}
		return false;
	}
	
	/**
	 * Check if we're allowed to switch foul mode on when moving to the given position
	 * 
	 * @param x The x pos of the position to move by fouling to
	 * @param y The y pos of the position to move by fouling to
	 * @return True if the foul mode is valid
	 */
	public boolean validFoulEnable(int x,int y) {
		// Two moves are needed: one to switch foul mode on and one for the tackle that follows.
		if (movesRemaining < 2) {
			return false;
		}
		// have you selected someone?
		if (selectedPlayer == null) {
			return false;
		}
		// is 'selected' person of black kit?
		if (selectedPlayer.sentOff()) {
			return false;
		}
		// can't have goaly foul - they end up in goal
		if (selectedPlayer.isGoaly()) {
			return false;
		}
		// can't foul while in foul mode
		if (selectedPlayer.inFoulMode()) {
			return false;
		}
		// foul mode is switched on at the player's own cell
		if (!selectedPlayer.at(x,y)) {
			return false;
		}
		
		// the goaly has the ball - you're not allowed!
		if (goalyHasBall()) {
			return false;
		}
		
		// check if there is an opponent in range of this move 
		for (int xp=-1;xp<2;xp++) {
			for (int yp=-1;yp<2;yp++) {
				if ((xp == 0) && (yp == 0)) {
					continue;
				}
				if (validTackle(x+xp, y+yp)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if the given tile is a valid move for the currently selected player
	 * if they shoot to a that location
	 * 
	 * @param x The x position of the title to shoot to
	 * @param y The y position of the title to shoot to
	 * @return True if this is a valid tile to shoot to for this player
	 */
	public boolean validShot(int x,int y) {
		// out of bounds, you can't shoot!
		if (x < 0 || x > 7 || y < 0 || y > 11) {
			return false;
		}
		// not moves left
		if (movesRemaining <= 0) {
			return false;
		}
		// can't move until you've selected someone!
		if (selectedPlayer == null) {
			return false;
		}
		// can't move "black" player
		if (selectedPlayer.sentOff()) {
			return false;
		}
		// can't shoot in foul mode
		if (selectedPlayer.inFoulMode()) {
			return false;
		}
		// can't shoot to the selected player
		if (selectedPlayer.at(x,y)) {
			return false;
		}
		// the goaly holds the ball so only the goaly may play
		if (goalyMustMove()) {
			return false;
		}
		// A goal-mouth cell on row 1 can only be shot to when someone stands on it.
		if (((x == 3) || (x == 4)) && (y == 1)) {
			if (getPlayerAt(x, y) == null) {
				return false;
			}
		}
		
		// outside the far goal line, team 2 may only shoot to a player unless it's the goaly
		if (y < 11) {
			if (!selectedPlayer.isGoaly()) {
				if (getPlayerAt(x, y) == null) {
					// only the goaly is allowed to shoot toa  non-player
					if (selectedPlayer.getTeam() == Player.TEAM_RED) {
						return false;
					}
					
				}
			}
		}
		
		// you can't shoot to players next to you otherwise someone is going to get their leg broken!
		int xdiff = Math.abs(selectedPlayer.getX() - x);
		int ydiff = Math.abs(selectedPlayer.getY() - y);

		// Within rows 1 to 10 a cell next to the shooter is allowed only as a pass to a team mate.
		// Shots into the end rows 0 and 11 are exempt.
		if (y > 0 && y < 11) {
			if ((xdiff < 2) && (ydiff < 2)) {
				if ((getPlayerAt(x,y) == null) || (getPlayerAt(x,y).getTeam() != selectedPlayer.getTeam())) {
					return false;
				}
			}
		}
		
		
		// Only costs 1 and 2 count as shots. A 0 marks the border or the shooter's own cell, and
		// MAX_VALUE an unreached cell. Cost 3 is reached by the search but rejected here. The map
		// must come from findPossibleShots for the current selected player.
		int left = shotMap.get(x + (y * 8));
		
		// if it's less than 3 it's a valid shot
		return (left < KICK_DISTANCE) && (left != 0);
	}
	
	/**
	 * Get the ball on the grid. NOTE: There should only be one!
	 * 
	 * @return The ball in this grid
	 */
	public Ball getBall() {
		return ball;
	}

	/**
	 * Check if the given location is on the pitch
	 *
	 * @param x The x coordinate of the cell to check
	 * @param y The y coordinate of the cell to check
	 * @return True if the cell is on the pitch
	 */
	public boolean onPitch(int x,int y) {
		// the outer ring of cells is off the pitch
		return (x > 0) && (x < 7) && (y > 0) && (y < 11);
	}

	/**
	 * Get the cost to get to the given location in the searched grid
	 * 
	 * @param x The x position on the grid to retrieve
	 * @param y The y position on the grid to retrieve
	 * @return The cost to get to this location
	 */
	public int getPathCost(int x,int y) {
		return shotMap.get(x + (y * 8));
	}
	
	/**
	 * get the player at the given grid cell - could be null!
	 * 
	 * @param x The x position on the grid to retrieve
	 * @param y The y position on the grid to retrieve
	 * @return The player positioned at the given location on the grid
	 */
	public Player getPlayerAt(int x, int y) {
		// The map is rebuilt lazily after anything marks it dirty.
		if (playerMapDirty) {
			refreshPlayerMap();
		}
		return playerMap[x + (y*8)];
	}

	/**
	 * Set the ball on the grid - assumes there can be only one
	 * 
	 * @param ball The ball to put on the grid
	 */
	public void setBall(Ball ball) {
		this.ball = ball;
	}

	/**
	 * Set the cost of reaching the given cell
	 *  
	 * @param x The x position on the grid to retrieve
	 * @param y The y position on the grid to retrieve
	 * @param left The cost of reaching this cell (MAX if not yet reached)
	 */
	private void setShotMap(int x, int y, int left) {
		shotMap.put((x + (y*8)),left);
	}
	
	/**
	 * Find the possible shots that can be made from the currently selected player
	 * to seach out the map.
	 * @param whoseTurn the current player
	 */
	void findPossibleShots(int whoseTurn) {
		// clean up the cost map
		for (int x=0;x<8;x++) {
			for (int y=0;y<12;y++) {
				// can't shoot off pitch
				if (x == 0 || x == 7 || y == 0 || y == 11) {
					// Border cells get 0 so the search, which skips any cell with a cost no
					// greater than its own, never enters them.
					setShotMap(x,y,0);
				} else {
					// set to a large distance away
					setShotMap(x, y,Integer.MAX_VALUE);
				}
			}
		}
		
		if (hasBall()) {
			// the opposing goal is allowed to be shot into
			if (selectedPlayer.getTeam() == Player.TEAM_YELLOW) {
				// The goal mouth on the opponent's line is reopened so the search can reach it.
				// Team 1 shoots toward row 0 and team 2 toward row 11.
				setShotMap(3,0, Integer.MAX_VALUE);
				setShotMap(4,0, Integer.MAX_VALUE);
			}
			if (selectedPlayer.getTeam() == Player.TEAM_RED) {
				setShotMap(3,11, Integer.MAX_VALUE);
				setShotMap(4,11, Integer.MAX_VALUE);
			}
			
			// kick off the path search
			searchPath(selectedPlayer.getX(), selectedPlayer.getY(), true, whoseTurn);
		}
	}
	
	/**
	 * Check if the currently selected player has the ball
	 * 
	 * @return True if the currently selected player has the ball
	 */
	public boolean hasBall() {
		return selectedPlayer == null ? false : selectedPlayer.at((int) ball.getX(),(int) ball.getY());
	}
	
	/**
	 * Seach the possible paths out from a given location. This will
	 * seach the grid moving out from (x,y) until the cost is further
	 * away than KICK_DISTANCE.
	 * 
	 * @param x The x position to seach out from
	 * @param y The y position to seach out from
	 * @param hasBall True if the player moving has the ball
	 * @param whoseTurn the current player
	 */
	private void searchPath(int x,int y, boolean hasBall, int whoseTurn) {
		// The origin gets 0 so the search never comes back to it and validShot refuses it.
		setShotMap(x,y,0);
		
		// seach in the 4 straight directions, and the diagonals with the ball
		searchPath(x + 1, y, hasBall, 1, 0, false, 1, whoseTurn);
		searchPath(x - 1, y, hasBall, -1, 0, false, 1, whoseTurn);
		searchPath(x, y + 1, hasBall, 0, 1, false, 1, whoseTurn);
		searchPath(x, y - 1, hasBall, 0, -1, false, 1, whoseTurn);
		if (hasBall) {
			searchPath(x + 1, y - 1, hasBall, 1, -1, false, 1, whoseTurn);
			searchPath(x + 1, y + 1, hasBall, 1, 1, false, 1, whoseTurn);
			searchPath(x - 1, y - 1, hasBall, -1, -1, false, 1, whoseTurn);
			searchPath(x - 1, y + 1, hasBall, -1, 1, false, 1, whoseTurn);
		}
	}
	
	/**
	 * Seach the possible paths out from a given location. This will
	 * seach the grid moving out from (x,y) until the cost is further
	 * away than KICK_DISTANCE.
	 * 
	 * @param x The x position to seach out from
	 * @param y The y position to seach out from
	 * @param hasBall True if the player moving has the ball
	 * @param dirx The x direction we came from
	 * @param diry The y direction we came from
	 * @param changed True if the direction has changed
	 * @param cost The current cost of this line
	 * @param whoseTurn The current player
	 */
	private void searchPath(int x,int y, boolean hasBall, int dirx, int diry, boolean changed, int cost, int whoseTurn) {
		// the location is off pitch, already reached more cheaply
		// or the number of moves is too large
		if ((y < 0) || (y > 11) || (shotMap.get(x + (y*8)) <= cost) || (cost > KICK_DISTANCE)) {
			return;
		}
		// there is a player here, the search stops
		if (getPlayerAt(x,y) != null) {
			// a team mate can receive the ball
			if ((getPlayerAt(x, y).getTeam() == whoseTurn) && (hasBall)) {
				shotMap.put((x + (y*8)),cost);
			}
			return;
		}
		
		shotMap.put((x + (y*8)),cost);
		
		if (hasBall) {
			// carry on in the same direction
			searchPath(x + dirx, y + diry, hasBall, dirx, diry, changed, cost+1, whoseTurn);
			
			// the ball may change direction once
			if (!changed) {
				// change horiz direction
				int ndirx = clamp(dirx + 1);
				// Turning one axis by one step and clamping the result lets the ball bend once. For
				// a horizontal run (1,0), the x turns give (1,0), which repeats the straight line,
				// and (0,0), which revisits this cell and is pruned. The y turns give the
				// diagonals (1,1) and (1,-1).
				searchPath(x + ndirx, y + diry, hasBall, ndirx, diry, true, cost+1, whoseTurn);
				ndirx = clamp(dirx - 1);
				searchPath(x + ndirx, y + diry, hasBall, ndirx, diry, true, cost+1, whoseTurn);
			
				// change vert direction
				int ndiry = clamp(diry + 1);
				searchPath(x + dirx, y + ndiry, hasBall, dirx, ndiry, true, cost+1, whoseTurn);
				ndiry = clamp(diry - 1);
				searchPath(x + dirx, y + ndiry, hasBall, dirx, ndiry, true, cost+1, whoseTurn);
			}
		} else {
			// moving in all directions, need to test all searches
			searchPath(x, y + 1, hasBall, dirx, diry, changed, cost+1, whoseTurn);
			searchPath(x, y - 1, hasBall, dirx, diry, changed, cost+1, whoseTurn);
			searchPath(x - 1, y, hasBall, dirx, diry, changed, cost+1, whoseTurn);
			searchPath(x + 1, y, hasBall, dirx, diry, changed, cost+1, whoseTurn);
		}
 	}
	
	/**
	 * Force the value to be either 1,0 or -1
	 * 
	 * @param i The value to be clamped
	 * @return The clamped value
	 */
	private int clamp(int i) {
		if (i < -1) {
			return -1;
		}
		if (i > 1) {
			return 1;
		}
		return i;
	}
	
	/**
	 * Check if there is neither the ball nor a player on the given cell
	 * 
	 * @param x The x position to check
	 * @param y The y position to check
	 * @return True if the given cell is clear
	 */
	public boolean clearAt(int x, int y) {
		if (getBall().at(x,y)) {
			return false;
		}
		if (getPlayerAt(x, y) != null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Clear the cached cost of the cells on the grid
	 */
	public void clearShotCosts() {
		for (int x=0;x<8;x++) {
			for (int y=0;y<12;y++) {
				shotMap.put((x + (y*8)), 0);
			}
		}
	}
	
	/**
	 * Start a turn - really just resets the moves available
	 */
	public void startTurn() {
		// Each turn allows three moves.
		movesRemaining = 3;
	}

	/**
	 * Resolve player and ball positions based on a goal having been scored
	 */
	void resolveBallAfterGoal() {
		// Marked dirty first so the lookups below see the reset positions.
		playerMapDirty = true;
		
		for (int i=0;i<getPlayerCount();i++) {
			if (!getPlayer(i).sentOff()) {
				getPlayer(i).resetPos();
			}
		}
		
		// now check if the central player was sent off and find someone else to 
		// take the central bit
		if (getPlayer(6).sentOff()) {
			// Indices 6 to 9 are tried, then the search wraps to 5, so player 5 is the last
			// fallback.
			int find = 6;
			while (getPlayer(find).sentOff()) {
				find++;
				if (find == 10) {
					find = 5;
				}
			}
			getPlayer(find).moveTo(3, 6);
		}
		
		shuffleTeam();
		
		// place the ball
		if (ball.getY() == 0) {
			if (getPlayerAt(3,5) != null) {
				ball.jumpTo(3,5);
			}
			if (getPlayerAt(4,5) != null) {
				ball.jumpTo(4,5);
			}
		}
		if (ball.getY() == 11) {
			if (getPlayerAt(3,6) != null) {
				ball.jumpTo(3,6);
			}
			if (getPlayerAt(4,6) != null) {
				ball.jumpTo(4,6);
			}
		}
	}
	
	/**
	 * Get the reference to the player on the ball
	 * 
	 * @return The player on the ball (may be null!)
	 */
	public Player getPlayerOnBall() {
		return getPlayerAt((int) ball.getX(),(int) ball.getY());
	}
	
	/**
	 * Check if a move is valid to a cell
	 * 
	 * @param x The x position of the cell to test
	 * @param y The y position of the cell to test
	 * @return True if the given move is valid
	 */
	public boolean validMove(int x,int y) {
		if (x < 0 || y < 0 || x > 7 || y > 11) {
			return false;
		}
		
		return (validTackle(x,y) || validRun(x, y) || validShot(x, y) || validFoulEnable(x, y));
	}
	
	/**
	 * Check if a non-shot move is valid to a cell
	 * 
	 * @param x The x position of the cell to test
	 * @param y The y position of the cell to test
	 * @return True if the given move is valid
	 */
	public boolean validNonShot(int x,int y) {
		if (x < 0 || y < 0 || x > 7 || y > 11) {
			return false;
		}
		
		return (validTackle(x,y) || validRun(x, y));
	}
	
	/**
	 * End the current turn but not chaing players
	 */
	public void endTurn() {
		movesRemaining = 0;
	}
	
	/**
	 * Get the index of the currently selected player
	 * 
	 * @return The index of the selected player
	 */
	public int getSelectedPlayerIndex() {
		return players.indexOf(selectedPlayer);
	}
	
	/**
	 * Set the index of the currently selected player
	 * 
	 * @param selectedPlayer The index of the currently selected player
	 */
	public void setSelectedPlayerIndex(int selectedPlayer) {
		this.setSelectedPlayer((Player) players.get(selectedPlayer)); 
	}

	/**
	 * Check if the ref has a clear view of the given position
	 * 
	 * @param player The player attempting a foul, who doesn't block the view
	 * @param x The x position in question
	 * @param y The y position in question
	 * @return True if no other player blocks the ref's view
	 */
	private boolean refCanSee(Player player, int x, int y) {
		// Ref and target are measured from cell centres, and the line is walked in fifths of a
		// cell. With the ref at (0,0) and the target at (3,4), the distance is 5 and each step is
		// (0.12,0.16). The fouling player never blocks, and the walk stops on entering the target
		// cell, so whoever stands there is not checked.
		double xp = ref.getX() + 0.5f;
		double yp = ref.getY() + 0.5f;
		
		double tx = (x + 0.5f) - xp;
		double ty = (y + 0.5f) - yp;
		
		double dist = Math.sqrt((tx*tx) + (ty * ty));
		
		// step along the line of sight in fifths of a cell
		tx = tx / (dist * 5);
		ty = ty / (dist * 5);

		while (((int) xp != x) || ((int) yp != y)) {
			// blocking view of ref
			if ((getPlayerAt((int) xp, (int) yp) != player) && (getPlayerAt((int) xp, (int) yp) != null)) {
				return false;
			}
			
			xp += tx;
			yp += ty;
		}
		
		return true;
	}
	
	/**
	 * Play the move from the current position to the given position
	 *  
	 * @param x The x position to move to
	 * @param y The y position to move to
	 * @param whoseTurn the current player
	 * @param immediate True if the move is applied at once, without chance, fouls or animation
	 * @return True if the move succeeded
	 */
	public boolean playMove(int x, int y, int whoseTurn, boolean immediate) {
		// only the goaly can fish it out the net!
		if (!selectedPlayer.isGoaly() && (getPlayerOnBall() != null) && 
			(getPlayerOnBall().isGoaly()) && (getPlayerOnBall().getTeam() == whoseTurn)) {
			// While a team's goaly holds the ball only that goaly may play for the team whose turn
			// it is. selectedPlayer must not be null here.
			return false;
		}
		
		// The move types are tried in this order and the first valid one is played, so a cell
		// valid as both a tackle and a shot is always played as a tackle.
		if (validTackle(x, y)) {
			float savechance = (float) Math.random();
			if (selectedPlayer.isGoaly()) {
				savechance += GOALY_BONUS;
			}
			if (selectedPlayer.inFoulMode()) {
				// A foul the ref sees is never applied in immediate mode. The first seen foul
				// gives the team a yellow card and a second sends the player off; either way the
				// turn ends with no tackle. An unseen foul always succeeds.
				if (refCanSee(selectedPlayer, (int) ball.getX(), (int) ball.getY()) && !immediate) {
					boolean yellowcard = (whoseTurn == Player.TEAM_RED) ? yellowCard2 : yellowCard1;
					if (!yellowcard) {
						if (Player.TEAM_RED == whoseTurn) {
							yellowCard2 = true;
						} else {
							yellowCard1 = true;
						}
					} else {
						selectedPlayer.sendOff();
					}
					movesRemaining = 0;
					return false;
				}
				savechance = 1.0f;
			}
			selectedPlayer.setFoulMode(false);
			
			// Without a foul the tackle succeeds when the roll beats 0.4. That is about 60%
			// normally and 75% for a goaly, whose 0.15 bonus lifts the roll.
			if ((savechance > TACKLE_SUCCESS) || (immediate)) {
				// worked!
				ball.jumpTo(selectedPlayer.getX(), selectedPlayer.getY());
				movesRemaining--;
				return true;
			}
			// The tackled cell stays marked until clearFailed resets it.
			failed.put((x + (y*8)), 1);
			movesRemaining--;
			return false;
		}

		if (validRun(x, y)) {
			selectedPlayer.setFoulMode(false);
			
			if (hasBall()) {
				ball.jumpTo(x,y);
			}
			selectedPlayer.moveTo(x,y);
			movesRemaining--;
			return true;
		}

		if (validShot(x, y)) {
			selectedPlayer.setFoulMode(false);	
			
			if (!immediate) {
				if (y == 0) {
					// Each free move lowers the roll by 0.1, and this shot spends them all. With 2
					// free moves a save needs a raw roll under 0.6, a 60% chance.
					double goalsave = Math.random() - (0.1f * freeMoves);
					freeMoves = 0;
					if (goalsave < SAVE_CHANCE) {
						for (int i=0;i<2;i++) {
							// On a save the target becomes the goaly's cell, so the ball ends with
							// the goaly and the turn is over. Team 2's goaly on row 1 guards row
							// 0.
							Player goaly = getPlayerAt(3+i,1);
							if (goaly != null) {
								if (goaly.isGoaly()) {
									if (goaly.getTeam() == Player.TEAM_RED) {
										x = goaly.getX();
										y = goaly.getY();
										goaly.showSave();
										movesRemaining = 0;
										Images.oooh.play();
									}
								}
							}
						}
					}
				}
				if (y == 11) {
					double goalsave = Math.random() - (0.1f * freeMoves);
					freeMoves = 0;
					if (goalsave < SAVE_CHANCE) {
						for (int i=0;i<2;i++) {
							Player goaly = getPlayerAt(3+i,10);
							if (goaly != null) {
								if (goaly.isGoaly()) {
									if (goaly.getTeam() == Player.TEAM_YELLOW) {
										x = goaly.getX();
										y = goaly.getY();
										goaly.showSave();
										movesRemaining = 0;
										Images.oooh.play();
									}
								}
							}
						}
					}
				}
			}

			if (immediate) {
				ball.jumpTo(x, y);				
			} else {
				ball.kickTo(x,y);
				Images.kick.play();
			}
			// A shot to an empty cell leaves no player selected. A shot uses no move unless a save
			// zeroes them.
			selectedPlayer = getPlayerAt(x,y);
			
			return true;
		}
		
		if (validFoulEnable(x,y)) {
			selectedPlayer.setFoulMode(true);
			movesRemaining--;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Copy the team elements to a new formation
	 */
	public void shuffleTeam() {
		int row = 1;
		int def = 5;
		playerMapDirty = true;
		
		// goaly's location
		if (Math.random() > 0.5) {
			// Player 0 is placed as the goaly on row 1, in either goal-mouth column.
			getPlayer(0).moveTo(3, row);
		} else {
			getPlayer(0).moveTo(4, row);
		}
		
		// defender's location
		int defender = 1;
		// The first player from index 1 who is not sent off becomes the defender on row 5. The
		// search wraps from 5 to 0.
		while (getPlayer(defender).sentOff()) {
			defender++;
			if (defender == 5) {
				defender = 0;
			}
		}
		if (Math.random() > 0.5) {
			getPlayer(defender).moveTo(3, def);
		} else {
			getPlayer(defender).moveTo(4, def);
		}
		
		// now position the rest of the team
		int count = defender+1;
		// Each formation is four entries giving the x column for rows 2 to 5, with 0 leaving that
		// row empty. Form 0 is {3,0,2,6}: x 3 on row 2, none on row 3, x 2 on row 4 and x 6 on row
		// 5. The players after the defender fill these slots in order.
		int form = (int) (Math.random() * formationCount);
		for (int i=0;i<4;i++) {
			if (formations[(form * 4) + i] != 0) {
				getPlayer(count).moveTo(formations[(form*4) + i] , i+2);
				count++;
			}
		}
	}
	
	/**
	 * Get the players in this machine
	 * 
	 * @return The players in this machine
	 */
	public ArrayList getPlayers() {
		return players;
	}
	
	/**
	 * Resume the game
	 * 
	 * @param stream The stream to resume the game from
	 * @throws IOException Indicates a failure to read from the stream
	 */
	public void resume(ReadableDataStore stream) throws IOException {
		// The read order must match suspend exactly. Players are read into those already added, so
		// the stream's count must not exceed them; any beyond it, as when a match still being
		// placed resumes into a full one, are dropped.
		ball.resume(stream);
		ref.resume(stream);
		
		int count = stream.getInt();
		while (players.size() > count) {
			players.remove(players.size() - 1);
		}
		for (int i=0;i<count;i++) {
			getPlayer(i).resume(stream);
		}
		
		movesRemaining = stream.getInt();
		copy = stream.getBoolean();
		yellowCard1 = stream.getBoolean();
		yellowCard2 = stream.getBoolean();
		freeMoves = stream.getInt();
		redTeam = stream.getInt();
		yellowTeam = stream.getInt();
		
		// shotMap is not saved, so it is recomputed below for the selected player. The player map
		// is rebuilt first from the restored positions.
		refreshPlayerMap();
		
		int selPlayerIndex = stream.getInt();
		if (selPlayerIndex >= 0) {
			selectedPlayer = getPlayer(selPlayerIndex);
			findPossibleShots(selectedPlayer.getTeam());
		} else {
			selectedPlayer = null;
		}
	}
	
	/**
	 * Suspend the game
	 * 
	 * @param stream The stream to suspend the game to
	 * @throws IOException Indicates a failure to write to the stream
	 */
	public void suspend(WriteableDataStore stream) throws IOException {
		ball.suspend(stream);
		ref.suspend(stream);
		
		stream.putInt(players.size());
		for (int i=0;i<players.size();i++) {
			getPlayer(i).suspend(stream);
		}
		stream.putInt(movesRemaining);
		stream.putBoolean(copy);
		stream.putBoolean(yellowCard1);
		stream.putBoolean(yellowCard2);
		stream.putInt(freeMoves);
		stream.putInt(redTeam);
		stream.putInt(yellowTeam);
		// indexOf gives -1 when no player is selected, which resume reads back as no selection.
		stream.putInt(getSelectedPlayerIndex());
	}

}
