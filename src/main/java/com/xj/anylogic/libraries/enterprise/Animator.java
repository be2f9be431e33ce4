package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;

/**
 * Common ancestor of all animators
 */
public abstract class Animator<T extends Shape> extends Shape {
    /**
     * The animator itself is a shape placed in the guide's group, so it is drawn together with the
     * guide.
     */
    private static final long serialVersionUID = -4700640618103485355L;
    
    /**
     * Animation type, displaying only one item in the guide
     */
    public static final int SINGLE = 0x0;

    /**
     * Animation type, animating multiple items evenly spacing over a polyline
     */
    public static final int PATH = 0x1;

    /**
     * Animation type, randomly animating multiple items in a rectangular-shaped area
     */
    public static final int BAG = 0x2;

    /**
     * Animation type, animating multiple items in a grid inside a rectangluar-shaped guide
     */
    public static final int ARRANGED = 0x3;

    /**
     * Animation type, arranging multiple items in the precise points defined by a polyline vertices
     */
    public static final int SET = 0x4;

    /**
     * Guide to determine the positions of the animated items inside this animator.
     */
	protected T guide;
	
	/**
	 * Constructs the ancestor animator object
	 * @param guide guide for the animation
	 */
	Animator(T guide) {
		// The guide must already belong to a group, since the animator adds itself there. error()
		// throws, so the add call is never reached with a null group.
		this.guide = guide;
		final ShapeGroup group = guide.getGroup();
		if (group == null)
			error("The group containing the animation guide shape must be persistent");
		group.add(this);
	}

	/**
	 * Removes the animator from its group
	 */
	void onDestroy() {
		getGroup().remove(this);
	}
	
	/**
	 * Adds an item to this animator
	 * @param item item to be animated
	 */
	void add(AnimatableItem item) {
		// While the item is in an animator, its static network view is hidden so it is not shown
		// twice; remove() shows it again.
		item.animator = this;
		final Network network = item.getNetwork();
		if (network != null && item.isNetworkShown())
			network.hideStaticItem(item);
	}

	/**
	 * Removes the item from this animator
	 * @param item item to be animated
	 */
	void remove(AnimatableItem item) {
		item.animator = null;
		final Network network = item.getNetwork();
		if (network != null && !item.isNetworkShown())
			network.showStaticItem(item);
	}

	/**
	 * Fills the provided {@link Position} object with the precise position of the provided item.  
	 */
	void fillPosition(AnimatableItem item, Position pos) {
		// Default placement is the guide origin with no rotation; subclasses refine it.
		pos.x = guide.getX();
		pos.y = guide.getY();
		pos.angle = 0;
	}
	
	/**
	 * The animator itself never contains any point
	 */
	public boolean contains(double x, double y) {
		return false;
	}

	/**
	 * Always throws, so callers can rely on it not returning.
	 */
	protected void error(String text) {
		throw new RuntimeException("Animator: " + text);
	}
}
