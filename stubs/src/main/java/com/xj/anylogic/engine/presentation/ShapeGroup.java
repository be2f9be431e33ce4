// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.ActiveObject;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * Stand-in for the host engine's group of shapes: its children are placed in its own frame
 * (translated to x, y and rotated), and draw() draws the visible ones in that frame.
 */
public class ShapeGroup extends Shape {
	private static final long serialVersionUID = 1L;
	private final double rotation;
	private ArrayList<Shape> shapes = new ArrayList<Shape>();

	public ShapeGroup(ActiveObject owner, boolean isPublic, double x, double y, double rotation, Object... shapes) {
		super(x, y);
		this.rotation = rotation;
		// The blocks also pass ids of their own shapes, which only the renderer draws: kept out.
		for (Object s : shapes)
			if (s instanceof Shape)
				add((Shape) s);
	}

	/** Adds the child and sets its group; nothing is called on the child. */
	public void add(Shape shape) {
		shapes.add(shape);
		shape.group = this;
	}

	public void remove(Shape shape) {
		if (shapes.remove(shape))
			shape.group = null;
	}

	public ArrayList<Shape> getShapes() {
		return shapes;
	}

	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
		AffineTransform frame = xform == null ? new AffineTransform() : new AffineTransform(xform);
		frame.translate(getX(), getY());
		frame.rotate(rotation);
		for (Shape s : new ArrayList<Shape>(shapes))
			if (s.isVisible())
				s.draw(panel, g, new AffineTransform(frame), publicOnly);
	}

	public boolean contains(double px, double py) {
		return false;
	}

	public ShapeGroup clone() {
		ShapeGroup g = (ShapeGroup) super.clone();
		g.shapes = new ArrayList<Shape>();
		for (Shape s : shapes)
			g.add(s.clone());
		return g;
	}
}
