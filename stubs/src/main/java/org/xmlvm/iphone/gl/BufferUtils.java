package org.xmlvm.iphone.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Stand-in for XMLVM's buffer helpers: direct buffers in the platform's byte order.
 */
public class BufferUtils {
	public static FloatBuffer createFloatBuffer(int size) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		return buffer;
	}

	public static IntBuffer createIntBuffer(int size) {
		IntBuffer buffer = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		return buffer;
	}
}
