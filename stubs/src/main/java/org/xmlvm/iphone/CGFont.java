package org.xmlvm.iphone;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.io.InputStream;

/**
 * Stand-in for a Core Graphics font, made from a TrueType file with java.awt. Its glyph space has
 * UNITS_PER_EM units to the em.
 */
public class CGFont {
	private static final int UNITS_PER_EM = 1000;

	Font font;
	private LineMetrics metrics;

	private CGFont(Font font) {
		this.font = font;
		metrics = font.deriveFont((float) UNITS_PER_EM).getLineMetrics("Ag", new FontRenderContext(null, true, true));
	}

	/**
	 * @return The font, or null when the provider's file is not a font
	 */
	public static CGFont createFromDataProider(CGDataProvider provider) {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(provider.path)) {
			return new CGFont(Font.createFont(Font.TRUETYPE_FONT, in));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Always 1000 in this stub, while Core Graphics reads the value from the font file, often 2048
	 * for TrueType.
	 */
	public int getUnitsPerEm() {
		return UNITS_PER_EM;
	}

	public int getAscent() {
		return Math.round(metrics.getAscent());
	}

	/** Negative, below the baseline, as Core Graphics gives it */
	public int getDescent() {
		return -Math.round(metrics.getDescent());
	}
}
