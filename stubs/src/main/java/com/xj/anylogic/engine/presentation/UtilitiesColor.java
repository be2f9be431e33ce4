// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

/**
 * Stand-in for the host engine's colour utilities: the named colours the library uses.
 */
public class UtilitiesColor {
	public static final Color black = Color.BLACK;
	public static final Color blue = Color.BLUE;
	public static final Color dimGray = new Color(105, 105, 105);
	public static final Color dodgerBlue = new Color(30, 144, 255);
	public static final Color gold = new Color(255, 215, 0);
	public static final Color green = new Color(0, 128, 0);
	public static final Color khaki = new Color(240, 230, 140);
	public static final Color KHAKI = khaki;
	public static final Color lemonChiffon = new Color(255, 250, 205);
	public static final Color lightSkyBlue = new Color(135, 206, 250);
	public static final Color limeGreen = new Color(50, 205, 50);
	public static final Color ORANGE = new Color(255, 165, 0);
	public static final Color red = Color.RED;
	public static final Color royalBlue = new Color(65, 105, 225);
	public static final Color saddleBrown = new Color(139, 69, 19);
	public static final Color steelBlue = new Color(70, 130, 180);
	public static final Color transparent = new Color(0, 0, 0, 0);
	public static final Color white = Color.WHITE;
	public static final Color WHITE = white;

	/** Colour i of n spread over the hues. */
	public static Color spectrumColor(int i, int n) {
		return Color.getHSBColor((float) i / n, 1f, 1f);
	}

	/** The colour with each component multiplied by factor. */
	public static Color darker(Color c, double factor) {
		return new Color((int) (c.getRed() * factor), (int) (c.getGreen() * factor), (int) (c.getBlue() * factor), c.getAlpha());
	}
}
