/*
 * Persists the InMemoryDataStore's byte buffer in the user defaults. Construction loads any saved
 * bytes into the inherited data field and readies both reading and writing. Commit ends the write
 * and stores the resulting bytes back under one key.
 */
package org.newdawn.game.iphone;

import org.newdawn.game.java2d.InMemoryDataStore;
import org.xmlvm.iphone.NSUserDefaults;

/**
 * Stores every value in one byte array under a single key of the user defaults. Values must be
 * read back in the same order and with the same types they were written.
 */
public class UserDefaultsDataStore extends InMemoryDataStore {
	/** The key under which the game data is stored in the user defaults */
	private static final String DATA_KEY = "game_data";
	/** True if there is data stored in the user defaults */
	private boolean hasData;

	/**
	 * The read side is a snapshot of the user defaults taken at construction. Writes reach the
	 * user defaults only on commit.
	 */
	public UserDefaultsDataStore() {
		Object saved = NSUserDefaults.standardUserDefaults().objectForKey(DATA_KEY);
		hasData = saved != null;
		// With no saved value, data is left as InMemoryDataStore set it and hasData stays false,
		// so callers check hasData before reading.
		if (hasData) {
			data = (byte[]) saved;
		}
		initRead();
		initWrite();
	}

	/**
	 * Check if there is saved data to read
	 * 
	 * @return True if there is saved data
	 */
	public boolean hasData() {
		return hasData;
	}

	/**
	 * Copy the data written out to the user defaults, replacing what was there
	 */
	public void commit() {
		// endWrite must come first, because data only takes on what an ended write holds.
		endWrite();
		NSUserDefaults.standardUserDefaults().setObject(data, DATA_KEY);
	}
}
