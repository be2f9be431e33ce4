/*
 * Moves entities from a network out into the rest of the model through two ports. The inMonitor
 * condition is true whenever the in port has an entity ready. Its action takes that entity, hides
 * it from the network display and clears its network. It then calls the onExit hook, pushes the
 * entity through out and re-arms the monitor. The remaining overrides describe the block's icon,
 * one switch per property over the integer shape ids. The lifecycle methods start the monitor and
 * register the ports, and they unregister the ports on destroy.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Exit point of the network that connects it to the model
 * <p/>
 * The block accepts entities moving along the network and continue their movement
 * outside that network and outside this agent.
 */


public class NetworkExit<T extends Entity> extends ActiveObject {

	

	//---------------------------------------------------------------------------------
	//	Parameters
	//---------------------------------------------------------------------------------
	
	public void onExit(T entity){}
	
	//---------------------------------------------------------------------------------
	//	Event conditions
	//---------------------------------------------------------------------------------
	
	public EventCondition inMonitor = new EventCondition(this);
	@Override
	public String getNameOf(EventCondition _e) { 
		// Only inMonitor gets a name here; any other condition is resolved by the superclass.
		if(_e==inMonitor) return "inMonitor"; 

		return super.getNameOf(_e);
	}

	@Override
	public boolean testConditionOf(EventCondition _e) {
		// Polled condition: it becomes true as soon as the in port reports a ready entity, which
		// triggers executeActionOf below.
		if(_e==inMonitor) return in.isEntityReady();
		return super.testConditionOf(_e);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void executeActionOf(EventCondition _e) { 
		if(_e==inMonitor) {
			// getEntity may yield null. In that case nothing moves, but the monitor is still
			// restarted so the next arrival is caught.
			T entity = (T)in.getEntity();
			if(entity!=null){
				// The network is read before the entity is detached, because the hiding step below
				// needs it.
				Network network = entity.getNetwork();
				// An entity with no network at this point is reported through error rather than
				// moved.
				if(network==null) error("Entity exiting the network is not in the network");
				network.hideStaticItem(entity); // Remove the entity from the network display
				entity.setNetwork(null, null);  // Topologically move the entity outside the network
				// onExit runs after the entity has left the network but before out receives it, so
				// the hook sees the entity with no network.
				onExit(entity);
				out.take(entity);
			}
			// restart re-arms the one-shot condition; without it a second entity waiting at in
			// would not be processed.
			inMonitor.restart();
			return;
		} 

		super.executeActionOf(_e);
	}

	@Override
	public String toString(){
		// Multi-line summary listing the block's full name and the state of both ports.
		String s = getFullName() + ": NetworkExit\n";
		s += "  in:\t\t"+in+"\n";
		s += "  out:\t\t"+out;
		return s;
	}

	//---------------------------------------------------------------------------------
	//	Agent level elements
	//---------------------------------------------------------------------------------
	
	public OutPortPush out = new OutPortPush(this);
	/**
	 * The in port is the one the monitor polls, and the out port is where executeActionOf pushes
	 * each exiting entity.
	 */
	public InPort in = new InPort(this);
	public String getNameOf(Port<?, ?> _p) {
		if(_p==out) return "out";
		if(_p==in) return "in";
		// Unknown ports yield null here instead of falling back to the superclass.
		return null;
	}


	//---------------------------------------------------------------------------------
	//	Shapes
	//---------------------------------------------------------------------------------

	// Agent level graphics view elements
	final static int line = 1;
	/**
	 * Shape ids 1 to 15 identify the icon parts; every shape override below switches on these
	 * values.
	 */
	final static int textInCount = 2;
	final static int textOutCount = 3;
	final static int line2 = 4;
	final static int clickSensitiveArea = 5;
	final static int cannotExitIndicator = 6;
	final static int poly = 7;
	final static int oval = 8;
	final static int oval1 = 9;
	final static int oval2 = 10;
	final static int oval3 = 11;
	final static int oval4 = 12;
	final static int oval5 = 13;
	final static int polyline = 14;
	final static int line3 = 15;
	
	/**
	 * Id 0 is the presentation group and -1 the icon group; getShapeType reports code 0 for both.
	 */
	final static int presentation = 0;
	
	/**
	 * The icon group holds all fifteen shape ids, from line to line3.
	 */
	final static int[] _icon_content = new int[]{
			line,
			textInCount,
			textOutCount,
			line2,
			clickSensitiveArea,
			cannotExitIndicator,
			poly,
			oval,
			oval1,
			oval2,
			oval3,
			oval4,
			oval5,
			polyline,
			line3
	};
	final static int icon = -1;

	@Override
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch(_shape) {
			case clickSensitiveArea:
				// A click inside clickSensitiveArea is consumed here, so default click handling
				// does not run for it.
				return true;
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}

	@Override
	public int[] getShapeGroupContent(int _shape) {
		switch(_shape){
			// Only the icon id has group content here; presentation and other ids are delegated.
			case icon: return _icon_content;
		}
		return super.getShapeGroupContent(_shape);
	}

	@Override
	public String getNameOfShape(int _shape) {
		switch(_shape){
		case line: return "line";
		case textInCount: return "textInCount";
		case textOutCount: return "textOutCount";
		case line2: return "line2";
		case clickSensitiveArea: return "clickSensitiveArea";
		case cannotExitIndicator: return "cannotExitIndicator";
		case poly: return "poly";
		case oval: return "oval";
		case oval1: return "oval1";
		case oval2: return "oval2";
		case oval3: return "oval3";
		case oval4: return "oval4";
		case oval5: return "oval5";
		case polyline: return "polyline";
		case line3: return "line3";
		}
		return super.getNameOfShape(_shape);
	}

	// Engine shape type codes
	@Override
	public int getShapeType(int _shape) {
		switch(_shape){
		// Shapes of the same kind share a code: the six ovals and cannotExitIndicator all return
		// 8, and poly and polyline both return 3.
		case presentation: return 0;
		case icon: return 0;
		case line: return 2;
		case textInCount: return 9;
		case textOutCount: return 9;
		case line2: return 2;
		case clickSensitiveArea: return 7;
		case cannotExitIndicator: return 8;
		case poly: return 3;
		case oval: return 8;
		case oval1: return 8;
		case oval2: return 8;
		case oval3: return 8;
		case oval4: return 8;
		case oval5: return 8;
		case polyline: return 3;
		case line3: return 2;
		}
		return super.getShapeType(_shape);
	}

	@Override
	public boolean isShapeVisible(int _shape) {
		switch(_shape) {
		// The indicator is shown only while out reports a time violation; at all other times it
		// stays hidden.
		case cannotExitIndicator: return out.timeViolation();
		}
		return super.isShapeVisible(_shape);
	}

	@Override
	public double getShapeX(int _shape, int index) {
		switch(_shape){
		// Coordinates are fixed. For example, clickSensitiveArea starts at (55,40) and spans 40 by
		// 20, so it covers x 55 to 95 and y 40 to 60. cannotExitIndicator sits at (100,50), the
		// same point where the out port is drawn.
		case line: return 80.0;
		case textInCount: return 60.0;
		case textOutCount: return 90.0;
		case line2: return 54.0;
		case clickSensitiveArea: return 55.0;
		case cannotExitIndicator: return 100.0;
		case poly: return 88.0;
		case oval: return 70.0;
		case oval1: return 75.0;
		case oval2: return 70.0;
		case oval3: return 65.0;
		case oval4: return 80.0;
		case oval5: return 80.0;
		case polyline: return 70.0;
		case line3: return 65.0;
		}
		return super.getShapeX(_shape, index);
	}

	@Override
	public double getShapeY(int _shape, int index) {
		switch(_shape){
		case line: return 50.0;
		case textInCount: return 56.0;
		case textOutCount: return 56.0;
		case line2: return 50.0;
		case clickSensitiveArea: return 40.0;
		case cannotExitIndicator: return 50.0;
		case poly: return 46.0;
		case oval: return 43.0;
		case oval1: return 50.0;
		case oval2: return 57.0;
		case oval3: return 50.0;
		case oval4: return 57.0;
		case oval5: return 43.0;
		case polyline: return 57.0;
		case line3: return 50.0;
		}
		return super.getShapeY(_shape, index);
	}

	/**
	 * These colours use the Color constructor with an alpha flag, so the top byte of the value is
	 * the alpha channel.
	 */
	final static Color _polyline_LineColor = new Color(0xFF1B42AA, true);
	@Override
	public Color getShapeLineColor(int _shape, int index) {
		switch(_shape){
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return UtilitiesColor.red;
		case poly: return null;
		case oval: return null;
		case oval1: return null;
		case oval2: return null;
		case oval3: return null;
		case oval4: return null;
		case oval5: return null;
		case polyline: return _polyline_LineColor;
		// _line3_LineColor is declared further down; being static, it is initialised before any
		// instance method can run.
		case line3: return _line3_LineColor;
		}
		return super.getShapeLineColor(_shape, index);
	}

	final static Color _oval_FillColor = new Color(0xFF1B42AA, true);
	final static Color _oval1_FillColor = new Color(0xFF1B42AA, true);
	final static Color _oval2_FillColor = new Color(0xFF1B42AA, true);
	final static Color _oval3_FillColor = new Color(0xFF1B42AA, true);
	final static Color _oval4_FillColor = new Color(0xFF1B42AA, true);
	final static Color _oval5_FillColor = new Color(0xFF1B42AA, true);
	final static Color _line3_LineColor = new Color(0xFF1B42AA, true);
	@Override
	public Color getShapeFillColor(int _shape, int index) {
		switch(_shape){
		// Both counters are drawn in the same fill colour.
		case textInCount: return UtilitiesColor.royalBlue;
		case textOutCount: return UtilitiesColor.royalBlue;
		case clickSensitiveArea: return null;
		case cannotExitIndicator: return null;
		case poly: return UtilitiesColor.black;
		case oval: return _oval_FillColor;
		case oval1: return _oval1_FillColor;
		case oval2: return _oval2_FillColor;
		case oval3: return _oval3_FillColor;
		case oval4: return _oval4_FillColor;
		case oval5: return _oval5_FillColor;
		case polyline: return null;
		}
		return super.getShapeFillColor(_shape, index);
	}

	@Override
	public int getShapeLineStyle(int _shape, int index) {
		switch(_shape){
		// Every styled shape returns style 0; ids not listed fall back to the superclass.
		case line: return 0;
		case line2: return 0;
		case clickSensitiveArea: return 0;
		case cannotExitIndicator: return 0;
		case poly: return 0;
		case oval: return 0;
		case oval1: return 0;
		case oval2: return 0;
		case oval3: return 0;
		case oval4: return 0;
		case oval5: return 0;
		case polyline: return 0;
		case line3: return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}

	@Override
	public double getShapeLineWidth(int _shape, int index) {
		switch(_shape){
		// Only the indicator gets a thicker stroke (3). All other widths come from the superclass.
		case cannotExitIndicator: return 3;
		}
		return super.getShapeLineWidth(_shape, index);
	}

	@Override
	public double getShapeLineDx(int _shape, int index) {
		switch(_shape){
		// The three lines are horizontal because their dy is 0. For example, line runs from
		// (80,50) to (91,50) and line2 from (54,50) to (61,50).
		case line: return 11.0;
		case line2: return 7.0;
		case line3: return 10.0;
		}
		return super.getShapeLineDx(_shape, index);
	}

	@Override
	public double getShapeLineDy(int _shape, int index) {
		switch(_shape){
		case line: return 0.0;
		case line2: return 0.0;
		case line3: return 0.0;
		}
		return super.getShapeLineDy(_shape, index);
	}

	@Override
	public double getShapeWidth(int _shape, int index) {
		switch(_shape){
		case clickSensitiveArea: return 40.0;
		// The indicator is a 20 by 20 shape with corner radius 10 on both axes; each oval is 4 by
		// 4 with radius 2.
		case cannotExitIndicator: return 20.0;
		case oval: return 4.0;
		case oval1: return 4.0;
		case oval2: return 4.0;
		case oval3: return 4.0;
		case oval4: return 4.0;
		case oval5: return 4.0;
		}
		return super.getShapeWidth(_shape, index);
	}

	@Override
	public double getShapeHeight(int _shape, int index) {
		switch(_shape){
		case clickSensitiveArea: return 20.0;
		case cannotExitIndicator: return 20.0;
		case oval: return 4.0;
		case oval1: return 4.0;
		case oval2: return 4.0;
		case oval3: return 4.0;
		case oval4: return 4.0;
		case oval5: return 4.0;
		}
		return super.getShapeHeight(_shape, index);
	}

	@Override
	public double getShapeRadiusX(int _shape, int index) {
		switch(_shape){
		// clickSensitiveArea gets radius 5, while the ovals keep a radius of half their 4-unit
		// size.
		case clickSensitiveArea: return 5.0;
		case cannotExitIndicator: return 10.0;
		case oval: return 2.0;
		case oval1: return 2.0;
		case oval2: return 2.0;
		case oval3: return 2.0;
		case oval4: return 2.0;
		case oval5: return 2.0;
		}
		return super.getShapeRadiusX(_shape, index);
	}

	@Override
	public double getShapeRadiusY(int _shape, int index) {
		switch(_shape){
		case clickSensitiveArea: return 5.0;
		case cannotExitIndicator: return 10.0;
		case oval: return 2.0;
		case oval1: return 2.0;
		case oval2: return 2.0;
		case oval3: return 2.0;
		case oval4: return 2.0;
		case oval5: return 2.0;
		}
		return super.getShapeRadiusY(_shape, index);
	}

	@Override
	public int getShapeNPoints(int _shape, int index) {
		switch(_shape){
		// These counts must match the lengths of the point arrays below: 3 for poly and 9 for
		// polyline.
		case poly: return 3;
		case polyline: return 9;
		}
		return super.getShapeNPoints(_shape, index);
	}

	/**
	 * The points are offsets from the shape's X/Y. Poly at (88,46) becomes the triangle (88,46),
	 * (88,54), (94,50).
	 */
	final static double _poly_pointsDX[] = new double[]{0.0, 0.0, 6.0};
	final static double _poly_pointsDY[] = new double[]{0.0, 8.0, 4.0};
	/**
	 * Polyline from (70,57) visits (75,50), (80,57), (70,57), (65,50), (70,43), (80,43), (75,50),
	 * (70,43). Each of these points equals the X/Y given to one of the six ovals.
	 */
	final static double _polyline_pointsDX[] = new double[]{0.0, 5.0, 10.0, 0.0, -5.0, 0.0, 10.0, 5.0, 0.0};
	final static double _polyline_pointsDY[] = new double[]{0.0, -7.0, 0.0, 0.0, -7.0, -14.0, -14.0, -7.0, -14.0};
	@Override
	public double[] getShapePointsDx(int _shape, int index) {
		switch(_shape){
		case poly: return _poly_pointsDX;
		case polyline: return _polyline_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}

	@Override
	public double[] getShapePointsDy(int _shape, int index) {
		switch(_shape){
		case poly: return _poly_pointsDY;
		case polyline: return _polyline_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}

	@Override
	public Object getShapeText(int _shape, int index) {
		switch(_shape){
		// The counters show how many entities each port has passed, formatted on every redraw.
		case textInCount: return format(in.count);
		case textOutCount: return format(out.count);
		}
		return super.getShapeText(_shape, index);
	}

	@Override
	public Font getShapeFont(int _shape, int index) {
		switch(_shape){
		case textInCount: return _textInCount_Font;
		case textOutCount: return _textOutCount_Font;
		}
		return super.getShapeFont(_shape, index);
	}

	final static Font _textInCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * Both counters share one Font instance.
	 */
	final static Font _textOutCount_Font = _textInCount_Font;
	@Override
	public int getShapeTextAlignment(int _shape, int index) {
		switch(_shape){
		// The two counters use different alignment codes, 2 for the in count and 0 for the out
		// count.
		case textInCount: return 2;
		case textOutCount: return 0;
		}
		return super.getShapeTextAlignment(_shape, index);
	}

	/**
	 * The port positions drawn here, out at (100,50) and in at (50,50), must match the points
	 * tested in onClickModelAt.
	 */
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		// Draw agent level model elements in a way that responds to clicking on them 
		drawPort(_panel, _g, 100, 50, -10, -20, null, out);
		// in is drawn at the left end, where textInCount and line2 also sit.
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
	}

	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly) {
		// Calls of addInspect allow model elements selection     
		// Actual code depends on what is drawn in the drawModelElements method   
		if(modelElementContains(x, y, 100, 50)) {
			// out is tested before in. A click reaching neither port returns false so other
			// handlers can act.
			panel.addInspect(100, 50, this, "out"); 
			return true;
		}
		if(modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in"); 
			return true;
		}
		return false;
	}

	//---------------------------------------------------------------------------------
	// Agent lifecycle methods
	//---------------------------------------------------------------------------------

	public NetworkExit(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends NetworkExit> collection) {
		super(engine, owner, collection);
	}

	public void create(){
		// Initial values are assigned before the onCreate hook runs.
		assignInitialConditions();
		onCreate();
	}

	public void start(){
		// The monitor starts before onStartup registers the ports.
		inMonitor.start();
		onStartup();
	}

	@Override
	public void onStartup(){
		// Registration of in and out happens in onStartup, and onDestroy undoes it.
		in.register();
		out.register();
	}
	
	@Override
	public void onChange() {
		// Forwarding the change lets the engine re-test inMonitor when model state changes.
		inMonitor.onChange();
	}

	@Override
	public void onDestroy() {
		// Superclass teardown runs first, then the monitor is destroyed and both ports
		// unregistered.
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
	}

	//---------------------------------------------------------------------------------
	// Serialization
	//---------------------------------------------------------------------------------
	
	private static final long serialVersionUID = 1173127574990L;

	private void writeObject(java.io.ObjectOutputStream _stream) throws java.io.IOException {
		// Default field data is written before the custom data, and readObject reads them back in
		// that order.
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		// Owner links for the ports and the monitor are restored before finishReadObject_xjal
		// completes the restore.
		out.restoreOwner(this);
		in.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream,NetworkExit.class);
	}


}
