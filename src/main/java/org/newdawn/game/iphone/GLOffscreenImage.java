package org.newdawn.game.iphone;

import java.nio.IntBuffer;

import org.newdawn.game.OffscreenImage;
import org.xmlvm.iphone.CGBitmapContext;
import org.xmlvm.iphone.CGImage;
import org.xmlvm.iphone.CGRect;
import org.xmlvm.iphone.gl.BufferUtils;
import org.xmlvm.iphone.gl.GL;

/**
 * An image rendered into a gl texture to be copied onto the screen
 */
public class GLOffscreenImage implements OffscreenImage {
	/** The name of the texture in OpenGL */
	private int textureId;
	/** The width of the image */
	private int width;
	/** The height of the image */
	private int height;

	/** The width of the texture */
	private int textureWidth;
	/** The height of the texture */
	private int textureHeight;

	/** The width in normalised form into the texture */
	private float coordWidth;
	/** The height in normalised form into the texture */
	private float coordHeight;

	/**
	 * Create an off screen image from the given image data
	 * 
	 * @param image
	 *            The image to upload into a texture
	 */
	public GLOffscreenImage(CGImage image) {
		width = (int) image.getSize().width;
		height = (int) image.getSize().height;

		// Rounds each side up to a power of two: a 100x60 image gets a 128x64 texture, with coord
		// width 0.78125 and height 0.9375.
		textureWidth = 1;
		textureHeight = 1;
		while (textureWidth < width) {
			textureWidth *= 2;
		}
		while (textureHeight < height) {
			textureHeight *= 2;
		}
		coordWidth = width / (float) textureWidth;
		coordHeight = height / (float) textureHeight;

		CGBitmapContext context = CGBitmapContext.createWithSize(textureWidth,
				textureHeight, image);
		// Core Graphics counts y from the bottom, so this offset puts the image in the first rows
		// of the data, where texture coords from 0 read it.
		context.drawImage(new CGRect(0, textureHeight - height, width, height), image);

		IntBuffer buffer = BufferUtils.createIntBuffer(1);
		GL.glGenTextures(1, buffer);
		textureId = buffer.get(0);

		GL.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		GL.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, textureWidth,
				textureHeight, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, context.getData());

		GL.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
				GL.GL_LINEAR);
		GL.glEnable(GL.GL_TEXTURE_2D);
		// This blend expects colour already multiplied by alpha.
		GL.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
		GL.glEnable(GL.GL_BLEND);

		// Released after the upload, once GL holds its own copy of the pixels.
		context.release();
	}

	/**
	 * Get the height of this image in pixels
	 * 
	 * @return The height of this image in pixels
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Get the width of this image in pixels
	 * 
	 * @return The width of this image in pixels
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Get the name of the actual OpenGL texture used to store this information
	 * 
	 * @return The OpenGL name of the texture used to store the information
	 */
	public int getTextureID() {
		return textureId;
	}

	/**
	 * Get the width of the image in normalised form
	 * 
	 * @return The width the image data fills in the texture OpenGL allocated
	 */
	public float getCoordWidth() {
		return coordWidth;
	}

	/**
	 * Get the height of the image in normalised form
	 * 
	 * @return The height the image data fills in the texture OpenGL allocated
	 */
	public float getCoordHeight() {
		return coordHeight;
	}
}
