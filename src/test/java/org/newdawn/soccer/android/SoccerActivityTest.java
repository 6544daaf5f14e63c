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
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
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

	private GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					((IntBuffer) args[1]).put(0, ++textures);
				}
				if (method.getName().equals("glDrawArrays")) {
					drawn.add((Integer) args[2]);
				}
				return method.getReturnType() == String.class ? "test" : null;
			});

	/** Start the activity and play the GL thread: the surface is made and one frame drawn */
	private GameView start(ActivityController<SoccerActivity> controller) throws Exception {
		GameView view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		renderer.onDrawFrame(gl);
		return view;
	}

	private void tap(GameView view, int x, int y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Tap the centre of a pitch square */
	private void tapSquare(GameView view, int x, int y) {
		tap(view, x * 40 + 20, y * 40 + 20);
	}

	/** The match state, read from what the activity saves */
	private int savedMatchState(ActivityController<SoccerActivity> controller) throws Exception {
		Bundle bundle = new Bundle();
		controller.saveInstanceState(bundle);
		BundleDataStore store = new BundleDataStore(bundle);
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
		tap(view, 160, 365);
		GameDriver.until("the sound to flip", () -> view.isSoundOn() != sound);

		tap(view, 160, 270);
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
		int[][] squares = {{3, 10}, {3, 6}, {1, 8}, {5, 8}, {2, 9}};
		for (int[] square : squares) {
			tapSquare(view, square[0], square[1]);
		}
		GameDriver.until("the match in play", () -> savedMatchState(controller) == 4);
		Bundle before = new Bundle();
		controller.saveInstanceState(before);

		controller.recreate();
		start(controller);
		Bundle after = new Bundle();
		controller.saveInstanceState(after);
		assertArrayEquals(before.getByteArray("aboid_data"), after.getByteArray("aboid_data"));
	}

	@Test
	public void bundleStoreReadsBackWhatWasCommitted() throws Exception {
		Bundle bundle = new Bundle();
		assertFalse(new BundleDataStore(bundle).hasData());
		BundleDataStore out = new BundleDataStore(bundle);
		out.putInt(3);
		out.putString("Place Center");
		out.commit();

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
	public void lineDrawsItsTwoVertices() {
		GLGraphicsContext g = new GLGraphicsContext();
		g.initGLState(gl, 320, 480);
		g.drawLine(0, 0, 10, 10);
		assertEquals(Integer.valueOf(2), drawn.get(0));
	}
}
