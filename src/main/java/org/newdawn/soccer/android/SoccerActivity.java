/*
 * Starts the soccer game on Android. After the activity's own setup, a GameView is passed with the
 * saved state and a new SoccerGame to bootstrap, then shown as the content.
 */
package org.newdawn.soccer.android;

import android.os.Bundle;

import org.newdawn.game.android.AboidActivity;
import org.newdawn.game.android.GameView;
import org.newdawn.soccer.SoccerGame;

/**
 * The Android activity that plays the soccer game
 */
public class SoccerActivity extends AboidActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameView view = new GameView(this);
		bootstrap(savedInstanceState, view, new SoccerGame());
		setContentView(view);
	}
}
