/*
 * Moves entities from a process flow into a network. An entity waiting at the in port is checked,
 * bound to the network and its entry node, shown, given a speed and passed to onEnter, then pushed
 * out through the out port. The condition event inMonitor holds whenever the in port has an entity
 * ready; its action handles one entity per firing and then restarts itself. create assigns initial
 * conditions, start starts the monitor and registers both ports, and onDestroy frees them again.
 * The remaining methods describe the block's icon shapes by integer id: their geometry, colours
 * and the in/out counters.
 */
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

/**
 * T is bounded by Entity so the action can call getNetwork, setNetwork and setNetworkSpeed on each
 * arriving entity; entryNode, onEnter and speed are the per-entity hooks a subclass can override.
 */
public class NetworkEnter<T extends Entity> extends ActiveObject
{
    /** Network. Returns the network where entities should enter from this block */
	public Network network;
	
	/**
	 * Default is null, so a block whose network is never set reports "network is not specified" on
	 * its first entity.
	 */
	public Network _network_DefaultValue_xjal() {
		return null;
	}
	
	/** 
	 * Network. Returns the network where entities should enter from this block. 
	 */
	public void set_network(Network aValue) {
		// Setting the same reference again returns early and fires no callbacks; a real change
		// runs onChange_network and then onChange, which passes the change on to inMonitor.
		if(aValue == network) return;; network = aValue;
		onChange_network();onChange();
	}
	
	void onChange_network() {}
	
	/** entryNode. Returns the node where entities should enter from this block */
	public ShapeRectangle entryNode(T entity) {
		// Default is null, so unless overridden every entity triggers the "Entry node is not
		// specified" error.
		return null;
	}
	
	/** On enter. Action to be done on entering entity to the network element (e.g., adjusting their parameters)*/
	public void onEnter(T entity) {	}
	/** Returns the speed of the entity that enters the network */
	public double speed(T entity) {
		// Default speed 10 for every entity; the value is passed to entity.setNetworkSpeed before
		// onEnter runs.
		return 10;
	}
	
	/** Port In. Use this port to enter Entity to the network */
	public InPort<T> in = new InPort<T>(this);
	/** Port Out. Connect this port to the rest of the process flow chart */
	public OutPortPush<T> out = new OutPortPush<T>(this);

	/**
	 * Maps a port back to its field name by identity; onClickModelAt passes these same strings
	 * ("out", "in") to the inspect window.
	 */
	public String getNameOf(Port<?, ?> _p) {
	    if( _p == out ) return "out";
	    if( _p == in ) return "in";
	    return null;
	}
	
