package org.newdawn.util;

import java.io.InputStream;

/**
 * A place that resources can be read from
 */
public interface ResourceSource {
	/**
	 * Get a resource
	 * 
	 * @param ref The reference to the resource, e.g. "assets/res/board.png"
	 * @return The stream to read the resource from, or null if there is no such resource
	 */
	public InputStream getResource(String ref);
}
