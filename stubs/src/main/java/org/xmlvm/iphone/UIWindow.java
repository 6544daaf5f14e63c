package org.xmlvm.iphone;

/**
 * Stand-in for the application's UIKit window.
 */
public class UIWindow extends UIView {
	public UIWindow(CGRect frame) {
		super(frame);
	}

	public void makeKeyAndVisible() {
	}
}
