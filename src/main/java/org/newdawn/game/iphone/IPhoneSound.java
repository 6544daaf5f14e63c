/*
 * Wraps one audio player per sound file behind the Sound interface. A static switch silences every
 * instance at once, and play checks it on each call, so turning sounds off takes effect without
 * reloading anything.
 */
package org.newdawn.game.iphone;

import java.io.IOException;

import org.newdawn.game.Sound;
import org.xmlvm.iphone.AVAudioPlayer;

/**
 * A sound played through the iPhone's audio player
 */
public class IPhoneSound implements Sound {
	/** Flag indicating if the sound is on or off, shared by every sound */
	private static boolean soundOn = true;

	/**
	 * Check if sounds are on
	 * 
	 * @return True if the sounds are on
	 */
	public static boolean playSounds() {
		return soundOn;
	}

	/**
	 * Turn sounds on or off
	 * 
	 * @param on True if sounds should play
	 */
	public static void setSounds(boolean on) {
		soundOn = on;
	}

	/** The player of this sound */
	private AVAudioPlayer player;

	/**
	 * Create a new sound
	 * 
	 * @param ref The path of the sound file in the application bundle
	 * @throws IOException Indicates the sound file couldn't be loaded
	 */
	public IPhoneSound(String ref) throws IOException {
		// The player is created once here and reused on every play.
		player = new AVAudioPlayer(ref);
	}

	/**
	 * @see org.newdawn.game.Sound#play()
	 */
	public void play() {
		// A sound asked to play while sounds are off is dropped, not deferred.
		if (soundOn) {
			player.play();
		}
	}
}
