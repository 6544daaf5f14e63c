package org.xmlvm.iphone;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a UIKit view. The device shows nothing here: setNeedsDisplay leads straight to
 * drawRect, which the device would call at the next redraw.
 */
public class UIView {
	private CGRect frame;
	private List<UIView> subviews = new ArrayList<UIView>();

	public UIView(CGRect frame) {
		this.frame = frame;
	}

	public CGRect getFrame() {
		return frame;
	}

	public void addSubview(UIView view) {
		subviews.add(view);
	}

	/**
	 * Opacity and clearing are ignored here, as nothing is shown.
	 */
	public void setOpaque(boolean opaque) {
	}

	public void setClearsContextBeforeDrawing(boolean clear) {
	}

	public void setNeedsDisplay() {
		drawRect(frame);
	}

	public void drawRect(CGRect rect) {
	}
}
