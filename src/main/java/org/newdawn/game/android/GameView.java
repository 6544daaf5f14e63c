package org.newdawn.game.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.newdawn.game.Game;
import org.newdawn.game.GameConfig;
import org.newdawn.game.GameContext;
import org.newdawn.game.GameState;
import org.newdawn.game.GraphicsContext;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.ReadableDataStore;
import org.newdawn.game.Sound;
import org.newdawn.game.Task;
import org.newdawn.game.Typeface;
import org.newdawn.util.ResourceLoader;

/**
 * A view extending the OpenGL rendering view. This class represents the game engine
 * running the input game. It plugs the actual game into the rendering system and 
 * using the event loop to update and react to changes in content
 * 
 */
public class GameView extends GLSurfaceView implements GameContext, GameConfig {
	/** The target FPS */
	public static final int FPS = 30;
	/** The minimum delay between move events */
	public static final int MOVE_DELAY = 1000 / FPS;

	/** Flag indicating if the sound is on or off */
	private static boolean soundOn = true;
	
	/**
	 * Check if sounds are on 
	 * 
	 * @return True if the sounds are on
	 */
	static boolean playSounds() {
		// Static, so the setting is shared by every view.
		return soundOn;
	}
	
	/** True if the GL resources have been initialized */
	private boolean started = false;
	/** The pool used to play sounds */
	private SoundPool soundPool;
	/** List of all the loaded sounds */
	private ArrayList sounds = new ArrayList();
	/** List of all the loaded images */
	private ArrayList images = new ArrayList();
	/** List of all the loaded fonts */
	private ArrayList fonts = new ArrayList();
	/** The preferences store to use */
	private SharedPreferences prefs;
	/** The store to be used in resuming */
	private ReadableDataStore resumeStore;
	/** True is the game is running */
	private boolean running = false;
	/** The volume sounds play at (between 0 - 1) */
	private float volume;
	/** The current timeout to the next FPS reading */
	private long nextFPSReading;
	/** The last FPS reading taken */
	private int fps;
	/** The thread working out the changes to apply*/
	private Thread logicThread;
	/** The event queue for input of the next logic frame */
	private ArrayList events = new ArrayList();
	/** The last x position the mouse was moved to */
	private int lastX;
	/** The last Y position the mouse was moved to */
	private int lastY;
	/** The GL assets manager used to load the resources */
	private AssetManager assets;
	/** The GL handle */
	private GL10 gl;
	/** The underlying game we're viewing */
	private Game game;
	/** The current game state */
	private GameState gameState;
	/** The last time a move event was generated */
	private long lastMove;
	/** The graphics context to use when drawing */
	private GraphicsContext graphics;
	/** Flag indicating if we need to recreate all our resources */
	private boolean recreateRequired = false;
	
