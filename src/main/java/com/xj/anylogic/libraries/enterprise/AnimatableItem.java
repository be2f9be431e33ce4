package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * Base class for any items that can be animated by animators or networks.
 */
public class AnimatableItem implements Serializable {
	private static final long serialVersionUID = 4199199944167607601L;
	
	/**
	 * List of network-related data
	 */
	protected static class NetworkData implements Serializable {
		private static final long serialVersionUID = -1323580959814077673L;
		/**
		 * Network the item is attached to
		 */
		Network network;

		/**
		 * Shape this item is rendered on in the pictogram view of its network when located at its network home (in a queue or an accessible motion block)
		 */
		ShapeRectangle location;

		/**
		 * Indicates if the pictogram view is shown when this item is in its network home
		 */
		boolean shown;

		/**
		 * Transportation speed
		 */
		double speed;

		/**
		 * List of child resource units, if this object is a resource. The list is identical to the resource's getUnits() return value.
		 */
		LinkedList<ResourceUnit> resourceUnits;

		/**
		 * Home location of this object (in a parking queue or an accessible motion block)
		 */
		ShapeRectangle home; 

		/**
		 * Entity the object is attached to, or null if it is not attached
		 */
		Entity attachedTo;
		
		/**
		 * Movement progress along the axis X on the current segment
		 */
		double x = Double.POSITIVE_INFINITY;

		/**
		 * Movement progress along the axis Y on the current segment
		 */
		double y = Double.POSITIVE_INFINITY;		
	}

    /**
     * One hundred precomputed colors spread over the spectrum and slightly darkened, shared by all
     * items as default punch colors.
     */
    private static Color[] defaultColors = new Color[100];
	static {
		for (int i = 0; i < defaultColors.length; i++)
			defaultColors[i] = UtilitiesColor.darker(UtilitiesColor.spectrumColor(i, defaultColors.length), 0.9);
	}

	/**
	 * Color of the item on animation in normal (unselected) state
	 */
	private Color color = defaultColors[hashCode() % defaultColors.length];
	
	/**
	 * Item animation; if not specified or deleted, the punch-shaped animation is show instead
	 */
	protected Shape shape;
	
	/**
	 * Flag indicating the rotation of the item (true by default)
	 */
	private boolean enableRotation = true;
	
	/**
	 * For internal use
	 */
	private double offsetx, offsety, offsetangle;
			
	/**
	 * Animator that moves this item (if any)
	 */
    Animator animator;

    /**
     * Network-related information
     */
    protected NetworkData networkData;
    
    /**
     *  Sets the punch shape color used in case of insufficient or absent item animation
     */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 *  Returns the punch shape color used in case of insufficient or absent item animation
	 */
	public Color getColor() {
		return color;
	}
	
	/**
	 *  Sets the animation shape of the item. If none is set, the punch-shaped animation will be used
	 */
	public void setShape(Shape shape) {
		// The shape is hidden and moved to the origin because draw() translates the graphics to
		// the item position and shows the shape only for the duration of its own drawing.
		this.shape = shape;
		if (shape != null) {
			shape.setVisible(false);
			shape.setPos(0, 0);
		}
	}
	
	/**
	 * Returns the animation shape of the item (can be null)
	 */
	public Shape getShape() {
		return shape;
	}
	
	/**
	 * Enables or disables the rotation of the shape
	 */
	public void enableRotation(boolean yes) {
		enableRotation = yes;
	}
	
	/**
	 * Checks whether the rotation of the shape is enabled
	 */
	public boolean isRotationEnabled() {
		return enableRotation;
	}
	
	 /**
	  * Checks if the item is animated at the moment (either by a standalone animator or by a network)
	  */
	public boolean isAnimated() {
		// The animator is checked first; getPosition() also gives it priority over the network.
		if (animator != null || getNetwork() != null)
			return true;
		return false;
	}
	
	public double getX() {
		Position pos = getPosition(null);
		return pos == null ? 0 : pos.x;
	}

	public double getY() {
		Position pos = getPosition(null);
		return pos == null ? 0 : pos.y;
	}

	
	public double getAngle() {
		Position pos = getPosition(null);
		return pos == null ? 0 : pos.angle;
	}
	
