/*
 * Implements the engine's drawing interface on OpenGL ES 1.0 by batching textured quads. Image and
 * text draws append two triangles per quad to the vertex and texture-coordinate buffers. flush
 * sends them in a single draw call when the batch fills, when the bound texture changes, and
 * before transforms, rectangles, lines and text. initGLState must be given the live GL before any
 * drawing, because every method uses the stored gl.
 */
package org.newdawn.game.android;

import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.newdawn.game.GraphicsContext;
import org.newdawn.game.OffscreenImage;
import org.newdawn.game.Typeface;

public class GLGraphicsContext implements GraphicsContext {
	/** The maximum number of quads to keep cached up for rendering */
	private static final int MAX_QUADS = 50;
	/** Value for conversion of radians to degrees for OpenGL ES */
	private static final float TO_DEGREES = 180 / (float) Math.PI;
	
	/** The GL context to which rendering is done */
	private GL10 gl;
	/** The active font to be used in rendering */
	private GLTypeface font;
	/** The ID of the texture currently bound */
	private int lastTextureId = -1;
	/** The current red color value */
	private float r = 1;
	/** The current green color value */
	private float g = 1;
	/** The current blue color value */
	private float b = 1;
	/** The current alpha color value */
	private float a = 1;
	
	/** The number of quads currently cached the vertex and texture buffers */
	private int quadCount;
	/** The buffer of vertices, direct and in native order as GL's pointer calls need */
	private FloatBuffer vertBuffer = ByteBuffer.allocateDirect(MAX_QUADS * 6 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	/** The buffer of texture data */
	private FloatBuffer texBuffer = ByteBuffer.allocateDirect(MAX_QUADS * 6 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	
	public void initGLState(GL10 gl, int width, int height) {
		this.gl = gl;
        this.gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Forgetting the last texture forces the next bindTexture to really bind, since a new GL
		// context has no binding of ours.
		this.lastTextureId = -1;
		this.quadCount = 0;
        
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Textured quads are drawn with the GL colour left at white, so setColor never tints
		// images.
		this.gl.glColor4f(1,1,1,1);
	}
	
	public void flush() {
		if (quadCount == 0) {
			return;
		}

    	gl.glEnable(GL10.GL_TEXTURE_2D);
    	// GL reads from each buffer's position, so both are flipped back to their start.
    	vertBuffer.flip();
    	texBuffer.flip();
        gl.glVertexPointer(2,GL10.GL_FLOAT,0, vertBuffer);
        gl.glTexCoordPointer(2,GL10.GL_FLOAT,0, texBuffer);
        // Each quad is six vertices, so a full batch of 50 quads draws 300 vertices.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quadCount * 6);
        
        quadCount = 0;
        // clear resets the position to zero and the limit to capacity, ready for the next batch.
        vertBuffer.clear();
        texBuffer.clear();
	}
	
	private void considerFlush() {
		// This is checked after every appended quad, so a batch never exceeds MAX_QUADS. The
		// texture buffer holds exactly 50 × 12 floats.
		if (quadCount >= MAX_QUADS) {
			flush();
		}
	}
	
	private void bindTexture(int id) {
		// Queued quads belong to the old texture, so they are drawn before switching. Repeated
		// draws from one texture skip the flush and share a batch.
		if (id != lastTextureId) {
			flush();
			this.lastTextureId = id;
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, this.lastTextureId);
		}
	}
	
	@Override
	public void clear(int width, int height) {
    	// Clears the whole colour buffer, whatever width and height are passed.
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
	
	@Override
	public void drawImage(OffscreenImage img, int x, int y) {
		// Only images created by this backend are accepted; any other OffscreenImage fails this
		// cast.
		GLOffscreenImage image = (GLOffscreenImage) img;
		int iwidth = image.getWidth();
		int iheight = image.getHeight();
		
		// These are the image's share of its power-of-two texture; for example, a 100-pixel width
		// inside a 128 texture gives 0.78125.
		float cwidth = image.getCoordWidth();
		float cheight = image.getCoordHeight();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
        bindTexture(image.getTextureID());

		// The quad is the triangles (top-left, top-right, bottom-left) and (top-right,
		// bottom-left, bottom-right), mirrored in texBuffer below.
		vertBuffer.put(x).put(y);
		vertBuffer.put(x+iwidth).put(y);
		vertBuffer.put(x).put(y+iheight);
		
		vertBuffer.put(x+iwidth).put(y);
		vertBuffer.put(x).put(y+iheight);
		vertBuffer.put(x+iwidth).put(y+iheight);
		
		texBuffer.put(0).put(0);
		texBuffer.put(cwidth).put(0);
		texBuffer.put(0).put(cheight);
		
		texBuffer.put(cwidth).put(0);
		texBuffer.put(0).put(cheight);
		texBuffer.put(cwidth).put(cheight);
		quadCount++;
		
		considerFlush();
	}
	

	@Override
	public void drawImage(OffscreenImage img, int dx, int dy, int sx, int sy, int width, int height) {
		GLOffscreenImage image = (GLOffscreenImage) img;
		int iwidth = image.getWidth();
		int iheight = image.getHeight();
		
		float cwidth = image.getCoordWidth();
		float cheight = image.getCoordHeight();
		
		// Example: sx=32 and width=16 on a 64-wide image in a 128 texture give 0.5 to 0.75.
		// Scaling by the coordinate width of 0.5 then gives 0.25 to 0.375.
		float tx1 = sx / (float) iwidth;
		float ty1 = sy / (float) iheight;
		float tx2 = (width / (float) iwidth) + tx1;
		float ty2 = (height / (float) iheight) + ty1;
		
		tx1 *= cwidth;
		ty1 *= cheight;		
		tx2 *= cwidth;
		ty2 *= cheight;		
		
        bindTexture(image.getTextureID());

		vertBuffer.put(dx).put(dy);
		vertBuffer.put(dx+width).put(dy);
		vertBuffer.put(dx).put(dy+height);
		vertBuffer.put(dx+width).put(dy);
		vertBuffer.put(dx).put(dy+height);
		vertBuffer.put(dx+width).put(dy+height);
		
		texBuffer.put(tx1).put(ty1);
		texBuffer.put(tx2).put(ty1);
		texBuffer.put(tx1).put(ty2);
		texBuffer.put(tx2).put(ty1);
		texBuffer.put(tx1).put(ty2);
		texBuffer.put(tx2).put(ty2);		
		
		quadCount++;
		
		considerFlush();
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		// The bottom and right edges sit at y+height and x+width, so the outline covers width+1 by
		// height+1 pixels.
		fillRect(x, y, width, 1);
		fillRect(x, y+height, width, 1);
		fillRect(x, y+1, 1, height-1);
		fillRect(x+width, y+1, 1, height-1);
	}

	@Override
	public void drawString(String str, int x, int y) {
		// Queued quads are drawn first because the text is queued in the same buffers and drawn
		// with the current colour.
		flush();
		
		int len = str.length();
		int height = font.getLineHeight();
		y = y - font.getBaseLineOffset();
		
		gl.glColor4f(r, g, b, a);
        bindTexture(font.getTextureID());

		for (int i=0;i<len;i++) {
			int c = str.charAt(i);
			RectF rect = font.getRectForChar(c);
			// Glyph rectangles are in texture coordinates, so multiplying by the texture width
			// gives the pixel advance; for example, 0.05 × 256 = 12.8 truncates to 12.
			int width = (int) (rect.width() * font.getTextureWidth());
			
			vertBuffer.put(x).put(y);
			vertBuffer.put(x+width).put(y);
			vertBuffer.put(x).put(y+height);
			
			vertBuffer.put(x+width).put(y);
			vertBuffer.put(x).put(y+height);
			vertBuffer.put(x+width).put(y+height);
			
			texBuffer.put(rect.left).put(rect.top);
			texBuffer.put(rect.left + rect.width()).put(rect.top);
			texBuffer.put(rect.left).put(rect.top + rect.height());
			
			texBuffer.put(rect.left + rect.width()).put(rect.top);
			texBuffer.put(rect.left).put(rect.top + rect.height());
			texBuffer.put(rect.left + rect.width()).put(rect.top + rect.height());			
			
			x += width;
			quadCount++;
			considerFlush();
		}
		
		// The glyphs are drawn now, while the text colour is still set; the colour is then reset
		// to white so later image batches are not tinted.
		flush();
        
		this.gl.glColor4f(1,1,1,1);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		// Flushing empties the shared vertex buffer before it is reused for a four-vertex triangle
		// strip.
		flush();
		
		vertBuffer.put(x).put(y);
		vertBuffer.put(x+width).put(y);
		vertBuffer.put(x).put(y+height);
		vertBuffer.put(x+width).put(y+height);
		vertBuffer.flip();
		
    	gl.glVertexPointer(2,GL10.GL_FLOAT,0, vertBuffer);
		gl.glColor4f(r, g, b, a);
		
		// Texturing and texture coordinates are switched off so the strip draws in flat colour,
		// then switched back on for batched quads.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		this.gl.glColor4f(1,1,1,1);
        vertBuffer.clear();
	}

	@Override
	public Typeface getFont() {
		return font;
	}

	@Override
	public void rotate(float angle) {
		// Queued quads are drawn under the old matrix before it changes.
		flush();
		// GL takes degrees; for example, an angle of PI/2 radians becomes 90.
		gl.glRotatef(TO_DEGREES * angle, 0, 0, 1);
	}

	@Override
	public void scale(float sx, float sy) {
		flush();
		gl.glScalef(sx, sy, 1);
	}

	@Override
	public void setAntialias(boolean anti) {
	}

	@Override
	public void setColor(int col) {
		// Example: 0xFF0000 gives r=1, g=0, b=0 with a top byte of 0. Because a zero alpha is
		// turned into 1, plain 0xRRGGBB colours are opaque and full transparency cannot be
		// requested.
		b = (col & 0xFF) / 255.0f;
		g = ((col >> 8) & 0xFF) / 255.0f;
		r = ((col >> 16) & 0xFF) / 255.0f;
		a = ((col >> 24) & 0xFF) / 255.0f;
		
		// colours given without an alpha component are drawn opaque
		if (a == 0) {
			a = 1;
		}
	}

	@Override
	public void setFont(Typeface face) {
		// Only typefaces from this backend are accepted by this cast.
		this.font = (GLTypeface) face;
	}

	@Override
	public int stringWidth(String str) {
		// Requires setFont to have been called first.
		return font.getWidth(this, str);
	}

	@Override
	public void translate(int x, int y) {
		flush();
		gl.glTranslatef(x, y, 0);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		flush();
		
		// The same flush, draw and clear pattern as fillRect, here with two vertices drawn as
		// GL_LINES.
		vertBuffer.put(x1).put(y1);
		vertBuffer.put(x2).put(y2);
		vertBuffer.flip();
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertBuffer);

		gl.glColor4f(r, g, b, a);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		this.gl.glColor4f(1,1,1,1);
		
		vertBuffer.clear();
	}

	@Override
	public void setLineWidth(int i) {
		// This affects lines drawn by drawLine.
		gl.glLineWidth(i);
	}
	
}
