package org.newdawn.game.iphone;

import java.nio.FloatBuffer;

import org.newdawn.game.GraphicsContext;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.Typeface;
import org.xmlvm.iphone.CGRect;
import org.xmlvm.iphone.gl.BufferUtils;
import org.xmlvm.iphone.gl.GL;

/**
 * An OpenGL ES based graphics context, batching textured quads and
 * presenting OpenGL as if it was normal Graphics.
 */
public class GLGraphicsContext implements GraphicsContext {
	/** The conversion to OpenGL style degrees */
	private static final float TO_DEGREES = 57.29578F;
	/**
	 * The maximum number of quads considered to add to a batch before we invoke
	 * a drawArrays. Clearly this is magic
	 */
	private static final int MAX_QUADS = 50;

	/** The vertex buffer being used for all render operations */
	private FloatBuffer vertBuffer = BufferUtils.createFloatBuffer(6 * 2 * MAX_QUADS);
	/** The texture buffer being used for all render operations */
	private FloatBuffer texBuffer = BufferUtils.createFloatBuffer(6 * 2 * MAX_QUADS);
	/** The current colour components */
	private float r = 1, g = 1, b = 1, a = 1;
	/** The current font */
	private GLTypeface font;
	/** The texture id last bound for quad operations */
	private int lastTextureId = -1;
	/**
	 * The quad count since the last draw - controls whether we want to batch
	 * these
	 */
	private int quadCount;

	/**
	 * Make sure the OpenGL state is as we want for rendering
	 */
	public void initGLState() {
		// Forgetting the last texture makes the first bind of a frame call glBindTexture, since
		// image and font loading bind their own textures in between.
		this.lastTextureId = -1;
		this.quadCount = 0;

		GL.glEnable(GL.GL_TEXTURE_2D);
		GL.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		GL.glDisableClientState(GL.GL_COLOR_ARRAY);
		GL.glEnableClientState(GL.GL_VERTEX_ARRAY);
		// White so textured quads draw unmodulated.
		GL.glColor4f(1, 1, 1, 1);
	}

	/**
	 * Flush any batched quads
	 */
	public void flush() {
		if (quadCount != 0) {
			GL.glVertexPointer(2, GL.GL_FLOAT, 0, vertBuffer);
			GL.glTexCoordPointer(2, GL.GL_FLOAT, 0, texBuffer);
			// Six vertices per quad (two triangles); 50 queued quads give 300 vertices.
			GL.glDrawArrays(GL.GL_TRIANGLES, 0, quadCount * 6);

			quadCount = 0;
			vertBuffer.clear();
			texBuffer.clear();
		}
	}

	/**
	 * Check if we've got enough quads to want to flush the batch
	 */
	private void considerFlush() {
		// Each quad adds 12 floats to each buffer; flushing at MAX_QUADS keeps writes within the 6
		// * 2 * MAX_QUADS floats allocated.
		if (quadCount >= MAX_QUADS) {
			flush();
		}
	}

