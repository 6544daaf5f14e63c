/*
 * Wraps an AWT font as a Typeface. derive makes a resized copy and leaves this one unchanged, and
 * widths are measured through the font metrics of a Java2D graphics context.
 */
package org.newdawn.game.java2d;

import java.awt.Font;

import org.newdawn.game.GraphicsContext;
import org.newdawn.game.Typeface;

/**
 * A typeface over a Java2D font
 */
public class Java2DTypeface implements Typeface {
	/** The font drawn with */
	private Font font;

	/**
	 * Create a new typeface
	 * 
	 * @param font The font to draw with
	 */
	public Java2DTypeface(Font font) {
		this.font = font;
	}

	/**
	 * Get the font drawn with
	 * 
	 * @return The font drawn with
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * @see org.newdawn.game.Typeface#derive(int)
	 */
	public Typeface derive(int size) {
		return new Java2DTypeface(font.deriveFont((float) size));
	}

	/**
	 * @see org.newdawn.game.Typeface#getName()
	 */
	public String getName() {
		return font.getName();
	}

	/**
	 * @see org.newdawn.game.Typeface#getWidth(org.newdawn.game.GraphicsContext, java.lang.String)
	 */
	public int getWidth(GraphicsContext g, String text) {
		// Only a Java2DGraphicsContext works here, because the metrics come from its Graphics2D.
		return ((Java2DGraphicsContext) g).getGraphics().getFontMetrics(font).stringWidth(text);
	}
}
