/*
 * Runs SoccerActivity under Robolectric and stands in for the GL thread. A GL10 proxy hands out
 * texture names, records the vertex count of each draw and keeps the last vertex array.
 * drawFirstFrame takes the view's private renderer by reflection and calls it in the order a GL
 * thread would. Touches go straight to GameView.onTouchEvent, and GameDriver.until waits for their
 * results. Saved state is read from the activity's preferences or by reading the BundleDataStore
 * fields in the order saveInstanceState wrote them. JUnit makes a new instance for each test, so
 * the recorded fields start empty every time.
 */
package org.newdawn.soccer.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.newdawn.game.Game;
import org.newdawn.game.GameState;
import org.newdawn.game.android.BundleDataStore;
import org.newdawn.game.android.GLGraphicsContext;
import org.newdawn.game.android.GameView;
import org.newdawn.soccer.GameDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Android backend under Robolectric, which never runs a GLSurfaceView's renderer: the tests
 * play the GL thread's part with a GL10 that hands out texture names and draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SoccerActivityTest {
	/** The vertex counts of the glDrawArrays calls made */
	private List<Integer> drawn = new ArrayList<Integer>();
	/** The last texture name handed out */
	private int textures;
	/** The floats that the last vertex pointer call hands GL, from the buffer's position on */
	private float[] vertices;

	/**
	 * Every GL10 call lands here. Texture names count up from 1, each draw's vertex count goes
	 * into drawn, and every other call is ignored apart from the pointer checks.
	 */
	private GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
			(proxy, method, args) -> {
				// The new name goes into slot 0 of the IntBuffer argument, as if GL had filled it.
				if (method.getName().equals("glGenTextures")) {
					((IntBuffer) args[1]).put(0, ++textures);
				}
				if (method.getName().equals("glDrawArrays")) {
					// glDrawArrays(mode, first, count): only the count is kept, so six vertices a
					// quad show as multiples of 6.
					drawn.add((Integer) args[2]);
				}
				if (method.getName().endsWith("Pointer")) {
					// as Android's GL does, only a direct buffer is taken
					if (!((FloatBuffer) args[3]).isDirect()) {
						throw new IllegalArgumentException("Must use a native order direct Buffer");
					}
					if (method.getName().equals("glVertexPointer")) {
						// The floats are copied from a duplicate so the caller's buffer keeps its
						// position. Only the floats from that position on are kept, which lets a
						// test see where in the buffer the draw starts.
						vertices = new float[((FloatBuffer) args[3]).remaining()];
						((FloatBuffer) args[3]).duplicate().get(vertices);
					}
				}
				// glGetString-style calls get "test"; everything else gets null, which fits void
				// calls.
				return method.getReturnType() == String.class ? "test" : null;
			});

	/** Start the activity and play the GL thread: the surface is made and one frame drawn */
	private GameView start(ActivityController<SoccerActivity> controller) throws Exception {
		// The activity's content view holds the GameView as its only child.
		GameView view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		drawFirstFrame(view);
		return view;
	}

	private void drawFirstFrame(GameView view) throws Exception {
		// Robolectric never starts the GL thread, so the renderer is read from GLSurfaceView's
		// private field.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		// Created, then sized to 320 by 480, then one frame: the same order the GL thread uses.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		renderer.onDrawFrame(gl);
	}

	private void tap(GameView view, int x, int y) {
		// A down then an up at the same point, with zero times, is one tap.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Tap the centre of a pitch square */
	private void tapSquare(GameView view, int x, int y) {
		// Squares are 40 pixels, tapped at their centre: square (3, 10) is pixel (140, 420).
		tap(view, x * 40 + 20, y * 40 + 20);
	}

	/** The match state, read from what the activity saves */
	private int savedMatchState(ActivityController<SoccerActivity> controller) throws Exception {
		Bundle bundle = new Bundle();
		controller.saveInstanceState(bundle);
		BundleDataStore store = new BundleDataStore(bundle);
		// The first flag must be true for the bundle to hold a match. Then 4 more flags and 8 ints
		// are passed over; the next int is the match state, 1 while the goalie is placed and 4
		// once play starts.
		assertTrue(store.getBoolean());
		for (int i = 0; i < 4; i++) {
			store.getBoolean();
		}
		for (int i = 0; i < 8; i++) {
			store.getInt();
		}
		return store.getInt();
	}

	@Test
	public void touchesPlayTheGame() throws Exception {
		ActivityController<SoccerActivity> controller = Robolectric.buildActivity(SoccerActivity.class).setup();
		GameView view = start(controller);
		assertTrue("assets drawn", drawn.size() > 0);

		boolean sound = view.isSoundOn();
		// A tap at (160, 365) toggles sound; until polls until the flag differs from the value
		// read before.
		tap(view, 160, 365);
		GameDriver.until("the sound to flip", () -> view.isSoundOn() != sound);

		tap(view, 160, 270);
		// The settings are written under ffootball2 once Quick Game starts, ending in _1 as in
		// JobsTest.
		GameDriver.until("settings stored", () -> controller.get().getPreferences(0).getString("ffootball2", null) != null);
		assertTrue(controller.get().getPreferences(0).getString("ffootball2", null).endsWith("_1"));
		assertEquals("placing the goalie", 1, savedMatchState(controller));
		view.setSoundOn(true);
	}

	@Test
	public void recreateCarriesTheMatch() throws Exception {
		ActivityController<SoccerActivity> controller = Robolectric.buildActivity(SoccerActivity.class).setup();
		GameView view = start(controller);
		tap(view, 160, 270);
		GameDriver.until("settings stored", () -> controller.get().getPreferences(0).getString("ffootball2", null) != null);
		// The goalie, the centre and three players, in the order placement takes them.
		int[][] squares = {{3, 10}, {3, 6}, {1, 8}, {5, 8}, {2, 9}};
		for (int[] square : squares) {
			tapSquare(view, square[0], square[1]);
		}
		GameDriver.until("the match in play", () -> savedMatchState(controller) == 4);
		Bundle before = new Bundle();
		controller.saveInstanceState(before);

		// recreate builds a new activity and view, so its first frame is drawn again before the
		// saved bytes are compared.
		controller.recreate();
		start(controller);
		Bundle after = new Bundle();
		controller.saveInstanceState(after);
		// The match must survive recreate byte for byte under aboid_data.
		assertArrayEquals(before.getByteArray("aboid_data"), after.getByteArray("aboid_data"));
	}

	@Test
	public void bundleStoreReadsBackWhatWasCommitted() throws Exception {
		Bundle bundle = new Bundle();
		// A new bundle holds no data until something is committed.
		assertFalse(new BundleDataStore(bundle).hasData());
		BundleDataStore out = new BundleDataStore(bundle);
		out.putInt(3);
		out.putString("Place Center");
		out.commit();

		// A second store on the same bundle reads the values back in the order they were put.
		// Reading past the end throws EOFException.
		BundleDataStore in = new BundleDataStore(bundle);
		assertEquals(3, in.getInt());
		assertEquals("Place Center", in.getString());
		try {
			in.getBoolean();
			fail("read past what was written");
		} catch (EOFException e) {
		}
	}

	@Test
	public void dragStartsWhereTheFingerWas() throws Exception {
		GameView view = start(Robolectric.buildActivity(SoccerActivity.class).setup());
		// drag takes the four int arguments of mouseDragged: start x, start y, then current x, y.
		int[] drag = new int[4];
		GameState state = (GameState) Proxy.newProxyInstance(GameState.class.getClassLoader(), new Class[] {GameState.class},
				(proxy, method, args) -> {
					if (method.getName().equals("mouseDragged")) {
						for (int i = 0; i < 4; i++) {
							drag[i] = (Integer) args[i];
						}
					}
					return null;
				});
		synchronized (view) {
			view.changeState(state);
		}
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 160, 0));
		// drag[2] becomes 150 once the move has reached the state.
		GameDriver.until("the drag", () -> drag[2] != 0);
		// The drag reports the down point (100, 100) as its start, not the point of a previous
		// move.
		assertArrayEquals(new int[] {100, 100, 150, 160}, drag);
	}

	@Test
	public void failedSetupDrawsNothing() throws Exception {
		// A bare GameView whose Game throws IOException from every method, so setup fails before
		// any asset is drawn.
		GameView view = new GameView(Robolectric.buildActivity(SoccerActivity.class).setup().get());
		view.setGame((Game) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class[] {Game.class},
				(proxy, method, args) -> {
					throw new IOException("no assets");
				}));
		drawFirstFrame(view);
		assertTrue(drawn.isEmpty());
	}

	@Test
	public void drawsReachGLFromTheStartOfTheirBuffers() throws Exception {
		GameView view = start(Robolectric.buildActivity(SoccerActivity.class).setup());
		GLGraphicsContext g = new GLGraphicsContext();
		g.initGLState(gl, 320, 480);
		// drawn is cleared so that only the line's own draws are counted.
		drawn.clear();
		g.drawLine(0, 0, 10, 10);
		assertEquals(Arrays.asList(2), drawn);
		// The line's four floats are exactly its ends, so the pointer was given from the buffer's
		// start.
		assertArrayEquals(new float[] {0, 0, 10, 10}, vertices, 0);

		g.setFont(view.loadTypeface("assets/res/font.ttf"));
		drawn.clear();
		g.drawString("a".repeat(60), 0, 20);
		// Sixty characters are drawn as 50 quads (50 × 6 = 300 vertices), then the last 10 (10 × 6
		// = 60).
		assertEquals("fifty quads a draw", Arrays.asList(300, 60), drawn);
	}
}
