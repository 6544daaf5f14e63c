/*
 * Adapts the game's GraphicsContext calls to one Graphics2D. Transforms, colours, strokes and
 * hints go straight to that graphics object, so they build up across calls for as long as it
 * lives. Images and typefaces must be the Java2D implementations, because they are cast back to
 * reach the AWT image and font.
 */
package org.newdawn.game.java2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.newdawn.game.GraphicsContext;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.Typeface;

/**
 * A graphics context drawing with Java2D
 */
public class Java2DGraphicsContext implements GraphicsContext {
	/** The graphics drawn to */
	private Graphics2D g;
	/** The typeface in use */
	private Java2DTypeface font;

	/**
	 * Create a new context
	 * 
	 * @param g The graphics to draw to
	 */
	public Java2DGraphicsContext(Graphics2D g) {
		this.g = g;
	}

	/**
	 * Get the graphics drawn to
	 * 
	 * @return The graphics drawn to
	 */
	public Graphics2D getGraphics() {
		return g;
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setColor(int)
	 */
	public void setColor(int color) {
		// 0xAARRGGBB; colours given without an alpha component are drawn opaque
		if ((color >>> 24) == 0) {
			// For example, 0x00FF0000 becomes 0xFFFF0000, opaque red, so a fully transparent
			// colour cannot be set this way.
			color |= 0xFF000000;
		}
		// The true flag makes Color keep the top byte as alpha instead of forcing it opaque.
		g.setColor(new Color(color, true));
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#translate(int, int)
	 */
	public void translate(int x, int y) {
		g.translate(x, y);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#scale(float, float)
	 */
	public void scale(float scaleX, float scaleY) {
		g.scale(scaleX, scaleY);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#rotate(float)
	 */
	public void rotate(float t) {
		g.rotate(t);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setFont(org.newdawn.game.Typeface)
	 */
	public void setFont(Typeface typeface) {
		// The cast accepts only typefaces from this backend. The typeface is kept so that getFont
		// and stringWidth can use it.
		font = (Java2DTypeface) typeface;
		g.setFont(font.getFont());
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#getFont()
	 */
	public Typeface getFont() {
		return font;
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawString(java.lang.String, int, int)
	 */
	public void drawString(String str, int x, int y) {
		g.drawString(str, x, y);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#stringWidth(java.lang.String)
	 */
	public int stringWidth(String str) {
		// The width is measured with the font last given to setFont, through the metrics of this
		// graphics object.
		return font.getWidth(this, str);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawRect(int, int, int, int)
	 */
	public void drawRect(int x, int y, int width, int height) {
		g.drawRect(x, y, width, height);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#fillRect(int, int, int, int)
	 */
	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawLine(int, int, int, int)
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawImage(org.newdawn.game.OffscreenImage, int, int)
	 */
	public void drawImage(OffscreenImage img, int x, int y) {
		g.drawImage(((Java2DOffscreenImage) img).getImage(), x, y, null);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawImage(org.newdawn.game.OffscreenImage, int, int, int, int, int, int)
	 */
	public void drawImage(OffscreenImage img, int dx, int dy, int sx, int sy, int width, int height) {
		// Copies a width by height block from (sx, sy) in the image to (dx, dy) without scaling,
		// giving both rectangles as corners. For example, dx 10, sx 40 and width 20 draw image
		// columns 40-59 at columns 10-29.
		g.drawImage(((Java2DOffscreenImage) img).getImage(), dx, dy, dx + width, dy + height,
				sx, sy, sx + width, sy + height, null);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#clear(int, int)
	 */
	public void clear(int width, int height) {
		// The colour is left black, so a later fill without setColor is also black.
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, width, height);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setAntialias(boolean)
	 */
	public void setAntialias(boolean antialias) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setLineWidth(int)
	 */
	public void setLineWidth(int i) {
		// A BasicStroke of that width, with default caps and joins, replaces any earlier stroke.
		g.setStroke(new BasicStroke(i));
	}
}