	/**
	 * Create a new view
	 * 
	 * @param context The context in which the view is executing
	 */
	public GameView(Context context) {
		super(context);
		
		Log.v("ABOID", "Create Canvas renderer");
		
		// No depth buffer is requested; initView also turns off depth testing.
		setEGLConfigChooser(false);
		setRenderer(new CanvasRenderer());
		// Frames are drawn continuously, so requestRender() only adds to an already running loop.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	/**
	 * Set the preferences store to use
	 * 
	 * @param prefs The preferences store to use
	 */
	public void setPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	/**
	 * Set the assets that will be used while running
	 * 
	 * @param assets The asset manager used to load resources
	 */
	public void setAssets(AssetManager assets) {
		this.assets = assets;

		// Makes ResourceLoader read from the APK assets. This must happen before the game preloads
		// anything.
		ResourceLoader.setResourceSource(new AndroidResourceSource(assets));
	}
	/**
	 * Set the game this view is running
	 * 
	 * @param game the game this view is running
	 */
	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * Initialise the game systems so we load the resources
	 * available within this environment
	 */
	private void initGame() {
		// May run before a surface exists; then neither the game nor the logic thread is started.
		if (gl == null) {
			Log.v("ABOID", "Init called: GL not created yet");
			return;
		}
		
		// Full setup runs once per start; setResumeStore() clears started to force it to run
		// again.
		if (!started) {
			// use the android sound pool support to load sounds
			// into applications
			Log.v("ABOID", "Sound Pool Start");
			createSoundPool();
			Log.v("ABOID", "Sound Pool End");
			
			try {
				Log.v("ABOID", "Init Game");
				// Emptied so preload does not register resources twice.
				sounds.clear();
				images.clear();
				fonts.clear();
				game.preload(this);
				game.init(this);
				// Everything was just created on the current context, so no rebuild is pending.
				recreateRequired = false;
				
				GameState[] states = game.getStates(this);
				for (int i=0;i<states.length;i++) {
					states[i].init(this);
				}
				gameState = game.getInitialState(this);
				gameState.enter(this);
				
				if (resumeStore != null) {
					try {
						Log.v("ABOID", "Have resume store: "+resumeStore);
						// Resume runs after the initial state has entered; a failure is logged and
						// play continues from the initial state.
						game.resume(resumeStore);
					} catch (Throwable e) {
						Log.e("ABOID", "Failed to resume", e);
						// ignored
					}
				}
				
				// Set only on success. After an IOException, started stays false and the next
				// surface change retries.
				started = true;
			} catch (IOException e) {
				Log.e("ABOID", "Failed during init", e);
				// ignored
			}
		}
		
		// Runs even when setup failed; update() then skips game logic while started is false.
		startGameThread();
	}
	
	/**
	 * Set the storage used to save the users previous game state
	 * 
	 * @param store The store save and load the users previous game state
	 */
	public void setResumeStore(ReadableDataStore store) {
		this.resumeStore = store;
		// Forces initGame() to redo full setup so the stored state is applied.
		this.started = false;
	}
	
	/**
	 * Render this view using the OpenGL context
	 * 
	 * @param gl The OpenGL context to use
	 */
	private void renderGL(GL10 gl) {
		// going to draw the current state of the game
		// this will be called very regularly (FPS)
		synchronized (this) {
			// Like update(), nothing runs until setup has succeeded; the next surface change retries.
			if (!started) {
				return;
			}
			// Rebuilding happens here because GL calls must run on the render thread that owns the
			// context. The lock on this keeps the logic thread out meanwhile.
			if (recreateRequired) {
				Log.v("ABOID", "Recreate Resources 2");
				recreateResources(gl);
				recreateRequired = false;
				Log.v("ABOID", "Recreate Done");
			}
			
			if (graphics == null) {
				graphics = new GLGraphicsContext();
			}
			((GLGraphicsContext) graphics).initGLState(gl, getWidth(), getHeight());			
			gameState.render(this, graphics);
			((GLGraphicsContext) graphics).flush();
		}
	}
	
	/**
	 * The timing aware update of game state applying any new events from the
	 * view thread.
	 */
	private void update() {
		// While a rebuild is pending, the logic thread polls once a second and leaves the work to
		// the render thread.
		if (recreateRequired) {
			try { Thread.sleep(1000); } catch (Exception e) {}
			Log.v("ABOID", "Waiting for recreate");
			requestRender();
			return;
		}
	
		// The counter restarts each second, so fps counts logic ticks in the current one second
		// window.
		if (nextFPSReading < SystemClock.uptimeMillis()) {
			nextFPSReading = SystemClock.uptimeMillis() + 1000;
			fps = 0;
		}
		fps++;
		
		// MOVE_DELAY is 1000 / 30 = 33 ms, the target length of one logic tick.
		long waitTil = SystemClock.uptimeMillis() + MOVE_DELAY;

		// Shares the lock with renderGL, so a frame never draws a half applied update.
		synchronized (this) {
			if ((started) && (!recreateRequired)) {
				// first apply all the events that have occured since last time
				synchronized (events) {
					if (events.size() != 0) {
						while (events.size() != 0) {
							Runnable event = (Runnable) events.remove(0);
							event.run();
						}
					}
				}
				
				// now update the game state
				gameState.update(this);
			}
		}

		requestRender();
		
		// wait the appropriate amount of time to allow for the correct frame rate
		long now = SystemClock.uptimeMillis();
		long remaining = waitTil - now;

		// When a tick takes longer than 33 ms, the next one starts at once.
		if (remaining > 0) {
			try {
				Thread.sleep(remaining);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Add an event that will be processed on the logic threads
	 * 
	 * @param event The event to be generated
	 */
	private void addLogicEvent(Runnable event) {
		synchronized (events) {
			events.add(event);
		}
	}
	
    /**
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override 
    public boolean onTouchEvent(final MotionEvent event) { 
		final int x = (int) event.getX(); 
		final int y = (int) event.getY(); 
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			addLogicEvent(new Runnable() {
				public void run() {
					gameState.mousePressed(x, y, 1);
				}
			}); 
			break;
		case MotionEvent.ACTION_UP:
			addLogicEvent(new Runnable() {
				public void run() {
					gameState.mouseReleased(x, y, 1);
				}
			}); 
			break;
		case MotionEvent.ACTION_MOVE:			
			// Only a step of more than 4 px on either axis between two move events produces a
			// drag.
			if ((Math.abs(lastX-x) > 4) || (Math.abs(lastY-y) > 4)) {
				// The start is kept now, since lastX and lastY change before the event runs.
				final int startX = lastX;
				final int startY = lastY;
				addLogicEvent(new Runnable() {
					public void run() {
						gameState.mouseDragged(startX, startY, x, y);
					}
				});
			}
			break;
		}
		
		lastX = x;
		lastY = y;
		
		// Each touch event holds the UI thread for 5 ms, which limits how fast events reach the
		// queue.
		try { Thread.sleep(5); } catch (Exception e) {}
		// Returning true consumes the event, so the following move and up events keep arriving.
		return true;
	}

	/**
	 * @see org.newdawn.game.GameContext#changeState(org.newdawn.game.GameState)
	 */
	public void changeState(GameState state) {
		// The old state leaves before the new one enters; either may be null.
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
		GLOffscreenImage image = new GLOffscreenImage(gl, ref, trans);
		// Kept so the image can be reloaded after the GL context is lost.
		images.add(image);
		
		return image;
	}

	/**
	 * @see org.newdawn.game.GameContext#loadTypeface(java.lang.String)
	 */
	public Typeface loadTypeface(String ref) throws IOException {
		// The ref must start with "assets/"; createFromAsset wants a path relative to the assets
		// root, e.g. "assets/fonts/a.ttf" becomes "fonts/a.ttf".
		String trueRef = ref.substring("assets/".length());
		android.graphics.Typeface t = android.graphics.Typeface.createFromAsset(assets, trueRef);
		return new GLTypeface(this, gl, trueRef, t, 16);
	}
	
	/**
	 * Register a typeface for later reloading
	 * 
	 * @param result The result
	 */
	public void registerTypeface(GLTypeface result) {
		// reload() calls this every time, so the check keeps each font listed once.
		if (!fonts.contains(result)) {
			fonts.add(result);
		}
	}

	/**
	 * @see org.newdawn.game.GameContext#getCodeBase()
	 */
	public URL getCodeBase() {
		return null;
	}

	/**
	 * @see org.newdawn.game.GameContext#getParameter(java.lang.String)
	 */
	public String getParameter(String param) {
		return "";
	}

	/**
	 * @see org.newdawn.game.GameContext#execute(org.newdawn.game.Task)
	 */
	public void execute(final Task task) {
		// Each task gets a new thread of its own.
		Thread t = new Thread() {
			public void run() {
				task.run();
			}
		};
		t.start();
	}

	/**
	 * @see org.newdawn.game.GameContext#getState(java.lang.String)
	 */
	public String getState(String name) {
		// Returns null when nothing was stored under the name.
		return prefs.getString(name, null);
	}

	/**
	 * @see org.newdawn.game.GameContext#storeState(java.lang.String, java.lang.String)
	 */
	public void storeState(String name, String data) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, data);
		// commit() writes to storage before returning.
		editor.commit();
	}

	/**
	 * @see org.newdawn.game.GameContext#loadSound(java.lang.String)
	 */
	public Sound loadSound(String ref) throws IOException {
		// The sound takes the volume read when the pool was created.
		AndroidSound sound = new AndroidSound(soundPool, assets, ref, volume);
		sounds.add(sound);
		
		return sound;
	}
	
	/**
	 * @see org.newdawn.game.GameContext#isSoundOn()
	 */
	public boolean isSoundOn() {
		return soundOn;
	}
	
	/**
	 * @see org.newdawn.game.GameContext#setSoundOn(boolean)
	 */
	public void setSoundOn(boolean soundOn) {
		GameView.soundOn = soundOn;
	}

	/**
	 * Prepare the view to resume play for instance after app has gone to back
	 * and come forward again. This includes restarting the logic thread and
	 * re-creating GL resources
	 */	
	public void resume() {
		onResume();
		// Resuming means the GL resources must be rebuilt on the render thread before logic
		// continues.
		recreateRequired = true;
		
		startGameThread();
	}
	
	/**
	 * Start the game thread off.  Just checks if we're 
	 * already running and if not logic thread is started off
	 */
	private void startGameThread() {
		// Guards against starting a second logic thread.
		if (!running) {
			running = true;
			Thread logic = new Thread(new Runnable() {
				public void run() {
					while (running) {
						update();
					}
				}
			});
			logic.start();
		}
	}

	/**
	 * Prepare the view for going to the background, including killing
	 * threads (logic)
	 */	
	public void pause() {
		// The logic loop exits once the update in progress returns.
		running = false;
		onPause();
	}
	
	/**
	 * Create the sound pool that will manage the sounds being played
	 */
	private void createSoundPool() {
		// Created once and kept across pauses; sounds already in the list are loaded into the new
		// pool.
		if (soundPool == null) {
			Log.v("ABOID", "New Sound Pool");
			// Up to 4 sounds can play at once.
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			
			// get the volume to play at
			AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales stream volume to 0..1; for example, 7 of a maximum 15 gives about 0.47.
			volume = streamVolumeCurrent / streamVolumeMax;

			Log.v("ABOID", "Sounds");
			for (int i=0;i<sounds.size();i++) {
				Log.v("ABOID", "Load sound: "+i);
				try {
					((AndroidSound) sounds.get(i)).load(soundPool, assets);
				} catch (IOException e) {
					Log.e("ABOID", "Failed to load sound: ", e);
					// ignore, go on
				}
				Log.v("ABOID", "Done sound: "+i);
			}
		}
	}
	
	/**
	 * Recreate the resources we lost during teardown for context 
	 * 
	 * @param gl The graphics context to use for recreation
	 */
	private void recreateResources(GL10 gl) {
		Log.v("ABOID", "Recreate resources");
		Log.v("ABOID", "Sound Pool");
		createSoundPool();
		
		Log.v("ABOID", "Images");
		for (int i=0;i<images.size();i++) {
			((GLOffscreenImage) images.get(i)).reload(gl);
		}
		Log.v("ABOID", "Fonts");
		for (int i=0;i<fonts.size();i++) {
			Log.v("ABOID", "Reload font: "+i);
			((GLTypeface) fonts.get(i)).reload(this, gl);
		}
		Log.v("ABOID", "Done with recreate");
	}
	
	/**
	 * Our renderer which handles loading, reloading and rendering 
	 * content on the GL surface
	 */
	private class CanvasRenderer implements GLSurfaceView.Renderer {

		/**
		 * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
		 */
		public void onDrawFrame(GL10 gl) {
			// Refreshed every frame, so loaders called from rendering use the live context.
			GameView.this.gl = gl;
			renderGL(GameView.this.gl);
		}
		
		/**
		 * Initialise the views GL state
		 * 
		 * @param gl The GL to use
		 */
		private void initView(GL10 gl) {
			Log.i("ABOID","Init View");
            // Ortho has top 0 and bottom height, so y grows downward with the origin at top left,
            // matching touch coordinates.
            gl.glViewport(0, 0, getWidth(), getHeight());
            gl.glEnable(GL10.GL_BLEND);
            // Standard alpha blending for the anti-aliased text and images.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glClearColor(0f, 0f, 0f, 1.0f);
            gl.glLoadIdentity();
            gl.glOrthof(0, getWidth(), getHeight(), 0, 0, 1);
            
            gl.glDisable(GL10.GL_DITHER);
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glDisable(GL10.GL_CULL_FACE);
            gl.glDisable(GL10.GL_LIGHTING);
		}

		/**
		 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos.opengles.GL10, int, int)
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.i("ABOID","Surface Changed");
			initView(gl);
			// Runs on every surface change; after the first successful run only the logic thread
			// is restarted.
			initGame();
		}

		/**
		 * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Must be set before onSurfaceChanged, because initGame() does nothing while gl is
			// null.
			GameView.this.gl = gl;
			
            Log.v("ABOID","OpenGL Vendor:     " + GameView.this.gl.glGetString(GL10.GL_VENDOR) );
            Log.v("ABOID", "OpenGL Renderer:   " + GameView.this.gl.glGetString(GL10.GL_RENDERER) );
            Log.v("ABOID", "OpenGL Version:    " + GameView.this.gl.glGetString(GL10.GL_VERSION) );
		}
	}

	/**
	 * @see org.newdawn.game.GameContext#cos(float)
	 */
	public float cos(float angle) {
		return FloatMath.cos(angle);
	}

	/**
	 * @see org.newdawn.game.GameContext#sin(float)
	 */
	public float sin(float angle) {
		return FloatMath.sin(angle);
	}

	/**
	 * @see org.newdawn.game.GameContext#sqrt(float)
	 */
	public float sqrt(float value) {
		return FloatMath.sqrt(value);
	}
}
