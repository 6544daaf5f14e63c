package org.xmlvm.iphone;

/**
 * Stand-in for Core Graphics' point, as XMLVM's Java API exposes it.
 */
public class CGPoint {
	public float x;
	public float y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
