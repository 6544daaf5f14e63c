/*
 * Base Android activity that hosts a Game inside a GameView. It runs full-screen with no title
 * bar. A subclass hands it the view and game through bootstrap, which also passes the assets and
 * private preferences to the view. The view is paused and resumed along with the activity, and
 * game state travels through a BundleDataStore across instance-state save and restore.
 */
package org.newdawn.game.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.nullwire.trace.ExceptionHandler;

import org.newdawn.game.BuildConfig;
import org.newdawn.game.Game;

public abstract class AboidActivity extends Activity {
	/** The store providing basic data storage functionality */
	private BundleDataStore store;
	/** The game being played */
	private Game game;
	/** The view used in this activity */
	private GameView gameView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ABOID","Starting aboid activity: "+savedInstanceState);
        ExceptionHandler.register(this, "http://crash-reports.example/android/exception.php");

        super.onCreate(savedInstanceState);            

        // Any package name ending in ".lite" switches the shared LITE flag on; nothing here sets
        // it back to false.
        if (getApplicationContext().getPackageName().endsWith(".lite")) {
            BuildConfig.LITE = true;
        }
 
        // Android requires window features to be requested before content is set, so this stays in
        // onCreate ahead of any subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v("ABOID","onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);

		// Android calls this after onCreate, so bootstrap must already have set gameView. The view
		// receives a resume store only when the bundle actually holds saved game bytes.
		if (savedInstanceState != null) {
			BundleDataStore store = new BundleDataStore(savedInstanceState);
			if (store.hasData()) {
				gameView.setResumeStore(store);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v("ABOID","onSaveInstanceState");

		// The game writes into an in-memory stream, and commit then copies those bytes into
		// outState. If suspend throws, commit is skipped and this call stores no game data.
		BundleDataStore store = new BundleDataStore(outState);
		try {
			game.suspend(store);
			store.commit();
		} catch (Throwable e) {
			Log.e("ABOID","Failed to store game state", e);
		}
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Subclasses call this once they have a view and a game; the lifecycle methods dereference
	 * both fields, so it must run before they do.
	 */
	protected void bootstrap(Bundle savedInstanceState, GameView gameView, Game game) {
		Log.v("ABOID","Bootstrap");
		this.game = game;
		this.gameView = gameView;
		
		gameView.setAssets(getAssets());
		gameView.setGame(game);
		gameView.setPreferences(getPreferences(MODE_PRIVATE));
		
		if (store != null) {
			gameView.setResumeStore(store);
		}
	}
	
	@Override
	protected void onPause() {
		Log.v("ABOID","On Pause");
		gameView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.v("ABOID","On Resume");
		super.onResume();
		
		gameView.resume();
		Log.v("ABOID","Done Resume");
	}
}
