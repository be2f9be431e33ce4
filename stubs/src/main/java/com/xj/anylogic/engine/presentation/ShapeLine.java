// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Stand-in for the host engine's line from (x, y) to (x + dx, y + dy). The renderer is not
 * rebuilt: it draws nothing.
 */
public class ShapeLine extends Shape {
	private static final long serialVersionUID = 1L;
	private final double dx, dy;
	private Color color;
	private double lineWidth;

	public ShapeLine(boolean isPublic, double x, double y, Color color, double dx, double dy, double lineWidth, int lineStyle) {
		super(x, y);
		this.color = color;
		this.dx = dx;
		this.dy = dy;
		this.lineWidth = lineWidth;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	}

	public boolean contains(double px, double py) {
		return false;
	}
}
