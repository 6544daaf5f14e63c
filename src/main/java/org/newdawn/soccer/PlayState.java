package org.newdawn.soccer;

import java.io.IOException;

import org.newdawn.game.BuildConfig;
import org.newdawn.game.GameContext;
import org.newdawn.game.GameState;
import org.newdawn.game.GraphicsContext;
import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.WriteableDataStore;
import org.newdawn.soccer.data.Match;
import org.newdawn.soccer.data.Player;
import org.newdawn.soccer.data.TutorialMatch;

/**
 * The game state representing the main game
 */
public class PlayState implements GameState, MatchContext {
	/** The index of the "move" icon */
	private static final int MOVE = 4;
	/** The index of the foul icon */
	private static final int FOUL = 5;
	/** The index of the foul mode icon */
	private static final int FOUL_MODE = 6;
	/** The index of the save icon */
	private static final int SAVE = 1;
	/** The index of the selection icon */
	private static final int SELECTION = 3;
	/** The index of the tackle icon */
	private static final int TACKLE = 16;
	/** The index of the fail icon */
	private static final int FAIL = 17;
	/** The index of the black player image */
	private static final int BLACK_PLAYER = 22;
	/** The names of the teams involved */
	private static final String[] TEAM_NAMES = new String[] {
			"England","Wales","Czech Rep.","Germany","Italy","Russia",
			"Brazil","Netherlands","Portugal","Sweden","Turkey","Cameroon",
			"Argentina","France","Mexico","Spain","Croatia","USA"};
	/** The message for trying tournament play in the lite version */
	private static final String[] NO_TOURNAMENT = new String[] {"","","","Tournament Mode is","not available in","the lite version",""};
	/** The message for trying to change team in the lite version */
	private static final String[] NO_TEAMSELECT = new String[] {"","","","Team Selection is","not available in","the lite version",""};
	/** The message for trying to play more than the allowed games in the lite version */
	private static final String[] NO_MOREGAMES = new String[] {"","","","This version only","allows ten games."};
	/** The message for trying playing web play */
	private static final String[] WEB_PLAY = new String[] {"Play online at:","","","","","","","","","","","Password: PASSWORD","Touch to Return"};
	/** The maximum number of game plays in the lite version */
	private static final int LITE_MAX_PLAYS = 10;
	/** The duration of the show of the teams */
	private static final int SHOW_TEAMS_DURATION = 40;
	/** The context in which this state is running */
	private GameContext context;
	/** The message to display in a dialog */
	private String[] dialogMessage;
	/** The state of the match */
	private Match match = new Match();
	/** True if the menu is being displayed */
	private boolean atMenu = true;
	/** The icons for each run direction, indexed by offset from the selected player */
	private int[] icons = new int[]{8,12,9,15,0,13,20,14,21};
	/** True if the dialog is displayed */
	private boolean dialogOn = false;
	/** The base location of each player in the tiles */
	private int[] playerBase = new int[3];
	/** The team index for each side */
	private int[] teams = new int[3];
	/** True if we're at team selection */
	private boolean atTeamSelection = false;
	/** The remaining duration for showing the teams */
	private int atShowTeams = 0;
	/** True if the teams have been shown */
	private boolean shownTeams = false;
	/** True if a play was sent off */
	private boolean sentOff = false;
	/** True if a play has a yellow card */
	private boolean yellowCard = false;
	/** The page of teams to show */
	private int teamPage = 0;
	/** True if web play should be show */
	private boolean showWebPlay = false;
	/** The main menu options */
	private String[] options = new String[] {"Quick Game","Tournament Mode","Tutorial Game","Sound FX: On","Web Play"};
	/** True if we're in tournament play */
	private boolean tornamentPlay = false;
	/** True if we've just played in the tournament the last game */
	private boolean returnToTourn = false;
	/** The duration to pause the game. This is used so there's a delay
	 * between the warnings on cards etc and "actual" play restarting
	 */
	private int updatePause = 0;
	
