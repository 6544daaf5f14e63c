package org.newdawn.soccer.data;

import org.newdawn.game.GameContext;
import org.newdawn.game.Task;
import org.xmlvm.iphone.XMLVMNoAutoReleasePool;

/**
 * A fairly dumb implementation of the AI. It does a shallow 
 * search and picks one of the best moves that increase ball 
 * position measure
 */
@XMLVMNoAutoReleasePool	
public class SimpleAI implements MatchAI {
	/** The storage used for depth decisions */
	private MatchState[] storage = new MatchState[10];
	/** The size of the state stack */
	private static final int STACK_DEPTH = 3*6;
	/** The depth to search */
	private static final int SEARCH_DEPTH = 5;
	/** The maximum number of moves to search before picking */
	private static final int BEST_MAX = 100;
	/** The number of best moves available */
	private int bestMovesCount = 0;
	/** The best moves available */
	private int[] bestMoves = new int[BEST_MAX*((STACK_DEPTH*3)+1)];
	/** The best heuristic so far */
	private int bestH = 0;
	/** The counter of searched moves */
	private int searchNodeCount;
	
	/** The moves of the selected move */
	private int[] toPlay = new int[STACK_DEPTH];
	/** The number of moves left left to be playe */
	private int leftToPlay = 0;
	/** The next move to be played */
	private int nextMove = 0;
	/** The current move count */
	private int moves;
	/** The team this AI is playing for */
	private int whoseTurn;
	
	/** The task used for running the AI */
	private AITask task;
	/** The count of times we gave up calculating - limited to get out of stuck loops */
	private int giveUp;
	
	/**
	 * Create a simple AI and the storage space for it to use
	 * during decisions
	 */
	public SimpleAI() {
		// Ten states: indices 0 to SEARCH_DEPTH-1 each hold the child state for one search depth,
		// and index 9 holds the root copy, so they do not overlap while SEARCH_DEPTH stays below
		// 9.
		for (int i=0;i<storage.length;i++) {
			storage[i] = new MatchState();
		}
		
		// The task is created once and reused. Its isComplete starts true, so the first invoke can
		// start a search.
		task = new AITask();
	}
	
	/**
	 * @see org.newdawn.soccer.data.MatchAI#startTurn()
	 */
	public void startTurn() {
		// Drops any unfinished plan from the previous turn and restarts the give-up count.
		giveUp = 0;
		leftToPlay = 0;
	}
	
	/**
	 * Play available moves on the given state
	 * 
	 * @param state The state to play moves on
	 * @return True if there were moves to be played
	 */
	private boolean playAvailableMoves(MatchState state) {
		boolean played = false;
		
		if (leftToPlay > 0) {
			// still thinking about a move so carry on calculating
			played = true;
			
			// A move that cannot be played ends the plan, but this call still reports that it
			// played.
			if (play(state,toPlay,nextMove)) {
				// we success fullly played the move
				nextMove++;
				leftToPlay--;
				// but have we run out of moves
				if (state.getMovesRemaining() <= 0) {
					leftToPlay = 0;
					played = false;
				}
			} else {
				// we've reached the end of our strategy
				// so give up with what we have done
				leftToPlay = 0;
			}
		}
		
		return played;
	}
	
	/**
	 * @see org.newdawn.soccer.data.MatchAI#invoke(GameContext, MatchState, int)
	 */
	public boolean invoke(GameContext context, MatchState state, int whoseTurn) {
		// While a search is still running nothing can be played, so the caller must poll again.
		if (!task.isComplete()) {
			return false;
		}
		this.moves = state.getMovesRemaining();
		this.whoseTurn = whoseTurn;
		
		// no more moves everything must have finished
		if (moves == 0) {
			return true;
		}

		// lets see if we can carry on with the moves we've already planned
		if (playAvailableMoves(state)) {
			return false;
		}
		
		// were not busy finishing released moves so see if there are any more
		// to be done
		if (leftToPlay == 0) {
			// Search only when no plan is left. If execute finishes at once, the result is played
			// in this same call.
			task.init(state,whoseTurn);
			context.execute(task);
			if (!task.isComplete()) {
				return false;
			}
		}
		
		// give up after too many failed searches
		if (giveUp > 5) {
			return true;
		}
		
		// play any moves the search has found
		if (playAvailableMoves(state)) {
			return false;
		}
		
		// Reports the turn over only when no moves remain. Otherwise the next call searches again.
		return (state.getMovesRemaining() <= 0);
	}
	
