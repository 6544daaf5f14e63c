package org.newdawn.game.iphone;

import java.nio.IntBuffer;

import org.newdawn.game.GraphicsContext;
import org.newdawn.game.Typeface;
import org.xmlvm.iphone.CGBitmapContext;
import org.xmlvm.iphone.CGFont;
import org.xmlvm.iphone.CGRect;
import org.xmlvm.iphone.gl.BufferUtils;
import org.xmlvm.iphone.gl.GL;

/**
 * A font stored as a set of images to rendered into OpenGL
 */
public class GLTypeface implements Typeface {
	/** The start of the character set */
	private static final int START = 0x20;
	/** The end of the character set (exclusive) */
	private static final int END = 0x7f;
	/** The texture width in pixels */
	private static final int TEXTURE_WIDTH = 512;
	/** The texture height in pixels */
	private static final int TEXTURE_HEIGHT = 512;
	/** The total number of characters */
	private static final int TOTAL = END - START;

	/** The name name of the font being used */
	private String name;
	/** The point size of the font being generated */
	private int size;
	/**
	 * The ID of the actual OpenGL texture, or rather the ID of the texture
	 * descriptor
	 */
	private int textureId;
	/** The rectangles describing the characters in the font */
	private CGRect[] charset = new CGRect[TOTAL];
	/** The font being rendered */
	private CGFont font;
	
	/** The line height of the font */
	private int lineHeight;
	/** The distance from the top of a line to the baseline in pixels */
	private int baseLineOffset;
	/** The glyph space units per em of the font */
	private float unitsPerEm;
	/** The ascent of the font in glyph space units */
	private float ascent;
	/** The descent of the font in glyph space units (positive) */
	private float descent;
	
	/**
	 * Create a new typeface
	 * 
	 * @param name
	 *            The name of the font as passed in to the operation through the
	 *            loading method
	 * @param font
	 *            The font being represented
	 * @param size
	 *            The point size of the font to be rendered into an image
	 */
	public GLTypeface(String name, CGFont font, int size) {
		this.size = size;
		this.name = name;
		this.font = font;
		
		unitsPerEm = font.getUnitsPerEm();
		ascent = font.getAscent();
		// Negated so the descent is stored as a positive distance.
		descent = -font.getDescent();
		// Summed before truncation: with 2048 units per em, ascent 1900, descent 500 and size 16
		// this gives 14.84 + 3.91, so 18, with a baseline offset of 14.
		lineHeight = (int) (toPixelSize(ascent) + toPixelSize(descent));
		baseLineOffset = (int) toPixelSize(ascent);
		
		initFontTexture();
	}
	
	/**
	 * Convert glyph space units into pixels at the current point size
	 */
	private float toPixelSize(float glyphSpaceUnits) {
		return (glyphSpaceUnits / unitsPerEm) * size;
	}

	/**
	 * Initialise the font texture
	 */
	private void initFontTexture() {
		int textureWidth = TEXTURE_WIDTH;
		int textureHeight = TEXTURE_HEIGHT;

		CGBitmapContext context = CGBitmapContext.createWithSize(textureWidth, textureHeight);
		context.setFont(font);
		context.setFontSize(size);
		context.setFillColor(new float[] { 1, 1, 1, 1 });
		context.setStrokeColor(new float[] { 1, 1, 1, 1 });
		context.setAlpha(1);
		
		// With y flipped, drawing at -textureHeight + baseLineOffset + yp puts each row's baseline
		// baseLineOffset below that row's top, counted from the top of the bitmap, matching the yp
		// / textureHeight rectangle origins.
		context.scale(1, -1);
		
		int xp = 0;
		int yp = 0;
		int padding = 2;
		
		for (int charIndex=0;charIndex<TOTAL;charIndex++) {
			String toPrint = (""+((char) (charIndex + START)));
			context.showTextAtPoint(xp, -textureHeight+(baseLineOffset + yp), toPrint);
			
			// The glyph's width is the advance of the text position after drawing it.
			int width = (int) (context.getTextPosition().x - xp);
			if (xp + width > textureWidth) {
				// doesn't fit on this row, retry the character on the next one
				charIndex--;
				xp = 0;
				// Rows advance by the line height with no check against the texture height, so all
				// 95 glyphs must fit in 512x512.
				yp += lineHeight;
			} else {
				// Stored normalised: xp 100 and width 10 give an x of 0.1953125 and a width of
				// 0.01953125.
				CGRect rect = new CGRect(((float) xp) / textureWidth,
						((float) yp) / textureHeight, ((float) width)
								/ textureWidth, ((float) lineHeight)
								/ textureHeight);

				charset[charIndex] = rect;
				
				// Leaves a 2 pixel gap so linear filtering does not pick up the neighbouring
				// glyph.
				xp = xp + width + padding;
			}
		}
		
		IntBuffer buffer = BufferUtils.createIntBuffer(1);
		GL.glGenTextures(1, buffer);
		textureId = buffer.get(0);

		GL.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		GL.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, textureWidth,
				textureHeight, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, context.getData());

		GL.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
				GL.GL_LINEAR);
		GL.glEnable(GL.GL_TEXTURE_2D);
		GL.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
		GL.glEnable(GL.GL_BLEND);

		context.release();
	}

	/**
	 * Get the point size of the font
	 * 
	 * @return The point size of the font
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Get the font being represented by this typeface
	 * 
	 * @return The font being represented by this typeface
	 */
	public CGFont getFont() {
		return font;
	}

	/**
	 * @see org.newdawn.game.Typeface#derive(int)
	 */
	public Typeface derive(int size) {
		// Each call renders and uploads a whole new font texture.
		return new GLTypeface(name, font, size);
	}

	/**
	 * @see org.newdawn.game.Typeface#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see org.newdawn.game.Typeface#getWidth(org.newdawn.game.GraphicsContext,
	 *      java.lang.String)
	 */
	public int getWidth(GraphicsContext context, String str) {
		float width = 0;

		for (int i = 0; i < str.length(); i++) {
			int charIndex = str.charAt(i);
			
			// Characters outside the set add no width.
			if ((charIndex >= START) && (charIndex < END)) {
				width += charset[charIndex - START].size.width;
			}
		}
		
		// Truncated once over the whole sum, whereas drawString truncates each glyph, so totals
		// can differ by a few pixels.
		return (int) (TEXTURE_WIDTH * width);
	}

	/**
	 * Get the ID of the OpenGL texture that this object renders into
	 * 
	 * @return The the ID of the OpenGL texture that this object renders into
	 */
	public int getTextureID() {
		return textureId;
	}

	/**
	 * Get the width of the texture that this font renders into
	 * 
	 * @return The width of the texture that this font renders into
	 */
	public int getTextureWidth() {
		return TEXTURE_WIDTH;
	}

	/**
	 * Get the height of the texture that this font renders into
	 * 
	 * @return The height of the texture that this font renders into
	 */
	public int getTextureHeight() {
		return TEXTURE_HEIGHT;
	}

	/**
	 * Get the rectangle in normalised coordinates holding the character
	 * 
	 * @param c
	 *            The character required
	 * @return The rectangle in normalised coordinates into the texture image
	 */
	public CGRect getRectForChar(int c) {
		// c must be from 0x20 to 0x7e, or the index falls outside the array.
		return charset[c - START];
	}
	
	/**
	 * Get the line height of the font represented
	 * 
	 * @return the line height of the font
	 */
	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Get the offset from the top of a line to the baseline
	 * 
	 * @return the baseline offset of the font in pixels
	 */
	public int getBaseLineOffset() {
		return baseLineOffset;
	}
}