	/**
	 * @see org.newdawn.game.GameState#enter(org.newdawn.game.GameContext)
	 */
	public void enter(GameContext context) {
		this.context = context;
		
		chooseTeams();
		match.init(this, true, teams[1], teams[2]);
	}
	
	/**
	 * Choose the teams that should be playing in this match.
	 */
	private void chooseTeams() {
		yellowCard = false;
		sentOff = false;
		
		// Each team owns four consecutive tiles from 24, e.g. team 3 starts at 28. Base + 1 is the
		// goalkeeper and base + 2 is the tile drawn double size.
		playerBase[1] = 24 + (Config.selectedTeam*4);
		teams[1] = Config.selectedTeam;
		
		int opp = Config.selectedTeam;
		// Reroll until the opponent differs from the player's team; Math.random() * 18 gives
		// 0..17.
		while (opp == Config.selectedTeam) {
			opp = (int) (Math.random() * 18);
		}
		playerBase[2] = 24 + (opp*4);
		teams[2] = opp;
	}

	/**
	 * @see org.newdawn.game.GameState#init(org.newdawn.game.GameContext)
	 */
	public void init(GameContext context) {
	}

	/**
	 * @see org.newdawn.game.GameState#keyPressed(int)
	 */
	public void keyPressed(int key) {
		if (key == 27) {
			quitOut();
		}
	}

	/**
	 * Quit the game
	 */
	public void quitOut() {
		// The tournament flags are cleared so a later full time does not return to the tournament
		// screen.
		atMenu = true; 
		dialogMessage = null;
		dialogOn = false;
		returnToTourn = false;
		tornamentPlay = false;
	}

	/**
	 * @see org.newdawn.game.GameState#leave(org.newdawn.game.GameContext)
	 */
	public void leave(GameContext context) {
	}

	/**
	 * @see org.newdawn.game.GameState#mouseDragged(int, int, int, int)
	 */
	public void mouseDragged(int oldx, int oldy, int newx, int newy) {
	}

	/**
	 * @see org.newdawn.game.GameState#mouseMoved(int, int, int, int)
	 */
	public void mouseMoved(int oldx, int oldy, int newx, int newy) {
	}

	/**
	 * Toggle the sound
	 */
	private void toggleSound() {
		context.setSoundOn(!context.isSoundOn());
		// The label is rebuilt from the context's state after the toggle.
		options[3] = "Sound FX: "+(context.isSoundOn() ? "ON":"OFF");
	}
	
