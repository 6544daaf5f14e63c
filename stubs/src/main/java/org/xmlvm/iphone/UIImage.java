package org.xmlvm.iphone;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for UIKit's image. Paths are read from the class path, which plays the part of the
 * application bundle; a path that isn't there gives null, as on the device.
 */
public class UIImage {
	private CGImage image;

	private UIImage(CGImage image) {
		this.image = image;
	}

	public static UIImage imageAtPath(String path) {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
			// A file that is found but can't be decoded gives a UIImage with no pixels here, where
			// UIKit gives nil.
			return in == null ? null : new UIImage(new CGImage(ImageIO.read(in)));
		} catch (IOException e) {
			return null;
		}
	}

	public CGImage getCoreImage() {
		return image;
	}
}
