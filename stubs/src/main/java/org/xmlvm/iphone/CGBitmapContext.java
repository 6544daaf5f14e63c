package org.xmlvm.iphone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Stand-in for a Core Graphics bitmap context, drawn with Java2D into an RGBA bitmap. As in Core
 * Graphics, y counts up from the bottom of the bitmap.
 */
public class CGBitmapContext {
	private BufferedImage bitmap;
	private Graphics2D g;
	private CGFont font;
	private CGPoint textPosition = new CGPoint(0, 0);

	private CGBitmapContext(int width, int height) {
		bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g = bitmap.createGraphics();
		g.translate(0, height);
		g.scale(1, -1);
	}

	public static CGBitmapContext createWithSize(int width, int height) {
		return new CGBitmapContext(width, height);
	}

	/** The image only gives the pixel format on the device, and every bitmap here is RGBA */
	public static CGBitmapContext createWithSize(int width, int height, CGImage image) {
		return new CGBitmapContext(width, height);
	}

	public void drawImage(CGRect rect, CGImage image) {
		int x = (int) rect.origin.x;
		int y = (int) rect.origin.y;
		// drawn flipped back, so the image stands upright in the bottom-up space
		g.drawImage(image.image, x, y + (int) rect.size.height, x + (int) rect.size.width, y, 0, 0,
				image.image.getWidth(), image.image.getHeight(), null);
	}

	public void setFont(CGFont font) {
		this.font = font;
	}

	public void setFontSize(float size) {
		g.setFont(font.font.deriveFont(size));
	}

	public void setFillColor(float[] rgba) {
		g.setColor(new Color(rgba[0], rgba[1], rgba[2], rgba[3]));
	}

	/**
	 * The stroke colour is dropped in this stub, while Core Graphics keeps it for stroked paths;
	 * only fills and text take a colour here.
	 */
	public void setStrokeColor(float[] rgba) {
	}

	public void setAlpha(float alpha) {
		g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha));
	}

	public void scale(float sx, float sy) {
		g.scale(sx, sy);
	}

	/** Draws the text and moves the text position to the end of it */
	public void showTextAtPoint(float x, float y, String text) {
		g.drawString(text, x, y);
		textPosition = new CGPoint(x + g.getFontMetrics().stringWidth(text), y);
	}

	public CGPoint getTextPosition() {
		return textPosition;
	}

	/** The pixels, row by row from the top of the bitmap */
	public Buffer getData() {
		return IntBuffer.wrap(((DataBufferInt) bitmap.getRaster().getDataBuffer()).getData());
	}

	public void release() {
		g.dispose();
	}
}
