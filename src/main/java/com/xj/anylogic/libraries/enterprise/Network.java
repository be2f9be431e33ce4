package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeLineFill;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Network class allows defining transport networks that move resource units and entities.<br/><br/>
 * To move items between the nodes of a network, 
 * use {@link #moveEntityTo(Entity, ShapeRectangle, NetworkMoveTo)}
 * and {@link #sendUnitsTo(Entity, ResourceUnit[], ShapeRectangle, NetworkSendTo)}. 
 * 
 */
public class Network extends com.xj.anylogic.engine.ActiveObject {
	/**
	 * Shape group that makes up the network. The group must contain rectangles defining the location 
	 * of the items within the network, and lines or polylines connecting these rectangles.
	 */
	public com.xj.anylogic.engine.presentation.ShapeGroup networkGroup;
	public com.xj.anylogic.engine.presentation.ShapeGroup _networkGroup_DefaultValue_xjal() {
		return null;
	}
	public void set_networkGroup(com.xj.anylogic.engine.presentation.ShapeGroup networkGroup) {
		if(networkGroup==this.networkGroup) return;
		this.networkGroup = networkGroup;
		onChange_networkGroup();
		onChange();
	}
	/**
	 * Replacing the group discards all node, index and segment data and the animator, and rebuilds
	 * them from the new group; a null group leaves the network empty.
	 */
	void onChange_networkGroup() {
		destroyAnimator();
		nodes.clear();
		nodeIndexes.clear();
		segments.clear();
		initialized = false;
		initialize();
	}
	/**
	 * Checkbox parameter that defines whether the network's rectangles and lines must be hidden at runtime
	 */
	public boolean hideNetwork;
	public boolean _hideNetwork_DefaultValue_xjal() {
		return true;
	}
	public void set_hideNetwork(boolean hideNetwork) {
		if(hideNetwork==this.hideNetwork) return;
		this.hideNetwork = hideNetwork;
		onChange_hideNetwork();
		onChange();
	}
	void onChange_hideNetwork() {
	}
	/**
	 * Parameter that defines how static resources are drawn over a node of the network: at a random place, at the top-left corner or at the center.
	 */
	public int staticDrawMode;
	public static final int STATIC_DRAW_RANDOM = 0;
	public static final int STATIC_DRAW_TOPLEFT = 1;
	public static final int STATIC_DRAW_CENTER = 2;
	public int _staticDrawMode_DefaultValue_xjal() {
		return STATIC_DRAW_RANDOM;
	}
	public void set_staticDrawMode(int staticDrawMode) {
		if(staticDrawMode==this.staticDrawMode) return;
		this.staticDrawMode = staticDrawMode;
		onChange_staticDrawMode();
		onChange();
	}
	void onChange_staticDrawMode() {
	}
	/**
	 * Checkbox parameter that defines whether resource requests are queued according to the priority function
	 */
	public boolean enablePriorities;
	public boolean _enablePriorities_DefaultValue_xjal() {
		return false;
	}
	public void set_enablePriorities(boolean enablePriorities) {
		if(enablePriorities==this.enablePriorities) return;
		this.enablePriorities = enablePriorities;
		onChange_enablePriorities();
		onChange();
	}
	/**
	 * Priorities decide insertion order in the request queue, so switching them at runtime would
	 * leave a queue ordered by the old rule.
	 */
	void onChange_enablePriorities() {
 
error("enablePriorities cannot be changed dynamically");
	}
	/**
	 * Used only if enablePriorities is set to true. The priority function that determines the priorities of the current network requests.
	 */
	public double priority(Entity entity) {
return 0;
	}
	private ArrayList<ShapeRectangle> nodes = new ArrayList<ShapeRectangle>();
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	private int[][] routingTable;
	private double[][] routeLengths;
	/**
	 * Items shown as part of the background animation, no longer moving
	 */
	private HashSet<AnimatableItem> shownStaticItems = new HashSet<AnimatableItem>();
	private com.xj.anylogic.engine.presentation.Shape animator;
	private Segment[][] routeSegments;
	private static final String stringLookInPresentation = "\nOpen network presentation and look for the highlighted shape(s)";
	private Map<ShapeRectangle, Integer> nodeIndexes;
	private boolean initialized;
	/**
	 * Queue of resource requests issued by {@link NetworkSeize} blocks
	 */
	public ArrayList<Request> requests = new ArrayList<Request>();
	ArrayList<ResourceUnit> unitsNotAtHome = new ArrayList<ResourceUnit>();
	public EventTimeout check = new EventTimeout(this);

	public String getNameOf(EventTimeout _e) {
		if(_e == check) return "check";
		return super.getNameOf(_e);
	}
	public int getModeOf(EventTimeout _e) {
		if(_e == check) return 3;
		return super.getModeOf(_e);
	}
	public double getFirstOccurrenceTime(EventTimeout _e) {
		if(_e == check) return time();
		return super.getFirstOccurrenceTime(_e);
	}
	public double evaluateTimeoutOf(EventTimeout _e) {
		if(_e == check) return 0;
		return super.evaluateTimeoutOf(_e);
	}
	public void executeActionOf(EventTimeout _e) {
		if(_e == check) {
			ArrayList<NetworkResourcePool> reservedpools = new ArrayList<NetworkResourcePool>();
			// Requests are scanned in queue order; a granted request is removed so index stays
			// put, an ungranted one advances it.
			for(int index=0; index<requests.size(); ) {
				Request request = requests.get(index);
				boolean available = true;
				for(int i=0; i<request.pools.size(); i++) {
					int ncanbegranted = request.pools.get(i).idle() - request.pools.get(i).reserved;
					if(ncanbegranted<request.quantities.get(i).intValue()) {
						available = false;
						break;
					}
				}
				// A request that cannot be granted yet reserves its quantities, so later requests
				// in this pass see fewer units and cannot take the units it is waiting for.
				// Example: pool with 3 idle units, first request needs 4 and is blocked, reserved
				// becomes 4, so a second request for 1 sees 3 - 4 = -1 and also waits.
				if(!available) {
					for(int i=0; i<request.pools.size(); i++) {
						NetworkResourcePool pool = request.pools.get(i);
						pool.reserved += request.quantities.get(i).intValue();
						if(!reservedpools.contains(pool))
							reservedpools.add(pool);
					}
					index++;
					continue;
				}
				for(int i=0; i<request.pools.size(); i++) {
					NetworkResourcePool pool = request.pools.get(i);
					int quantity = request.quantities.get(i).intValue();
					pool.grant(request.entity, quantity);
				}
				requests.remove(index);
				request.seizeobject.granted();
			}
			// Reservations only live for one pass of the check; they are reset so the next pass
			// recomputes them from the current queue.
			for(NetworkResourcePool pool: reservedpools) {
				pool.reserved = 0;
			}
			// Runs after all grants: every unit still listed as not at home is marked busy in its
			// pool and sent back to its home node, with the pool as the callback.
			for(ResourceUnit unit: unitsNotAtHome) {
				NetworkResourcePool pool = (NetworkResourcePool)unit.getResourcePool();
				pool.idleUnits.remove(unit);
				pool.busyUnits.addLast(unit);
				unit.setBusy(true);
				pool.updateStats();
				hideStaticItem(unit);
				ShapeRectangle origin = unit.getNetworkLocation();
				ShapeRectangle destination = unit.getNetworkHomeLocation();
				move(null, new ResourceUnit[]{unit}, origin, destination, unit.getNetworkSpeed(), pool);
			}
			// Cleared after the loop so each unit is sent home at most once per check.
			unitsNotAtHome.clear();
			return;
		}
		super.executeActionOf(_e);
	}
	public MovingItem create_MovingItem(
		double dt,
		Entity entity,
		ResourceUnit[] units,
		ShapeRectangle origin,
		ShapeRectangle destination,
		double totalTime,
		com.xj.anylogic.engine.ActiveObject callbackobject
	) {
		return new  MovingItem(this, dt, 
			entity, units, origin, destination, totalTime, callbackobject
		);
	}
	public static class MovingItem extends DynamicEvent {
		private static final long serialVersionUID = 1171754636284L;
		public Entity entity;
		public ResourceUnit[] units;
		public ShapeRectangle origin;
		public ShapeRectangle destination;
		public double totalTime;
		public com.xj.anylogic.engine.ActiveObject callbackobject;
		public MovingItem(
			Network _xjal_owner,
			double dt,
			Entity entity,
			ResourceUnit[] units,
			ShapeRectangle origin,
			ShapeRectangle destination,
			double totalTime,
			com.xj.anylogic.engine.ActiveObject callbackobject
		) {
			super(_xjal_owner, dt);
			this.entity = entity;
			this.units = units;
			this.origin = origin;
			this.destination = destination;
			this.totalTime = totalTime;
			this.callbackobject = callbackobject;
		}
		public void execute() {
			super.execute();
			((Network)getActiveObject()).on_MovingItem_xjal(
				entity,
				units,
				origin,
				destination,
				totalTime,
				callbackobject
			);
		}
	}
	public void on_MovingItem_xjal(
		Entity entity,
		ResourceUnit[] units,
		ShapeRectangle origin,
		ShapeRectangle destination,
		double totalTime,
		com.xj.anylogic.engine.ActiveObject callbackobject
	) {
		// The callback type decides what arrived: an entity for NetworkMoveTo, a unit group for
		// NetworkSendTo, otherwise a single unit returning home to its pool.
		if(callbackobject instanceof NetworkMoveTo) {
			entity.setNetworkLocation(destination);
			showStaticItem(entity);
			((NetworkMoveTo)callbackobject).moved(entity);
			return;
		}
		if(callbackobject instanceof NetworkSendTo) {
			for(ResourceUnit unit: units) {
				unit.setNetworkLocation(destination);
				showStaticItem(unit);
			}
			((NetworkSendTo)callbackobject).moved(entity, units.length);
			return;			
		}
		// Only a unit sent home reaches this point, and those moves always carry exactly one unit.
		ResourceUnit unit = units[0];
		unit.setNetworkLocation(destination);
		showStaticItem(unit);
		((NetworkResourcePool)callbackobject).takeUnitBack(entity, unit, false);
		// A unit back at home may satisfy a waiting request, so the queue is checked again.
		check.restart();
	}

	/**
	 * @return a string representation of this object: its type, name and properties
	 */
	public String toString() {
		String s = getFullName() + ": Network\n";
		s += "  Nodes:\t" + format( nodes.size() )+"\n";
		s += "  Segments:\t" + format( segments.size() )+"\n";
		s += "Items:\n";
		s += "  Moving:\t" + format( nMoving() )+"\n";
		s += "  Static shown:\t" + format( shownStaticItems.size() )+"\n";
		return s;
	}
	/**
	 * @return the number of currently moving items in the network
	 */
	public int nMoving() {
		return getDynamicEvents() == null ? 0 : getDynamicEvents().size();
	}
	private void createNetwork() {
		fillNodesAndSegments(networkGroup);
		fillRoutingTable();
	}
	/**
	 * @return true if the given point is inside the given rectangle, otherwise false
	 */
	private boolean rectangleContainsPoint(ShapeRectangle rect, double px, double py ) {
		AffineTransform at = new AffineTransform();
		at.rotate(-rect.getRotation(), rect.getX(), rect.getY() );
		Point2D.Double np = new Point2D.Double();
		at.transform( new Point2D.Double(px, py), np );
		double x = rect.getX();
		double y = rect.getY();
		double dx = rect.getWidth();
		double dy = rect.getHeight();
		if( x <= np.getX() && np.getX() <= x+dx && y <= np.getY() && np.getY() <= y+dy )
			return true;
		return false;
	}
	/**
	 * @return true if the given rectangles intersect, otherwise false
	 */
	private boolean rectanglesIntersect(ShapeRectangle recta, ShapeRectangle rectb) {
		// create rects
		Rectangle2D.Double r2a = new Rectangle2D.Double(recta.getX(), recta.getY(), recta.getWidth(), recta.getHeight());
		Rectangle2D.Double r2b = new Rectangle2D.Double(rectb.getX(), rectb.getY(), rectb.getWidth(), rectb.getHeight());
		// apply transform
		AffineTransform at = new AffineTransform();
		at.rotate( -recta.getRotation(), recta.getX(), recta.getY() );
		at.rotate( rectb.getRotation(), rectb.getX(), rectb.getY() );
		java.awt.Shape s = at.createTransformedShape(r2b);
		// does it intersect the first one
		return s.intersects(r2a);
	}
	/**
	 * @return the index of the node which contains the given point, or -1 if it is not inside any of the nodes
	 */
	private int findNodeContainingPoint(double x, double y) {
		for(int i=0; i<nodes.size(); i++) {
			if(rectangleContainsPoint(nodes.get(i), x, y))
				return i;
		}
		return -1;
	}
	/**
	 * Makes the given shape visible, draws it in red and, if it belongs to a group, 
	 * marks it with an arrow and a circle.
	 */
	void highLightErrorShape(Shape shape) {
		shape.setVisible(true);
		if(shape instanceof ShapeLineFill) {
			ShapeLineFill slf = (ShapeLineFill)shape;
			slf.setFillColor(null);
			slf.setLineColor(UtilitiesColor.red);
			slf.setLineWidth(2);
		}
		else if( shape instanceof ShapeLine ) {
			ShapeLine sl  = (ShapeLine)shape;
			sl.setColor(UtilitiesColor.red);
			sl.setLineWidth(2);
		}
		if(shape.getGroup() != null) {
			ShapePolyLine arrow = new ShapePolyLine( true, shape.getX() - 3, shape.getY() - 3, null, UtilitiesColor.red, 7, new double[]{0, -5, -7, -15, -18, -9, -13}, new double[]{0, -13, -9, -18, -15, -7, -5}, true, 0, 0 );
			ShapeOval circle = new ShapeOval( true, shape.getX(), shape.getY(), 0, UtilitiesColor.red, null, 5, 5, 1.0, 0 );
			shape.getGroup().add(arrow);
			shape.getGroup().add(circle);
		}
	}
	/**
	 * Every rectangle in the group becomes a node and every line or polyline becomes one or more
	 * segments. Nodes must be collected first, because segment ends are resolved against them.
	 */
	private void fillNodesAndSegments(ShapeGroup group) {

		ArrayList shapes = group.getShapes();

		// add nodes
		for(Object sh: shapes) {
			if(sh instanceof ShapeRectangle) {
				ShapeRectangle rect = (ShapeRectangle)sh;
				nodes.add(rect);
				nodeIndexes.put(rect, nodes.size() - 1);
				if(hideNetwork)
					rect.setVisible(false);
			}
		}

		// find intersecting nodes and report errors
		for(int i=0; i<nodes.size(); i++) {
			for(int j=i+1; j<nodes.size(); j++) {
				ShapeRectangle recti = nodes.get(i);
				ShapeRectangle rectj = nodes.get(j);
				if(rectanglesIntersect(recti, rectj)) {
					highLightErrorShape(recti);
					highLightErrorShape(rectj);
					error("Node rectangles intersect: '" + recti.getName() + "' and '" + rectj.getName() + "' " + stringLookInPresentation);
				}
			}
		}

		for(Object sh: shapes) {
			if(sh instanceof ShapePolyLine) {
				ShapePolyLine poly = (ShapePolyLine) sh;
				if(hideNetwork)
					poly.setVisible(false);
				if(findNodeContainingPoint(poly.getX(), poly.getY()) < 0) {
					highLightErrorShape(poly);
					error("The start point of polyline '" + poly.getName() + "' is not inside a node" + stringLookInPresentation);
				}
				// A polyline is split into one segment per stretch between consecutive points
				// lying inside nodes; points outside nodes are intermediate bends. Example: points
				// in A, free, in B, in C give segments A-B and B-C.
				for(int istart=0; istart<poly.getNPoints()-1; )  {
					int iNodeStart = findNodeContainingPoint(poly.getX() + poly.getPointDx(istart), poly.getY() + poly.getPointDy(istart));
					int iNodeEnd = -1;
					int iPtStart = istart;
					int iPtEnd = -1;
					int iend;
					for(iend=istart+1; iend<poly.getNPoints(); iend++) {
						iNodeEnd = findNodeContainingPoint(poly.getX() + poly.getPointDx(iend), poly.getY() + poly.getPointDy(iend));
						if(iNodeEnd >= 0) {
							iPtEnd = iend;
							break;
						}
					}

					// This also matches when the start point is outside every node and no later
					// point is inside one (both -1); istart does not advance in the error
					// branches, so those rely on error() not returning.
					if(iNodeEnd == iNodeStart) {
						highLightErrorShape(poly);
						highLightErrorShape(nodes.get(iNodeEnd));
						error("Polyline '" + poly.getName() + "' has two points inside one node '" + nodes.get(iNodeEnd).getName() + "' " + stringLookInPresentation);
					} else if(iNodeEnd < 0) {
						highLightErrorShape(poly);
						error("Polyline '" + poly.getName() + "' end point is not inside a node" + stringLookInPresentation);
					} else {
						Segment segment = new Segment(iNodeStart, iNodeEnd, poly, iPtStart, iPtEnd);
						segments.add(segment);
						istart = iend;
					}
				}
			} else if(sh instanceof ShapeLine) {
				ShapeLine line = (ShapeLine) sh;
				if(hideNetwork)
					line.setVisible(false);
				// Either end outside a node or both ends in one node is reported as an error; the
				// segment is created only on the assumption that error() does not return.
				int iNodeStart = findNodeContainingPoint(line.getX(), line.getY());
				if(iNodeStart < 0) {
					highLightErrorShape(line);
					error("Line '" + line.getName() + "' start point is not inside a node" + stringLookInPresentation);
				}

				int iNodeEnd = findNodeContainingPoint(line.getX() + line.getDx(), line.getY() + line.getDy());
				if(iNodeEnd < 0) {
					highLightErrorShape(line);
					error("Line '" + line.getName() + "' end point is not inside a node" + stringLookInPresentation);
				}

				if(iNodeEnd == iNodeStart) {
					highLightErrorShape(line);
					highLightErrorShape(nodes.get(iNodeEnd));
					error("Line '" + line.getName() + "' cannot start and end in the same node '" + nodes.get(iNodeEnd).getName() + "' " + stringLookInPresentation);
				}

				Segment segment = new Segment(iNodeStart, iNodeEnd, line);
				segments.add(segment);

			}
		}

		// check for duplicate segments
		for(int i=0; i<segments.size(); i++) {
			for(int j=i+1; j<segments.size(); ) {
				Segment si = segments.get(i);
				Segment sj = segments.get(j);
				if(si.iNodeStart == sj.iNodeStart && si.iNodeEnd == sj.iNodeEnd || si.iNodeStart == sj.iNodeEnd && si.iNodeEnd == sj.iNodeStart ) {
					// duplicate found
					segments.remove(j);
					traceln("Warning: removed duplicate segment between nodes '" + nodes.get(si.iNodeStart).getName() + "' and '" + nodes.get(si.iNodeEnd).getName() + "'");
				} else 
					j++;
			}
		}
	}
	/**
	 * Creates shortest routes between all nodes by repeatedly extending routes 
	 * through neighbouring nodes until no route can be shortened any more.
	 */
	private void fillRoutingTable() {
		final int n = nodes.size();
		routingTable = new int[n][n];
		routeLengths = new double[n][n];
		routeSegments = new Segment[n][n];
		// Sized n per node because a node cannot have more neighbours than nodes, assuming
		// duplicate segments were already removed.
		int[][] neighbors = new int[n][n];
		int[] nNeighbors = new int[n];
		for(int f=0; f<n; f++) {
			for(int t=0; t<n; t++) {
				if(f != t) {
					routeLengths[f][t] = Double.POSITIVE_INFINITY;
				}
				else {
					routingTable[f][t] = f;
					routeLengths[f][t] = 0;
				}
			}
		}
		for(int i=0; i<segments.size(); i++) {
			Segment s = segments.get(i);
			final int f = s.iNodeStart, t = s.iNodeEnd;
			routingTable[f][t] = t;
			routeLengths[f][t] = s.length;
			routeSegments[f][t] = s;
			routingTable[t][f] = f;
			routeLengths[t][f] = s.length;
			routeSegments[t][f] = s;
			neighbors[f][nNeighbors[f]] = t;
			nNeighbors[f]++;
			neighbors[t][nNeighbors[t]] = f;
			nNeighbors[t]++;
		}
		// Relaxation repeats until a full pass changes nothing. routingTable[f][t] stores the next
		// hop from f toward t, and routeSegments[f][t] stores the first segment of that route.
		// Pairs that stay at infinity are unreachable.
		for(;;) {
			boolean changed = false;
			for(int f=0; f<n; f++) {
				for(int k=0; k<nNeighbors[f]; k++) {
					int fn = neighbors[f][k];
					for(int t=0; t<n; t++) {
						if(t != f && t != fn) {
							if(routeLengths[f][fn] + routeLengths[fn][t] < routeLengths[f][t] ) {
								routingTable[f][t] = routingTable[f][fn];
								routeLengths[f][t] = routeLengths[f][fn] + routeLengths[fn][t];
								routeSegments[f][t] = routeSegments[f][fn];
								changed = true;
							}
						}
					}
				}
			}
			if(!changed)
				break;
		}		
	}
	/**
	 * Sends the given entity to the given destination node of the network
	 * @param entity the entity that moves in the network 
	 * @param destination a rectangle defining the location within network where the entity should be moved
	 * @param callbackobject the object (e.g. a {@link NetworkMoveTo} block), whose method will report when the entity has arrived at its destination 
	 */
	void moveEntityTo(Entity entity, ShapeRectangle destination, NetworkMoveTo callbackobject) {
		ShapeRectangle origin = entity.getNetworkLocation();
		if(origin == destination) {
			callbackobject.moved(entity);
			return;
		}
		hideStaticItem(entity);
		move(entity, null, origin, destination, entity.getNetworkSpeed(), callbackobject);
	}
	/**
	 * The animator is a shape added into the network group itself, so it is drawn in the group's
	 * coordinates and removed again in destroyAnimator.
	 */
	private void setupAnimator() {
		animator = new Shape() {
			private static final long serialVersionUID = -4217082650187519191L;

			public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	
				// draw the items that are shown as static (on top of the nodes, not moving)
				for(AnimatableItem item: shownStaticItems) {
					ShapeRectangle node = item.getNetworkLocation();
					double x = node.getX();
					double y = node.getY();
					switch(staticDrawMode) {
					case Network.STATIC_DRAW_CENTER:
						x += node.getWidth() / 2;
						y += node.getHeight() / 2;
						break;
					// The offset comes from the item's hash, so an item is drawn at the same spot
					// in a node every frame. High and low 16 bits give x and y.
					case Network.STATIC_DRAW_RANDOM:
						int hash = item.hashCode();
						x += Math.abs( hash >> 16 ) % node.getWidth();
						y += Math.abs( hash << 16 >> 16 ) % node.getHeight();
						break;
					default:
						break;
					}
					// The rotation is undone right after drawing, so the shared transform is
					// unchanged for the next item.
					xform.rotate(node.getRotation(), node.getX(), node.getY());
					item.draw(panel, g, xform, x, y, 0.0, publicOnly);
					xform.rotate(-node.getRotation(), node.getX(), node.getY());
				}
	
				if(getDynamicEvents() == null)
					return;
				
				for(DynamicEvent dyne: getDynamicEvents()) {
					MovingItem mi = (MovingItem) dyne;
					Integer f = nodeIndexes.get(mi.origin);
					if(f == null)
						error("The origin node of a currently moving item is no longer in the network");
					Integer t = nodeIndexes.get(mi.destination);
					if(t == null)
						error("The destination node of a currently moving item is no longer in the network");
					// Distance covered grows linearly with elapsed time. Example: a route of 100
					// with rest 30 of total 40 gives 100 * (1 - 0.75) = 25.
					double lcompleted = routeLengths[f][t] * (1 - mi.getRest() / mi.totalTime);
					Segment s = routeSegments[f][t];
					double lsegstart = 0;
					double lsegend = s.length;
					boolean donotdraw = false;
					// Walks along next hops until reaching the segment that contains the covered
					// distance; lsegstart is where that segment begins on the route.
					while(lsegend < lcompleted) {
						f = routingTable[f][t];
						if(f.equals(t)) {
							// possible when lcompleted is too close to the destination node
							donotdraw = true;
							break;
						}
						s = routeSegments[f][t];
						lsegstart = lsegend;
						lsegend += s.length;
					}
					if(donotdraw)
						continue;
					// The same segment serves both directions, so direction is found by comparing
					// its start node with the current node.
					boolean forward = s.iNodeStart == f;
					if(mi.callbackobject instanceof NetworkMoveTo) {
						s.drawItem(panel, g, xform, publicOnly, mi.entity, lcompleted - lsegstart, forward);
						continue;
					}
					for(ResourceUnit unit: mi.units) {
						s.drawItem(panel, g, xform, publicOnly, unit, lcompleted - lsegstart, forward);
					}
				}
		
			}
	
			public boolean contains(double x, double y) {
				return false;
			}
		};
		networkGroup.add(animator);
	}
	private void destroyAnimator() {
		if(animator != null)
			animator.getGroup().remove(animator);
		animator = null;
	}
	/**
	 * Marks the given item as static (to be drawn at its location node until it starts moving)
	 */
	void showStaticItem(AnimatableItem item) {
		if(shownStaticItems.contains(item))
			error("Trying to display the item '" + item + "' as static while it is already displayed.\n" +
			    "This may be caused e.g. by the same item moved twice simultaneously");
		shownStaticItems.add(item);
		item.setNetworkShown(true);
	}
	/**
	 * Hides the representation of this item at its static node 
	 */
	void hideStaticItem(AnimatableItem item) {
		shownStaticItems.remove(item);
		item.setNetworkShown(false);
	}
	private static class Request implements Serializable {
	    private static final long serialVersionUID = 1053541477453926303L;

		/**
		 * The NetworkSeize block that issued this request
		 */
		NetworkSeize<?> seizeobject;
		/**
		 * The entity that requested the resources
		 */
		Entity entity;
		/**
		 * The resource pools that contain the requested units
		 */
		ArrayList<NetworkResourcePool<?>> pools;
		/**
		 * The quantities of resources that need to be granted from each pool. Must have the same length as pools.
		 */
		ArrayList<Integer> quantities;
		
		Request(NetworkSeize<?> seizeobject, Entity entity, ArrayList<NetworkResourcePool<?>> pools, ArrayList<Integer> quantities) {
			this.seizeobject = seizeobject;
			this.entity = entity;
			this.pools = pools;
			this.quantities = quantities;
		}
	}
	/**
	 * Called by a NetworkSeize block when the seize block is receiving a resource request from a new entity 
	 */
	void request(NetworkSeize seizeobject, Entity entity, NetworkResourcePool[] resources) {
		// remove the possible multiple entries of the same resource pool:
		ArrayList<NetworkResourcePool<?>> rpools = new ArrayList<NetworkResourcePool<?>>(); 
		ArrayList<Integer> rquantities = new ArrayList<Integer>(); 
		for(NetworkResourcePool rpool: resources) {
			int index = rpools.indexOf(rpool);
			if(index < 0) { 
				if(rpool.port.getNetwork() != this)
					error("caused by " + seizeobject.getFullName() + "\nThe requested resource pool does not belong to this network: " + rpool.getFullName());
				rpools.add(rpool);
				rquantities.add(1);
			}
			else {
				rquantities.set(index, rquantities.get(index) + 1);
			}
		}
		Request req = new Request(seizeobject, entity, rpools, rquantities);
		if(enablePriorities && !requests.isEmpty()) {
			double prio = priority(entity);
			// we assume requests in the queue are ordered by the priority value from high to low
			int i;
			for(i=0; i<requests.size() && priority(requests.get(i).entity) >= prio; ++i) {}
			requests.add(i, req);
		}
		else {
			requests.add(req);
		}
		//process immediately: if this request cannot be granted yet, the following ones will still be considered
		check.restart();
	}
	/**
	 * Removes the resource units from the entity, and makes them move to their home locations
	 */
	void release(Entity entity, ResourceUnit[] units, boolean movingGoHome) {
		for(ResourceUnit unit: units) {
			NetworkResourcePool pool = (NetworkResourcePool) unit.getResourcePool();
			pool.takeUnitBack(entity, unit, movingGoHome);
		}
		check.restart();
	}
	/**
	 * Cancels the request for the resource units.
	 */
	void cancel(Entity entity) {
		for(int i=0; i<requests.size(); i++) {
			Request request = requests.get(i);
			if(request.entity == entity) {
				requests.remove(i);
				check.restart();
				break;
			}
		}
	}
	/**
	 * If the units are of moving resources, moves them to the destination (entity can be null).
	 * If the units are portable, moves the both units and entity to the destination
	 * (then entity is not null).
	 * Units with different origins are sent in separate groups.
	 */
	void sendUnitsTo(Entity entity, ResourceUnit[] units, ShapeRectangle destination, NetworkSendTo callbackobject) {
		ShapeRectangle origin0 = units[0].getNetworkLocation();
		boolean sameorigin = true;
		for(ResourceUnit unit: units) {
			if(unit.getNetworkLocation() != origin0) {
				sameorigin  = false;
				break;
			}
		}
		// Grouped units are nulled out in the caller's array so they are not grouped again, which
		// changes the array that was passed in.
		if(!sameorigin) {
			for(int i=0; i<units.length; i++) {
				ResourceUnit unit = units[i];
				if(unit==null) continue;
				ShapeRectangle origini = unit.getNetworkLocation();
				int n=1;
				for(int j=i+1; j<units.length; j++) {
					if(units[j] != null && units[j].getNetworkLocation() == origini)
						n++;
				}
				ResourceUnit[] unitgroup = new ResourceUnit[n];
				int k=0;
				for(int j=i; j<units.length; j++) {
					if(units[j] != null && units[j].getNetworkLocation() == origini) {
						unitgroup[k] = units[j];
						units[j] = null;
						k++;
					}
				}
				sendUnitGroupTo(entity, unitgroup, destination, callbackobject);
			}
		}
		else {
			sendUnitGroupTo(entity, units, destination, callbackobject);
		}
	}
	/**
	 * Used by functions like sendUnitsTo, moveEntityTo and when a resource unit 
	 * must return to its home location
	 */
	private void move(Entity entity, ResourceUnit[] units, ShapeRectangle origin, ShapeRectangle destination, double speed, ActiveObject callbackobject) {
		Integer iorigin = nodeIndexes.get(origin);
		if(iorigin == null) {
			highLightErrorShape(origin);
			error("caused by " + callbackobject.getFullName() +
				"\nThe origin node '" + origin.getName() + "' is not in the network" + stringLookInPresentation);
		}
		Integer idestination = nodeIndexes.get(destination);
		if(idestination == null) {
			highLightErrorShape(destination);
			error("caused by " + callbackobject.getFullName() +
				"\nThe destination node '" + destination.getName() + "' is not in the network" + stringLookInPresentation);
		}
		double length = routeLengths[iorigin][idestination];
		if(length == Double.POSITIVE_INFINITY) {
			highLightErrorShape(origin);
			highLightErrorShape(destination);
			error("caused by " + callbackobject.getFullName() +
				"\nThe destination node '" + destination.getName() + "' is unreachable from the origin node '" + origin.getName() + "' " + stringLookInPresentation);
		}
		double dt = length / speed;
		create_MovingItem(dt, entity, units, origin, destination, dt, callbackobject);
	}
	/**
	 * Takes a group of units with the same origin point and makes it move to the destination. 
	 */
	private void sendUnitGroupTo(Entity entity, ResourceUnit[] units, ShapeRectangle destination, NetworkSendTo callbackobject) {
		ShapeRectangle origin = units[0].getNetworkLocation();
		// A group moves at the speed of its slowest moving unit; portable units do not affect
		// speed.
		double speed = Double.POSITIVE_INFINITY;
		boolean canmove = false;
		for(ResourceUnit unit: units) {
			int type = ((NetworkResourcePool)unit.getResourcePool()).type;
			if(type == Network.RESOURCE_STATIC)
				error("caused by " + callbackobject.getFullName() +
					"\nStatic resource unit cannot be sent to a new location");
			if(type == Network.RESOURCE_MOVING) {
				canmove = true;
				speed = Math.min(speed, unit.getNetworkSpeed());
			}
		}
		if(!canmove)
			error("caused by " + callbackobject.getFullName() + "\nPortable resource unit(s) cannot be sent without a moving resource");
		// This check comes after the type checks, so invalid groups are reported even when no move
		// is needed.
		if(origin == destination) {
			callbackobject.moved(entity, units.length);
			return;
		}
		for(ResourceUnit unit: units) {
			hideStaticItem(unit);
		}
		move(entity, units, origin, destination, speed, callbackobject);
	}
	/**
	 * Useful when a resource unit is interrupted from a network transport
	 * @return the node rectangle containing the point x,y or null, if there is no such rectangle
	 */
	ShapeRectangle findNodeRectangleContainingPoint(double x, double y) {
		int i = findNodeContainingPoint(x, y);
		return i < 0 ? null : nodes.get(i);
	}
	/**
	 * Call this method to update network data after the user changes the network group at runtime.
	 * User should never change the group's shapes directly, but should replace the
	 * whole group at once.
	 */
	public void refreshNetwork() {
		ShapeGroup group = networkGroup;
		set_networkGroup(null);
		set_networkGroup(group);
	}
	/**
	 * Fills in the position of the given item at this moment: if it is static it will be the 
	 * position within node (or the home position of resource unit). If it is moving, the position on 
	 * one of the network segments will be returned.
	 */
	void fillPosition(AnimatableItem item, Position pos) {
		// A moving item is located through its move event. If no event carries the item, or the
		// covered distance has reached the destination, pos is left unchanged.
		if(!shownStaticItems.contains(item)) {
			MovingItem mi = null;
			for(DynamicEvent dyne: getDynamicEvents()) {
				mi = (MovingItem) dyne;
				boolean itemfound = mi.entity == item;
				if(!itemfound && mi.units != null) {
					for(ResourceUnit u: mi.units) {
						if(u == item) {
							itemfound = true;
							break;
						}
					}
				}
				if(!itemfound) 
					continue;
				
				Integer f = nodeIndexes.get(mi.origin);
				if(f == null)
					error("The origin node of a currently moving item is no longer in the network");
				Integer t = nodeIndexes.get(mi.destination);
				if(t == null)
					error("The destination node of a currently moving item is no longer in the network");
				double lcompleted = routeLengths[f][t] * (1 - mi.getRest() / mi.totalTime);
				Segment s = routeSegments[f][t];
				double lsegstart = 0;
				double lsegend = s.length;
				while(lsegend < lcompleted) {
					f = routingTable[f][t];
					if(f.equals(t)) {
						// possible when lcompleted is too close to the destination node
						return;
					}
					s = routeSegments[f][t];
					lsegstart = lsegend;
					lsegend += s.length;
				}
				boolean forward = s.iNodeStart == f;
				s.fillPosition(pos, lcompleted - lsegstart, forward);
				return;
			}
			return;
		}
		// the item is not moving but displayed as static
		ShapeRectangle node = item.getNetworkLocation();
		// A resource unit at home with a stored position uses that position, and infinity marks
		// "none stored". Otherwise the hash-based offset is used, the same one the animator uses
		// for random mode.
		if(item instanceof ResourceUnit && item.networkData.location == item.networkData.home && item.networkData.x != Double.POSITIVE_INFINITY) {
			// a resource unit at its home location with a stored position is placed at that position
			pos.x = item.networkData.x;
			pos.y = item.networkData.y;
		}
		else {
			int hash = item.hashCode();
			pos.x = node.getX() + Math.abs( hash >> 16 ) % node.getWidth();
			pos.y = node.getY() + Math.abs( hash << 16 >> 16 ) % node.getHeight();
		}
		pos.angle = 0;
	}
	/**
	 * Creates the runtime representation of the network. Called on model startup.
	 * Subsequent calls do nothing until the network group is changed.
	 */
	void initialize() {
		if(initialized)
			return;
		if(networkGroup != null) {
			createNetwork();
			setupAnimator();
		}
		initialized = true;
	}
	/**
	 * Calculates the distance along the network links between the two given nodes
	 */
	public double distanceBetween(ShapeRectangle from, ShapeRectangle to) {
		Integer ifrom = nodeIndexes.get(from); 
		if(ifrom == null)
			error("The node '" + from.getName() + "' is not in the network, cannot calculate distance");
		Integer ito = nodeIndexes.get(to); 
		if(ito == null)
			error("The node '" + to.getName() + "' is not in the network, cannot calculate distance");
		return routeLengths[ifrom][ito];
	}

	static final Color _line_LineColor = new Color(-14990678, true);

static final Color _line1_LineColor = new Color(-14990678, true);

static final Color _line2_LineColor = new Color(-14990678, true);

static final Color _line3_LineColor = new Color(-14990678, true);

static final Color _line4_LineColor = new Color(-14990678, true);

static final Color _line5_LineColor = new Color(-14990678, true);

static final Color _line6_LineColor = new Color(-14990678, true);

static final Color _line7_LineColor = new Color(-14990678, true);

static final Color _line8_LineColor = new Color(-14990678, true);

static final Color _oval_LineColor = new Color(-14990678, true);

static final Color _oval4_LineColor = new Color(-14990678, true);

static final Color _oval5_LineColor = new Color(-14990678, true);

static final Color _oval8_LineColor = new Color(-14990678, true);

static final Color _oval7_LineColor = new Color(-14990678, true);

static final Color _oval6_LineColor = new Color(-14990678, true);


	static final int _line = 1;
static final int textNMoving = 2;
static final int clickSensitiveArea = 3;
static final int _line1 = 4;
static final int _line2 = 5;
static final int _line3 = 6;
static final int _line4 = 7;
static final int _line5 = 8;
static final int _line6 = 9;
static final int _line7 = 10;
static final int _line8 = 11;
static final int oval = 12;
static final int oval4 = 13;
static final int oval5 = 14;
static final int oval8 = 15;
static final int oval7 = 16;
static final int oval6 = 17;

	static final int presentation = 0;

	static final int[] _icon_content = new int[] {
			_line,
			textNMoving,
			clickSensitiveArea,
			_line1,
			_line2,
			_line3,
			_line4,
			_line5,
			_line6,
			_line7,
			_line8,
			oval,
			oval4,
			oval5,
			oval8,
			oval7,
			oval6
	};
	static final int icon = -1;
	
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch(_shape) {
		case clickSensitiveArea:
			{
				return true;
		}
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}
	
	public int[] getShapeGroupContent(int _shape) {
		switch(_shape) {
		case icon:
			return _icon_content;
		}
		return super.getShapeGroupContent(_shape);
	}
	
	public String getNameOfShape(int _shape) {
		switch(_shape) {
		case textNMoving:
			return "textNMoving";
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case oval:
			return "oval";
		case oval4:
			return "oval4";
		case oval5:
			return "oval5";
		case oval8:
			return "oval8";
		case oval7:
			return "oval7";
		case oval6:
			return "oval6";
		}
		return super.getNameOfShape(_shape);
	}
	
	public int getShapeType(int _shape) {
		switch(_shape) {
		case presentation:
			return 0;
		case icon:
			return 0;
		case textNMoving:
			return 9;
		case clickSensitiveArea:
			return 7;
		case oval:
			return 8;
		case oval4:
			return 8;
		case oval5:
			return 8;
		case oval8:
			return 8;
		case oval7:
			return 8;
		case oval6:
			return 8;
		}
		return super.getShapeType(_shape);
	}
	
	public double getShapeX(int _shape, int index) {
		switch(_shape) {
		case textNMoving:
			return 54.0;
		case clickSensitiveArea:
			return 39.0;
		case oval:
			return 40.0;
		case oval4:
			return 50.0;
		case oval5:
			return 40.0;
		case oval8:
			return 50.0;
		case oval7:
			return 60.0;
		case oval6:
			return 60.0;
		}
		return super.getShapeX(_shape, index);
	}
	
	public double getShapeY(int _shape, int index) {
		switch(_shape) {
		case textNMoving:
			return 18.0;
		case clickSensitiveArea:
			return 24.0;
		case oval:
			return 30.0;
		case oval4:
			return 25.0;
		case oval5:
			return 40.0;
		case oval8:
			return 35.0;
		case oval7:
			return 40.0;
		case oval6:
			return 30.0;
		}
		return super.getShapeY(_shape, index);
	}
	
	public Color getShapeLineColor(int _shape, int index) {
		switch(_shape) {
		case clickSensitiveArea:
			return null;
		case oval:
			return _oval_LineColor;
		case oval4:
			return _oval4_LineColor;
		case oval5:
			return _oval5_LineColor;
		case oval8:
			return _oval8_LineColor;
		case oval7:
			return _oval7_LineColor;
		case oval6:
			return _oval6_LineColor;
		}
		return super.getShapeLineColor(_shape, index);
	}
	
	public Color getShapeFillColor(int _shape, int index) {
		switch(_shape) {
		case textNMoving:
			return UtilitiesColor.green;
		case clickSensitiveArea:
			return null;
		case oval:
			return UtilitiesColor.royalBlue;
		case oval4:
			return UtilitiesColor.royalBlue;
		case oval5:
			return UtilitiesColor.royalBlue;
		case oval8:
			return UtilitiesColor.royalBlue;
		case oval7:
			return UtilitiesColor.royalBlue;
		case oval6:
			return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(_shape, index);
	}
	
	public int getShapeLineStyle(int _shape, int index) {
		switch(_shape) {
		case clickSensitiveArea:
			return 0;
		case oval:
			return 0;
		case oval4:
			return 0;
		case oval5:
			return 0;
		case oval8:
			return 0;
		case oval7:
			return 0;
		case oval6:
			return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	
	public double getShapeWidth(int _shape, int index) {
		switch(_shape) {
		case clickSensitiveArea:
			return 22.0;
		case oval:
			return 4.0;
		case oval4:
			return 4.0;
		case oval5:
			return 4.0;
		case oval8:
			return 4.0;
		case oval7:
			return 4.0;
		case oval6:
			return 4.0;
		}
		return super.getShapeWidth(_shape, index);
	}
	
	public double getShapeHeight(int _shape, int index) {
		switch(_shape) {
		case clickSensitiveArea:
			return 21.0;
		case oval:
			return 4.0;
		case oval4:
			return 4.0;
		case oval5:
			return 4.0;
		case oval8:
			return 4.0;
		case oval7:
			return 4.0;
		case oval6:
			return 4.0;
		}
		return super.getShapeHeight(_shape, index);
	}
	
	public double getShapeRadiusX(int _shape, int index) {
		switch(_shape) {
		case clickSensitiveArea:
			return 5.0;
		case oval:
			return 2.0;
		case oval4:
			return 2.0;
		case oval5:
			return 2.0;
		case oval8:
			return 2.0;
		case oval7:
			return 2.0;
		case oval6:
			return 2.0;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	
	public double getShapeRadiusY(int _shape, int index) {
		switch(_shape) {
		case clickSensitiveArea:
			return 5.0;
		case oval:
			return 2.0;
		case oval4:
			return 2.0;
		case oval5:
			return 2.0;
		case oval8:
			return 2.0;
		case oval7:
			return 2.0;
		case oval6:
			return 2.0;
		}
		return super.getShapeRadiusY(_shape, index);
	}
	
	public Object getShapeText(int _shape, int index) {
		switch(_shape) {
		case textNMoving:
			return format(nMoving());
		}
		return super.getShapeText(_shape, index);
	}
	
	public Font getShapeFont(int _shape, int index) {
		switch(_shape) {
		case textNMoving:
			return _textNMoving_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	
	public int getShapeTextAlignment(int _shape, int index) {
		switch(_shape) {
		case textNMoving:
			return 0;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	ShapeLine line = new ShapeLine(true, 40, 30, _line_LineColor, 20, 10, 1.0, 0);
	ShapeLine line1 = new ShapeLine(true, 50, 25, _line1_LineColor, 10, 5, 1.0, 0);
	ShapeLine line2 = new ShapeLine(true, 40, 40, _line2_LineColor, 10, 5, 1.0, 0);
	ShapeLine line3 = new ShapeLine(true, 40, 30, _line3_LineColor, 10, -5, 1.0, 0);
	ShapeLine line4 = new ShapeLine(true, 40, 40, _line4_LineColor, 20, -10, 1.0, 0);
	ShapeLine line5 = new ShapeLine(true, 50, 45, _line5_LineColor, 10, -5, 1.0, 0);
	ShapeLine line6 = new ShapeLine(true, 60, 40, _line6_LineColor, 0, -10, 1.0, 0);
	ShapeLine line7 = new ShapeLine(true, 40, 40, _line7_LineColor, 0, -10, 1.0, 0);
	ShapeLine line8 = new ShapeLine(true, 50, 50, _line8_LineColor, 0, -25, 1.0, 0);
	
	public Object getPersistentShape(int _shape) {
		switch(_shape) {
		case _line:
			return line;
		case _line1:
			return line1;
		case _line2:
			return line2;
		case _line3:
			return line3;
		case _line4:
			return line4;
		case _line5:
			return line5;
		case _line6:
			return line6;
		case _line7:
			return line7;
		case _line8:
			return line8;
		}
		return null;
	}
	
	// Fonts
	static final Font _textNMoving_Font = new Font("SansSerif", Font.PLAIN, 8);

	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel, _g, 50, 50, -40, 0, null, access);
		if(!_publicOnly) drawParameter(_panel, _g, 350, 150, 10, 0, "staticDrawMode", staticDrawMode, false);
		if(!_publicOnly) drawPlainVariable(_panel, _g, 200, 950, 10, 0, "stringLookInPresentation", stringLookInPresentation, true);
		if(!_publicOnly) drawPlainVariable(_panel, _g, 200, 250, 10, 0, "nodeIndexes", nodeIndexes, false);
		if(!_publicOnly) drawPlainVariable(_panel, _g, 200, 100, 10, 0, "initialized", initialized, false);
		if(!_publicOnly) drawCollection(_panel, _g, 50, 750, 10, 0, "unitsNotAtHome", unitsNotAtHome);
		if(!_publicOnly) drawFunction(_panel, _g, 500, 150, 10, 0, "refreshNetwork");
		if(!_publicOnly) drawFunction(_panel, _g, 200, 1200, 10, 0, "fillPosition");
		if(!_publicOnly) drawFunction(_panel, _g, 200, 50, 10, 0, "initialize");
		if(!_publicOnly) drawFunction(_panel, _g, 500, 200, 10, 0, "distanceBetween");
	}

	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly) {
		if(!publicOnly && modelElementContains(x, y, 350, 150)) {
			panel.addInspect(350, 150, this, "staticDrawMode");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 200, 950)) {
			panel.addInspect(200, 950, this, "stringLookInPresentation");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 200, 250)) {
			panel.addInspect(200, 250, this, "nodeIndexes");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 200, 100)) {
			panel.addInspect(200, 100, this, "initialized");
			return true;
		}
		if(!publicOnly && modelElementContains(x, y, 50, 750)) {
			panel.addInspect(50, 750, this, "unitsNotAtHome");
			return true;
		}
		if(modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "access");
			return true;
		}
		return false;
	}

	/**
	 * Values for the type of resource.
	 * Static resources cannot be sent to a new location.
	 * Moving resources move along the network's segments.  
	 * Portable resources can only be sent together with a moving resource. 
	 */
	public static final int RESOURCE_STATIC = 0;
	public static final int RESOURCE_MOVING = 1;
	public static final int RESOURCE_PORTABLE = 2;
	/**
	 * Port provides access to this network's resources.
	 */
	public NetworkResourceAccessPort access = new NetworkResourceAccessPort(this);
	private static final long serialVersionUID = 1171816681214L;

	public String getNameOf(Port<?,?> _p) {
		if(_p == access) return "access";
		return null;
	}

	/**
	 * Creates an {@link ActiveObject} with given owner and places it into the collection if not null.
	 * @param engine engine of the {@link ActiveObject}
	 * @param owner owner of this active object
	 * @param collection collection to add the active object
	 */
	public Network(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Network> collection) {
		super(engine, owner, collection);
	}
	/**
	 * Defines default values of this {@link ActiveObject}'s variables and calls {@link #onCreate()}.
	 */
	public void create() {
		nodeIndexes = new HashMap<ShapeRectangle, Integer>();
		initialized = false;
		assignInitialConditions();
		onCreate();
	}
	/**
	 * Starts execution of the {@link ActiveObject}.
	 * @see #onStartup()
	 */
	public void start() {
		check.start();
		onStartup();
	}
	/**
	 * Registers the access port and initializes the network.
	 */
	public void onStartup() {
		access.register();
		initialize();
	}
	/**
	 * Stops the check event, unregisters the access port and removes the animator from the network group.
	 */
	public void onDestroy() {
		super.onDestroy();
		check.onDestroy();
		access.unregister();
		destroyAnimator();
	}

	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	/**
	 * Ports and events are reattached to this object after deserialization before the engine
	 * finishes restoring custom data.
	 */
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		{
			access.restoreOwner(this);
			check.restoreOwner(this);
			finishReadObject_xjal(_stream, Network.class);
		}
	}

}
