/*
 * Places items inside a rectangular guide at a spot derived from each item's hash code, so an item
 * keeps the same spot across redraws; drawItem and fillPosition compute the same point, so the
 * drawn and reported positions agree.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Ancestor of animation objects randomly positioning items in a rectangular area
 */
abstract class AnimatorBag extends Animator<ShapeRectangle> {
	private static final long serialVersionUID = -7953561357786738540L;

	AnimatorBag(ShapeRectangle guide) {
		super(guide);
	}

	void drawItem(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly, AnimatableItem item) {
		final int hash = item.hashCode(); 
		// The upper 16 bits of the hash give x and the sign-extended lower 16 bits give y, each
		// reduced modulo the guide size; for example, width 100 gives an x offset in [0, 100).
		final double x = guide.getX() + Math.abs(hash >> 16) % guide.getWidth();
		final double y = guide.getY() + Math.abs((hash << 16) >> 16) % guide.getHeight();
		item.draw(panel, g, xform, x, y, 0, publicOnly);
	}
	
	@Override
	void fillPosition(AnimatableItem item, Position pos) {
		final int hash = item.hashCode(); 
		pos.x = guide.getX() + Math.abs(hash >> 16) % guide.getWidth();
		pos.y = guide.getY() + Math.abs((hash << 16) >> 16) % guide.getHeight();
		pos.angle = 0;
	}
}
