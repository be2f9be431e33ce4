package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapePolyLine;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Common ancestor of animating objects by evenly spacing them over a polyline
 */
abstract class AnimatorPath extends Animator<ShapePolyLine> {
	private static final long serialVersionUID = 3788906862958258238L;

	/**
	 * Determines the coordinates on the path polyline by its fraction (from 0 to 1)
	 */
	private PathPositionLocator guidepoly;

	/**
	 * Points to the end of the guide if true
	 */
	private boolean forward = true;
	
	AnimatorPath(ShapePolyLine guide, boolean forward) {
		super(guide);
		this.forward = forward;
		// Built once from the guide; the path length and position lookups all use it.
		guidepoly = new PathPositionLocator(guide);
	}

	void drawItem(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly, AnimatableItem item, double fraction) {		
		// A single reused Position avoids allocating on every draw, so drawItem is not re-entrant.
		guidepoly.fillPosition(fraction, forward, position);
		// The item is responsible for updating all transformations
		item.draw(panel, g, xform, position.x, position.y, position.angle, publicOnly);
	}
	
	double getPathLength() {
		return guidepoly.getPathLength();
	}
	
	/**
	 * Shared scratch object used only by drawItem().
	 */
	private Position position = new Position();

	@Override
	void fillPosition(AnimatableItem item, Position pos) {
		// Subclasses supply the fraction between 0 and 1; forward determines the direction along
		// the path.
		final double fraction = getFractionOf(item);
		guidepoly.fillPosition(fraction, forward, pos);
	}

	abstract double getFractionOf(AnimatableItem item);

}
