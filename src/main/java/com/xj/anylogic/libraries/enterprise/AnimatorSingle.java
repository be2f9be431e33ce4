package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Common ancestor for all animation objects placing only a single object in its guide
 */
abstract class AnimatorSingle extends Animator<Shape> {
	private static final long serialVersionUID = -8846305952785105114L;

	AnimatorSingle(Shape guide) {
		super(guide);
	}

	void drawItem(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly, AnimatableItem item) {
		// A null item means the guide is empty, so nothing is drawn.
		if (item == null) 
			return;
		final double x = guide.getX();
		final double y = guide.getY();
		item.draw(panel, g, xform, x, y, 0, publicOnly);
	}
}
