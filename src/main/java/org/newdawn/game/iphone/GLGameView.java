package org.newdawn.game.iphone;

import java.io.IOException;
import java.util.Set;

import org.newdawn.game.Game;
import org.newdawn.game.GameContext;
import org.newdawn.game.GameState;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.Sound;
import org.newdawn.game.Task;
import org.newdawn.game.Typeface;
import org.xmlvm.iphone.CGDataProvider;
import org.xmlvm.iphone.CGFont;
import org.xmlvm.iphone.CGRect;
import org.xmlvm.iphone.NSTimer;
import org.xmlvm.iphone.NSUserDefaults;
import org.xmlvm.iphone.UIEvent;
import org.xmlvm.iphone.UIImage;
import org.xmlvm.iphone.UITouch;

/**
 * A view on a GL based game
 */
public class GLGameView extends GLView implements GameContext {
	/** The quarter turn (in radians) used for landscape presentation */
	private static final float RAD_90 = 1.570795F;

	/** The current game being displayed */
	private Game game = null;
	/** The current state from the game */
	private GameState gameState = null;
	/** True if the game has been initalised */
	private boolean inited = false;
	/** True if the content has been created */
	private boolean graphicsCreated = false;
	/** True if we need to resume a game */
	private boolean needsResume = false;
	/** True if the game is presented in landscape mode */
	private boolean landscape;

	/** The graphics context being used for rendering */
	private GLGraphicsContext graphics;
	/** The last coords of the touch */
	private int oldx, oldy;
	/** The stored store */
	private UserDefaultsDataStore datastore;

	/**
	 * Create a view on a game
	 * 
	 * @param game
	 *            The game to be displayed
	 * @param rect
	 *            The rectangle specifying the location of the view
	 * @param landscape
	 *            True if the game is to be presented in landscape
	 */
	public GLGameView(Game game, CGRect rect, boolean landscape) {
		super(rect);

		this.landscape = landscape;
		this.game = game;

		// With opaque set and no clear before drawing, each frame has to cover the whole view
		// itself.
		setOpaque(true);
		setClearsContextBeforeDrawing(false);
	}

	/**
	 * Suspend this game to storage
	 * 
	 * @param store
	 *            The store in which state can be stored
	 */
	public void suspend(UserDefaultsDataStore store) {
		if (game != null) {
			try {
				game.suspend(store);
			} catch (IOException e) {
				System.out.println("Failed to complete suspend");
			}
		}
	}

	/**
	 * Mark the game to be resume when we next get a render
	 * 
	 * @param store
	 *            The store from which state can be resumed
	 */
	public void resume(UserDefaultsDataStore store) {
		// Only records the store; the game is restored on the next render, after initGame has run.
		datastore = store;
		needsResume = true;
	}

	/**
	 * Render the view
	 */
	public void renderView() {
		// Order matters: graphics first, then game init, then resume, so restored state lands in
		// initialised states.
		if (!graphicsCreated) {
			graphicsCreated = true;
			graphics = new GLGraphicsContext();
		}

		if (!inited) {
			inited = true;
			initGame();
		}
		if (needsResume) {
			try {
				game.resume(datastore);
			} catch (Exception e) {
				System.out.println("Failed to complete resume");
			}
			needsResume = false;
		}

		// Resets batching and GL state every frame.
		graphics.initGLState();

		if (landscape) {
			// Rotated by a quarter turn and shifted by -320; both are undone in reverse order
			// after rendering, so the matrix is where it started for the next frame.
			graphics.rotate(RAD_90);
			graphics.translate(0, -320);
		}
		gameState.render(this, graphics);
		// Flushed before the transform is undone, because batched quads are drawn with whatever
		// matrix is current at flush time.
		graphics.flush();
		if (landscape) {
			graphics.translate(0, 320);
			graphics.rotate(-RAD_90);
		}

		// Update runs after render, so each frame shows the state from before this update.
		gameState.update(this);
	}

