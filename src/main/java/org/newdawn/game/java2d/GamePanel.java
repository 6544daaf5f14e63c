/*
 * Runs a game in a Swing panel and serves as its GameContext. Mouse and key handlers on the event
 * thread only queue Runnables. A logic thread created by start drains that queue, updates the
 * current state and asks for a repaint about every 33 ms, while paintComponent renders the state.
 * Both the logic step and painting hold the panel's monitor, so the state never changes during a
 * render. The first start loads and enters the game, and a later start resumes from the store that
 * stop filled.
 */
package org.newdawn.game.java2d;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.newdawn.game.Game;
import org.newdawn.game.GameConfig;
import org.newdawn.game.GameContext;
import org.newdawn.game.GameState;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.Sound;
import org.newdawn.game.Task;
import org.newdawn.game.Typeface;
import org.newdawn.game.applet.CookieManager;
import org.newdawn.util.ResourceLoader;

/**
 * A Swing panel running a game with Java2D, the counterpart of Android's GameView. Input is
 * queued and applied on the logic thread, which shares a lock with rendering.
 */
public class GamePanel extends JPanel implements GameContext {
	/** The target number of logic updates a second */
	public static final int FPS = 30;
	/** The length of one logic update */
	public static final int MOVE_DELAY = 1000 / FPS;

	/** Flag indicating if the sound is on or off */
	private static boolean soundOn = true;

	/**
	 * Check if sounds are on
	 * 
	 * @return True if the sounds are on
	 */
	static boolean playSounds() {
		return soundOn;
	}

	/** The game being played */
	private Game game;
	/** The configuration the game runs in */
	private GameConfig config;
	/** The current game state */
	private GameState gameState;
	/** The store of state kept between runs */
	private CookieManager cookies;
	/** The store the game is suspended to on stop */
	private InMemoryDataStore suspendStore;
	/** The thread working out the changes to apply, null when stopped */
	private volatile Thread logicThread;
	/** The event queue for input of the next logic frame */
	private ArrayList events = new ArrayList();
	/** The last x position the mouse was at */
	private int lastX;
	/** The last y position the mouse was at */
	private int lastY;

