// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Stand-in for the host engine's oval centred at (x, y). The renderer is not rebuilt: it draws
 * nothing.
 */
public class ShapeOval extends ShapeLineFill {
	private static final long serialVersionUID = 1L;

	public ShapeOval(boolean isPublic, double x, double y, double rotation, Color lineColor, Color fillColor,
			double radiusX, double radiusY, double lineWidth, int lineStyle) {
		// The radii and rotation are dropped here, unlike in the host's oval.
		super(x, y, fillColor, lineColor, lineWidth);
	}

	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	}

	public boolean contains(double px, double py) {
		return false;
	}
}
