// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

/**
 * Stand-in for the host engine's shape with a line and a fill.
 */
public abstract class ShapeLineFill extends Shape {
	private static final long serialVersionUID = 1L;
	private Color fillColor, lineColor;
	private double lineWidth = 1;

	public ShapeLineFill() {
	}

	ShapeLineFill(double x, double y, Color fillColor, Color lineColor, double lineWidth) {
		super(x, y);
		this.fillColor = fillColor;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}
}
