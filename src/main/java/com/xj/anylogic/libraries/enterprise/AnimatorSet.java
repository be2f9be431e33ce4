/*
 * Places each registered item on the polyline vertex whose index equals the item's place index,
 * which the inherited slot chain assigns on add and frees on remove; draw and fillPosition both
 * compute that vertex as the guide origin plus the point's offset.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Animator placing items in the vertices of a polyline
 */
class AnimatorSet extends AnimatorDiscretePoints<ShapePolyLine> {
	private static final long serialVersionUID = -1155416381235662581L;

	AnimatorSet(ShapePolyLine guide) {
		super(guide);
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
		if (places == null || places.size() == 0)
			return;
		
		// Now actually place all points within the shape
		for (Place pl : places) {
			int index = pl.index;
			// A place index past the last vertex stops drawing with the exception thrown by error;
			// for example, a fourth item (index 3) on a three-point polyline fails because 3 > 2.
			if (pl.index > guide.getNPoints() - 1)
				error("The animation guide polyline " + guide.getName() + 
						" does not contain the point with the index " + pl.index + " required to place an item");
			final double x = guide.getX() + guide.getPointDx(index);
			final double y = guide.getY() + guide.getPointDy(index);
			pl.item.draw(panel, g, xform, x, y, 0, publicOnly);
		}
	}

	@Override
	void fillPosition(AnimatableItem item, Position pos) {
		// An item with no place leaves the position untouched.
		for (Place pl : places) {
			if (pl.item == item) {
				final int index = pl.index;
				// Point offsets are relative to the guide, so adding getX and getY gives the
				// vertex's coordinate in the guide's group.
				pos.x = guide.getX() + guide.getPointDx(index);
				pos.y = guide.getY() + guide.getPointDy(index);
				pos.angle = 0;
				break;
			}
		}
	}
}
