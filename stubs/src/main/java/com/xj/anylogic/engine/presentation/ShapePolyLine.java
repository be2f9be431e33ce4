// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Arrays;

/**
 * Stand-in for the host engine's polyline: point i is at (x + dx[i], y + dy[i]). The renderer is
 * not rebuilt: it draws nothing.
 */
public class ShapePolyLine extends ShapeLineFill {
	private static final long serialVersionUID = 1L;
	private double[] dx = new double[0], dy = new double[0];

	public ShapePolyLine() {
	}

	public ShapePolyLine(boolean isPublic, double x, double y, Color fillColor, Color lineColor, int npoints,
			double[] dx, double[] dy, boolean closed, double lineWidth, int lineStyle) {
		super(x, y, fillColor, lineColor, lineWidth);
		this.dx = Arrays.copyOf(dx, npoints);
		this.dy = Arrays.copyOf(dy, npoints);
	}

	public int getNPoints() {
		return dx.length;
	}

	public void setNPoints(int n) {
		dx = Arrays.copyOf(dx, n);
		dy = Arrays.copyOf(dy, n);
	}

	public double getPointDx(int i) {
		return dx[i];
	}

	public double getPointDy(int i) {
		return dy[i];
	}

	public void setPoint(int i, double dx, double dy) {
		this.dx[i] = dx;
		this.dy[i] = dy;
	}

	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	}

	public boolean contains(double px, double py) {
		return false;
	}

	public ShapePolyLine clone() {
		ShapePolyLine p = (ShapePolyLine) super.clone();
		p.dx = dx.clone();
		p.dy = dy.clone();
		return p;
	}
}