	/**
	 * @see org.newdawn.game.GameState#mousePressed(int, int, int)
	 */
	public void mousePressed(int x, int y, int button) {
		if (showWebPlay) {
			showWebPlay = false;
			return; 
		}
		
		// A card overlay consumes the press, and the match waits five updates before play resumes.
		if (sentOff) {
			updatePause = 5;
			sentOff = false;
			return;
		}
		if (yellowCard) {
			updatePause = 5;
			yellowCard = false;
			return;
		}
		// Presses are ignored during the team introduction.
		if (atShowTeams > 0) {
			return;
		}
		
		if (atTeamSelection) {
			// Above 445 is Back (bar at 450); 411..445 is More Teams (bar at 420).
			if (y > 410) {
				if (y > 445) {
					atMenu = true;
					atTeamSelection = false;
					Images.kick.play();
				} else {
					// Two pages of nine teams cover all 18.
					teamPage = (teamPage + 1) % 2;
					Images.kick.play();
				}
			} else {
				// Rows are 40 pixels from y=55, plus 9 per page. Integer division truncates toward
				// zero, so presses from y=16 up to 94 all give row 0. Any press here returns to
				// the menu, even outside 0..17.
				int newTeam = (y - 55) / 40;
				newTeam += (teamPage * 9);
				if ((newTeam >= 0) && (newTeam <= 17)) {
					Config.selectedTeam = newTeam;
					Config.commit(context);
					Images.kick.play();
					
					chooseTeams();
				}
				
				atMenu = true;
				atTeamSelection = false;
			}
		} else if (atMenu) {
			if (dialogOn) {
				dialogOn = false;
			} else {
				// Menu rows start at 260 and are 35 apart, matching render. Truncation toward zero
				// maps y=226..294 to option 0. Values outside 0..4 fall through to the Select Team
				// check below.
				int option = (y - 260) / 35;
				switch (option) {
					case 0:
						if (BuildConfig.LITE) {
							// The lite limit is checked before the play is recorded, so the tenth
							// game can still start.
							if (Config.getPlayed() >= LITE_MAX_PLAYS) {
								showDialog(NO_MOREGAMES);
								return;
							}
						}
						
						atMenu = false;
						chooseTeams();
						shownTeams = false;
						match = new Match();
						// The play is recorded and committed before the match starts.
						Config.played();
						Config.commit(context);
						match.init(this, false, teams[1], teams[2]);
						break;
					case 1:
						// Lite returns before the menu state changes or the kick sound plays.
						if (BuildConfig.LITE) {
							return;
						}
						tornamentPlay = true;
						atMenu = false;
						
						// A bracket with an opponent for the current round resumes; a won
						// tournament keeps its win screen.
						if ((Config.getTournOpponent() < 0) && (!Config.tornWin)) {
							generateTournament();
						}
						break;
					case 2:
						// tutorial
						if (BuildConfig.LITE) {
							if (Config.getPlayed() >= LITE_MAX_PLAYS) {
								showDialog(NO_MOREGAMES);
								return;
							}
						}
						atMenu = false;
						chooseTeams();
						shownTeams = false;
						match = new TutorialMatch();
						Config.played();
						Config.commit(context);
						match.init(this, false, teams[1], teams[2]);
						break;
					case 3:
						toggleSound();
						break;
					case 4:
						if (BuildConfig.LITE) {
							return;
						}
						showWebPlay = true;
						// The dialog render loop needs a message while web play shows.
						dialogMessage = WEB_PLAY;
						break;
				}
				
				if ((option < 0) || (option > 4)) {
					// Below the option rows only the Select Team bar (drawn at 450) responds, and
					// not in lite.
					if ((y > 430) && (!BuildConfig.LITE)) {
						atMenu = false;
						teamPage = 0;
						atTeamSelection = true;
						Images.kick.play();
					}
				} else {
					Images.kick.play();
				}
			}
		} else if (tornamentPlay) {
			if (y > 390) {
				// Rows are 30 pixels from y=390: 390..419 is Play, 420..449 New Tournament,
				// 450..479 Back. Any other press starts the next round unless the tournament is
				// won.
				int option = (y - 390) / 30;
				if (option == 2) {
					Images.kick.play();
					atMenu = true;
					atTeamSelection = false;
					tornamentPlay = false;
					Images.kick.play();
					return;
				}
				if (option == 1) {
					Images.kick.play();
					generateTournament();
					return;
				}
			}
			if (!Config.tornWin) {
				Images.kick.play();
				returnToTourn = true;
				atMenu = false;
				shownTeams = false;
				tornamentPlay = false;
				
				playerBase[2] = 24 + (Config.getTournOpponent() * 4);
				teams[2] = Config.getTournOpponent();
				
				match = new Match();
				match.init(this, false, teams[1], teams[2]);
			}
		} else if (match.isFullTime()) {
			atMenu = true;
			if (returnToTourn) {
				returnToTourn = false;
				tornamentPlay = true;
				atMenu = false;
			}
			return;
		} else {
			// This area matches the quit icon (tile 7) drawn at 289,410.
			if ((x > 289) && (y > 408) && (y < 438)) {
				quitOut();
				return;
			}
			
			if (dialogOn) {
				dialogOn = false;
				match.dialogClosed();
			} else {
				// Card status is sampled before the move and compared after it, so only a card
				// caused by this press is shown. A yellow card takes priority over a send-off from
				// the same press.
				boolean yellow = match.hasYellowCard(Player.TEAM_YELLOW);
				int sentOff = match.getPlayersOff(Player.TEAM_YELLOW);
				
				// Screen pixels map to the 8x12 grid of 40-pixel squares.
				match.select(x / TileSet.TILE_SIZE, y / TileSet.TILE_SIZE);
				
				if (match.hasYellowCard(Player.TEAM_YELLOW) != yellow) {
					displayYellowCard();
				} else if (sentOff != match.getPlayersOff(Player.TEAM_YELLOW)) {
					displaySentOff();
				}
			}
		}
	}
	
