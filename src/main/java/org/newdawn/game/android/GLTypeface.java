package org.newdawn.game.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.newdawn.game.GraphicsContext;
import org.newdawn.game.Typeface;

/**
 * A simple implementation of a font in OpenGL for Android, so we can use
 * fonts with OpenGL.
 * 
 */
public class GLTypeface implements Typeface {
	/** The height and width of this font texture */
	private static final int TEXTURE_WIDTH = 512;
	/** The height and width of this font texture */
	private static final int TEXTURE_HEIGHT = 512;
	/** The first character in the font */
	private static final int START = 32;
	/** The last character in the font */
	private static final int END = 127;
	/** The total number of characters in the font */
	private static final int TOTAL = END - START;
	
	/** The height of a line in the font */
	private int lineHeight;
	/** The paint used to draw the font */
	private Paint paint;
	/** The textureId identifying the font texture */
	private int textureId;
	/** A temporary rectangle used for drawing */
	private Rect src  = new Rect();
	/** The set of charter rendering information (texture coordinates) */
	private RectF[] charset = new RectF[TOTAL];
	/** The base line offset of this font */
	private int baseLineOffset;
	/** The size of this font */
	private int size;
	/** The name of this font */
	private String name;
	/** The underlying looked up font */
	private android.graphics.Typeface font;
	/** The GL reference this font is tied to */
	private GL10 gl;
	/** The view this font is tied to */
	private GameView view;
	
	/**
	 * Create a new typeface based on a reference
	 * 
	 * @param view The view this font is to be tied to
	 * @param gl The graphics context this font is tied to
	 * @param ref The reference string from the resources
	 * @param font The underlying Android font
	 * @param size The size of the font
	 */
	public GLTypeface(GameView view, GL10 gl, String ref, android.graphics.Typeface font, int size) {
		// Fields used by reload() must be set before it runs, because reload() builds the texture
		// from font and size.
		this.size = size;
		this.name = ref;
		this.font = font;
		
		reload(view, gl);
	}

	
	/**
	 * Reload the text rendering hardware resources for this GL font
	 * 
	 * @param view The view this font is tied to
	 * @param gl The graphics context this font is tied to
	 */
	public void reload(GameView view, GL10 gl) {
		// Stored so that derive() builds new fonts on the context this font was last loaded into.
		this.gl = gl;
		this.view = view;
		 
		// A fresh Paint on every reload, so the metrics below always match the current size.
		paint = new Paint();
		paint.setTypeface(font);
		paint.setTextSize(size);
		paint.setStyle(Paint.Style.FILL);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setLinearText(true);
		paint.setColor(Color.WHITE);
		
		Paint.FontMetrics metrics = paint.getFontMetrics();
		
		// Ascent is negative in Android metrics. For top -15.2 and bottom 4.1, lineHeight is (int)
		// 19.3 + 1 = 20 and baseLineOffset is 15.
		lineHeight = (int) (-metrics.top + metrics.bottom) + 1;
		baseLineOffset = (int) -metrics.top;
		
		// Must follow the metrics, since glyph placement uses lineHeight and baseLineOffset.
		initFontTexture(gl);
		
		// Registered so the view can rebuild the texture after the GL context is lost; repeated
		// reloads do not add it twice.
		view.registerTypeface(this);
	}
	