	/**
	 * Returns null when the item is neither in an animator nor in a network. The passed object is
	 * filled and returned when one is needed, otherwise a new one is created. The item's offsets
	 * are added in every branch.
	 */
	public Position getPosition(Position pos) {
		if (animator != null) {
			if (pos == null)
				pos = new Position();
			animator.fillPosition(this, pos);
			pos.x += offsetx;
			pos.y += offsety;
			pos.angle += offsetangle;
			return pos;
		}

		final Network network = getNetwork();
		if (network != null) {
			// An item attached to an entity follows that entity's position, plus its own offsets.
			if (networkData.attachedTo != null) {
				Entity e = networkData.attachedTo;
				Position posE = e.getPosition(pos);
				if (posE == null)
					return null;
				posE.x += offsetx;
				posE.y += offsety;
				posE.angle += offsetangle;
				
				// Shifts left 10 units for each attached unit up to and including this one,
				// matching the -10 step in draw(). Example: with the second and third units
				// attached, the third is placed at entity x minus 20.
				for (ResourceUnit u : e.networkData.resourceUnits) {
					if (u.networkData.attachedTo != null)
						posE.x -= 10;
					if (u == this)
						break;
				}
				return posE;
			}

			if (pos == null)
				pos = new Position();
			network.fillPosition(this, pos);
			pos.x += offsetx;
			pos.y += offsety;
			pos.angle += offsetangle;
			return pos;
		}

		return null;
	}

	/**
	 * Sets the offsets from the animated position of the item (cannot be calculated by animator object)
	 */
    public void setOffsets(double dx, double dy, double da) {
		offsetx = dx;
		offsety = dy;
		offsetangle = da;
	}

    /**
     * Sets all offsets from the animated position to zero
     */
	public void resetOffsets() {
		offsetx = 0;
		offsety = 0;
		offsetangle = 0;
	}

	public double getOffsetX() {
		return offsetx;
	}

	public double getOffsetY() {
		return offsety;
	}

	public double getOffsetAngle() {
		return offsetangle;
	}

	/**
	 * Reports an error through the given object if the item is still registered in a network when
	 * being disposed.
	 */
	public void checkDisposal(ActiveObject ao) {
		final Network network = getNetwork();
		if (network != null)
			ao.error("Item being disposed has not unregistered from the network: " + network.getFullName());
	}

	/* *********************************************************************************************** *
	 *                                Implementation of Network-related methods
	 * *********************************************************************************************** */

	public void setNetwork(Network network, ShapeRectangle location) {
		if (networkData == null)
			networkData = new NetworkData();
		if (network != null && networkData.network != null)
			network.error("Item entering network " + network.getFullName() + 
					" has not exited " + networkData.network.getFullName());
		networkData.network = network;
		networkData.location = location;
		networkData.home = location; 
	}

	public Network getNetwork() {
		if (networkData == null)
			return null;
		return networkData.network;
	}

	/**
	 * These accessors assume setNetwork() has been called at least once, since networkData is
	 * created only there.
	 */
	public void setNetworkLocation(ShapeRectangle location) {
		networkData.location = location;
	}

	public ShapeRectangle getNetworkLocation() {
		return networkData.location;
	}

	public void setNetworkSpeed(double speed) {
		networkData.speed = speed;
	}

	public double getNetworkSpeed() {
		return networkData.speed;
	}

	public void setNetworkShown(boolean shown) {
		networkData.shown = shown;
	}

	public boolean isNetworkShown() {
		return networkData.shown;
	}


	/* *********************************************************************************************** *
	 *                                Implementation of the view
	 * *********************************************************************************************** */

	protected void draw(Panel panel, Graphics2D g, AffineTransform xform, double x, double y, double angle, boolean publicOnly) {
		// Offsets are added here as well, so the drawn position agrees with getPosition().
		x += offsetx;
		y += offsety;
		angle += offsetangle;
		
		if (xform != null)
			g.setTransform(xform);

		g.translate(x, y);
		// Set the angle
		if (enableRotation && angle != 0)
			g.rotate(angle);

		if (shape == null) {
			g.setColor(color);
			// A 6-unit circle centered on the item position stands in for a missing shape.
			g.fillOval(-3, -3, 6, 6);
		} else {
			shape.setVisible(true);
			shape.draw(panel, g, null, publicOnly);
			shape.setVisible(false);
		}
		
		// Draw the attached resource units next to this item
		if (networkData == null || networkData.resourceUnits == null)
			return;
		for (ResourceUnit unit : networkData.resourceUnits) {
			if (unit.networkData.attachedTo != null)
				unit.draw(panel, g, null, -10, 0, 0, publicOnly);
		}
	}

}
