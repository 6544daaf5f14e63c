package org.xmlvm.iphone;

/**
 * Stand-in for Core Graphics' size, as XMLVM's Java API exposes it.
 */
public class CGSize {
	public float width;
	public float height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
