/*
 * Routes each entity that reaches the in port to one of two push exit ports, outT or outF, based
 * on a decision made for that entity. The inMonitor condition event fires when the in port reports
 * an entity ready. Its action takes the entity, calls onEnter and stores the decision in
 * conditionValue. The decision is a random draw against probability(entity) or the result of
 * condition(entity). It then calls the matching exit hook, hands the entity to the chosen port and
 * re-arms the monitor. conditionValue also drives the icon, whose numbered shapes get fixed
 * geometry, colours and port counters from the shape overrides. start arms the monitor and
 * registers the three ports, onDestroy releases them, and readObject re-attaches them after
 * deserialization.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.io.IOException;

public class SelectOutput <T  extends Entity> extends ActiveObject {
	/**
	 * Selects the decision rule: when true, an entity goes to outT if
	 * randomTrue(probability(entity)) succeeds; when false, condition(entity) decides. The
	 * companion default method below returns true.
	 */
	public boolean  conditionIsProbabilistic;
	
	/**
	 * Result of the most recent decision. It is kept after the entity has left, so isShapeVisible
	 * can keep showing line1 for true or line2 for false until the next entity is routed.
	 */
	private boolean   conditionValue;
	
	public boolean _conditionIsProbabilistic_DefaultValue_xjal() {
		return true;
	}
	
	/**
	 * An unchanged value returns at once. A real change runs the change hook and then onChange,
	 * which passes the change on to inMonitor.
	 */
	public void set_conditionIsProbabilistic(boolean _param) {
		if(_param == conditionIsProbabilistic) return;
		conditionIsProbabilistic = _param;
		onChange_conditionIsProbabilistic();
		onChange();
	}
	
	void onChange_conditionIsProbabilistic() {}
	
	/**
	 * Used only when conditionIsProbabilistic is false; by default it is a fair coin via
	 * randomTrue(0.5).
	 */
	public boolean condition(T entity) {
		return randomTrue(0.5);
	}

	/**
	 * Used only when conditionIsProbabilistic is true, as the chance of routing to outT; for
	 * example, returning 0.8 sends on average four entities in five to outT and one to outF.
	 */
	public double probability(T entity) {
		return 0.5;
	}

	/**
	 * onEnter runs before the decision is taken, so state it sets on the entity is visible to
	 * probability or condition. Exactly one of the two exit hooks follows, before the entity is
	 * passed to its port.
	 */
	public void onEnter(T entity) {}
	public void onExitTrue(T entity) {}
	public void onExitFalse(T entity) {}

	/**
	 * Condition event that drives all routing; it tests in.isEntityReady() and runs the routing
	 * action below.
	 */
	public EventCondition  inMonitor  =  new EventCondition(this);

	@Override
	public String getNameOf(EventCondition _e) {
		if(_e == inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}

	@Override
	public boolean testConditionOf(EventCondition _e) {
		if(_e == inMonitor) return in.isEntityReady();
		return super.testConditionOf(_e);
	}

	@Override
	public void executeActionOf(EventCondition _e){
		if(_e == inMonitor) {
			// If getEntity yields null, no hook runs and no port receives anything, but the
			// monitor is still restarted below.
			T entity = in.getEntity(); if(entity != null) {
				onEnter(entity);
				// The draw uses probability(entity) evaluated for this entity, so it may differ
				// for each entity.
				if (conditionIsProbabilistic) conditionValue = randomTrue(probability(entity));
				else conditionValue = condition(entity);
				if (conditionValue) {
					// The exit hook runs before take, so it still sees the entity before it is
					// pushed downstream.
					onExitTrue(entity); outT.take(entity);
				}
				else {
					onExitFalse(entity); outF.take(entity);
				}
			}
			// Re-arms the monitor so the next ready entity is handled; the return keeps the
			// superclass from also acting on inMonitor.
			inMonitor.restart(); return;
		}
		super.executeActionOf(_e);
	}	

	@Override
	public String  toString() {
		String s = getFullName() + ": SelectOutput\n";
		s += "  in:\t\t" + in + "\n";
		s += "  outT:\t\t" + outT + "\n";
		s += "  outF:\t\t" + outF;
		return s;
	}
	
	static final java.awt.Font 
		_text1_Font = new java.awt.Font("SansSerif", 0, 7),
		_text_Font = _text1_Font,
		_textOutFCount_Font = new java.awt.Font("SansSerif", 0, 8),
		_textInCount_Font = _textOutFCount_Font,
		_textOutTCount_Font = _textOutFCount_Font;
	
	/**
	 * Shape ids for the icon elements. They must stay distinct from presentation (0) and icon
	 * (-1), since every shape override switches on these values.
	 */
	static final int 
		_text1 = 1,
		_text = 2,
		line = 3,
		line1 = 4,
		line2 = 5,
		textOutFCount = 6,
		textInCount = 7,
		textOutTCount = 8,
		oval = 9,
		clickSensitiveArea = 10,
		cannotExitTIndicator = 11,
		cannotExitFIndicator = 12;
	
	@Override
	public boolean onShapeClick(int _shape, int i, double clickX, double clickY) {
		switch (_shape) {
			// The click-sensitive area has null line and fill colours; returning true consumes
			// clicks on it.
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(_shape, i, clickX, clickY); 
		}
	}
	
	static final int 
		presentation = 0;
	
	
	/**
	 * Members of the icon group, returned by getShapeGroupContent when asked for the icon id.
	 */
	static final int[] _icon_content = new int[] {
				_text1,
				_text,
				line,
				line1,
				line2,
				textOutFCount,
				textInCount,
				textOutTCount,
				oval,
				clickSensitiveArea,
				cannotExitTIndicator,
				cannotExitFIndicator
			};
	
	static final int
		icon = -1;

	@Override
	public int[] getShapeGroupContent(int _shape) { 
		switch(_shape) {
			case icon: return _icon_content;
			default: return super.getShapeGroupContent(_shape);
		}
	}
	
	@Override
	public String getNameOfShape(int _shape) {
		switch(_shape) {
		case line:  return  "line";
		case line1:  return  "line1";
		case line2:  return  "line2";
		case textOutFCount:  return  "textOutFCount";
		case textInCount:  return  "textInCount";
		case textOutTCount:  return  "textOutTCount";
		case oval:  return  "oval";
		case clickSensitiveArea:  return  "clickSensitiveArea";
		case cannotExitTIndicator:  return  "cannotExitTIndicator";
		case cannotExitFIndicator:  return  "cannotExitFIndicator";
		default: return super.getNameOfShape(_shape);
		}
	}
	
	@Override
	public int getShapeType(int _shape) {
		// The three lines share one type code, the three counters share another, and the oval and
		// both indicators share a third.
		switch(_shape)
		{
		case presentation: 
		case icon: 
			return 0;
		case line: 
			return 2;
		case line1: 
			return 2;
		case line2: 
			return 2;
		case textOutFCount: 
			return 9;
		case textInCount: 
			return 9;
		case textOutTCount: 
			return 9;
		case oval: 
			return 8;
		case clickSensitiveArea: 
			return 7;
		case cannotExitTIndicator: 
			return 8;
		case cannotExitFIndicator: 
			return 8;
		default: return super.getShapeType(_shape);
		}
	}
	
	@Override
	public boolean  isShapeVisible(int _shape) {
		switch (_shape) {
			// line1 and line2 both start at (65,50) with dx 10. line1 has dy -10 and ends at
			// (75,40), toward outT at (80,40). line2 has dy 10 and ends at (75,60), toward outF at
			// (80,60). Only the branch just chosen is shown.
			case line1: return conditionValue;
			case line2: return !conditionValue;
			// Each indicator is shown only while its port reports timeViolation(). It is drawn as
			// a red 20 by 20 outline of width 3 at x 80, at y 40 for outT and y 60 for outF,
			// matching the port positions.
			case cannotExitTIndicator: return outT.timeViolation();
			case cannotExitFIndicator: return outF.timeViolation();
			default: return super.isShapeVisible(_shape); 
		}
	}
	
	@Override
	public double getShapeX(int _shape, int i) {
		switch (_shape) {
			case line: return 55;
			case line1: return 65;
			case line2: return 65;
			case textOutFCount: return 70;
			case textInCount: return 60;
			case textOutTCount: return 70;
			case oval: return 65;
			case clickSensitiveArea: return 55;
			case cannotExitTIndicator: return 80;
			case cannotExitFIndicator: return 80;
			default: return super.getShapeX(_shape, i); 
		}
	}
	
	@Override
	public double	getShapeY(int _shape, int i) {
		switch (_shape) {
			case line: return 50;
			case line1: return 50;
			case line2: return 50;
			case textOutFCount: return 66;
			case textInCount: return 56;
			case textOutTCount: return 27;
			case oval: return 50;
			case clickSensitiveArea: return 40;
			case cannotExitTIndicator: return 40;
			case cannotExitFIndicator: return 60;
			default: return super.getShapeY(_shape, i); 
		}
	}
	
	@Override
	public java.awt.Color getShapeLineColor(int _shape, int i) {
		switch (_shape) {
			case clickSensitiveArea: return null;
			case cannotExitTIndicator: return com.xj.anylogic.engine.presentation.UtilitiesColor.red;
			case cannotExitFIndicator: return com.xj.anylogic.engine.presentation.UtilitiesColor.red;
			default: return super.getShapeLineColor(_shape, i); 
		}
	}
	
	@Override
	public java.awt.Color getShapeFillColor(int _shape, int i) {
		switch (_shape) {
			case textOutFCount: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case textInCount: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case textOutTCount: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case oval: return com.xj.anylogic.engine.presentation.UtilitiesColor.white;
			case clickSensitiveArea: return null;
			case cannotExitTIndicator: return null;
			case cannotExitFIndicator: return null;
			default: return super.getShapeFillColor(_shape, i); 
		}
	}
	
	@Override
	public int getShapeLineStyle(int _shape, int i) {
		switch (_shape) {
			case line: return 0;
			case line1: return 0;
			case line2: return 0;
			case oval: return 0;
			case clickSensitiveArea: return 0;
			case cannotExitTIndicator: return 0;
			case cannotExitFIndicator: return 0;
			default: return super.getShapeLineStyle(_shape, i); 
		}
	}
	
	@Override
	public double getShapeLineWidth(int _shape, int i) {
		switch (_shape) {
			case cannotExitTIndicator: return 3;
			case cannotExitFIndicator: return 3;
			default: return super.getShapeLineWidth(_shape, i); 
		}
	}
	
	@Override
	public double getShapeLineDx(int _shape, int i) {
		switch (_shape) {
			case line: return 10;
			case line1: return 10;
			case line2: return 10;
			default: return super.getShapeLineDx(_shape, i); 
		}
	}
	
	@Override
	public double getShapeLineDy(int _shape, int i) {
		switch (_shape) {
			case line: return 0;
			case line1: return -10;
			case line2: return 10;
			default: return super.getShapeLineDy(_shape, i); 
		}
	}
	
	@Override
	public double getShapeWidth(int _shape, int i) {
		switch (_shape) {
			case oval: return 6;
			case clickSensitiveArea: return 20;
			case cannotExitTIndicator: return 20;
			case cannotExitFIndicator: return 20;
			default: return super.getShapeWidth(_shape, i); 
		}
	}
	
	@Override
	public double	getShapeHeight(int _shape, int i) {
		switch (_shape) {
			case oval: return 6;
			case clickSensitiveArea: return 20;
			case cannotExitTIndicator: return 20;
			case cannotExitFIndicator: return 20;
			default: return super.getShapeHeight(_shape, i); 
		}
	}
	
	@Override
	public double getShapeRadiusX(int _shape, int i) {
		switch (_shape) {
			case oval: return 3;
			case clickSensitiveArea: return 5;
			case cannotExitTIndicator: return 10;
			case cannotExitFIndicator: return 10;
			default: return super.getShapeRadiusX(_shape, i); 
		}
	}
	
	@Override
	public double getShapeRadiusY(int _shape, int i) {
		switch (_shape) {
			case oval: return 3;
			case clickSensitiveArea: return 5;
			case cannotExitTIndicator: return 10;
			case cannotExitFIndicator: return 10;
			default: return super.getShapeRadiusY(_shape, i); 
		}
	}
	
	@Override
	public Object getShapeText(int _shape, int i) {
		switch (_shape) {
			// The counters show the count of each port through format, in royal blue.
			case textOutFCount: return format(outF.count);
			case textInCount: return format(in.count);
			case textOutTCount: return format(outT.count);
			default: return super.getShapeText(_shape, i); 
		}
	}
	
	@Override
	public java.awt.Font getShapeFont(int _shape, int i) {
		switch (_shape) {
			case textOutFCount: return _textOutFCount_Font; 
			case textInCount: return _textInCount_Font; 
			case textOutTCount: return _textOutTCount_Font; 
			default: return super.getShapeFont(_shape, i); 
		}
	}
	
	@Override
	public int getShapeTextAlignment(int _shape, int i) {
		switch (_shape) {
			case textOutFCount: return 0;
			case textInCount: return 2;
			case textOutTCount: return 0;
			default: return super.getShapeTextAlignment(_shape, i);
		}
	}
	
	/**
	 * Fixed "T" and "F" labels beside the outT and outF ports. getPersistentShape returns them for
	 * ids _text1 and _text, and null for every other id.
	 */
	ShapeText  text1  =  new ShapeText(true, 87, 32, 0, UtilitiesColor.dimGray, "T", _text1_Font, 1);
	ShapeText  text  =  new ShapeText(true, 88, 61, 0, UtilitiesColor.dimGray, "F", _text_Font, 1);
	
	public Object getPersistentShape(int _shape) {
		switch (_shape) {
			case _text1: return text1;
			case _text: return text;
			default: return null;
		}
	}
	
	/**
	 * Draws the ports at fixed icon points: in at (50,50), outT at (80,40) and outF at (80,60).
	 * onClickModelAt tests the same points, so moving a port means changing both methods.
	 */
	public void drawModelElements(Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel, _g, 50, 50, -20, -20, null, in) ;
		drawPort(_panel, _g, 80, 40, 0, -20, null, outT) ;
		drawPort(_panel, _g, 80, 60, 0, 20, null, outF) ;
	}
	
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean publicOnly) {
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in"); return true;
		}
		if (modelElementContains(x, y, 80, 40)) {
			panel.addInspect(80, 40, this, "outT"); return true;
		}
		if (modelElementContains(x, y, 80, 60)) {
			panel.addInspect(80, 60, this, "outF"); return true;
		}
		return false;
	}
	
	/**
	 * The ports are compared by identity in getNameOf and re-attached to this object in
	 * readObject.
	 */
	public InPort <T>  in = new InPort<T>(this);	// entry port
	public OutPortPush<T>  outT = new OutPortPush<T>(this),	// exit port for entities with the condition returning true
		outF = new OutPortPush<T>(this);	// exit port for entities with the condition returning false

	private static final long serialVersionUID = 1165787234952L;
	
	/**
	 * Returns null for any port not owned by this block, rather than deferring to the superclass.
	 */
	public String  getNameOf(Port<?,?> _p) {
		if(_p == in) return "in";
		if(_p == outT) return "outT";
		if(_p == outF) return "outF";
		return null;
	}
	

	public SelectOutput(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends SelectOutput> collection) { super(engine, owner, collection); }
	
	/**
	 * conditionValue starts as true, so line1 is visible before any entity is routed; it is set
	 * before assignInitialConditions and onCreate run.
	 */
	public void create() {
		conditionValue = true;
		assignInitialConditions();
		onCreate();
	}

	/**
	 * The monitor is started before onStartup registers the ports.
	 */
	public void start() {
		inMonitor.start();
		onStartup();
	}

	@Override
	public void onStartup() {
		in.register();
		outT.register();
		outF.register();
	}
	/**
	 * Each of these accessors returns the owner cast to the named type when it has that type, and
	 * null otherwise.
	 */
	public NetworkSeize get_NetworkSeize(){
		com.xj.anylogic.engine.ActiveObject _owner = getOwner();
		if (_owner instanceof NetworkSeize) return (NetworkSeize)_owner;
		return null;
	}
	public NetworkStoragePick get_NetworkStoragePick(){
		com.xj.anylogic.engine.ActiveObject _owner = getOwner();
		if (_owner instanceof NetworkStoragePick) return (NetworkStoragePick)_owner;
		return null;
	}
	public NetworkStoragePut get_NetworkStoragePut(){
		com.xj.anylogic.engine.ActiveObject _owner = getOwner();
		if (_owner instanceof NetworkStoragePut) return (NetworkStoragePut)_owner;
		return null;
	}
	/**
	 * A parameter change is passed on to inMonitor.
	 */
	public void onChange() {
		inMonitor.onChange();
	}

	/**
	 * After the superclass teardown, releases the monitor and unregisters all three ports, undoing
	 * start and onStartup.
	 */
	public void  onDestroy() {
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		outT.unregister();
		outF.unregister();
	}

	private void writeObject(java.io.ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	/**
	 * After default deserialization, the ports and the monitor get this object back as owner
	 * before finishReadObject_xjal completes the restore.
	 */
	private void readObject(java.io.ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		in.restoreOwner(this);
		outT.restoreOwner(this);
		outF.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream, SelectOutput.class);
	}

}
