/*
 * Starts the soccer game on iPhone. It creates a full-screen window holding a GL game view,
 * restores a saved game from the user defaults when one exists, and drives the view with a
 * repeating timer. On termination, the view is suspended into a new store and committed, replacing
 * the saved game.
 */
package org.newdawn.soccer.iphone;

import org.newdawn.game.iphone.GLGameView;
import org.newdawn.game.iphone.UserDefaultsDataStore;
import org.newdawn.soccer.SoccerGame;
import org.xmlvm.iphone.CGRect;
import org.xmlvm.iphone.NSTimer;
import org.xmlvm.iphone.UIApplication;
import org.xmlvm.iphone.UIScreen;
import org.xmlvm.iphone.UIWindow;

/**
 * The iPhone application that plays the soccer game
 */
public class SoccerApp extends UIApplication {
	/** The view the game is played in */
	GLGameView view;

	/**
	 * @see org.xmlvm.iphone.UIApplication#applicationDidFinishLaunching(org.xmlvm.iphone.UIApplication)
	 */
	public void applicationDidFinishLaunching(UIApplication app) {
		CGRect rect = UIScreen.mainScreen().getBounds();
		UIWindow window = new UIWindow(rect);
		view = new GLGameView(new SoccerGame(), rect, false);
		window.addSubview(view);
		window.makeKeyAndVisible();

		UserDefaultsDataStore store = new UserDefaultsDataStore();
		if (store.hasData()) {
			view.resume(store);
		}
		// Every 1/30 of a second, repeating, the timer calls the view's triggered method.
		new NSTimer(1 / 30f, view, "triggered", true);
	}

	/**
	 * @see org.xmlvm.iphone.UIApplication#applicationWillTerminate(org.xmlvm.iphone.UIApplication)
	 */
	public void applicationWillTerminate(UIApplication app) {
		UserDefaultsDataStore store = new UserDefaultsDataStore();
		view.suspend(store);
		store.commit();
	}

	public static void main(String[] args) throws Exception {
		UIApplication.main(args, SoccerApp.class);
	}
}
