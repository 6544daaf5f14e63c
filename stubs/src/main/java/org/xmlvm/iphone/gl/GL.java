package org.xmlvm.iphone.gl;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * Stand-in for OpenGL ES as XMLVM's Java API exposes it. There is no GPU here: calls draw
 * nothing, but texture names are handed out as the driver would, each one new.
 */
public class GL {
	public static final int GL_LINES = 0x0001;
	public static final int GL_TRIANGLES = 0x0004;
	public static final int GL_TRIANGLE_STRIP = 0x0005;
	public static final int GL_ONE = 1;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_UNSIGNED_BYTE = 0x1401;
	public static final int GL_FLOAT = 0x1406;
	public static final int GL_MODELVIEW = 0x1700;
	public static final int GL_PROJECTION = 0x1701;
	public static final int GL_RGBA = 0x1908;
	public static final int GL_LINEAR = 0x2601;
	public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;
	public static final int GL_VERTEX_ARRAY = 0x8074;
	public static final int GL_COLOR_ARRAY = 0x8076;
	public static final int GL_TEXTURE_COORD_ARRAY = 0x8078;

	private static int lastTexture = 0;

	public static synchronized void glGenTextures(int n, IntBuffer textures) {
		for (int i = 0; i < n; i++) {
			textures.put(i, ++lastTexture);
		}
	}

	public static void glBindTexture(int target, int texture) {
	}

	/**
	 * Nothing is checked or uploaded here, so invalid enums or sizes raise no GL error, where
	 * OpenGL ES records one for glGetError.
	 */
	public static void glTexImage2D(int target, int level, int internalFormat, int width, int height,
			int border, int format, int type, Buffer pixels) {
	}

	public static void glTexParameteri(int target, int name, int value) {
	}

	public static void glEnable(int cap) {
	}

	public static void glDisable(int cap) {
	}

	public static void glBlendFunc(int src, int dst) {
	}

	public static void glEnableClientState(int array) {
	}

	public static void glDisableClientState(int array) {
	}

	public static void glColor4f(float r, float g, float b, float a) {
	}

	public static void glVertexPointer(int size, int type, int stride, Buffer pointer) {
	}

	public static void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
	}

	public static void glDrawArrays(int mode, int first, int count) {
	}

	public static void glClear(int mask) {
	}

	public static void glViewport(int x, int y, int width, int height) {
	}

	public static void glMatrixMode(int mode) {
	}

	public static void glLoadIdentity() {
	}

	public static void glOrthof(float left, float right, float bottom, float top, float near, float far) {
	}

	public static void glRotatef(float angle, float x, float y, float z) {
	}

	public static void glScalef(float x, float y, float z) {
	}

	public static void glTranslatef(float x, float y, float z) {
	}

	public static void glLineWidth(float width) {
	}
}