	/**
	 * Condition event that drives the block: its condition is tested in testConditionOf and its
	 * action runs in executeActionOf.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	public String getNameOf(EventCondition _e) {
	    if( _e == inMonitor ) return "inMonitor";
	    return super.getNameOf(_e);
	}
	
	public boolean testConditionOf(EventCondition _e) {
	    // The condition is just whether the in port has an entity ready; other events go to the
	    // superclass.
	    if( _e == inMonitor )
	        return in.isEntityReady();
	    return super.testConditionOf(_e);
	}
	
	public void executeActionOf(EventCondition _e) {
	    if( _e == inMonitor ) {
	        // Takes the waiting entity off the in port; a null result skips all processing but
	        // still restarts the monitor below.
	        T entity = in.getEntity();
	       
	        if( entity != null ) {
	           // Validation order is network, entry node, network group, group membership, then
	           // the entity's current network; all of it runs before the entity is modified.
	           if (network == null) error("network is not specified");
	           ShapeRectangle entrynode = entryNode(entity);
	           if (entrynode == null) error("Entry node is not specified");
	           if (network.networkGroup == null) error("Network group of shapes is not specified");
	           // The entry node must be a shape inside the network's own group; for example, a
	           // rectangle drawn outside that group is highlighted and its name is reported
	           // alongside the group's name.
	           if (entrynode.getGroup() != this.network.networkGroup) {
	        	   this.network.highLightErrorShape(entrynode);
	        	   error("Entry node '" + entrynode.getName() + "' must belong to the network group of shapes '" + network.networkGroup.getName() + "'");
	           }
	           // An entity still bound to a network, having not passed through an exit, is
	           // refused.
	           if (entity.getNetwork() != null) error("entity that has not exited a network cannot enter a network");
	           //Set the entity's network and the node where the entity enters
	           entity.setNetwork(network, entrynode);
	           // Binding comes first so that showStaticItem, the speed setting and onEnter all see
	           // the entity already placed at its entry node.
	           network.showStaticItem(entity);
	           entity.setNetworkSpeed(speed(entity));
	           this.onEnter(entity);
	           // The entity leaves through out only after onEnter, so parameters adjusted there
	           // travel with it.
	           out.take(entity);
	        }
	        // Restarting lets the monitor fire again for the next waiting entity; the early return
	        // keeps this event away from the superclass.
	        inMonitor.restart();
	        return;
	    }
	    super.executeActionOf(_e);
	}
	
	public String toString() {
	    // Multi-line summary: full name, then the in and out ports on tab-indented lines.
	    String s = getFullName() + ": NetworkEnter\n";
	
	    s += "  in:\t\t" + in + "\n";
	    s += "  out:\t\t" + out;
	
	    return s;
	}
	
	private static final long serialVersionUID = 1174530506748L;
	
	/**
	 * The main/root constructor
	 */
	public NetworkEnter(Engine _engine, ActiveObject _owner, ActiveObjectCollection< ? extends NetworkEnter> _collection)
	{
		// Only passes engine, owner and collection to ActiveObject; ports and inMonitor are
		// already built by their field initialisers.
		super(_engine,_owner,_collection);
	}
	
	/**
	 * Assigns initial conditions and calls onCreate().
	 */
	public void create()
	{
		// Initial conditions are assigned before onCreate, so onCreate sees parameter values
		// already set.
		assignInitialConditions();
		onCreate();
	}
	
	/**
	 * Registers the ports of this block.
	 */
	public void onStartup()
	{
		// Both ports are registered at startup and unregistered again in onDestroy.
		in.register();
	    out.register();
	}
	
	/**
	 * Starts the input monitor, then calls onStartup().
	 */
	public void start()
	{
		// The monitor is started before onStartup registers the ports.
		inMonitor.start();
		onStartup();
	}
	/**
	 * Frees the event and unregisters the ports of this block.
	 */
	public void onDestroy()
	{
		// The superclass teardown runs first, then the monitor is destroyed and both ports are
		// unregistered, mirroring start.
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
	    out.unregister();
	}
	
	/**
	 * Called after any parameter change.
	 */
	public void onChange()
	{
		inMonitor.onChange();
	}
	
	private void writeObject(ObjectOutputStream _stream) throws IOException
	{
		// Default field serialization followed by the superclass's custom data; readObject reads
		// them back in the same order.
		_stream.defaultWriteObject();
	
		writeCustomData( _stream );
	}
	
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException
	{
		_stream.defaultReadObject();
		// After deserialization the ports and the monitor are pointed back at this instance as
		// their owner, before the superclass finishes reading.
		out.restoreOwner(this);
		in.restoreOwner(this);
		inMonitor.restoreOwner(this);
	
		finishReadObject_xjal(_stream, NetworkEnter.class);
	}
	
	/**
	 * The out counter reuses the same Font instance as the in counter.
	 */
	static final Font _textInCount_Font = new Font("SansSerif",Font.PLAIN, 8);
	static final Font _textOutCount_Font = _textInCount_Font;
	/**
	 * Every oval fill and both line colours are built from the same packed ARGB int with its alpha
	 * bits kept, so they render in one colour.
	 */
	static final Color _oval_FillColor = new Color(-14990678, true);
	static final Color _oval1_FillColor = new Color(-14990678, true);
	static final Color _oval2_FillColor = new Color(-14990678, true);
	static final Color _oval3_FillColor = new Color(-14990678, true);
	static final Color _oval4_FillColor = new Color(-14990678, true);
	static final Color _oval5_FillColor = new Color(-14990678, true);
	static final Color _polyline_LineColor = new Color(-14990678, true);
	static final Color _line3_LineColor = new Color(-14990678, true);
	/**
	 * Ids 1 to 15 name the icon's shapes, 0 is the presentation group and -1 the icon group;
	 * _icon_content lists all fifteen shape ids as the icon group's members.
	 */
	static final int line = 1;
	static final int textInCount = 2;
	static final int textOutCount = 3;
	static final int line2 = 4;
	static final int clickSensitiveArea = 5;
	static final int cannotExitIndicator = 6;
	static final int poly = 7;
	static final int oval = 8;
	static final int oval1 = 9;
	static final int oval2 = 10;
	static final int oval3 = 11;
	static final int oval4 = 12;
	static final int oval5 = 13;
	static final int polyline = 14;
	static final int line3 = 15;
	static final int presentation = 0;
	static final int[] _icon_content = new int[]{line, textInCount, textOutCount, line2, clickSensitiveArea, cannotExitIndicator, poly, oval, oval1, oval2, oval3, oval4, oval5, polyline, line3};
	
