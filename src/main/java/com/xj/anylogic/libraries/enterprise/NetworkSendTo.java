package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A block that sends resource units of an entity through a network to a destination.
 * <p>
 *  The destination is chosen by {@link #destinationType}: a node, the entity location,
 *  or the location or home of a resource unit possessed by the entity.
 * </p>
 * <p>
 *  The units of the resource pools returned by {@link #resources(Entity)} are sent to
 *  the destination. If this method returns null or an empty array, no units are sent.
 *  The entity leaves the block from the <code>out</code> port once all sent units have arrived.
 * </p>
 */
public class NetworkSendTo<T extends Entity> extends ActiveObject {

	/**
	 * Type of the destination.
	 * Value should be one of 
	 * <code>DEST_NODE, DEST_ENTITY, DEST_RESOURCE, DEST_RESOURCE_HOME</code>
	 */
	public int destinationType;

	/**
	 * Set of resource pools whose units, possessed by the entity, are sent to the destination.
	 * The units must be present in the network resource units of the entity.
	 * Null or zero-length array indicates nothing to send.
	 */
	public NetworkResourcePool[] resources(T entity) {
		// Default returns null, which makes the entity pass through without sending anything;
		// subclasses override this to name the pools.
		return null;
	}

	/**
	 * Default value of the parameter {@link #destinationType}.
	 */
	public int _destinationType_DefaultValue_xjal() {
		return DEST_NODE;
	}

	/**
	 * Set value of the parameter {@link #destinationType}.
	 */
	public void set_destinationType(int _p) {
		// Setting the same value is a no-op, so the change hooks and the inMonitor re-evaluation
		// fire only on a real change.
		if( _p == destinationType )
			return;
		destinationType = _p;
		onChange_destinationType();
		onChange();
	}

	void onChange_destinationType() {
	}

	/**
	 * This method will be called to obtain the destination node if {@link #destinationType} is <code>DEST_NODE</code>. 
	 */
	public ShapeRectangle destinationNode(T entity) {
		// Default returns null; with DEST_NODE this ends in the "Destination node is not
		// specified" error unless overridden.
		return null;
	}

	/**
	 * Returns the resource pool whose unit's current location or home location is used
	 * as the destination.
	 * This method will be called if {@link #destinationType} is <code>DEST_RESOURCE</code> or  
	 * <code>DEST_RESOURCE_HOME</code>. 
	 */
	public NetworkResourcePool destinationResource() {
		// Default returns null; a unit pool is never null in practice, so no unit matches and the
		// destination stays null.
		return null;
	}

	/**
	 * Entity arrives. 
	 */
	public void onEnter(T entity) {
	}

	/**
	 * Entity exits.
	 */
	public void onExit(T entity) {
	}

	
	/**
	 * Entities whose units have been sent but didn't yet arrive at their destination.
	 */
	public LinkedList<EntityRecord> entities = new LinkedList<EntityRecord>();

	/**
	 *  Monitors the <code>in</code> port for ready entities.
	 */
	public EventCondition inMonitor;
	{inMonitor = new EventCondition(this);}

	@Override
	public String getNameOf(EventCondition _e) {
		if (_e == inMonitor) {return "inMonitor";}
		return super.getNameOf(_e);
	}

	@Override
	public boolean testConditionOf(EventCondition _e) {
		if (_e == inMonitor) {
			return in.isEntityReady();
		}
		return super.testConditionOf(_e);
	}

	@Override
	public void executeActionOf(EventCondition _e) {
		if (_e == inMonitor) {
			// The condition may be true while another receiver has already taken the entity; null
			// means nothing to do, so the monitor is rearmed and waits for the next ready entity.
			Entity entity = in.getEntity();
			if (entity == null) {
				inMonitor.restart();
				return;
			}

			// onEnter runs before any validation, so it is called even for entities that later
			// trigger an error.
			onEnter((T)entity);
			Network net = entity.getNetwork();
			if (net == null) 
				error("Entity is not registered with the network and cannot send resource units");

			ShapeRectangle destination = null;
			// Each case must leave destination non-null or the check below stops the model; an
			// unknown type errors before that check.
			switch (destinationType) {
			case DEST_NODE: destination = destinationNode((T)entity); break;
			case DEST_ENTITY: destination = entity.getNetworkLocation(); break;
			case DEST_RESOURCE: case DEST_RESOURCE_HOME: {
				NetworkResourcePool resp = destinationResource();
				// Only the first possessed unit of the pool is used, matching the "one of these
				// units" rule of DEST_RESOURCE and DEST_RESOURCE_HOME.
				for (ResourceUnit unit : entity.getNetworkResourceUnits()) {
					if (unit.getResourcePool() == resp) {
						if (destinationType == DEST_RESOURCE) destination = unit.getNetworkLocation();
						else destination = unit.getNetworkHomeLocation();
						break;
					}
				}
				break;
			}
			default: error("Invalid destination type: " + destinationType);
			}

			if (destination == null)
				error("Destination node is not specified or cannot be obtained");

			// The destination is resolved before the units are collected, so an unresolvable
			// destination fails even when there is nothing to send.
			NetworkResourcePool[] resp = resources((T)entity);
			if (resp != null && resp.length > 0) {
				// units[i] holds the unit chosen for resp[i]; the same pool listed twice needs two
				// distinct possessed units, since a filled slot is skipped.
				ResourceUnit[] units = new ResourceUnit[resp.length];
				int nfound = 0;
				for (ResourceUnit unit : entity.getNetworkResourceUnits()) {
					for (int i = 0; i < resp.length; ++i) {
						if (unit.getResourcePool() != resp[i]) continue;
						// A filled slot is skipped so that one unit is never counted for two
						// entries and a second unit of a repeated pool can fill the next matching
						// slot.
						if (units[i] != null) continue; 
						units[i] = unit;
						// if the unit is present in the network, pick it up from there,
						// as we will attach it to the moving entity.
						if (unit.isNetworkAttached()) {
							unit.setNetworkAttached(null);
							unit.setNetworkLocation(entity.getNetworkLocation());
							net.showStaticItem(unit);
						}
						// nfound counts filled slots; for example, resp of 3 pools with units for
						// only 2 gives nfound 2 and the error below.
						++nfound;
						break;
					}
				}
				if (nfound < resp.length)
					error("The entity does not possess the resource it wants to send");
				// The record must be added before sendUnitsTo, because an arrival reported through
				// moved() searches this list and errors for an unknown entity.
				entities.addLast(new EntityRecord((T)entity, units.length));
				net.sendUnitsTo((T)entity, units, destination, this);
			} else {
				onExit((T)entity);
				out.take(entity);
			}
			inMonitor.restart();
			return;
		}
		super.executeActionOf(_e);
	}

	
	@Override
	public String toString() {
		String s = getFullName() + ": NetworkSendTo" + "\n";
		s       += "  Destination:\t" + destTypeToString(destinationType) + "\n";
		s       += "  in:\t\t" + in + "\n";
		s       += "  out:\t\t" + out;
		return s;
	}
	
	/**
	 * Called back with the number of units that arrived; an entity leaves only when its awaited
	 * count reaches zero or below, so partial arrivals just decrease it.
	 */
	void moved(Entity entity, int unitsarrived) {
		// scan through the list to find the entity that has arrived
		for (ListIterator<EntityRecord> li = entities.listIterator(); li.hasNext();) {
			EntityRecord er = li.next();
			if (er.entity != entity) continue;
			// For example, 3 awaited units arriving as 2 then 1 leave 1 and then 0, and the entity
			// is passed on at the second call.
			er.unitsawaited -= unitsarrived;
			if (er.unitsawaited <= 0) {
				// if no units left to wait, remove from the list
				li.remove();
				onExit((T)entity);
				out.take(entity);
			}
			// Only the first record for this entity is updated, even if the same entity object
			// appears more than once.
			return;
		}
		error("INTERNAL ERROR: arrival notification came for an unknown entity");
	}

	static String destTypeToString(int type) {
		switch (type) {
		case DEST_NODE: return "a node";
		case DEST_ENTITY: return "the entity location";
		case DEST_RESOURCE: return "a seized resoiurce unit";
		case DEST_RESOURCE_HOME: return "a home of seized resoiurce unit";
		default: return "invalid destination type " + type;
		}
	}
	
	/**
	 * Counts the entities waiting for their units, not those queued in the ports.
	 */
	public int size() {
		return entities.size();
	}
	
	/**
	 * Tracks how many sent units of one entity have not arrived yet; the count is decreased by
	 * moved().
	 */
	static private class EntityRecord implements Serializable {
		private static final long serialVersionUID = 2061308609893814930L;
		Entity entity; 
		int unitsawaited;
		EntityRecord(Entity e, int n) {entity = e; unitsawaited = n;}
	}
	
	/**
	 * The destination is a node.
	 * This is default value of {@link #destinationType}.
	 */
	public static final int DEST_NODE = 0;
	/**
	 * The destination is the current network location of the entity.
	 */
	public static final int DEST_ENTITY = 1;
	/**
	 * The destination is the location of a unit of the resource pool, which is possessed by the entity.
	 * If several units of this resource pool are possessed, then the location of one of these units
	 * is used as a destination point.
	 */
	public static final int DEST_RESOURCE = 2;
	/**
	 * The destination is the home of a unit of the resource pool, which is possessed by the entity.
	 * If several units of this resource pool are possessed, then the home node of one of these units
	 * is used as a destination point.
	 */
	public static final int DEST_RESOURCE_HOME = 3;

	//{{GRAPHICAL_CLASS
	static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Color _oval_FillColor = new Color(-14990678, true);
	static final Color _oval1_FillColor  = _oval_FillColor ;
	static final Color _oval2_FillColor  = _oval_FillColor ;
	static final Color _oval4_FillColor  = _oval_FillColor ;
	static final Color _oval5_FillColor  = _oval_FillColor ;
	static final int line = 1;
	static final int textOutCount = 2;
	static final int textInCount = 3;
	static final int clickSensitiveArea = 4;
	static final int cannotExitIndicator = 5;
	static final int line1 = 6;
	static final int line2 = 7;
	static final int oval = 8;
	static final int oval1 = 9;
	static final int oval2 = 10;
	static final int oval4 = 11;
	static final int poly = 12;
	static final int rectangle = 13;
	static final int rectangle1 = 14;
	static final int oval5 = 15;
	static final int presentation = 0;
	static final int[] _icon_content = {line, textOutCount, textInCount, clickSensitiveArea, cannotExitIndicator, line1, line2, oval, oval1, oval2, oval4, poly, rectangle, rectangle1, oval5};
	static final int icon = -1;
	
	
	@Override
	public boolean onShapeClick(int _shape, int _index, double _x, double _y) {
		switch (_shape) {
		case clickSensitiveArea: return true;
		default: break;
		}
		return super.onShapeClick(_shape, _index, _x, _y);
	}
	
	@Override
	public int[] getShapeGroupContent(int _shape) {
		switch (_shape) {
		case icon: return _icon_content;
		default: break;
		}
		return super.getShapeGroupContent(_shape);
	}
	
	@Override
	public String getNameOfShape(int _shape) {
		switch (_shape) {
		case line: return "line";
		case textOutCount: return "textOutCount";
		case textInCount: return "textInCount";
		case clickSensitiveArea: return "clickSensitiveArea";
		case cannotExitIndicator: return "cannotExitIndicator";
		case line1: return "line1";
		case line2: return "line2";
		case oval: return "oval";
		case oval1: return "oval1";
		case oval2: return "oval2";
		case oval4: return "oval4";
		case poly: return "poly";
		case rectangle: return "rectangle";
		case rectangle1: return "rectangle1";
		case oval5: return "oval5";
		default: return super.getNameOfShape(_shape);
		}
	}
	
	@Override
	public int getShapeType(int _shape) {
		switch (_shape) {
		case icon: return 0;
		case presentation: return 0;
		case line: return 2;
		case textOutCount: return 9;
		case textInCount: return 9;
		case clickSensitiveArea: return 7;
		case cannotExitIndicator: return 8;
		case line1: return 2;
		case line2: return 2;
		case oval: return 8;
		case oval1: return 8;
		case oval2: return 8;
		case oval4: return 8;
		case poly: return 3;
		case rectangle: return 6;
		case rectangle1: return 6;
		case oval5: return 8;
		default: return super.getShapeType(_shape);
		}
	}
	
	@Override
	public boolean isShapeVisible(int _shape) {
		switch (_shape) {
		// The red indicator shows while an entity has waited at the out port for positive model
		// time.
		case cannotExitIndicator: return out.timeViolation();
		default: return super.isShapeVisible(_shape);
		}
	}
	
	@Override
	public double getShapeX(int _shape, int _index) {
		switch (_shape) {
		case line: return 55;
		case textOutCount: return 90;
		case textInCount: return 60;
		case clickSensitiveArea: return 55;
		case cannotExitIndicator: return 100;
		case line1: return 89;
		case line2: return 70;
		case oval: return 80;
		case oval1: return 85;
		case oval2: return 65;
		case oval4: return 70;
		case poly: return 71;
		case rectangle: return 63;
		case rectangle1: return 66;
		case oval5: return 80;
		default: return super.getShapeX(_shape, _index);
		}
	}
	
	@Override
	public double getShapeY(int _shape, int _index) {
		switch (_shape) {
		case line: return 50;
		case textOutCount: return 56;
		case textInCount: return 56;
		case clickSensitiveArea: return 40;
		case cannotExitIndicator: return 50;
		case line1: return 50;
		case line2: return 57;
		case oval: return 57;
		case oval1: return 50;
		case oval2: return 50;
		case oval4: return 43;
		case poly: return 49;
		case rectangle: return 56;
		case rectangle1: return 58;
		case oval5: return 43;
		default: return super.getShapeY(_shape, _index);
		}
	}
	
	@Override
	public Color getShapeLineColor(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return UtilitiesColor.red;
		case line2: return UtilitiesColor.dodgerBlue;
		case oval: return null;
		case oval1: return null;
		case oval2: return null;
		case oval4: return null;
		case poly: return null;
		case rectangle: return UtilitiesColor.red;
		case rectangle1: return UtilitiesColor.red;
		case oval5: return null;
		default: return super.getShapeLineColor(_shape, _index);
		}
	}
	
	@Override
	public Color getShapeFillColor(int _shape, int _index) {
		switch (_shape) {
		case textOutCount: return UtilitiesColor.royalBlue;
		case textInCount: return UtilitiesColor.royalBlue;
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return null;
		case oval: return _oval_FillColor ;
		case oval1: return _oval1_FillColor ;
		case oval2: return _oval2_FillColor ;
		case oval4: return _oval4_FillColor ;
		case poly: return UtilitiesColor.dodgerBlue;
		case rectangle: return UtilitiesColor.red;
		case rectangle1: return UtilitiesColor.gold;
		case oval5: return _oval5_FillColor ;
		default: return super.getShapeFillColor(_shape, _index);
		}
	}
	
	@Override
	public int getShapeLineStyle(int _shape, int _index) {
		switch (_shape) {
		case line: return 0;
		case clickSensitiveArea: return 0;
		case cannotExitIndicator: return 0;
		case line1: return 0;
		case line2: return 0;
		case oval: return 0;
		case oval1: return 0;
		case oval2: return 0;
		case oval4: return 0;
		case poly: return 0;
		case rectangle: return 0;
		case rectangle1: return 0;
		case oval5: return 0;
		default: return super.getShapeLineStyle(_shape, _index);
		}
	}
	
	@Override
	public double getShapeLineWidth(int _shape, int _index) {
		switch (_shape) {
		case cannotExitIndicator: return 3;
		default: return super.getShapeLineWidth(_shape, _index);
		}
	}
	
	@Override
	public double getShapeLineDx(int _shape, int _index) {
		switch (_shape) {
		case line: return 6;
		case line1: return 6;
		case line2: return 6;
		default: return super.getShapeLineDx(_shape, _index);
		}
	}
	
	@Override
	public double getShapeLineDy(int _shape, int _index) {
		switch (_shape) {
		case line: return 0;
		case line1: return 0;
		case line2: return -9;
		default: return super.getShapeLineDy(_shape, _index);
		}
	}
	
	@Override
	public double getShapeWidth(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return 40;
		case cannotExitIndicator: return 20;
		case oval: return 4;
		case oval1: return 4;
		case oval2: return 4;
		case oval4: return 4;
		case rectangle: return 6;
		case rectangle1: return 6;
		case oval5: return 4;
		default: return super.getShapeWidth(_shape, _index);
		}
	}
	
	@Override
	public double getShapeHeight(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return 20;
		case cannotExitIndicator: return 20;
		case oval: return 4;
		case oval1: return 4;
		case oval2: return 4;
		case oval4: return 4;
		case rectangle: return 6;
		case rectangle1: return 6;
		case oval5: return 4;
		default: return super.getShapeHeight(_shape, _index);
		}
	}
	
	@Override
	public double getShapeRadiusX(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return 5;
		case cannotExitIndicator: return 10;
		case oval: return 2;
		case oval1: return 2;
		case oval2: return 2;
		case oval4: return 2;
		case oval5: return 2;
		default: return super.getShapeRadiusX(_shape, _index);
		}
	}
	
	@Override
	public double getShapeRadiusY(int _shape, int _index) {
		switch (_shape) {
		case clickSensitiveArea: return 5;
		case cannotExitIndicator: return 10;
		case oval: return 2;
		case oval1: return 2;
		case oval2: return 2;
		case oval4: return 2;
		case oval5: return 2;
		default: return super.getShapeRadiusY(_shape, _index);
		}
	}
	
	@Override
	public int getShapeNPoints(int _shape, int _index) {
		switch (_shape) {
		case poly: return 3;
		default: return super.getShapeNPoints(_shape, _index);	
		}
	}
	
	static final double[] _poly_pointsDX = {0, 6, 7};
	static final double[] _poly_pointsDY = {0, 4, -4};
	@Override
	public double[] getShapePointsDx(int _shape, int _index) {
		switch (_shape) {
		case poly: return _poly_pointsDX;
		default: return super.getShapePointsDx(_shape, _index);	
		}
	}
	
	@Override
	public double[] getShapePointsDy(int _shape, int _index) {
		switch (_shape) {
		case poly: return _poly_pointsDY;
		default: return super.getShapePointsDy(_shape, _index);	
		}
	}
	
	@Override
	public Object getShapeText(int _shape, int _index) {
		switch (_shape) {
		// The counters show how many entities passed each port.
		case textOutCount: return format(out.count);
		case textInCount: return format(in.count);
		default: return super.getShapeText(_shape, _index);
		}
	}
	
	@Override
	public Font getShapeFont(int _shape, int _index) {
		switch (_shape) {
		case textOutCount: return _textOutCount_Font;
		case textInCount: return _textInCount_Font;
		default: return super.getShapeFont(_shape, _index);
		}
	}
	
	@Override
	public int getShapeTextAlignment(int _shape, int _index) {
		switch (_shape) {
		case textOutCount: return 0;
		case textInCount: return 2;
		default: return super.getShapeTextAlignment(_shape, _index);
		}
	}
	
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
		if( !_publicOnly )
			drawCollection(_panel, _g, 200, 150, 10, 0, "entities", entities);
		if( !_publicOnly )
			drawFunction(_panel, _g, 200, 200, 10, 0, "destTypeToString" );
	}
	
	public boolean onClickModelAt(Panel panel, double clickX, double clickY, int clickCount, boolean publicOnly) {
		// The private check is tested first, so in public-only mode a click there falls through to
		// the port checks.
		if( !publicOnly && modelElementContains(clickX, clickY, 200, 150) ) {
			panel.addInspect(200, 150, this, "entities");
			return true;
		}
		if( modelElementContains(clickX, clickY, 50, 50) ) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if( modelElementContains(clickX, clickY, 100, 50) ) {
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}
	
	//}}GRAPHICAL_CLASS

	//{{PORTS
	public InPort in = new InPort(this);
	public OutPortPush out = new OutPortPush(this);
	//}}PORTS

	//{{NAMEOF_PORT
	public String getNameOf(Port<?,?> _p) {
		if (_p == in) return "in";
		if (_p == out) return "out";
		// Unknown ports get null instead of a call to the superclass.
		return null;
	}
	//}}NAMEOF_PORT

	//{{ENGINE
	private static final long serialVersionUID = 1173635995547L;
	//}}ENGINE

	//{{CONSTRUCTOR_SIGNATURE
	public NetworkSendTo(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends NetworkSendTo> ownerCollection) {
		super(engine, owner, ownerCollection);
	}
	//}}CONSTRUCTOR_SIGNATURE
	
	//{{INIT
	public void create() {
		assignInitialConditions();
		onCreate();
	}

	public void start() {
		// inMonitor must be started before the ports register in onStartup, so entities signalled
		// at startup are observed.
		inMonitor.start();
		onStartup();
	}

	@Override
	public void onStartup() {
		in.register();
		out.register();
	}

	public NetworkSeize get_NetworkSeize() {
		ActiveObject _o = getOwner();
		if (_o instanceof NetworkSeize) {
			return (NetworkSeize)_o;
		}
		return null;
	}
	
	//}}INIT
	
	//{{CHANGE
	@Override
	public void onChange() {
		inMonitor.onChange();
	}
	//}}CHANGE
	
	//{{DESTROY
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The monitor is destroyed before the ports unregister, so no condition test runs against
		// an unregistered port.
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
	}
	//}}DESTROY

	//{{WRITE_READ_FULL_STATE
	private void writeObject(ObjectOutputStream _stream)  throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		// The ports and the monitor get their owner restored after the default read and before the
		// rest of the state is finished.
		in.restoreOwner(this);
		out.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream, NetworkSendTo.class);
	}
	//}}WRITE_READ_FULL_STATE

} // end of NetworkSendTo
