package org.newdawn.game.java2d;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

import org.newdawn.game.Sound;

/**
 * A java2d version of sound
 */
public class JavaSound implements Sound {
	/** The clip of audio loaded*/
	private AudioClip clip;
	
	/**
	 * Create a new sound
	 * 
	 * @param ref The reference to the sample to load
	 */
	public JavaSound(String ref) {
		// ref is resolved on the context class loader's classpath, not as a file path.
		URL url = Thread.currentThread().getContextClassLoader().getResource(ref);
		
		clip = Applet.newAudioClip(url);
	}

	/**
	 * @see org.newdawn.game.Sound#play()
	 */
	public void play() {
		if (GamePanel.playSounds()) {
			// Stop any playback in progress so each call starts the clip afresh.
			clip.stop();
			clip.play();
		}
	}
}