	/**
	 * Create a new panel
	 * 
	 * @param game The game to run
	 * @param config The configuration the game runs in
	 */
	public GamePanel(Game game, GameConfig config) {
		this.game = game;
		this.config = config;

		// This is only the preferred size; the layout may give the panel another one.
		setPreferredSize(new Dimension(320, 480));
		MouseAdapter mouse = new MouseAdapter() {
			// The final event is read later on the logic thread, so the coordinates are those of
			// the press itself.
			public void mousePressed(final MouseEvent e) {
				addLogicEvent(new Runnable() {
					public void run() {
						// gameState is read when the Runnable runs, so input goes to whichever
						// state is current when the logic thread drains the queue.
						gameState.mousePressed(e.getX(), e.getY(), e.getButton());
					}
				});
			}

			public void mouseReleased(final MouseEvent e) {
				addLogicEvent(new Runnable() {
					public void run() {
						gameState.mouseReleased(e.getX(), e.getY(), e.getButton());
					}
				});
			}

			// Moves and drags both go through moved, which keeps the previous position for the
			// delta.
			public void mouseMoved(MouseEvent e) {
				moved(e, false);
			}

			public void mouseDragged(MouseEvent e) {
				moved(e, true);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		// Key events only arrive once the panel has focus, and start requests focus only for games
		// that need the keyboard.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {
				addLogicEvent(new Runnable() {
					public void run() {
						gameState.keyPressed(e.getKeyCode());
					}
				});
			}

			public void keyReleased(final KeyEvent e) {
				addLogicEvent(new Runnable() {
					public void run() {
						gameState.keyReleased(e.getKeyCode());
					}
				});
			}
		});
	}

	/**
	 * Queue a move or drag of the mouse from its last position
	 * 
	 * @param e The mouse event
	 * @param dragged True if a button is held
	 */
	private void moved(MouseEvent e, final boolean dragged) {
		// The previous position is captured, and lastX/lastY are updated, on the event thread.
		// Each queued move therefore starts where the last move ended, and the first move starts
		// from 0,0. Presses and releases do not update it.
		final int oldX = lastX;
		final int oldY = lastY;
		final int x = e.getX();
		final int y = e.getY();
		lastX = x;
		lastY = y;

		addLogicEvent(new Runnable() {
			public void run() {
				if (dragged) {
					gameState.mouseDragged(oldX, oldY, x, y);
				} else {
					gameState.mouseMoved(oldX, oldY, x, y);
				}
			}
		});
	}

	/**
	 * Add an event that will be processed on the logic thread
	 * 
	 * @param event The event to be processed
	 */
	private void addLogicEvent(Runnable event) {
		// This locks the list, not the panel, so queuing input never waits on painting or
		// gameState.update, only on a drain in progress.
		synchronized (events) {
			events.add(event);
		}
	}

	/**
	 * Start the game running. The first start loads and enters the game, a start after a stop
	 * resumes the game from what the stop suspended.
	 * 
	 * @throws IOException Indicates the game's assets couldn't be loaded
	 */
	public void start() throws IOException {
		// Setup runs under the panel's monitor so a paint cannot render a half-initialised game;
		// until gameState is set, paintComponent draws only the background.
		synchronized (this) {
			if (gameState == null) {
				// The cookie store exists before the game's preload and init, so getState and
				// storeState work from then on.
				cookies = new CookieManager(config.getCodeBase());
				game.preload(config);
				game.init(this);

				// Every state gets init before any state is entered.
				GameState[] states = game.getStates(this);
				for (int i=0;i<states.length;i++) {
					states[i].init(this);
				}
				gameState = game.getInitialState(this);
				gameState.enter(this);

				if (game.requiresKeyboardFocus()) {
					setFocusable(true);
					requestFocus();
				}
			} else if (suspendStore != null) {
				// initRead and endRead bracket the resume, just as initWrite and endWrite bracket
				// the suspend in stop.
				suspendStore.initRead();
				game.resume(suspendStore);
				suspendStore.endRead();
			}
		}

		// The loop runs while it is the thread held in logicThread. When stop clears the field or
		// a later start replaces it, the old loop ends after its current update instead of being
		// interrupted.
		logicThread = new Thread() {
			public void run() {
				while (logicThread == this) {
					update();
				}
			}
		};
		logicThread.start();
	}

	/**
	 * Stop the game running and suspend it to memory
	 * 
	 * @throws IOException Indicates a failure to suspend the game
	 */
	public void stop() throws IOException {
		// Clearing the field makes the loop end at its next check. The suspend below takes the
		// panel's monitor, so it never overlaps a logic step or a paint.
		logicThread = null;

		synchronized (this) {
			// Each stop creates a new store, so only the latest suspend is resumed.
			suspendStore = new InMemoryDataStore();
			suspendStore.initWrite();
			game.suspend(suspendStore);
			suspendStore.endWrite();
		}
	}

	/**
	 * One logic update: apply the queued input, update the state and ask for a repaint
	 */
	private void update() {
		// The deadline is set before the work, so work time counts towards the frame of 1000 / 30
		// = 33 ms (integer division). An update that takes 40 ms skips the sleep and does not
		// catch up.
		long waitTil = System.currentTimeMillis() + MOVE_DELAY;

		synchronized (this) {
			// All queued input is applied in arrival order before the state updates. While the
			// drain runs, addLogicEvent waits on the list's lock.
			synchronized (events) {
				while (events.size() != 0) {
					((Runnable) events.remove(0)).run();
				}
			}
			gameState.update(this);
		}
		// repaint only schedules painting on the event thread, outside this monitor;
		// paintComponent takes the monitor again to render.
		repaint();

		long remaining = waitTil - System.currentTimeMillis();
		if (remaining > 0) {
			// An interrupted sleep only shortens this frame.
			try {
				Thread.sleep(remaining);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g) {
		synchronized (this) {
			// Before the first start there is no state, so Swing's default background is painted.
			if (gameState == null) {
				super.paintComponent(g);
				return;
			}
			// A new wrapper is made for every paint, so the typeface recorded by setFont does not
			// carry over from one paint to the next.
			gameState.render(this, new Java2DGraphicsContext((Graphics2D) g));
		}
	}

	/**
	 * @see org.newdawn.game.GameContext#changeState(org.newdawn.game.GameState)
	 */
	public void changeState(GameState state) {
		// The outgoing state's leave runs before the field changes, and the incoming state's enter
		// runs after it.
		if (gameState != null) {
			gameState.leave(this);
		}

		gameState = state;

		if (gameState != null) {
			gameState.enter(this);
		}
	}

	/**
	 * @see org.newdawn.game.GameContext#loadImage(java.lang.String, int)
	 */
	public OffscreenImage loadImage(String ref, int trans) throws IOException {
		// open turns a missing resource into an IOException, so ImageIO is never handed null.
		return new Java2DOffscreenImage(ImageIO.read(open(ref)));
	}

	/**
	 * @see org.newdawn.game.GameContext#loadTypeface(java.lang.String)
	 */
	public Typeface loadTypeface(String ref) throws IOException {
		try {
			// A created font is 1 point high, so it is derived to 16 points as the default size;
			// Typeface.derive gives other sizes.
			return new Java2DTypeface(Font.createFont(Font.TRUETYPE_FONT, open(ref)).deriveFont(16f));
		} catch (FontFormatException e) {
			// The format error is rewrapped, with its cause kept, so callers only handle
			// IOException.
			throw new IOException("Not a TrueType font: " + ref, e);
		}
	}

	/**
	 * Open a resource
	 * 
	 * @param ref The reference to the resource
	 * @return The stream to read the resource from
	 * @throws IOException Indicates there is no such resource
	 */
	private InputStream open(String ref) throws IOException {
		// The lookup goes through ResourceLoader: the platform's ResourceSource supplies the
		// stream if one is set, and the class path otherwise.
		InputStream in = ResourceLoader.getResource(ref);
		if (in == null) {
			throw new IOException("Resource not found: " + ref);
		}
		return in;
	}

	/**
	 * @see org.newdawn.game.GameContext#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) throws IOException {
		return new JavaSound(ref);
	}

	/**
	 * @see org.newdawn.game.GameContext#execute(org.newdawn.game.Task)
	 */
	public void execute(final Task task) {
		// Each task gets its own new thread, running alongside updates and painting without the
		// panel's monitor.
		new Thread() {
			public void run() {
				task.run();
			}
		}.start();
	}

	/**
	 * @see org.newdawn.game.GameContext#getState(java.lang.String)
	 */
	public String getState(String key) {
		// This is only usable after the first start has created the cookie store.
		return cookies.getCookie(key);
	}

	/**
	 * @see org.newdawn.game.GameContext#storeState(java.lang.String, java.lang.String)
	 */
	public void storeState(String key, String value) {
		cookies.setCookie(key, value);
	}

	/**
	 * @see org.newdawn.game.GameContext#isSoundOn()
	 */
	public boolean isSoundOn() {
		// The sound flag is static, so it is shared by every panel in the JVM and is also what
		// playSounds reports.
		return soundOn;
	}

	/**
	 * @see org.newdawn.game.GameContext#setSoundOn(boolean)
	 */
	public void setSoundOn(boolean soundOn) {
		GamePanel.soundOn = soundOn;
	}

	/**
	 * @see org.newdawn.game.GameContext#cos(float)
	 */
	public float cos(float angle) {
		// These maths helpers compute in double precision through Math and narrow the result to
		// float.
		return (float) Math.cos(angle);
	}

	/**
	 * @see org.newdawn.game.GameContext#sin(float)
	 */
	public float sin(float angle) {
		return (float) Math.sin(angle);
	}

	/**
	 * @see org.newdawn.game.GameContext#sqrt(float)
	 */
	public float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
