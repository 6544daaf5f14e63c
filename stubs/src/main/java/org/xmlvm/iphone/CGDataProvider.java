package org.xmlvm.iphone;

/**
 * Stand-in for a Core Graphics data provider over a file in the application bundle (here the
 * class path).
 */
public class CGDataProvider {
	String path;

	private CGDataProvider(String path) {
		this.path = path;
	}

	public static CGDataProvider providerToPath(String path) {
		return new CGDataProvider(path);
	}
}