	/**
	 * Generate a new tournament comprising 5 random teams
	 */
	private void generateTournament() {
		// The tournament record is cleared before picking, and the result is committed so it
		// persists.
		Config.clearTournament();
		Config.tornPos = 0;
		Config.tornTeam1 = findUnusedTeam();
		Config.tornTeam2 = findUnusedTeam();
		Config.tornTeam3 = findUnusedTeam();
		Config.tornTeam4 = findUnusedTeam();
		Config.tornTeam5 = findUnusedTeam();
		Config.tornWin = false;
		Config.commit(context);
	}
	
	/**
	 * Find a team that isn't yet used in the tournament, starting from a random one
	 * 
	 * @return The index of a team that hasn't been selected in this tournament
	 */
	private int findUnusedTeam() {
		// Walks upward from a random start, wrapping 17 to 0. The loop ends only once Config.used
		// reports a free team.
		int team = (int) (Math.random() * 18);
		
		while (Config.used(team)) {
			team++;
			if (team > 17) {
				team = 0;
			}
		}
		
		return team;
	}
	
	/**
	 * A player has been yellow card'd, record that
	 */
	private void displayYellowCard() {
		yellowCard = true;
	}
	
	/**
	 * A player has been sent off
	 */
	private void displaySentOff() {
		sentOff = true;
	}
	
	/**
	 * @see org.newdawn.game.GameState#mouseReleased(int, int, int)
	 */
	public void mouseReleased(int x, int y, int button) {
	}