	/**
	 * Create (using Android's API) the font texture that will be used as the base
	 * for drawing fonts within the GL games
	 * 
	 * @param gl The graphics context to use
	 */
	private void initFontTexture(GL10 gl) {
		Bitmap b = Bitmap.createBitmap(TEXTURE_WIDTH,TEXTURE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		
		// work through each of the characters that are draw-able
		int xp = 0;
		int yp = 0;
		
		int gap = 2;
		for (int i=0;i<TOTAL;i++) {
			// Covers codes 32 to 126; END itself is not included.
			String ch = ""+((char) (START + i));
			
			// draw the character using Android's font support
			c.drawText(ch, xp, yp + baseLineOffset, paint);

			// the ugly erroneous trim on the left of the char is worked
			// around by extending the char in either direction
			paint.getTextBounds("A"+ch+"A",0,3,src);
			// Measuring between two "A"s keeps the glyph's side bearings. With "AXA" 30 px wide
			// and "AA" 20 px, w = 30 - 20 + 1 = 11.
			int w = src.width();
			paint.getTextBounds("AA",0,2,src);
			w = w - src.width() + 1;
			
			// look for the next spot on the texture
			if (xp+w > TEXTURE_WIDTH) {
				// On overflow the same character is repeated on the next row, where it is drawn
				// again at x 0.
				i--;
				xp = 0;
				yp += lineHeight;
			} else {
				// store away the position of the char on the texture
				float tx = (((float) xp) / TEXTURE_WIDTH);
				float ty = (((float) yp) / TEXTURE_HEIGHT);
				
				// Texture coordinates are normalized to 0..1. For xp 100 and w 11, the left edge
				// is 100/512 ≈ 0.195 and the right edge is 111/512.
				RectF rect = new RectF(tx,ty,tx+(w / (float) TEXTURE_WIDTH),ty+(lineHeight / (float) TEXTURE_HEIGHT));
				charset[i] = rect;
				
				// The 2 pixel gap keeps linear filtering from sampling a neighbouring glyph.
				xp += w + gap;
			}
		}
		
		// go upload the texture that's been built
		IntBuffer texIDs = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
		gl.glGenTextures(1, texIDs);
		textureId = texIDs.get(0);

        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // Uploads the bitmap as mip level 0 of the texture bound just above.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        // The pixels now live in the GL texture, so the bitmap's memory can be released.
        b.recycle();
	}

	/**
	 * Get the texture information for a specific character
	 * 
	 * @param ch The character to render
	 * @return The texture information for the specific character
	 */
	public RectF getRectForChar(int ch) {
		// Valid only for codes 32 to 126. Anything else is outside the array and throws.
		return charset[ch - START];
	}

	/**
	 * Get the size of this font
	 * 
	 * @return The size of this font
	 */
	public int getSize() {
		return size;
	}
	
	/**
	 * Get the underlying Android font
	 * 
	 * @return The underlying Android font
	 */
	public android.graphics.Typeface getFont() {
		return font;
	}

	/**
	 * @see org.newdawn.game.Typeface#derive(int)
	 */
	public org.newdawn.game.Typeface derive(int size) {
		// The new font shares this font's view and context, builds its own texture and registers
		// itself.
		return new GLTypeface(view, gl, name, font, size);
	}

	/**
	 * @see org.newdawn.game.Typeface#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see org.newdawn.game.Typeface#getWidth(org.newdawn.game.GraphicsContext, java.lang.String)
	 */
	public int getWidth(GraphicsContext graphics, String str) {
		// Measured with the Android paint rather than the stored glyph rectangles, and overwrites
		// the shared src rectangle.
		paint.getTextBounds(str,0,str.length(),src);
		return src.width();
	}
	
	/**
	 * Get the texture ID
	 * 
	 * @return The texture ID
	 */
	public int getTextureID() { return textureId; }
	/**
	 * Get the width of the font texture
	 * 
	 * @return The width of the font texture
	 */
	public int getTextureWidth() { return TEXTURE_WIDTH; }
	/**
	 * Get the height of the font texture
	 * 
	 * @return The height of the font texture
	 */
	public int getTextureHeight() { return TEXTURE_HEIGHT; }
	/**
	 * Get the paint object used to render this font
	 * 
	 * @return The paint object
	 */
	public Paint getPaint() { return paint; }
	/**
	 * Get the height of a line of this font
	 * 
	 * @return The height of a line of this font
	 */
	public int getLineHeight() { return lineHeight; }
	/**
	 * Get the offset of the baseline from the top of the font
	 * 
	 * @return The offset of the baseline from the top of the font
	 */
	public int getBaseLineOffset() { return baseLineOffset; }
}