	static final int icon = -1;
	
	
	public boolean onShapeClick(final int _id, int _index, final double x, final double y ) {
		switch( _id ) {
			// Clicks on the click-sensitive area are consumed here; any other id is left to the
			// superclass.
			case clickSensitiveArea:
				return true;
	
			default:
			return super.onShapeClick(_id, _index, x, y);
		}
	}
	
	public int[] getShapeGroupContent(final int _id) {
		switch( _id ) {
			case icon:
				return _icon_content;
	
			default:
				return super.getShapeGroupContent(_id);
		}
	}
	
	public String getNameOfShape(final int _id) {
		switch( _id ) {
			// Each name matches its constant's identifier; unknown ids fall through to the
			// superclass.
			case line:
				return "line";
			case textInCount:
				return "textInCount";
			case textOutCount:
				return "textOutCount";
			case line2:
				return "line2";
			case clickSensitiveArea:
				return "clickSensitiveArea";
			case cannotExitIndicator:
				return "cannotExitIndicator";
			case poly:
				return "poly";
			case oval:
				return "oval";
			case oval1:
				return "oval1";
			case oval2:
				return "oval2";
			case oval3:
				return "oval3";
			case oval4:
				return "oval4";
			case oval5:
				return "oval5";
			case polyline:
				return "polyline";
			case line3:
				return "line3";
		}
		return super.getNameOfShape(_id);
	}
	
	public int getShapeType(final int _id) {
		switch( _id ) {
			// Type codes are shared by shapes of one kind: line, line2 and line3 all return 2, and
			// the two counters both return 9.
			case icon:
				return 0;
			case presentation:
				return 0;
			case line:
				return 2;
			case textInCount:
				return 9;
			case textOutCount:
				return 9;
			case line2:
				return 2;
			case clickSensitiveArea:
				return 7;
			case cannotExitIndicator:
				return 8;
			case poly:
				return 3;
			case oval:
				return 8;
			case oval1:
				return 8;
			case oval2:
				return 8;
			case oval3:
				return 8;
			case oval4:
				return 8;
			case oval5:
				return 8;
			case polyline:
				return 3;
			case line3:
				return 2;
		}
		return super.getShapeType(_id);
	}
	
	public boolean isShapeVisible(final int _id) {
		switch( _id ) {
			case cannotExitIndicator:
				// The red indicator is shown only while out.timeViolation() reports true.
				return out.timeViolation();
		}
		return super.isShapeVisible(_id);
	}
	
	public double getShapeX(final int _id, int _index) {
		switch( _id ) {
			// Positions are in the block's own frame, where in sits at (50,50) and out at
			// (100,50); for example line2 starts at x 54 and its dx of 10 carries it to 64.
			case line:
				return 89;
			case textInCount:
				return 60;
			case textOutCount:
				return 90;
			case line2:
				return 54;
			case clickSensitiveArea:
				return 55;
			case cannotExitIndicator:
				return 100;
			case poly:
				return 63;
			case oval:
				return 70;
			case oval1:
				return 75;
			case oval2:
				return 70;
			case oval3:
				return 85;
			case oval4:
				return 80;
			case oval5:
				return 80;
			case polyline:
				return 80;
			case line3:
				return 75;
		}
		return super.getShapeX(_id, _index);
	}
	
