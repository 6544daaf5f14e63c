package org.newdawn.soccer.data;

import java.nio.IntBuffer;
import java.util.ArrayList;

import org.newdawn.game.GameContext;
import org.newdawn.game.Task;

/**
 * A 'simple' rule based AI to play against.
 */
public class RulesAI implements MatchAI {
	/** The delay before the first move of a turn is allowed */
	private static final long INITIAL_DELAY = 50;
	/** The delay between each back to back move */
	private static final long MOVE_INTERVAL = 0;
	
	/** The next time of allowed move */
	private long nextMove = 0;
	/** The path to some location on the pitch as calculated by the path search */
	private IntBuffer path = IntBuffer.allocate(12*8);
	
	/** The player closests to the target as calculated by the path search */
	private Player closest;
	/** The shortest path as calculated by the path search */
	private int shortestPath;

	/** The task used to make some of the search onto the background thread */
	private AITask task = new AITask();
	
	/** Arbitary number used to avoid infinite loops in the AI */
	private int maxMoves;
	
	/**
	 * @see org.newdawn.soccer.data.MatchAI#invoke(org.newdawn.game.GameContext, org.newdawn.soccer.data.MatchState, int)
	 */
	public boolean invoke(GameContext context, MatchState matchState, int whoseTurn) {
		// if the thread is still running then we'll wait for that to complete
		if (task.running()) {
			// The background decide has not finished, so the turn is not over yet.
			return false;
		} 
		
		// if the task has completed returns its result as the result of invoking
		if (task.result()) {
			// result stays true once decide ends the turn, until startTurn calls reset.
			return true;
		}
		
		// startTurn allows 20 attempts. After that the turn ends even if decide never returned
		// true.
		maxMoves--;
		if (maxMoves <= 0) {
			return true;
		}
		
		// no thread running, so kick off on one to be nice
		task.configure(context,matchState, whoseTurn);
		context.execute(task);
		
		return false;
	}
	
