package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

class AnimatorArranged extends AnimatorDiscretePoints<ShapeRectangle> {
	private static final long serialVersionUID = -119099486606559618L;

	/**
	 * Number of rows
	 */
	private int rows;

	/**
	 * Number of columns
	 */
	private int cols;

	/**
	 * Distance between columns
	 */
	private double distx;
	
	/**
	 * Distance between rows
	 */
	private double disty;

	/**
	 * Creates a new object with the provided guide and maximum number of items. 
	 * The height and the width of the rectangle must be defined.
	 * @param guide guide for the animation
	 * @param capacity maximum number of items that can be animated by this object
	 */
	AnimatorArranged(ShapeRectangle guide, int capacity) {
		// Picks a grid whose aspect ratio follows the guide's and that has at least capacity
		// cells. Example: capacity 10 in a 200x100 rectangle gives rows = floor(sqrt(5)) = 2 and
		// cols = floor(sqrt(20)) = 4. Since 8 < 10, the 3x4 option reaches 10 and the 2x5 option
		// also reaches 10; they tie, so cols grows, giving a 2x5 grid. A zero width or height
		// makes one of the ratios infinite.
		super(guide);

		final double w = guide.getWidth(), h = guide.getHeight();
		rows = (int) Math.sqrt(capacity * (h / w));
		cols = (int) Math.sqrt(capacity * (w / h));
		if (rows * cols < capacity) {
			if ((rows + 1) * cols < capacity && 
				rows * (cols + 1) < capacity) {
				rows++;
				cols++;
			} else if ((rows + 1) * cols >= capacity && rows * (cols + 1) < capacity)
				rows++;
			else if ((rows + 1) * cols < capacity && rows * (cols + 1) >= capacity)
				cols++;
			else if ((rows + 1) * cols < rows * (cols + 1))
				rows++;
			else 
				cols++;
		}
		// Spacing spans the full width and height, so the outer items sit on the guide's edges; a
		// single column or row gets zero spacing.
		distx = (cols == 1 ? 0 : w / (cols - 1));
		disty = (rows == 1 ? 0 : h / (rows - 1)); 
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
		if (places == null || places.size() == 0)
			return;

		for (Place pl : places) {
			// Places are filled row by row: the index modulo cols gives the column, and the index
			// divided by cols gives the row.
			final int c = pl.index % cols, r = pl.index / cols;
			final double x = guide.getX() + c * distx;
			final double y = guide.getY() + r * disty;
			pl.item.draw(panel, g, xform, x, y, 0, publicOnly);
		}
	}
	
	@Override
	void fillPosition(AnimatableItem item, Position pos) {
		for (Place pl : places) 
			if (pl.item == item) {
				// An item not found leaves the position unchanged.
				pos.x = guide.getX() + pl.index % cols * distx;
				pos.y = guide.getY() + pl.index / cols * disty;
				pos.angle = 0;
				break;
			}
	}
	
}