	public double getShapeY(final int _id, int _index) {
		switch( _id ) {
			case line:
				return 50;
			case textInCount:
				return 56;
			case textOutCount:
				return 56;
			case line2:
				return 50;
			case clickSensitiveArea:
				return 40;
			case cannotExitIndicator:
				return 50;
			case poly:
				return 46;
			case oval:
				return 43;
			case oval1:
				return 50;
			case oval2:
				return 57;
			case oval3:
				return 50;
			case oval4:
				return 57;
			case oval5:
				return 43;
			case polyline:
				return 43;
			case line3:
				return 50;
		}
		return super.getShapeY(_id, _index);
	}
	
	public Color getShapeLineColor(final int _id, int _index) {
		switch( _id ) {
			case clickSensitiveArea:
				return null;
			case cannotExitIndicator:
				return UtilitiesColor.red;
			case poly:
				return null;
			case oval:
				return null;
			case oval1:
				return null;
			case oval2:
				return null;
			case oval3:
				return null;
			case oval4:
				return null;
			case oval5:
				return null;
			case polyline:
				return _polyline_LineColor;
			case line3:
				return _line3_LineColor;
		}
		return super.getShapeLineColor(_id, _index);
	}
	
	public Color getShapeFillColor(final int _id, int _index) {
		switch( _id ) {
			case textInCount:
				return UtilitiesColor.royalBlue;
			case textOutCount:
				return UtilitiesColor.royalBlue;
			case clickSensitiveArea:
				return null;
			case cannotExitIndicator:
				return null;
			case poly:
				return UtilitiesColor.black;
			case oval:
				return _oval_FillColor;
			case oval1:
				return _oval1_FillColor;
			case oval2:
				return _oval2_FillColor;
			case oval3:
				return _oval3_FillColor;
			case oval4:
				return _oval4_FillColor;
			case oval5:
				return _oval5_FillColor;
			case polyline:
				return null;
		}
		return super.getShapeFillColor(_id, _index);
	}
	
	public int getShapeLineStyle(final int _id, int _index) {
		switch( _id ) {
			case line:
				return 0;
			case line2:
				return 0;
			case clickSensitiveArea:
				return 0;
			case cannotExitIndicator:
				return 0;
			case poly:
				return 0;
			case oval:
				return 0;
			case oval1:
				return 0;
			case oval2:
				return 0;
			case oval3:
				return 0;
			case oval4:
				return 0;
			case oval5:
				return 0;
			case polyline:
				return 0;
			case line3:
				return 0;
		}
		return super.getShapeLineStyle(_id, _index);
	}
	
	public double getShapeLineWidth(final int _id, int _index) {
		switch( _id ) {
			case cannotExitIndicator:
				return 3;
		}
		return super.getShapeLineWidth(_id, _index);
	}
	
	public double getShapeLineDx(final int _id, int _index) {
		switch( _id ) {
			case line:
				// Lines are horizontal (dy 0): line runs 89 to 96, just short of out at 100, and
				// line3 runs 75 to 85.
				return 7;
			case line2:
				return 10;
			case line3:
				return 10;
		}
		return super.getShapeLineDx(_id, _index);
	}
	
	public double getShapeLineDy(final int _id, int _index) {
		switch( _id ) {
			case line:
				return 0;
			case line2:
				return 0;
			case line3:
				return 0;
		}
		return super.getShapeLineDy(_id, _index);
	}
	
	public double getShapeWidth(final int _id, int _index) {
		switch( _id ) {
			// Each oval is 4 by 4 with radii of 2 in getShapeRadiusX and getShapeRadiusY; the
			// click area is 40 by 20 from (55,40).
			case clickSensitiveArea:
				return 40;
			case cannotExitIndicator:
				return 20;
			case oval:
				return 4;
			case oval1:
				return 4;
			case oval2:
				return 4;
			case oval3:
				return 4;
			case oval4:
				return 4;
			case oval5:
				return 4;
		}
		return super.getShapeWidth(_id, _index);
	}
	
