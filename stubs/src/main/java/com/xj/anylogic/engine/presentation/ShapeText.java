// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Stand-in for the host engine's text shape. The renderer is not rebuilt: it draws nothing.
 */
public class ShapeText extends Shape {
	private static final long serialVersionUID = 1L;

	public ShapeText(boolean isPublic, double x, double y, double rotation, Color color, String text, Font font, int alignment) {
		// The text, font and colour are dropped here, unlike in the host's text shape.
		super(x, y);
	}

	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	}

	public boolean contains(double px, double py) {
		return false;
	}
}