	/**
	 * Activate a texture (flushing previous quads)
	 * 
	 * @param id
	 *            The raw GL id for the texture to activate
	 */
	private void bindTexture(int id) {
		if (id != lastTextureId) {
			// Queued quads belong to the old texture and one draw uses one texture, so they must
			// be drawn before the switch.
			flush();
			lastTextureId = id;
			GL.glBindTexture(GL.GL_TEXTURE_2D, lastTextureId);
		}
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#clear(int, int)
	 */
	public void clear(int width, int height) {
		GL.glClear(GL.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawImage(org.newdawn.game.OffscreenImage,
	 *      int, int)
	 */
	public void drawImage(OffscreenImage img, int x, int y) {
		GLOffscreenImage image = (GLOffscreenImage) img;
		int iwidth = image.getWidth();
		int iheight = image.getHeight();

		float cwidth = image.getCoordWidth();
		float cheight = image.getCoordHeight();

		bindTexture(image.getTextureID());

		// Two triangles: (x,y),(x+w,y),(x,y+h) and (x+w,y),(x,y+h),(x+w,y+h). Texture coords stop
		// at the coord width and height so only the image part of the larger texture is sampled.
		vertBuffer.put(x).put(y).put(x + iwidth).put(y).put(x)
				.put(y + iheight);
		vertBuffer.put(x + iwidth).put(y).put(x).put(y + iheight)
				.put(x + iwidth).put(y + iheight);

		texBuffer.put(0).put(0).put(cwidth).put(0).put(0).put(cheight);
		texBuffer.put(cwidth).put(0).put(0).put(cheight).put(cwidth)
				.put(cheight);

		quadCount++;
		considerFlush();
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawImage(org.newdawn.game.OffscreenImage,
	 *      int, int, int, int, int, int)
	 */
	public void drawImage(OffscreenImage img, int dx, int dy, int sx, int sy,
			int width, int height) {
		GLOffscreenImage image = (GLOffscreenImage) img;
		int iwidth = image.getWidth();
		int iheight = image.getHeight();

		float cwidth = image.getCoordWidth();
		float cheight = image.getCoordHeight();

		// Source pixels become normalised image fractions, then are scaled to the used part of the
		// texture. For a 100 wide image in a 128 texture (0.78125), sx 50 and width 25 give
		// 0.390625 to 0.5859375.
		float tx1 = sx / (float) iwidth;
		float ty1 = sy / (float) iheight;
		float tx2 = tx1 + (width / (float) iwidth);
		float ty2 = ty1 + (height / (float) iheight);

		tx1 *= cwidth;
		ty1 *= cheight;
		tx2 *= cwidth;
		ty2 *= cheight;

		bindTexture(image.getTextureID());

		vertBuffer.put(dx).put(dy).put(dx + width).put(dy).put(dx)
				.put(dy + height);
		vertBuffer.put(dx + width).put(dy).put(dx).put(dy + height)
				.put(dx + width).put(dy + height);

		texBuffer.put(tx1).put(ty1).put(tx2).put(ty1).put(tx1).put(ty2);
		texBuffer.put(tx2).put(ty1).put(tx1).put(ty2).put(tx2).put(ty2);

		quadCount++;
		considerFlush();
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawRect(int, int, int, int)
	 */
	public void drawRect(int x, int y, int width, int height) {
		fillRect(x, y, width, 1); // top
		fillRect(x, y + height, width, 1); // bottom

		fillRect(x, y + 1, 1, height - 1); // left
		fillRect(x + width, y + 1, 1, height - 1); // right
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawString(java.lang.String, int,
	 *      int)
	 */
	public void drawString(String str, int x, int y) {
		// Queued quads are drawn first; the glyphs are then queued as quads of the font texture,
		// so a string longer than 50 characters is drawn in several batches.
		flush();

		int len = str.length();
		int height = font.getLineHeight();

		// The y given is the baseline; shifted up to the top of the line.
		y -= font.getBaseLineOffset();

		// The glyph texture is white, so the current colour tints the text.
		GL.glColor4f(r, g, b, a);
		bindTexture(font.getTextureID());

		for (int i = 0; i < len; i++) {
			// Only characters 0x20 to 0x7e have rectangles in the font.
			int c = str.charAt(i);

			CGRect rect = font.getRectForChar(c);
			// Normalised glyph width times 512 gives the pixel advance.
			int width = (int) (rect.size.width * font.getTextureWidth());

			vertBuffer.put(x).put(y).put(x + width).put(y).put(x)
					.put(y + height);
			vertBuffer.put(x + width).put(y).put(x).put(y + height)
					.put(x + width).put(y + height);

			texBuffer.put(rect.origin.x).put(rect.origin.y)
					.put(rect.origin.x + rect.size.width).put(rect.origin.y)
					.put(rect.origin.x).put(rect.origin.y + rect.size.height);
			texBuffer.put((rect.origin.x + rect.size.width))
					.put(rect.origin.y).put(rect.origin.x)
					.put((rect.origin.y + rect.size.height))
					.put((rect.origin.x + rect.size.width))
					.put((rect.origin.y + rect.size.height));
			x += width;
			quadCount++;
			considerFlush();
		}

		flush();
		// Back to white so later image quads are not tinted.
		GL.glColor4f(1, 1, 1, 1);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#fillRect(int, int, int, int)
	 */
	public void fillRect(int x, int y, int width, int height) {
		// Flushes first because this reuses the vertex buffer and changes texture state.
		flush();

		// Four vertices in strip order make the rectangle from two triangles.
		vertBuffer.put(x).put(y).put(x + width).put(y).put(x).put(y + height)
				.put(x + width).put(y + height);

		GL.glVertexPointer(2, GL.GL_FLOAT, 0, vertBuffer);

		GL.glColor4f(r, g, b, a);
		// Texturing is turned off so the plain colour is drawn, then restored to the state
		// initGLState set up.
		GL.glDisable(GL.GL_TEXTURE_2D);
		GL.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);

		GL.glDrawArrays(GL.GL_TRIANGLE_STRIP, 0, 4);

		GL.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		GL.glEnable(GL.GL_TEXTURE_2D);
		GL.glColor4f(1, 1, 1, 1);

		vertBuffer.clear();
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#getFont()
	 */
	public Typeface getFont() {
		return font;
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#rotate(float)
	 */
	public void rotate(float angle) {
		// Queued quads must be drawn under the matrix they were queued with.
		flush();

		// Radians to degrees for glRotatef: 1.5708 * 57.29578 gives about 90.
		GL.glRotatef(TO_DEGREES * angle, 0, 0, 1);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#scale(float, float)
	 */
	public void scale(float sx, float sy) {
		flush();

		GL.glScalef(sx, sy, 1);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setAntialias(boolean)
	 */
	public void setAntialias(boolean anti) {
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setColor(int)
	 */
	public void setColor(int col) {
		// Unpacks 0xAARRGGBB; 0xFF8000 gives r 1, g about 0.502, b 0.
		b = (col & 0xFF) / 255.0f;
		g = ((col >> 8) & 0xFF) / 255.0f;
		r = ((col >> 16) & 0xFF) / 255.0f;
		a = ((col >> 24) & 0xFF) / 255.0f;

		// A zero alpha counts as opaque, so plain 0xRRGGBB colours draw fully visible.
		if (a == 0)
			a = 1;
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setFont(org.newdawn.game.Typeface)
	 */
	public void setFont(Typeface f) {
		font = (GLTypeface) f;
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#stringWidth(java.lang.String)
	 */
	public int stringWidth(String str) {
		// A font must have been set first.
		return font.getWidth(this, str);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#translate(int, int)
	 */
	public void translate(int x, int y) {
		flush();

		GL.glTranslatef(x, y, 0);
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#drawLine(int, int, int, int)
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		flush();

		vertBuffer.put(x1).put(y1).put(x2).put(y2);

		GL.glVertexPointer(2, GL.GL_FLOAT, 0, vertBuffer);

		GL.glColor4f(r, g, b, a);
		GL.glDisable(GL.GL_TEXTURE_2D);
		GL.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);

		GL.glDrawArrays(GL.GL_LINES, 0, 2);

		GL.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
		GL.glEnable(GL.GL_TEXTURE_2D);
		GL.glColor4f(1, 1, 1, 1);

		vertBuffer.clear();
	}

	/**
	 * @see org.newdawn.game.GraphicsContext#setLineWidth(int)
	 */
	public void setLineWidth(int width) {
		GL.glLineWidth(width);
	}
}
