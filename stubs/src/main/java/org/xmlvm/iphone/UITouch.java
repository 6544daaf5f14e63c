package org.xmlvm.iphone;

/**
 * Stand-in for a UIKit touch at a point of the screen; the views here all fill the screen, so the
 * point is the same in every view.
 */
public class UITouch {
	private CGPoint location;

	public UITouch(float x, float y) {
		location = new CGPoint(x, y);
	}

	public CGPoint locationInView(UIView view) {
		return location;
	}
}
