/*
 * Serves resource references from the Android asset manager. A reference such as
 * "assets/res/board.png" opens as "res/board.png", and any failure to open returns null instead of
 * throwing.
 */
package org.newdawn.game.android;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.util.ResourceSource;

/**
 * Reads "assets/..." references from the APK's assets
 */
public class AndroidResourceSource implements ResourceSource {
	/** The assets of the APK */
	private AssetManager assets;

	public AndroidResourceSource(AssetManager assets) {
		this.assets = assets;
	}

	@Override
	public InputStream getResource(String ref) {
		// AssetManager paths are relative to the assets folder, so "assets/" is taken off.
		try {
			// The first seven characters are dropped whatever they are, so references must start
			// with "assets/".
			return assets.open(ref.substring("assets/".length()));
		} catch (IOException e) {
			// Null is what ResourceSource callers read as "no such resource", so GamePanel.open
			// reports it as its own IOException.
			return null;
		}
	}
}