	/**
	 * @see org.newdawn.game.GameState#render(org.newdawn.game.GameContext, org.newdawn.game.GraphicsContext)
	 */
	public void render(GameContext context, GraphicsContext g) {
		g.setFont(Images.font);
		g.drawImage(Images.board, 0,0);
		
		if ((!atTeamSelection) && (!tornamentPlay)) {
			for (int x=0;x<8;x++) {
				for (int y=0;y<12;y++) {
					Player p = match.getPlayerAt(x, y);
					
					if (p != null) {
						// Goalkeepers use the tile after their team's base.
						Images.tiles.render(g, playerBase[p.getTeam()] + (p.isGoaly() ? 1 : 0), x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
						if (p.isBlack()) {
							Images.tiles.render(g, BLACK_PLAYER, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
						}
						if (p.shouldShowSave()) {
							Images.tiles.render(g, SAVE, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
						}
						if (p.inFoulMode()) {
							Images.tiles.render(g, FOUL_MODE, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
						}
					}
					if (match.failed(x, y)) {
						Images.tiles.render(g, FAIL, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
					}
				}
			}
			Images.tiles.render(g, 0, match.getRef().getX() * TileSet.TILE_SIZE, match.getRef().getY() * TileSet.TILE_SIZE);
		}
		// Ball coordinates are fractional and are scaled before the cast, so in-flight positions
		// stay smooth.
		Images.tiles.render(g, 2, (int) (match.getBall().getX() * TileSet.TILE_SIZE), (int) (match.getBall().getY() * TileSet.TILE_SIZE));
		g.drawImage(Images.bottom,121,440);
		g.drawImage(Images.top,120,11);
		
		if (match.getWhoseTurn() == Player.TEAM_YELLOW) {
			if (!match.getBall().moving()) {
				if (!match.showingFailed()) {
					if (atShowTeams <= 0) {
						if (!tornamentPlay) {
							for (int x=0;x<8;x++) {
								for (int y=0;y<12;y++) {
									if (!dialogOn) {
										if (match.validShot(x, y)) {
											Images.tiles.render(g, MOVE, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
										}
										if (match.validTackle(x, y)) {
											Images.tiles.render(g, TACKLE, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
										}
										if (match.validFoulEnable(x, y)) {
											Images.tiles.render(g, FOUL, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
										}
										if (match.validRun(x, y)) {
											int xo = x - match.getSelectedPlayer().getX();
											int yo = y - match.getSelectedPlayer().getY();
											
											// Run icons are looked up by offset from the selected
											// player as 1 + xo + (yo + 1) * 3. With offsets in
											// -1..1 this gives 0..8, e.g. xo=1, yo=-1 gives 2
											// (icon 9) and no offset gives 4 (icon 0). Larger
											// offsets would index past the array.
											int i = 1 + xo;
											i+= ((yo+1) * 3);
											Images.tiles.render(g, icons[i], x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
										}
									}
									if (match.isSelected(x, y)) {
										Images.tiles.render(g, SELECTION, x * TileSet.TILE_SIZE, y * TileSet.TILE_SIZE);
									}
								}
							}
						}
					}
				}
			}
		}

		if ((!atTeamSelection) && (atShowTeams <= 0)) {
			if (!tornamentPlay) {
				g.setColor(GraphicsContext.WHITE);
				int[] scores = match.getScores();
				String pre = "";
				// Zero-pad to two digits, e.g. 7 becomes "07". Values of 100 or more are not
				// padded.
				if (match.getTime() < 10) {
					pre = "0";
				}
				g.drawString(pre+match.getTime()+":00", 250, 20);
				pre = "";
				if (scores[0] < 10) {
					pre = "0";
				}
				g.drawString(pre+scores[0], 20, 20);
				g.drawString(" - ", 45, 20);
				pre = "";
				if (scores[1] < 10) {
					pre = "0";
				}
				g.drawString(pre+scores[1], 63, 20);
				g.setColor(GraphicsContext.YELLOW);
				g.fillRect(8,10,10,10);
				g.setColor(GraphicsContext.RED);
				g.fillRect(96,10,10,10);
			}
		}

		if ((dialogOn) || (showWebPlay)) {
			g.setColor(0x7E000000);
			if (showWebPlay) {
				g.setColor(0x7EFFFFFF);
			}
			
			g.fillRect(30,130, 260, 255);
			g.setColor(GraphicsContext.BLACK);
			if (showWebPlay) {
				g.setColor(GraphicsContext.WHITE);
			}
			g.drawRect(30,130, 260, 255);
			
			g.setColor(GraphicsContext.WHITE);
			if (showWebPlay) {
				g.drawImage(Images.moblogo, 85, 170);
				g.setColor(0x99000000);
			}
			int yp = 160;
			// Lines are centred on the 320-pixel width. Empty lines advance 15 pixels and others
			// 25, and the last line is pushed 10 lower.
			for (int i=0;i<dialogMessage.length;i++) {
				int xp = (320 - g.getFont().getWidth(g, dialogMessage[i])) / 2;
				if (i == dialogMessage.length-1) {
					g.drawString(dialogMessage[i], xp, yp+10);
				} else {
					g.drawString(dialogMessage[i], xp, yp);
				}
				if (dialogMessage[i].length() == 0) {
					yp += 15;
				} else {
					yp += 25;
				}
			}
			// While a dialog or web play is showing, nothing else is drawn over it.
			return;
		}
		
		if (tornamentPlay) {
			g.setColor(0x77000000);
			g.fillRect(0,10,320,25);
			g.fillRect(0,420,320,25);
			g.fillRect(0,450,320,25);
			
			if (!Config.tornWin) {
				g.fillRect(0,390,320,25);
			}
			
			g.setColor(GraphicsContext.WHITE);
			String msg = "Tournament Play";
			int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 27);
			
			if (!Config.tornWin) {
				for (int i=0;i<5;i++) {
					float s = 1 / (1 + (Math.abs(Config.tornPos - i) / 5.0f));
					
					int team = Config.getTeam(i);
					
					// Rounds sit 30 pixels apart with the current one centred at y=240. Scale is 1
					// / (1 + distance / 5), e.g. 1.0 for the current round and about 0.71 two
					// rounds away.
					g.translate(160, 240 - (Config.tornPos * 30) + (i * 30));
					g.scale(s, s);
	
					g.setColor(0x77000000);
					g.fillRect(-160,-18,320,25);
					g.setColor(GraphicsContext.WHITE);
					msg = TEAM_NAMES[team];
					xp = -g.getFont().getWidth(g, msg) / 2;
					g.drawString(msg, xp, 0);
					
					int tx = 24 + (team*4);
					Images.tiles.renderDouble(g, tx+2,-155,-25);
					Images.tiles.renderDouble(g, tx+2,102,-25);
					
					// Scale and translation are undone in reverse order so the next row starts
					// from the untransformed origin.
					g.scale(1 / s, 1 / s);
					g.translate(-160, -(240 - (Config.tornPos * 30) + (i * 30)));
				}
	
				msg = "Play!";
				xp = (320 - g.getFont().getWidth(g, msg)) / 2;
				g.drawString(msg, xp, 407);
			} else {
				g.drawImage(Images.tornwin, 25,80);
			}
	
			msg = "New Tournament";
			xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 437);
	
			msg = "Back to Main Menu";
			xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 467);
		} else if (atTeamSelection) {
			g.setColor(0x77000000);
			g.fillRect(0,10,320,25);
			g.fillRect(0,420,320,25);
			g.fillRect(0,450,320,25);
			
			g.setColor(GraphicsContext.WHITE);
			String msg = "Select Team";
			int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 27);
			
			for (int i=0;i<9;i++) {
				int team = i + (teamPage * 9);
				int tx = 24 + (team*4);
				
				Images.tiles.renderDouble(g, 2 + tx,10,55 + (i*40));
				g.drawString(TEAM_NAMES[team], 70,75 + (i*40));
			}
			
			msg = "More Teams...";
			xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 437);
			
			msg = "Back to Main Menu";
			xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 467);
		} else if (atMenu) {
			g.drawImage(Images.logo,0,10);
			
			int ops = 5;
			if (BuildConfig.LITE) {
				g.setColor(GraphicsContext.WHITE);
				g.drawString("LITE", 250, 185);

				ops = 4;
				
				g.setColor(0x77000000);
				g.fillRect(0,413,320,25);
				g.setColor(GraphicsContext.WHITE);

				int remaining = LITE_MAX_PLAYS - Config.getPlayed();
				
				String msg = remaining + " demo games left";
				int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
				g.drawString(msg, xp, 430);
			}
			
			// The lite build draws four rows and skips index 1, so Tournament and Web Play are
			// hidden while press handling keeps the same 35-pixel layout.
			for (int i=0;i<ops;i++) {
				if ((BuildConfig.LITE) && (i == 1)) {
					continue;
				}
				
				g.setColor(0x66000000);
				g.fillRect(40,(i*35) + 260,240,25);
				
				g.fillRect(40,(i*35) + 260,240,25);
				
				g.setColor(GraphicsContext.WHITE);
				String msg = options[i];
				int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
				g.drawString(msg, xp, (i*35) + 277);
			}
			
			g.setColor(0x77000000);
			g.fillRect(0,450,320,25);
			g.setColor(GraphicsContext.WHITE);

			String msg = "Select Team";
			int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 467);
			
			Images.tiles.renderDouble(g,2 + playerBase[1],5,445);
			Images.tiles.renderDouble(g,2 + playerBase[1],262,445);
		} else {
			if (match.showGoal()) {
				g.drawImage(Images.goal, 0,180);
			} else if (match.isFullTime()) {
				g.drawImage(Images.fulltime, 5,140);
				
				String msg;
				// scores[0] belongs to teams[1] and scores[1] to teams[2], matching the yellow and
				// red markers beside the scores.
				if (match.getScores()[0] > match.getScores()[1]) {
					msg = TEAM_NAMES[teams[1]]+" Wins!";
				} else if (match.getScores()[0] < match.getScores()[1]) {
					msg = TEAM_NAMES[teams[2]]+" Wins!";
				} else {
					msg = "It's a draw!";
				}
				
				g.setColor(0x77000000);
				g.fillRect(0,300,320,25);
				g.setColor(GraphicsContext.WHITE);
				int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
				g.drawString(msg, xp, 317);
			}
			
			if (sentOff) {
				g.setColor(0x77000000);
				g.fillRect(0,190,320,100);
				g.fillRect(0,310,320,25);
				
				g.setColor(GraphicsContext.WHITE);
				g.drawImage(Images.redcard,-10,190);
				g.drawString("Foul - Red Card!", 110, 210);
				g.drawString("Ref says 'right, you", 92, 240);
				g.drawString("had your warning,", 100, 257);
				g.drawString("get off the pitch!'", 100, 274);
				g.drawString("Tap to Continue", 75, 328);
			}
			
			if (yellowCard) {
				g.setColor(0x77000000);
				g.fillRect(0,190,320,100);
				g.fillRect(0,310,320,25);
				
				g.setColor(GraphicsContext.WHITE);
				g.drawImage(Images.yellowcard,-10,190);
				g.drawString("Yellow Card!", 130, 210);
				g.drawString("Ref says 'try that", 92, 240);
				g.drawString("again sonny jim,", 100, 257);
				g.drawString("and you're off!'", 100, 274);
				g.drawString("Tap to Continue", 75, 328);
			}
		}
		
		if ((!match.isFullTime()) && (!atMenu) && (!atTeamSelection) && (!tornamentPlay)) {
			// Before PLAY the message bar is drawn 250 pixels higher. The translate must stay
			// paired with the one that restores it below.
			if (match.getState() < Match.PLAY) {
				g.setColor(0x55000000);
				g.fillRect(0,450,320,23);
				g.translate(0,-250);
			}

			g.setColor(0x55000000);
			g.fillRect(0,450,320,23);
			g.fillRect(0,450, 320, 23);
			g.setColor(GraphicsContext.WHITE);
			String msg = match.getMessage();
			if (match.showGoal()) {
				msg = "Score!";
			}
			
			int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg,xp,465);
			
			if (match.getState() < Match.PLAY) {
				g.translate(0,250);
			}
			
			// playerBase is indexed by side, 1 or 2; index 0 is not set by chooseTeams.
			Images.tiles.renderDouble(g,2 + playerBase[match.getWhoseTurn()],5,445);
			Images.tiles.renderDouble(g,2 + playerBase[match.getWhoseTurn()],262,445);

			g.setColor(GraphicsContext.YELLOW);
			if (match.getWhoseTurn() == Player.TEAM_RED) {
				g.setColor(GraphicsContext.RED);
			}
			int points = match.getPointsRemaining();
			// Remaining points are stacked upward 15 pixels apart from y=400.
			for (int i=0;i<points;i++) {
				Images.tiles.render(g,2,-10,400 - (i*15));
			}
			Images.tiles.render(g,7,289,410);
		}
		
		if (atShowTeams > 0) {
			g.setColor(0x77000000);
			g.fillRect(5,160,310,130);
			
			if (returnToTourn) {
				g.fillRect(0,120,320,20);
			} 			
			
			g.setColor(GraphicsContext.WHITE);
			
			if (returnToTourn) {
				String msg = "Round "+(Config.tornPos + 1);
				// Five tournament teams give positions 0..4, so position 4 is the final.
				if ((Config.tornPos) == 4) {
					msg = "Tournament Final";
				}
				int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
				g.drawString(msg, xp, 135);
			}
			
			String msg = TEAM_NAMES[teams[1]];
			int xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 187);
			Images.tiles.renderDouble(g,2 + playerBase[1],15,170);
			Images.tiles.renderDouble(g,2 + playerBase[1],252,170);

			msg = "VS";
			xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 227);

			msg = TEAM_NAMES[teams[2]];
			xp = (320 - g.getFont().getWidth(g, msg)) / 2;
			g.drawString(msg, xp, 267);
			Images.tiles.renderDouble(g,2 + playerBase[2],15,250);
			Images.tiles.renderDouble(g,2 + playerBase[2],252,250);
		}
	}

	/**
	 * @see org.newdawn.game.GameState#update(org.newdawn.game.GameContext)
	 */
	public void update(GameContext context) {
		if (atShowTeams > 0) {
			atShowTeams--;
			// The whistle plays as the team introduction finishes.
			if (atShowTeams <= 0) {
				Images.whiskick.play();
			}
		} else {
			// The match is frozen while a card overlay is up or updates are paused.
			if ((!sentOff) && (!yellowCard)) {
				if (!tornamentPlay) {
					if ((!atMenu) && (!atTeamSelection)) {
						// The team introduction runs once per match, the first time the match
						// reaches PLAY.
						if (!shownTeams) {
							if (match.getState() == Match.PLAY) {
								shownTeams = true;
								atShowTeams = SHOW_TEAMS_DURATION;
							}
						}
					}

					if (updatePause > 0) {
						updatePause--;
					} else {
						match.update(context);
					}
				}
			}
		}
	}

	/**
	 * @see org.newdawn.soccer.MatchContext#showDialog(java.lang.String[])
	 */
	public void showDialog(String[] message) {
		dialogMessage = message;
		dialogOn = true;
	}

	/**
	 * @see org.newdawn.game.GameState#keyReleased(int)
	 */
	public void keyReleased(int key) {
	}

	/**
	 * Restore the state of play from the given store
	 * 
	 * @param store The store to read the state from
	 * @throws IOException Indicates a failure to read from the store
	 */
	public void resume(ReadableDataStore store) throws IOException {
		// Fields must be read in exactly the order suspend writes them: game flag, four booleans,
		// three playerBase/teams pairs, match state, then atMenu.
		boolean game = store.getBoolean();
		if (game) {
			tornamentPlay = store.getBoolean();
			returnToTourn = store.getBoolean();
			sentOff = store.getBoolean();
			yellowCard = store.getBoolean();
			
			for (int i=0;i<3;i++) {
				playerBase[i] = store.getInt();
				teams[i] = store.getInt();
			}
			
			match.resume(store);
		}
		atMenu = store.getBoolean();
	}

	/**
	 * Save the state of play to the given store
	 * 
	 * @param store The store to write the state to
	 * @throws IOException Indicates a failure to write to the store
	 */
	public void suspend(WriteableDataStore store) throws IOException {
		// Tutorial matches are never saved; only the false flag and atMenu are written, so resume
		// leaves the current match untouched.
		if ((match != null) && (!match.isTutorial())) {
			store.putBoolean(true);
			store.putBoolean(tornamentPlay);
			store.putBoolean(returnToTourn);
			store.putBoolean(sentOff);
			store.putBoolean(yellowCard);
			
			for (int i=0;i<3;i++) {
				store.putInt(playerBase[i]);
				store.putInt(teams[i]);
			}
			
			match.suspend(store);
		} else {
			store.putBoolean(false);
		}
		store.putBoolean(atMenu);
	}
}
