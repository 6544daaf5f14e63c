package org.xmlvm.iphone;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's audio player over a sound file in the application bundle (here the
 * class path). The file must be there; the stand-in has no speaker, so playing makes no sound.
 */
public class AVAudioPlayer {
	public AVAudioPlayer(String path) throws IOException {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IOException("No sound file: " + path);
			}
		}
	}

	public void play() {
	}
}