	/**
	 * An event indicating a touch began
	 */
	public void touchesBegan(Set<UITouch> touches, UIEvent event) {
		// Only one touch from the set is used.
		UITouch touch = touches.iterator().next();
		int x = (int) touch.locationInView(this).x;
		int y = (int) touch.locationInView(this).y;

		if (landscape) {
			// Maps view coordinates into the rotated game space: a touch at (100, 50) becomes (50,
			// 220). This must stay in step with the rotation in renderView.
			int temp = x;
			x = y;
			y = 320 - temp;
		}

		gameState.mousePressed(x, y, 1);

		// Remembered so the next move reports a drag starting from here.
		oldx = x;
		oldy = y;
	}

	/**
	 * An event indicating the touch ended
	 */
	public void touchesEnded(Set<UITouch> touches, UIEvent event) {
		UITouch touch = touches.iterator().next();
		int x = (int) touch.locationInView(this).x;
		int y = (int) touch.locationInView(this).y;

		if (landscape) {
			int temp = x;
			x = y;
			y = 320 - temp;
		}

		gameState.mouseReleased(x, y, 1);

		oldx = x;
		oldy = y;
	}

	/**
	 * An event indicating the touch moved
	 */
	public void touchesMoved(Set<UITouch> touches, UIEvent event) {
		UITouch touch = touches.iterator().next();
		int x = (int) touch.locationInView(this).x;
		int y = (int) touch.locationInView(this).y;

		if (landscape) {
			int temp = x;
			x = y;
			y = 320 - temp;
		}

		gameState.mouseDragged(oldx, oldy, x, y);

		oldx = x;
		oldy = y;
	}

	/**
	 * Initalise the game state
	 */
	public void initGame() {
		// Every state is initialised before the initial state is entered.
		game.init(this);

		GameState[] states = game.getStates(this);
		for (int i = 0; i < states.length; i++) {
			states[i].init(this);
		}

		gameState = game.getInitialState(this);
		gameState.enter(this);
	}

	/**
	 * Called when the timer fires, requests a redraw
	 */
	public void triggered(NSTimer timer) {
		setNeedsDisplay();
	}

	/**
	 * @see org.newdawn.game.GameContext#changeState(org.newdawn.game.GameState)
	 */
	public void changeState(GameState state) {
		// The old state is left before the new one is entered; null is accepted on either side and
		// simply skips that call.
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
		return new GLOffscreenImage(UIImage.imageAtPath(ref).getCoreImage());
	}

	/**
	 * @see org.newdawn.game.GameContext#loadTypeface(java.lang.String)
	 */
	public Typeface loadTypeface(String typeface) throws IOException {
		// Always built at point size 16; other sizes come from derive.
		return new GLTypeface(typeface, CGFont.createFromDataProider(CGDataProvider
				.providerToPath(typeface)), 16);
	}

	/**
	 * @see org.newdawn.game.GameContext#execute(org.newdawn.game.Task)
	 */
	public void execute(Task task) {
		// Runs synchronously on the calling thread.
		task.run();
	}

	/**
	 * @see org.newdawn.game.GameContext#getState(java.lang.String)
	 */
	public String getState(String key) {
		Object value = NSUserDefaults.standardUserDefaults().objectForKey(key);
		if (value == null) {
			// A missing key yields an empty string, never null.
			value = "";
		}

		return (String) value;
	}

	/**
	 * @see org.newdawn.game.GameContext#storeState(java.lang.String,
	 *      java.lang.String)
	 */
	public void storeState(String key, String value) {
		NSUserDefaults.standardUserDefaults().setObject(value, key);
	}

	/**
	 * @see org.newdawn.game.GameContext#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) throws IOException {
		return new IPhoneSound(ref);
	}

	/**
	 * @see org.newdawn.game.GameContext#isSoundOn()
	 */
	public boolean isSoundOn() {
		return IPhoneSound.playSounds();
	}

	/**
	 * @see org.newdawn.game.GameContext#setSoundOn(boolean)
	 */
	public void setSoundOn(boolean soundOn) {
		IPhoneSound.setSounds(soundOn);
	}

	/**
	 * @see org.newdawn.game.GameContext#cos(float)
	 */
	public float cos(float rad) {
		return (float) Math.cos(rad);
	}

	/**
	 * @see org.newdawn.game.GameContext#sin(float)
	 */
	public float sin(float rad) {
		return (float) Math.sin(rad);
	}

	/**
	 * @see org.newdawn.game.GameContext#sqrt(float)
	 */
	public float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