	/**
	 * Get the team this AI is playing for
	 * 
	 * @return The team this AI is playing for
	 */
	public int whoseTurn() {
		return whoseTurn;
	}
	
	/**
	 * Get the number of moves remaining when last invoked
	 * 
	 * @return The current move count
	 */
	public int moves() {
		return moves;
	}
	
	/**
	 * Get a state object used to represent the game state at a specific depth in the 
	 * search tree
	 * 
	 * @param depth The depth the state is required for
	 * @return The state used for that depth
	 */
	public MatchState getDecisionState(int depth) {
		return storage[depth];
	}

	/**
	 * Submit a complete move sequence to the AI code 
	 * 
	 * @param h The heuristic score associated with the sequence
	 * @param moves The moves in the sequence
	 * @param depth The number of moves in the sequence
	 */
	public void submit(int h, int[] moves, int depth) {
		// A strictly better score empties the list, and equal scores are appended so ties can be
		// picked at random, up to BEST_MAX of them. bestH is 0 at the start of each search, so
		// negative scores are never kept.
		if (h > bestH) {
			bestMovesCount = 0;
			bestH = h;
		}
		
		if ((h >= bestH) && (bestMovesCount < BEST_MAX)) {
			// Each record is 55 ints (18*3+1): the depth, then depth triples of x, y and player
			// index. For example, record 2 starts at index 110.
			int index = bestMovesCount*((STACK_DEPTH*3)+1);
			bestMoves[index] = depth;
			index++;
			for (int i=0;i<depth;i++) {
				bestMoves[(i*3)+index+0] = moves[(i*3)+0];
				bestMoves[(i*3)+index+1] = moves[(i*3)+1];
				bestMoves[(i*3)+index+2] = moves[(i*3)+2];
			}
			bestMovesCount++;
		}
	}
	
