/*
 * Opens resources for every platform through one static entry point. A platform such as Android
 * installs its ResourceSource; without one, the current thread's context class loader is asked.
 * The source is global, so setting it affects every later lookup.
 */
package org.newdawn.util;

import java.io.InputStream;

/**
 * Resolves resource references against the source the platform sets, or against the class path
 * when none is set.
 */
public class ResourceLoader {
	/** The source set by the platform, null to use the class path */
	private static ResourceSource source;

	/**
	 * Set the source that references are resolved against
	 * 
	 * @param source The source to use, or null for the class path
	 */
	public static void setResourceSource(ResourceSource source) {
		ResourceLoader.source = source;
	}

	/**
	 * Get a resource
	 * 
	 * @param ref The reference to the resource
	 * @return The stream to read the resource from, or null if there is no such resource
	 */
	public static InputStream getResource(String ref) {
		if (source != null) {
			return source.getResource(ref);
		}
		// A missing resource gives null here too, matching the ResourceSource contract.
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(ref);
	}
}
