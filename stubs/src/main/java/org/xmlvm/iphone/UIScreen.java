package org.xmlvm.iphone;

/**
 * Stand-in for the device's screen, a portrait 320x480 one.
 */
public class UIScreen {
	private static final UIScreen MAIN = new UIScreen();

	public static UIScreen mainScreen() {
		return MAIN;
	}

	public CGRect getBounds() {
		return new CGRect(0, 0, 320, 480);
	}
}