	/**
	 * The recursive decision routine. Tries every move (to a limited depth) and records the best
	 * ones. Much smarter things could be put here.
	 * 
	 * @param stack The stack of moves made in this routine
	 * @param previouslyOnBall The player that was on the ball inthe parent state
	 * @param state The state we're moving on
	 * @param depth The search depth
	 * @param playx The X position of the player played in this sequence
	 * @param playy The Y position of the player played in this sequence
	 * @param playIndex The index of the player played in this sequence 
	 * @param lastH The last H value recorded
	 * @param tackle True if the last move was a tackle
	 */
	private void decide(int[] stack, Player previouslyOnBall, MatchState state, int depth, int playx, int playy, int playIndex, int lastH, boolean tackle) {
		int h = 0;
		searchNodeCount++;
		
		if (depth > 0) {
			// Move number depth is stored at (depth-1)*3, so depth 5 writes indices 12 to 14 of
			// the 18-int stack.
			int offset = (depth-1)*3;
			stack[offset] = playx;
			stack[offset+1] = playy;
			stack[offset+2] = playIndex;
			
			Player onBall = state.getPlayerOnBall();
			
			// the closer the ball is to the goal at the far end the better
			int closeStrikerGoal = Math.max(20-manhattan((int) state.getBall().getX(), (int) state.getBall().getY(), 3, 11), 
									    20-manhattan((int) state.getBall().getX(), (int) state.getBall().getY(), 4, 11));
			// Scores the distance to the nearer of (3,11) and (4,11). For example, a ball at (4,8)
			// gives max(16,17)=17, worth 850, plus 70 per ball row.
			h += closeStrikerGoal * 50;
			h += state.getBall().getY() * 70;
			
			// if we're tackling this gives some points
			if (tackle) {
				h += 3000;
			}
			
			// penalise diagonal moves and moving the goalie
			if (state.getSelectedPlayer() != null) {
				if (state.getSelectedPlayer().lastMoveDiagonal()) {
					h -= 200;
				}
				if (state.getSelectedPlayer().isGoaly()) {
					h -= 50;
				}
			}
			
			// goalie should stay in goal (this is a bit of a hack but it
			// stops them running our of the goal
			Player goaly = state.getPlayer(0);
			// Player 0 is taken as the goalie, who is penalised unless on row 0 or 1 in column 3
			// or 4.
			if ((goaly.getY() > 1) || ((goaly.getX() != 4) && (goaly.getX() != 3))) {
				h -= 20;
			}
			
			// if we don't have the ball reward being close to it
			if ((onBall == null) || (onBall.getTeam() != whoseTurn())) {
				// see how close one of the attackers is to the ball
				int close = 0;
				// Index 0 is skipped. Only team 2 players score: 5 per row plus 5 per point of
				// closeness, so a distance of 4 adds 26*5=130.
				for (int i=1;i<state.getPlayerCount();i++) {
					Player p = state.getPlayer(i);
					if (p.getTeam() == Player.TEAM_RED) {
						int c = 30-manhattan((int) state.getBall().getX(), (int) state.getBall().getY(), p.getX(), p.getY());
						if (c > close) {
							close = c;
						}
						
						h += p.getY()*5;
					}
				}
				// if we're close to the ball good
				h += close*5;
			} else {
				// if we have the ball give some points for that
				h += 300;
			}
			
			// shallow searches better than long
			h -= (depth * 20);
			
			// ball in the goal
			if (state.getBall().getY() == 11) {
				// Reaching row 11 outweighs every other term.
				h += 20000;
			}
			
			// only carry on with sequences that improve the score
			if (h <= lastH) {
				// A child must beat its parent's score to survive. The root passes -1, so any
				// first move scoring 0 or more is kept.
				return;
			} 
			
			// Every improving prefix is submitted, so short sequences compete with longer ones.
			submit(h,stack,depth);
		}
		
		// Stops after SEARCH_DEPTH (5) moves or when no moves remain, which keeps the stack at 15
		// ints at most.
		if ((state.getMovesRemaining() == 0) || (depth >= SEARCH_DEPTH)) {
			return;
		}
		
		for (int i=state.getPlayerCount()-1;i>=0;i--) {
			Player player = state.getPlayer(i);
			
			// only consider moves of the team that turn it is
			if (player.getTeam() != whoseTurn()) {
				continue;
			}
			
			state.setSelectedPlayer(player);
			state.clearShotCosts();
			
			// The same depth slot is overwritten for each child. This works because the child's
			// own children use slot depth+1.
			MatchState copy = getDecisionState(depth);

			// try a tackle for each teammate
			for (int y=player.getY()-1;y<player.getY()+2;y++) {
				for (int x=player.getX()-1;x<player.getX()+2;x++) {
					if (state.validTackle(x,y)) {
						state.copyInto(copy);
						if (!copy.playMove(x, y, whoseTurn(), true)) {
							System.out.println("ERROR CAN'T PLAY TACKLE AFTER COPY");
						}
						decide(stack, state.getPlayerOnBall(), copy, depth+1, x, y, state.getSelectedPlayerIndex(), h, true);
					}
				}
			}
		} 
	
		Player onBall = state.getPlayerOnBall();
		
		// try shooting only with the one with the ball
		for (int i=state.getPlayerCount()-1;i>=0;i--) {
			Player player = state.getPlayer(i);
			
			// only consider moves of the team that turn it is
			if (player.getTeam() != whoseTurn()) {
				continue;
			}
			
			// if we have the ball only the player on it is moved
			if ((onBall != null) && (onBall.getTeam() == whoseTurn()) && 
				(player != onBall)) {
				// When this team holds the ball, only the holder is moved here. Otherwise every
				// teammate tries runs.
				continue;
			}
		
			state.setSelectedPlayer(player);
			state.clearShotCosts();
			
			MatchState copy = getDecisionState(depth);

			if (onBall == player) {
				// try to kick
				state.findPossibleShots(whoseTurn());
				
				// The kick window is 5 columns by 4 rows, from one row behind to two ahead: 20
				// squares.
				int minX = onBall.getX() - 2;
				int minY = onBall.getY() - 1;
				int maxX = onBall.getX() + 2;
				int maxY = onBall.getY() + 2;
				
				// Squares occupied by the previous holder are skipped, so the ball is not passed
				// straight back.
				for (int y=minY;y<=maxY;y++) {
					for (int x=minX;x<=maxX;x++) {
						if (((previouslyOnBall == null) || !previouslyOnBall.at(x,y)) && 	
							(state.validMove(x, y))) {
							state.copyInto(copy);
							if (!copy.playMove(x, y, whoseTurn(), true)) {
								System.out.println("ERROR CAN'T PLAY SHOT AFTER COPY");
							}
							decide(stack, state.getPlayerOnBall(), copy, depth+1, x, y, state.getSelectedPlayerIndex(), h, false);
						}
					}
				}
			} else {
				// Run rows depend on the ball. Ball ahead: own row and next. Same row: own row
				// only. Behind: previous row and own.
				int yOff = -1;
				int offs = 2;
				
				if (state.getBall().getY() >= player.getY()) {
					yOff = 0;
				}
				if (state.getBall().getY() == player.getY()) {
					offs = 1;
				}
				
				// try to run
				for (int y=player.getY()+yOff;y<player.getY()+yOff+offs;y++) {
					for (int x=player.getX()-1;x<player.getX()+2;x++) {
						if (state.validRun(x,y)) {
							state.copyInto(copy);
							if (!copy.playMove(x, y, whoseTurn(), true)) {
								System.out.println("ERROR CAN'T PLAY RUN AFTER COPY");
							}
							decide(stack, state.getPlayerOnBall(), copy, depth+1, x, y, state.getSelectedPlayerIndex(), h, false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Check if a player is an attacker
	 * 
	 * @param player The player to check
	 * @return True if the player isn't on the team whose turn it is
	 */
	private boolean isAttacker(Player player) {
		if (player == null) {
			return false;
		}
		
		return (player.getTeam() != whoseTurn());
	}
	
	/**
	 * Play moves across a state
	 * 
	 * @param target The target to which the moves should be applied
	 * @param moves The moves to play onto the state target
	 * @param move The move index to play
	 * @return True if the move was played succesfully
	 */
	public boolean play(MatchState target, int[] moves, int move) {
		// Each move is a triple of x, y and player index, the same layout that decide records.
		target.setSelectedPlayerIndex(moves[(move*3)+2]);
		target.clearShotCosts();
	
		// Shot targets are recomputed for the newly selected player before the move is played.
		target.findPossibleShots(whoseTurn());
		return target.playMove(moves[(move*3)+0], moves[(move*3)+1], whoseTurn(), false);
	}

	
	/**
	 * Calculate the manhattand distance between two points
	 * 
	 * @param x1 The first x-position
	 * @param y1 The first y-position
	 * @param x2 The second x-position
	 * @param y2 The second y-position
	 * @return The manhattan distance
	 */
	private int manhattan(int x1, int y1, int x2, int y2) {
		return Math.abs(x2-x1)+Math.abs(y2-y1);
	}

	/**
	 * A task to run all the AI in.
	 */	
	private class AITask implements Task {
		/** True if the task isn't running any more */
		private boolean isComplete = true;
		/** The game state the task will work on */
		private MatchState state;
		/** The team who's turn it is */
		private int whoseTurn;
		/** The move stack used */
		private int[] stack = new int[STACK_DEPTH];
		
		/**
		 * Initial the task
		 * 
		 * @param state The state it'll be working on
		 * @param whoseTurn The team who's turn it is
		 */
		public void init(MatchState state, int whoseTurn) {
			this.state = state;
			this.whoseTurn = whoseTurn;
			
			// Marked incomplete before execute, so invoke treats the search as pending until run
			// ends.
			isComplete = false;
		}
		
		/**
		 * Perform the work, picking one of the best moves at random
		 */
		public void run() {
			bestMovesCount = 0;
			bestH = 0;
			searchNodeCount = 0;
			
			// The search runs on a copy in storage[9], so the live state changes only when planned
			// moves are replayed.
			state.copyInto(storage[9]);
			decide(stack, null, storage[9], 0, -1, -1, -1, -1, false);
			
			if (bestMovesCount == 0) {
				giveUp++;
			} else {
				// Picks uniformly among the equally best sequences.
				int move = (int) (Math.random() * bestMovesCount);
				int index = move*((STACK_DEPTH*3)+1);
				
				int depth = bestMoves[index];
				index++;
				
				leftToPlay = depth;
				nextMove = 0;

				// Copies depth triples, at most 15 ints, into the 18-int toPlay.
				for (int i=0;i<leftToPlay*3;i++) {
					toPlay[i] = bestMoves[index+i];
				}
			}
			bestMovesCount = 0;
			isComplete = true;
		}
		
		/**
		 * Check if the task has finished
		 * 
		 * @return True if the task isn't running any more
		 */
		public boolean isComplete() {
			return isComplete;
		}
	}
}
