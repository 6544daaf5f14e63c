package org.xmlvm.iphone;

/**
 * Stand-in for Core Graphics' rectangle, as XMLVM's Java API exposes it.
 */
public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect(float x, float y, float width, float height) {
		origin = new CGPoint(x, y);
		size = new CGSize(width, height);
	}
}