	public double getShapeHeight(final int _id, int _index) {
		switch( _id ) {
			case clickSensitiveArea:
				return 20;
			case cannotExitIndicator:
				return 20;
			case oval:
				return 4;
			case oval1:
				return 4;
			case oval2:
				return 4;
			case oval3:
				return 4;
			case oval4:
				return 4;
			case oval5:
				return 4;
		}
		return super.getShapeHeight(_id, _index);
	}
	
	public double getShapeRadiusX(final int _id, int _index) {
		switch( _id ) {
			case clickSensitiveArea:
				return 5;
			case cannotExitIndicator:
				return 10;
			case oval:
				return 2;
			case oval1:
				return 2;
			case oval2:
				return 2;
			case oval3:
				return 2;
			case oval4:
				return 2;
			case oval5:
				return 2;
		}
		return super.getShapeRadiusX(_id, _index);
	}
	
	public double getShapeRadiusY(final int _id, int _index) {
		switch( _id ) {
			case clickSensitiveArea:
				return 5;
			case cannotExitIndicator:
				return 10;
			case oval:
				return 2;
			case oval1:
				return 2;
			case oval2:
				return 2;
			case oval3:
				return 2;
			case oval4:
				return 2;
			case oval5:
				return 2;
		}
		return super.getShapeRadiusY(_id, _index);
	}
	
	public int getShapeNPoints(final int _id, int _index) {
		switch( _id ) {
			// These counts must equal the lengths of the point arrays below: 3 for poly and 9 for
			// polyline.
			case poly:
				return 3;
			case polyline:
				return 9;
		}
		return super.getShapeNPoints(_id, _index);
	}
	
	/**
	 * Offsets are relative to the shape's position: poly at (63,46) gets vertices (63,46), (63,54)
	 * and (69,50), a triangle pointing right.
	 */
	static final double _poly_pointsDX[] = new double[]{0, 0, 6};
	static final double _poly_pointsDY[] = new double[]{0, 8, 4};
	static final double _polyline_pointsDX[] = new double[]{0, 5, 0, -11, -5, -10, 0, -5, 0};
	static final double _polyline_pointsDY[] = new double[]{0, 7, 14, 14, 7, 0, 0, 7, 14};
	public double[] getShapePointsDx(final int _id, int _index) {
		switch( _id ) {
			case poly:
				return _poly_pointsDX;
			case polyline:
				return _polyline_pointsDX;
		}
		return super.getShapePointsDx(_id, _index);
	}
	
	public double[] getShapePointsDy(final int _id, int _index) {
		switch( _id ) {
			case poly:
				return _poly_pointsDY;
			case polyline:
				return _polyline_pointsDY;
		}
		return super.getShapePointsDy(_id, _index);
	}
	
	public Object getShapeText(final int _id, int _index) {
		switch( _id ) {
			case textInCount:
				// Counters show in.count and out.count through format, so they update as entities
				// pass.
				return format(in.count);
			case textOutCount:
				return format(out.count);
		}
		return super.getShapeText(_id, _index);
	}
	
	public Font getShapeFont(final int _id, int _index) {
		switch( _id ) {
			case textInCount:
				return _textInCount_Font;
			case textOutCount:
				return _textOutCount_Font;
		}
		return super.getShapeFont(_id, _index);
	}
	
	public int getShapeTextAlignment(final int _id, int _index) {
		switch( _id ) {
			case textInCount:
				// Both counters sit at y 56, in at x 60 and out at x 90, each with its own
				// alignment code.
				return 2;
			case textOutCount:
				return 0;
		}
		return super.getShapeTextAlignment(_id, _index);
	}
	
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		// Ports are drawn at the same points onClickModelAt tests, (100,50) for out and (50,50)
		// for in.
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
	}
	
	public boolean onClickModelAt(Panel p, double x, double y, int clickCount, boolean publicOnly) {
		// Out is tested before in; a hit opens an inspect window for that port by its field name
		// and returns true, while a miss on both returns false.
		if( modelElementContains(x, y, 100, 50) ) {
			p.addInspect(100, 50, this, "out");
			return true;
		}
		if( modelElementContains(x, y, 50, 50) ) {
			p.addInspect(50, 50, this, "in");
			return true;
		}
		return false;
	}
	
}
