package org.xmlvm.iphone;

import java.awt.image.BufferedImage;

/**
 * Stand-in for a Core Graphics image: the decoded pixels of an image file.
 */
public class CGImage {
	BufferedImage image;

	CGImage(BufferedImage image) {
		this.image = image;
	}

	public CGSize getSize() {
		return new CGSize(image.getWidth(), image.getHeight());
	}
}
