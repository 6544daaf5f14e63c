package org.xmlvm.iphone;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the user defaults database, kept in memory for the life of the process.
 */
public class NSUserDefaults {
	private static final NSUserDefaults STANDARD = new NSUserDefaults();

	private Map<String, Object> values = new HashMap<String, Object>();

	public static NSUserDefaults standardUserDefaults() {
		return STANDARD;
	}

	public synchronized Object objectForKey(String key) {
		return values.get(key);
	}

	public synchronized void setObject(Object value, String key) {
		values.put(key, value);
	}
}
