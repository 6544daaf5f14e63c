package org.newdawn.game.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.newdawn.game.OffscreenImage;
import org.newdawn.util.ResourceLoader;

/**
 * An image uploaded into a power-of-two texture. The coord width and height give the fraction of
 * the texture that the image covers.
 */
public class GLOffscreenImage implements OffscreenImage {
	/** The width of this image */
	private int width;
	/** The height of this image */
	private int height;
	/** The referent of this image */
	private String ref;
	/** The transparency scheme of the image */
	private int trans;
	/** The index into the GL texture space */
	private int textureId;
	/** The width of the GL texture */
	private int textureWidth;
	/** The height of the GL texture */
	private int textureHeight;
	/** The x coordinate of the GL that should be used as the maximum */
	private float coordWidth;
	/** The y coordinate of the GL that should be used as the maximum */
	private float coordHeight;
	
	public GLOffscreenImage(GL10 gl, String ref, int trans) {
		this.ref = ref;
		this.trans = trans;
		
		reload(gl);
	}
	
	/**
	 * Decodes the resource again and uploads it into a newly generated texture id, replacing
	 * textureId.
	 */
	public void reload(GL10 gl) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		if (trans == OffscreenImage.OPAQUE) {
			// Opaque images decode to RGB_565, which takes 2 bytes per pixel instead of 4 and has
			// no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565; 
		}
	
		// If the stream can't be decoded, decodeStream returns null and the next line throws.
		InputStream in = ResourceLoader.getResource(ref);
		Bitmap image = BitmapFactory.decodeStream(in, null, options);
		try { in.close(); } catch (IOException e) {}
		height = image.getHeight();
		width = image.getWidth();
		
		// the texture is sized up to the next power of two in each dimension
        textureWidth = 1;
        textureHeight = 1;
        // Example: a 100x30 image gets a 128x32 texture. A dimension of 1 stays 1.
        while (textureWidth < width) {
        	textureWidth *= 2;
        }
        while (textureHeight < height) {
        	textureHeight *= 2;
        }
        
        Bitmap copy = Bitmap.createBitmap(textureWidth, textureHeight, options.inPreferredConfig);
        Canvas canvas = new Canvas(copy);
        // The image sits at the top-left corner, so coordinates from 0 to coordWidth map onto it
        // and the padding is never sampled by full draws.
        canvas.drawBitmap(image, 0, 0, new Paint());
        
		// Example: 100 / 128 = 0.78125.
		coordWidth = width / (float) textureWidth;
		coordHeight = height / (float) textureHeight;
        
        // glGenTextures needs a direct, native-order buffer. Four bytes hold the single int id.
        IntBuffer buf = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
        gl.glGenTextures(1, buf);
        
        textureId = buf.get(0);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, copy, 0);

        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        // Both bitmaps can be recycled because texImage2D has already uploaded the pixels to GL.
        image.recycle();
        copy.recycle();
	}

	
	/**
	 * @see org.newdawn.game.OffscreenImage#getHeight()
	 */
	@Override
	public int getHeight() {
		return height;
	}

	/**
	 * @see org.newdawn.game.OffscreenImage#getWidth()
	 */
	@Override
	public int getWidth() {
		return width;
	}

	/**
	 * Get the GL texture ID for this image
	 * 
	 * @return The GL texture ID for this image
	 */
	public int getTextureID() {
		return textureId;
	}
	
	/**
	 * Get the x coordinate of the GL that should be used as the maximum
	 * 
	 * @return The x coordinate of the GL that should be used as the maximum
	 */
	public float getCoordWidth() {
		return coordWidth;
	}
	
	/**
	 * Get the y coordinate of the GL that should be used as the maximum
	 * 
	 * @return The y coordinate of the GL that should be used as the maximum
	 */
	public float getCoordHeight() {
		return coordHeight;
	}
}
