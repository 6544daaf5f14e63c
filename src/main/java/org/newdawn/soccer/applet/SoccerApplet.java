/*
 * Hosts the soccer game in an applet by acting as the GamePanel's configuration and passing on the
 * applet's life cycle: init creates the panel, start starts or resumes it, and stop suspends it.
 */
package org.newdawn.soccer.applet;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.io.IOException;

import org.newdawn.game.GameConfig;
import org.newdawn.game.java2d.GamePanel;
import org.newdawn.soccer.SoccerGame;

/**
 * The applet that plays the soccer game in a web page, 320x480
 */
public class SoccerApplet extends Applet implements GameConfig {
	/** The panel running the game */
	private GamePanel panel;

	/**
	 * @see java.applet.Applet#init()
	 */
	public void init() {
		setLayout(new BorderLayout());
		panel = new GamePanel(new SoccerGame(), this);
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * @see java.applet.Applet#start()
	 */
	public void start() {
		try {
			panel.start();
		} catch (IOException e) {
			// Failures are only printed, so the applet stays up with whatever the panel managed to
			// set up.
			e.printStackTrace();
		}
	}

	/**
	 * @see java.applet.Applet#stop()
	 */
	public void stop() {
		try {
			panel.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
