package org.newdawn.game.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

import org.newdawn.game.Sound;

public class AndroidSound implements Sound {
	/** The id assigned by the sound pool for the loaded sound */
	private int id;
	/** The sound pool to which this sound belongs */
	private SoundPool pool;
	/** The local reference to the sound */
	private String localRef;
	/** The volume a which to play the sound */
	private float volume;
	
	public AndroidSound(SoundPool pool, AssetManager assets, String ref, float volume) throws IOException {
		// Refs must start with "assets/". The prefix is removed because AssetManager paths are
		// relative to the assets folder, e.g. "assets/hit.ogg" becomes "hit.ogg".
		this.localRef = ref.substring("assets/".length());
		this.pool = pool;
		this.volume = volume;
		
		load(pool, assets);
	}
	
	void load(SoundPool pool, AssetManager assets) throws IOException {
		this.pool = pool;
		Log.v("ABOID", "Loading sound: "+localRef);
		
		AssetFileDescriptor fd = assets.openFd(localRef);
		this.id = pool.load(fd, 1);
		fd.close();
	}
	
	@Override
	public void play() {
		if (GameView.playSounds()) {
			// Plays at the same volume on both channels, with priority 1, no looping and normal
			// rate.
			this.pool.play(id, this.volume, this.volume, 1, 0, 1);
		}
	}
}
