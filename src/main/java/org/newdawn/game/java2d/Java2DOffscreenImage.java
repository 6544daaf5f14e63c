/*
 * Holds a decoded AWT image for the Java2D backend. Width and height are read straight from it,
 * and Java2DGraphicsContext unwraps it through getImage to draw it.
 */
package org.newdawn.game.java2d;

import java.awt.image.BufferedImage;

import org.newdawn.game.OffscreenImage;

/**
 * An image held in memory for Java2D to draw
 */
public class Java2DOffscreenImage implements OffscreenImage {
	/** The image drawn */
	private BufferedImage image;

	/**
	 * Create a new image
	 * 
	 * @param image The image to draw
	 */
	public Java2DOffscreenImage(BufferedImage image) {
		// The image is kept by reference, so drawing uses whatever it holds at that moment.
		this.image = image;
	}

	/**
	 * Get the image drawn
	 * 
	 * @return The image drawn
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * @see org.newdawn.game.OffscreenImage#getWidth()
	 */
	public int getWidth() {
		return image.getWidth();
	}

	/**
	 * @see org.newdawn.game.OffscreenImage#getHeight()
	 */
	public int getHeight() {
		return image.getHeight();
	}
}
