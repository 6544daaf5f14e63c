/*
 * Base for OpenGL ES views. Each drawRect resets the viewport and the projection to the frame's
 * current size in points, then calls the subclass's renderView with an identity model-view matrix.
 */
package org.newdawn.game.iphone;

import org.xmlvm.iphone.CGRect;
import org.xmlvm.iphone.UIView;
import org.xmlvm.iphone.gl.GL;

/**
 * A view drawn with OpenGL ES. Each redraw sets up a projection of the view's points, with the
 * origin at the top left as touches give it, and then renders the view.
 */
public abstract class GLView extends UIView {
	/**
	 * Create a new view
	 * 
	 * @param rect The rectangle the view covers
	 */
	public GLView(CGRect rect) {
		super(rect);
	}

	/**
	 * @see org.xmlvm.iphone.UIView#drawRect(org.xmlvm.iphone.CGRect)
	 */
	public void drawRect(CGRect rect) {
		// The size is read on every redraw and truncated to whole points.
		int width = (int) getFrame().size.width;
		int height = (int) getFrame().size.height;

		GL.glViewport(0, 0, width, height);
		GL.glMatrixMode(GL.GL_PROJECTION);
		GL.glLoadIdentity();
		// Bottom is height and top is 0, so y grows downward: on a 320x480 frame, y 0 is the top
		// edge and y 480 the bottom.
		GL.glOrthof(0, width, height, 0, -1, 1);
		GL.glMatrixMode(GL.GL_MODELVIEW);
		GL.glLoadIdentity();

		renderView();
	}

	/**
	 * Render the content of the view
	 */
	public abstract void renderView();
}
