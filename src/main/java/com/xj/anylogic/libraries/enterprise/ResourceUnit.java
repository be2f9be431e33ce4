package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * This class represents one resource unit provided by ResourcePool object.
 * Model developer can override the shape property or directly access properties of the shape,
 * in order to provide a application-specific shape.
 */
public class ResourceUnit extends AnimatableItem {
	protected ActiveObject pool;
	private Shape otherShape;
	private boolean busy;
	private double timeCreated, timeLastUpdate, totalBusyTime;

	/**
	 * Returns the resource pool this resource unit belongs to.
	 * @return the resource pool this resource unit belongs to.
	 */
	public ActiveObject getResourcePool() {
		return pool;
	}

	/**
	 * Returns true if this unit is currently taken by an entity, false if not.
	 * @return true if this unit is currently taken by an entity, false if not.
	 */
	public boolean isBusy() {
		return busy;
	}
	
	/**
	 * Returns current utilization of this resource unit.
	 * @return current utilization of this resource unit. 0 means the resource has been idle. 1 means the resource has been 100% utilized.
	 */
	public double getUtilization() {
		// Update busy time to current moment in time, in case resource unit didn't switch its state recently
		double t = pool.time();
		double dt = t - timeLastUpdate;
		double tbusy = totalBusyTime + (busy ?  dt : 0);
		// The span is zero at the creation time, and zidz is used for that division.
		return Utilities.zidz(tbusy, t - timeCreated);
	}
	
	public String toString() {
		return "ResourceUnit of "+pool.getFullName()+": "+(busy?"busy":"idle")+", utilization: "+Utilities.format(getUtilization());
	}
	
	public void setNetworkHomeLocation(ShapeRectangle home) {
		networkData.home = home;
	}
	
	public ShapeRectangle getNetworkHomeLocation() {
		return networkData.home;
	}
	
	public void setNetworkAttached(Entity e) {
		networkData.attachedTo = e;
	}
	
	public boolean isNetworkAttached() {
		if(networkData.attachedTo!=null)
			return true;
		return false;
	}
	
	public void setNetworkHomePosition(double x, double y) {
		networkData.x = x;
		networkData.y = y;
	}
	
	public double getNetworkHomeX() {
		return networkData.x;
	}

	public double getNetworkHomeY() {
		return networkData.y;
	}
	
	void setResourcePool(ActiveObject pool) {
		// Only ResourcePool and NetworkResourcePool are accepted as owners.
		if(!(pool instanceof ResourcePool || pool instanceof NetworkResourcePool))
			pool.error("A resource unit can only belong to a ResourcePool or NetworkResourcePool object");
		this.pool = pool;
		// Attaching to a pool resets the statistics: the unit is idle with zero busy time from now
		// on.
		timeCreated=pool.time();
		busy = false;
		totalBusyTime=0;
		timeLastUpdate=timeCreated;
	}

	void setBusy(boolean yes) {
		double t = pool.time();
		// The elapsed interval is banked only if the unit was busy. The timestamp moves forward
		// either way, so idle time is never counted.
		if(busy) // add to busy time last bout of business
			totalBusyTime += t - timeLastUpdate; 

		timeLastUpdate = t;
		
		// if an alternative style for the idle/busy state is available, switch shapes here
		if(yes!=busy && shape != otherShape && otherShape!=null) {
			Shape sh = shape;
			shape = otherShape;
			otherShape = sh;
		}
		busy = yes;
	}
	
	void setOtherShape(Shape otherShape) {
		this.otherShape = otherShape;
		if(otherShape!=null) {
			// The alternate shape starts hidden and at the origin until it is swapped in.
			otherShape.setVisible(false);
			otherShape.setPos(0.0,0.0);
		}
	}
	
	@Override
	protected void draw(Panel panel, Graphics2D g, AffineTransform xform, double x, double y,
			double angle, boolean publicOnly) {
		if(networkData!=null) {
			// If resource needs to be drawn at current facility, use precise location.
			// Otherwise - draw in the transport. 
			if(networkData.shown && 
					networkData.location == networkData.home &&
					networkData.x!=Double.POSITIVE_INFINITY  ) {
				x=networkData.x;
				y=networkData.y;
			}
		}
		super.draw(panel, g, xform, x, y, angle, publicOnly);
	}
	
	private static final long serialVersionUID = -3230013263226582187L;
}
