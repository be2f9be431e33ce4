/*
 * Removes entities from the flow. The inMonitor condition event fires when the in port reports an
 * entity ready. Its action takes the entity, runs onEnter, then calls entity.checkDisposal(this)
 * and re-arms the monitor. count() reports the number of entities the in port has received, and
 * the icon turns its oval khaki once any have arrived. Lifecycle and serialization follow the same
 * pattern as the other blocks: start arms the monitor and registers the single port, onDestroy
 * releases both, and readObject re-attaches them.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.io.IOException;

public class Sink <T  extends Entity> extends ActiveObject {
	/**
	 * Hook that runs for each arriving entity before checkDisposal is called on it.
	 */
	public void onEnter(T entity) {}

	public  EventCondition  inMonitor  =  new EventCondition(this);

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
			// A null entity is skipped, with no hook and no disposal check, but the monitor is
			// still re-armed.
			T entity = in.getEntity(); if(entity != null) { onEnter(entity); entity.checkDisposal(this); }
			// Re-arms the monitor for the next ready entity; the return keeps the superclass from
			// also acting on inMonitor.
			inMonitor.restart(); return;
		}
		super.executeActionOf(_e);
	}	

	@Override
	public String  toString() {
		String s = getFullName() + ": Sink\n";
		s += "  in:\t\t" + in;
		return s;
	}
	
	/**
	 * Delegates to the in port, so it counts every entity that has entered.
	 */
	public int count(){ return in.count(); }

	static final java.awt.Font 
		_textInCount_Font = new java.awt.Font("SansSerif", 0, 8);
	/**
	 * Shape ids for the icon elements. They must stay distinct from presentation (0) and icon
	 * (-1), since every shape override switches on them.
	 */
	static final int 
		oval = 1,
		line = 2,
		textInCount = 3,
		line1 = 4,
		line2 = 5,
		clickSensitiveArea = 6;
	
	@Override
	public boolean onShapeClick(int _shape, int i, double clickX, double clickY) {
		switch (_shape) {
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(_shape, i, clickX, clickY); 
		}
	}
	
	static final int 
		presentation = 0;
	
	
	static final int[] _icon_content = new int[] {
				oval,
				line,
				textInCount,
				line1,
				line2,
				clickSensitiveArea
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
		switch(_shape)
		{
		case oval:  return  "oval";
		case line:  return  "line";
		case textInCount:  return  "textInCount";
		case line1:  return  "line1";
		case line2:  return  "line2";
		case clickSensitiveArea:  return  "clickSensitiveArea";
		default: return super.getNameOfShape(_shape);
		}
	}
	
	@Override
	public int getShapeType(int _shape) {
		switch(_shape)
		{
		case presentation: 
		case icon: 
			return 0;
		case oval: 
			return 8;
		case line: 
			return 2;
		case textInCount: 
			return 9;
		case line1: 
			return 2;
		case line2: 
			return 2;
		case clickSensitiveArea: 
			return 7;
		default: return super.getShapeType(_shape);
		}
	}
	
	@Override
	public double	getShapeX(int _shape, int i) {
		switch (_shape) {
			case oval: return 75;
			case line: return 55;
			case textInCount: return 86;
			// line1 runs from (72,47) by (6,6) to (78,53), and line2 runs from (72,53) by (6,-6)
			// to (78,47). The two segments cross at (75,50), the oval's position.
			case line1: return 72;
			case line2: return 72;
			case clickSensitiveArea: return 55;
			default: return super.getShapeX(_shape, i); 
		}
	}
	
	@Override
	public double	getShapeY(int _shape, int i) {
		switch (_shape) {
			case oval: return 50;
			case line: return 50;
			case textInCount: return 46;
			case line1: return 47;
			case line2: return 53;
			case clickSensitiveArea: return 40;
			default: return super.getShapeY(_shape, i); 
		}
	}
	
	@Override
	public java.awt.Color getShapeLineColor(int _shape, int i) {
		switch (_shape) {
			case clickSensitiveArea: return null;
			default: return super.getShapeLineColor(_shape, i); 
		}
	}
	
	@Override
	public java.awt.Color getShapeFillColor(int _shape, int i) {
		switch (_shape) {
			// The oval stays white until the in port's count is above zero, then turns khaki; for
			// example, it is white at count 0 and khaki from count 1 on.
			case oval: return in.count > 0 ? UtilitiesColor.KHAKI : UtilitiesColor.WHITE;
			case textInCount: return UtilitiesColor.royalBlue;
			case clickSensitiveArea: return null;
			default: return super.getShapeFillColor(_shape, i); 
		}
	}
	
	@Override
	public int getShapeLineStyle(int _shape, int i) {
		switch (_shape) {
			case oval: return 0;
			case line: return 0;
			case line1: return 0;
			case line2: return 0;
			case clickSensitiveArea: return 0;
			default: return super.getShapeLineStyle(_shape, i); 
		}
	}
	
	@Override
	public double getShapeLineDx(int _shape, int i) {
		switch (_shape) {
			case line: return 12;
			case line1: return 6;
			case line2: return 6;
			default: return super.getShapeLineDx(_shape, i); 
		}
	}
	
	@Override
	public double getShapeLineDy(int _shape, int i) {
		switch (_shape) {
			case line: return 0;
			case line1: return 6;
			case line2: return -6;
			default: return super.getShapeLineDy(_shape, i); 
		}
	}
	
	@Override
	public double	getShapeWidth(int _shape, int i) {
		switch (_shape) {
			case oval: return 16;
			case clickSensitiveArea: return 30;
			default: return super.getShapeWidth(_shape, i); 
		}
	}
	
	@Override
	public double	getShapeHeight(int _shape, int i) {
		switch (_shape) {
			case oval: return 16;
			case clickSensitiveArea: return 20;
			default: return super.getShapeHeight(_shape, i); 
		}
	}
	
	@Override
	public double getShapeRadiusX(int _shape, int i) {
		switch (_shape) {
			case oval: return 8;
			case clickSensitiveArea: return 5;
			default: return super.getShapeRadiusX(_shape, i); 
		}
	}
	
	@Override
	public double getShapeRadiusY(int _shape, int i) {
		switch (_shape) {
			case oval: return 8;
			case clickSensitiveArea: return 5;
			default: return super.getShapeRadiusY(_shape, i); 
		}
	}
	
	@Override
	public Object getShapeText(int _shape, int i) {
		switch (_shape) {
			case textInCount: return format(in.count);
			default: return super.getShapeText(_shape, i); 
		}
	}
	
	@Override
	public java.awt.Font getShapeFont(int _shape, int i) {
		switch (_shape) {
			case textInCount: return _textInCount_Font; 
			default: return super.getShapeFont(_shape, i); 
		}
	}
	
	@Override
	public int getShapeTextAlignment(int _shape, int i) {
		switch (_shape) {
			case textInCount: return 0;
			default: return super.getShapeTextAlignment(_shape, i);
		}
	}
	
	
	/**
	 * Draws the in port at (50,50); the count function is drawn only when not limited to public
	 * elements.
	 */
	public void drawModelElements(Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly) {
		drawPort(_panel, _g, 50, 50, -10, -20, null, in) ;
		if(!_publicOnly) drawFunction(_panel, _g, 500, 100, 10, 0, "count") ;
	}
	
	
	/**
	 * Tests the same point where the port is drawn, so the two methods must change together.
	 */
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean publicOnly) {
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in"); return true;
		}
		return false;
	}
	
	public InPort <T>  in = new InPort<T>(this);	// entry port

	private static final long serialVersionUID = 1163542010805L;
	
	/**
	 * Returns null for any port other than in.
	 */
	public String  getNameOf(Port<?,?> _p) {
		if(_p == in) return "in";
		return null;
	}
	

	public Sink(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Sink> collection) { super(engine, owner, collection); }
	
	/**
	 * No block state needs setting here before assignInitialConditions and onCreate run.
	 */
	public void create() {
		assignInitialConditions();
		onCreate();
	}

	/**
	 * The monitor is started before onStartup registers the port.
	 */
	public void start() {
		inMonitor.start();
		onStartup();
	}

	@Override
	public void onStartup() {
		in.register();
	}

	/**
	 * A change is passed on to inMonitor.
	 */
	public void onChange() {
		inMonitor.onChange();
	}

	/**
	 * After the superclass teardown, releases the monitor and unregisters the port, undoing start
	 * and onStartup.
	 */
	public void  onDestroy() {
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
	}

	private void writeObject(java.io.ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}

	/**
	 * After default deserialization, the port and the monitor get this object back as owner before
	 * finishReadObject_xjal completes the restore.
	 */
	private void readObject(java.io.ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		in.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream, Sink.class);
	}

}
