// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Stand-in for the host engine's rectangle: (x, y) is its corner, it extends towards +x and +y,
 * and it is rotated by getRotation() radians about (x, y). The renderer is not rebuilt: it draws
 * nothing.
 */
public class ShapeRectangle extends ShapeLineFill {
	private static final long serialVersionUID = 1L;
	private double width, height, rotation;

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	}

	public boolean contains(double px, double py) {
		double[] p = { px, py };
		AffineTransform.getRotateInstance(-rotation, getX(), getY()).transform(p, 0, p, 0, 1);
		return getX() <= p[0] && p[0] <= getX() + width && getY() <= p[1] && p[1] <= getY() + height;
	}
}
