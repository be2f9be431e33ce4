// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Utilities;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * Stand-in for the host engine's shape: a position, a visibility and the group that holds it.
 * The coordinates are in the frame of the group.
 */
public abstract class Shape implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private double x, y;
	private boolean visible = true;
	ShapeGroup group;

	public Shape() {
	}

	Shape(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public abstract void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly);

	public abstract boolean contains(double x, double y);

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ShapeGroup getGroup() {
		return group;
	}

	/** The shape's kind and place; the host's shape names are not kept here. */
	public String getName() {
		return getClass().getSimpleName() + " at (" + Utilities.format(x) + ", " + Utilities.format(y) + ")";
	}

	/** A copy that belongs to no group. */
	public Shape clone() {
		try {
			Shape s = (Shape) super.clone();
			s.group = null;
			return s;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