	/**
	 * Decide on and play the next move for the given team
	 * 
	 * @param context The game context
	 * @param matchState The state of the match
	 * @param whoseTurn The team whose turn it is
	 * @return True if the turn is over
	 */
	public boolean decide(GameContext context, MatchState matchState, int whoseTurn) { 
		if (matchState.getMovesRemaining() <= 0) {
			return true;
		}
		if (System.currentTimeMillis() < nextMove) {
			return false;
		}
		nextMove = System.currentTimeMillis() + MOVE_INTERVAL;
		
		// simple checks for distances in direction etc
		int goalLine;
		// Team 2 aims at row 11 and scans with dir 1; any other team aims at row 0 and scans with
		// dir -1.
		if (whoseTurn == Player.TEAM_RED) {
			goalLine = 11;
		} else {
			goalLine = 0;
		}

		int dir;
		if (whoseTurn == Player.TEAM_RED) {
			dir = 1;
		} else {
			dir = -1;
		}
		
		// extracted information
		Player onBall = matchState.getPlayerOnBall();
		ArrayList players = matchState.getPlayers();
		int pcount = players.size();
		int ballx = (int) matchState.getBall().getX();
		int bally = (int) matchState.getBall().getY();
		
		if ((onBall == null) || (onBall.getTeam() != whoseTurn)) {
			// try a tackle
			Player best = null;
			int bestDistance = 0;
			
			for (int i=0;i<pcount;i++) {
				Player player = (Player) players.get(i);
				if (player.getTeam() == whoseTurn) {
					// we found a player in our team, can they tackle
					matchState.setSelectedPlayer(player);
					// we can tackle, make an arbitary decision to try and do it
					if (matchState.validTackle(ballx,bally)) {
						int toGoal = Math.abs(goalLine - player.getY());
						// try and get the player closest to the goal (ie.forwards)
						toGoal += (int) (Math.random() * 2);
						
						if ((best == null) || (bestDistance > toGoal)) {
							best = player;
							bestDistance = toGoal;
						} 
					}
				}
			}
			
			if (best != null) {
				matchState.setSelectedPlayer(best);
				matchState.playMove(ballx,bally,whoseTurn,false);
				return false;
			}

			// search for the player closest to the ball to move
			shortestPath = 2000;
			closest = null;
			
			for (int i=0;i<pcount;i++) {
				Player player = (Player) players.get(i);
				// Goalies join the chase only when the ball is at x 3 or 4 and within 2 rows of
				// goalLine.
				if ((player.getTeam() == whoseTurn) && (!player.isGoaly() || (ballx >= 3) && (ballx <= 4) && (Math.abs(goalLine-bally) <= 2))) {
					findPathTo(player,matchState,ballx,bally);
				}
			}
			
			if (closest != null) {
				Player moving = closest;
				
				// The buffer holds the last player's search, so the chosen player's search is run
				// again before retracing.
				shortestPath = 2000;
				closest = null;
				
				// -1 means no step was found; retracePath overwrites it on success.
				firstStepX = -1;
				findPathTo(moving,matchState,ballx,bally);
				retracePath(ballx,bally);
				
				if (firstStepX != -1) {
					matchState.setSelectedPlayer(moving);
					matchState.playMove(firstStepX,firstStepY,whoseTurn,false);
					return false;
				} else {
					System.out.println("Unable to retrace path for non-ball team: "+shortestPath);
				}
			}
			
			// for whatever reason we can't find anyone to move to the ball so make a random move
			int max = 100;
			// Up to 100 random picks. The first free neighbouring square of a non-goalie teammate
			// is played.
			for (int i=0;i<max;i++) {
				int j = (int) (Math.random() * pcount);
				Player player = (Player) players.get(j);
				if (player.getTeam() == whoseTurn) {
					if (player.isGoaly()) {
						continue;
					}
					for (int xo=-1;xo<2;xo++) {
						for (int yo=-1;yo<2;yo++) {
							if ((xo != 0) || (yo != 0)) {
								if (matchState.getPlayerAt(player.getX() + xo,player.getY() + yo) == null) {
									matchState.setSelectedPlayer(player);
									matchState.playMove(player.getX() + xo,player.getY() + yo,whoseTurn,false);
									return false;
								}
							}
						}
					}
				}
			}
			
			
			// If nothing could be moved, the turn ends only when no moves remain.
			return (matchState.getMovesRemaining() <= 0);
		}
		
		matchState.setSelectedPlayer(onBall);
		matchState.findPossibleShots(whoseTurn);
		
		if (matchState.validShot(3,goalLine)) {
			matchState.playMove(3,goalLine,whoseTurn,false);
			return true;
		}

		if (matchState.validShot(4,goalLine)) {
			matchState.playMove(4,goalLine,whoseTurn,false);
			return true;
		}
		
		// Scores left from an earlier turn are cleared, so only players scored below pass theirs on.
		for (int i=0;i<pcount;i++) {
			((Player) players.get(i)).setH(0);
		}
		for (int y=0;y<12;y++) {
			for (int x=0;x<8;x++) {
				// Rows are scanned starting from goalLine and moving away from it. Players nearer
				// the goal are therefore scored first and can pass their value back to players
				// further away.
				Player possibleTarget = matchState.getPlayerAt(x,goalLine - (y * dir));
				if (possibleTarget != null) {
					if (possibleTarget.getTeam() == whoseTurn) {
						int distanceToGoal = Math.abs(goalLine -possibleTarget.getY());
						// H is 12 minus the distance to goalLine, so a player 2 rows away scores
						// 10. A player who can shoot from within 3 rows scores 100.
						int distanceH = 12 - distanceToGoal;
						possibleTarget.setH(distanceH);
						
						matchState.setSelectedPlayer(possibleTarget);
						// validShot reflects the selected player only after findPossibleShots has
						// been called for it.
						matchState.findPossibleShots(whoseTurn);

						if (distanceToGoal  < 3) {
							if (matchState.validShot(3,goalLine)) {
								possibleTarget.setH(100);
							} else if (matchState.validShot(4,goalLine)) {
								possibleTarget.setH(100);
							}
						}
						
						if (possibleTarget.getH() < 100) {
							if (possibleTarget != onBall) {
								for (int i=0;i<pcount;i++) {
									Player inherit = (Player) players.get(i);
									if (inherit.getTeam() == whoseTurn) {
										if (inherit != onBall) {
											if (inherit.getH() > possibleTarget.getH()) {
												if (matchState.validShot(inherit.getX(),inherit.getY())) {
													possibleTarget.setH(inherit.getH());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		Player bestPassTarget = onBall;
		
		// The scoring loop changed the selection, so onBall's passes are recomputed before
		// candidates are compared.
		matchState.setSelectedPlayer(onBall);
		matchState.findPossibleShots(whoseTurn);
		
		for (int i=0;i<pcount;i++) {
			Player passTarget = (Player) players.get(i);
			
			if (passTarget.getTeam() == whoseTurn) {
				if (passTarget != onBall) {
					int distanceToGoal = Math.abs(goalLine - passTarget.getY());
					int distanceH = 12 - distanceToGoal;

					int distanceToGoalBest = Math.abs(goalLine - bestPassTarget.getY());
					int distanceHBest = 12 - distanceToGoalBest;
					
					// A score of H plus closeness, e.g. 100 + 10 = 110 for a shooter 2 rows out,
					// has to beat the current best, and the pass has to be valid.
					if (passTarget.getH() + distanceH > bestPassTarget.getH() + distanceHBest) {
						if (matchState.validShot(passTarget.getX(),passTarget.getY())) {
							bestPassTarget = passTarget;
						}
					}
				}
			}
		}
		
		if (bestPassTarget != onBall) {
			matchState.playMove(bestPassTarget.getX(),bestPassTarget.getY(),whoseTurn,false);
			return false;
		} 
		
		// find the shortest path to a goal
		if (!onBall.isGoaly()) {
			shortestPath = 2000;
			closest = null;
			findPathTo(onBall,matchState,3,goalLine);
			int pathToThree = shortestPath;
			shortestPath = 2000;
			closest = null;
			findPathTo(onBall,matchState,4,goalLine);
			int pathToFour = shortestPath;
			
			int walkToX;
			// Ties go to x 3.
			if (pathToThree > pathToFour) {
				walkToX = 4;
			} else {
				walkToX = 3;
			}
			
			if ((pathToThree != 2000) || (pathToFour != 2000)) {
				shortestPath = 2000;
				closest = null;
				
				// The buffer holds the x 4 search, so the chosen target is searched again.
				findPathTo(onBall,matchState,walkToX,goalLine);
				
				firstStepX = -1;
				retracePath(walkToX,goalLine);
				if (firstStepX != -1) {
					matchState.playMove(firstStepX,firstStepY,whoseTurn,false);
					return false;
				}
				System.out.println("Failed to retrace path: "+pathToThree+","+pathToFour+","+shortestPath);
			}
		}
		
		int bestx = -1;
		int besty = -1;
		
		// find the most 'forward' square we can move to
		matchState.setSelectedPlayer(onBall);
		matchState.findPossibleShots(whoseTurn);
		
		// Among free on-pitch squares up to two away that validShot accepts, keeps the one
		// nearest the goal line (the greatest y for team 2). The first found wins ties.
		for (int xo=-2;xo<3;xo++) {
			for (int yo=-2;yo<3;yo++) {
				int nx = onBall.getX() + xo;
				int ny = onBall.getY() + yo;
				
				if (matchState.onPitch(nx, ny)) {
					if (matchState.getPlayerAt(nx,ny) == null) {
						if ((xo != 0) || (yo != 0)) {
							if (matchState.validShot(nx,ny)) {
								if ((bestx == -1) || (ny * dir > besty * dir)) {
									bestx = nx;
									besty = ny;
								}
							}
						}
					}
				}
			}
		}
		
		if (bestx != -1) {
			matchState.playMove(bestx,besty,whoseTurn,false);
			return false;
		}
		
		System.out.println("CAN'T FIND ANY MORE MOVES!");
		return true;
	}
	
	private int manhattan(int x1, int y1, int x2, int y2) {
		return ((Math.abs(x2-x1)) + (Math.abs(y2-y1)));
	}
	
	/**
	 * @see org.newdawn.soccer.data.MatchAI#startTurn()
	 */
	public void startTurn() {
		maxMoves = 20;
		task.reset();
		
		// The first move of a turn waits 50 ms.
		nextMove = System.currentTimeMillis() + INITIAL_DELAY;
	}

	private int firstStepX;
	private int firstStepY;

	/**
	 * Walk back from the target through descending path values to find the
	 * first step, picking the neighbour scan order at random
	 */
	private boolean retracePath(int tx, int ty) {
		// The path buffer is laid out row by row with 8 columns and 12 rows, so (3,11) is at index
		// 91.
		int value = path.get((ty*8)+tx);
		
		// The start square holds depth 0, so a value of 1 marks the square one step from the
		// player, which is the move to play.
		if (value == 1) {
			firstStepX = tx;
			firstStepY = ty;
			return true;
		}
		
		// The neighbour scan order is picked at random, so equal-length routes are chosen in
		// varying ways.
		if (Math.random() > 0.5) {
			for (int xo=-1;xo<2;xo++) {
				for (int yo=1;yo>-2;yo--) {
					int nx = tx + xo;
					int ny = ty + yo;
					
					if ((nx < 0) || (ny < 0) || (nx > 7) || (ny > 11)) {
						continue;
					}
					
					int neighbourValue = path.get((ny*8)+nx);
					
					// Each recursive step must be exactly one lower, so the walk either reaches 1
					// or fails without looping.
					if (neighbourValue == value - 1) {
						if (retracePath(nx, ny)) {
							return true;
						}
					}
				}
			}
		} else {
			for (int xo=1;xo>-2;xo--) {
				for (int yo=1;yo>-2;yo--) {
					int nx = tx + xo;
					int ny = ty + yo;
					
					if ((nx < 0) || (ny < 0) || (nx > 7) || (ny > 11)) {
						continue;
					}
					
					int neighbourValue = path.get((ny*8)+nx);
					
					if (neighbourValue == value - 1) {
						if (retracePath(nx, ny)) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	private void findPathTo(Player player,MatchState state,int x,int y) {
		for (int i=0;i<(12*8);i++) {
			path.put(i, 1000);
		}
		
		// Non-goalies may not target the goal-mouth squares at x 3 or 4 on rows 1 and 10. In that
		// case the buffer stays at 1000 and shortestPath is unchanged.
		if (!player.isGoaly() && ((y == 10) || (y == 1)) && ((x == 3) || (x == 4))) {
			return;
		}
		
		findPath(player,state,player.getX(),player.getY(),x,y,0);
	}
	
	private void findPath(Player player,MatchState state,int x,int y,int tx,int ty,int depth) {
		// Only x 1 to 6 and y 1 to 10 are searched. A player starting outside this range gets no
		// path.
		if (x < 1) {
			return;
		}
		if (y < 1) {
			return;
		}
		if (x > 6) {
			return;
		}
		if (y > 10) {
			return;
		}
		if (!player.isGoaly() && ((y == 10) || (y == 1)) && ((x == 3) || (x == 4))) {
			return;
		}
		
		// Prunes any branch longer than the best path found so far. Equal lengths still proceed,
		// so a later player with the same length replaces closest.
		if (depth > shortestPath) {
			return;
		}
		
		int potential = path.get((y*8)+x);
		
		// Prunes if this square was already reached more cheaply. Equal depths are revisited.
		if (depth > potential) {
			return;
		}
		
		Player blocking = state.getPlayerAt(x,y);
		// The searching player's own square counts as free; any other player blocks the square.
		if ((blocking == null) || (blocking == player)) {
			path.put((y*8)+x, depth);
			
			int dx = Math.abs(x - tx);
			int dy = Math.abs(y - ty);
			
			// Stops once within one square of the target, diagonals included. The target cell gets
			// depth+1 so that retracePath can start from it even when a player stands there. For
			// example, a player adjacent to the target at depth 2 gives the target the value 3.
			if ((dx < 2) && (dy < 2)) {
				closest = player;
				shortestPath = depth;
				
				path.put((ty*8)+tx,depth+1);
			} else {
				for (int yo=1;yo>-2;yo--) {
					for (int xo=1;xo>-2;xo--) {
						if ((xo != 0) || (yo != 0)) {
							findPath(player,state,x+xo,y+yo,tx,ty,depth + 1);
						}
					}
				}
			}
		}
	}
	
	private class AITask implements Task {
		private GameContext context;
		private MatchState matchState;
		private int whoseTurn;
		private boolean running = false;
		private boolean result = false;
		
		public void configure(GameContext context, MatchState matchState, int whoseTurn) {
			this.context = context;
			this.matchState = matchState;
			this.whoseTurn = whoseTurn;
			// running is set before execute is called, so invoke never starts a second task while
			// one is pending.
			running = true;
		}
		
		public void reset() {
			result = false;
		}
		
		public boolean running() {
			return running;
		}
		
		public boolean result() {
			return result;
		}
		
		public void run() {
			// result is only ever set to true here and only cleared by reset.
			if (decide(context, matchState, whoseTurn)) {
				result = true;
			}
			running = false;
		}
	}
}
