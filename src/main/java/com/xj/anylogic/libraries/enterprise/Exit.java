/*
 * Hands each entity received on `in` to the `onExit` hook and then sends it through the
 * `outExternal` port. An event condition, `inMonitor`, tests whether any upstream port connected
 * to `in` is ready. When it fires, it pulls one entity, so entities move only when this object
 * asks for them. `InPort.entityIsReady` calls this object's `onChange`, which forwards to
 * `inMonitor` so the test runs again. The remaining overrides describe a fixed icon made of a
 * triangle, a line, a small circle and a count of received entities, and say where the two ports
 * are drawn and inspected.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;

import java.awt.Color;
import java.awt.Font;

/**
 * Exit
 * AnyLogic model object
 *
 */
public class Exit<T extends Entity> extends ActiveObject
{
    /**
     * Runs for every entity actually taken from `in`, just before it is sent through
     * `outExternal`; the default body does nothing.
     */
    public void onExit(T entity){}
    	
	/**
	 * Its test is `in.isEntityReady()`; it is started in `start`, re-armed after each firing and
	 * torn down in `onDestroy`.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	
	public String getNameOf(EventCondition _e){
    if( _e == inMonitor ) return "inMonitor";
    return super.getNameOf(_e);
	}
	/**
	 * True only when at least one connected `OutPort` has its ready flag set; with no connected
	 * ports `isEntityReady` returns false, so the monitor never fires.
	 */
	public boolean testConditionOf(EventCondition _e){
    if( _e == inMonitor )
      return in.isEntityReady();
    return super.testConditionOf(_e);
	}	
	/**
	 * `in.getEntity()` can still return null when the connected ports yield nothing, and then
	 * neither `onExit` nor the send happens.
	 */
	public void executeActionOf(EventCondition _e) {
		if( _e == inMonitor ) {
			T entity = (T)in.getEntity();
			if (entity != null){
				onExit(entity);				
				outExternal.send(entity);
			}
			// Restarted after every firing, whether or not an entity was taken, so later ready
			// entities are noticed.
			inMonitor.restart();
			return;
		}
		super.executeActionOf(_e);
	}
	/**
	 * Produces the full name followed by `in`'s summary, e.g. "  in:\t\t5 [ready]" when five
	 * entities have arrived and an upstream port is ready.
	 */
	public String toString(){
	  	String s = getFullName()+": Exit\n";
	  	s+="  in:\t\t"+in;
	    return s;
	}
	static final Font _textInCount_Font = new Font("SansSerif",Font.PLAIN,8);
	
	/**
	 * Shape ids used by the presentation switches; 0 is the whole presentation and -1 is the icon
	 * group.
	 */
	static final int textInCount = 1;
	static final int poly = 2;
	static final int line = 3;
	static final int oval = 4;
	static final int clickSensitiveArea = 5;
	static final int presentation = 0;
	
	/**
	 * Members of the icon group, returned by `getShapeGroupContent(icon)`.
	 */
	static final int[] _icon_content = {textInCount,poly,line,oval,clickSensitiveArea};
	static final int icon = -1;
	
	/**
	 * Only `clickSensitiveArea` consumes a click; every other id defers to the superclass.
	 */
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch( _shape ) {
			case clickSensitiveArea: return true;
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}	
	public int[] getShapeGroupContent(int _shape){
		switch( _shape ) {
			case icon: return _icon_content;
		}
		return super.getShapeGroupContent(_shape);
	}	
	public String getNameOfShape(int _shape) {
		switch( _shape ) {
			case textInCount: return "textInCount";
			case poly: return "poly";
			case line: return "line";
			case oval: return "oval";
			case clickSensitiveArea: return "clickSensitiveArea";
		}
		return super.getNameOfShape(_shape);
	}	
	public int getShapeType(int _shape) {
		switch( _shape ) {
			case icon: return 0;
			case presentation: return 0;
			case textInCount: return 9;
			case poly: return 3;
			case line: return 2;
			case oval: return 8;
			case clickSensitiveArea: return 7;
		}
		return super.getShapeType(_shape);
	}	
	public double getShapeX(int _shape, int index) {
		switch( _shape ) {
			// The line starts at (105,50) and, with dx 7 and dy 0, ends at (112,50), next to the
			// circle placed at (120,50).
			case textInCount: return 110.0;
			case poly: return 111.0;
			case line: return 105.0;
			case oval: return 120.0;
			case clickSensitiveArea: return 105.0;
		}
		return super.getShapeX(_shape, index);
	}
	public double getShapeY(int _shape, int index) {
		switch( _shape ) {
			case textInCount: return 55.0;
			case poly: return 46.0;
			case line: return 50.0;
			case oval: return 50.0;
			case clickSensitiveArea: return 40.0;
		}
		return super.getShapeY(_shape, index);
	}
	public Color getShapeLineColor(int _shape, int index) {
		switch( _shape ) {
			case poly: return null;
			case oval: return null;
			case clickSensitiveArea: return null;
		}
		return super.getShapeLineColor(_shape, index);
	}
	public Color getShapeFillColor(int _shape, int index) {
		switch( _shape ) {
			case textInCount: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case poly: return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
			case oval: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case clickSensitiveArea: return null;
		}
		return super.getShapeFillColor(_shape, index);
	}
	public int getShapeLineStyle(int _shape, int index) {
		switch( _shape ) {
			case poly: return 0;
			case line: return 0;
			case oval: return 0;
			case clickSensitiveArea: return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	public double getShapeLineDx(int _shape, int index) {
		switch( _shape ) {
			case line: return 7.0;
		}
		return super.getShapeLineDx(_shape, index);
	}
	public double getShapeLineDy(int _shape, int index) {
		switch( _shape ) {
			case line: return 0.0;
		}
		return super.getShapeLineDy(_shape, index);
	}
	public double getShapeWidth(int _shape, int index) {
		switch( _shape ) {
			case oval: return 6.0;
			case clickSensitiveArea: return 20.0;
		}
		return super.getShapeWidth(_shape, index);
	}
	public double getShapeHeight(int _shape, int index) {
		switch( _shape ) {
			case oval: return 6.0;
			case clickSensitiveArea: return 20.0;
		}
		return super.getShapeHeight(_shape, index);
	}
	public double getShapeRadiusX(int _shape, int index) {
		switch( _shape ) {
			case oval: return 3.0;
			case clickSensitiveArea: return 5.0;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	public double getShapeRadiusY(int _shape, int index) {
		switch( _shape ) {
			case oval: return 3.0;
			case clickSensitiveArea: return 5.0;
		}
		return super.getShapeRadiusY(_shape, index);
	}
	public int getShapeNPoints(int _shape, int index) {
		switch( _shape ) {
			case poly: return 3;
		}
		return super.getShapeNPoints(_shape, index);
	}
	/**
	 * Offsets from the poly position (111,46) give vertices (111,46), (111,54) and (117,50), a
	 * triangle whose tip points toward +x.
	 */
	static final double[] _poly_pointsDX = {0.0,0.0,6.0};
	static final double[] _poly_pointsDY = {0.0,8.0,4.0};
	public double[] getShapePointsDx(int _shape, int index) {
		switch( _shape ) {
			case poly: return _poly_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}
	public double[] getShapePointsDy(int _shape, int index) {
		switch( _shape ) {
			case poly: return _poly_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}
	/**
	 * Shows `in.count`, which `InPort.getEntity` increments only when it returns an entity.
	 */
	public Object getShapeText(int _shape, int index) {
		switch( _shape ) {
			case textInCount: return format(in.count);
		}
		return super.getShapeText(_shape, index);
	}
	public java.awt.Font getShapeFont(int _shape, int index) {
		switch( _shape ) {
			case textInCount: return _textInCount_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	public int getShapeTextAlignment(int _shape, int index) {
		switch( _shape ) {
			case textInCount: return 2;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	/**
	 * Ports are drawn at (120,40) and (100,50); `onClickModelAt` hit-tests the same points.
	 */
	public void drawModelElements(
		com.xj.anylogic.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly){
		drawPort(_panel,_g,120,40,15,0,null,outExternal);
		drawPort(_panel,_g,100,50,-10,-20,null,in);
	}
	/**
	 * Checks `outExternal`'s point before `in`'s and opens an inspect window on the first one hit;
	 * returns false when neither contains the click.
	 */
	public boolean onClickModelAt(
		com.xj.anylogic.engine.presentation.Panel panel, double x, double y, int clickCount, boolean publicOnly){
		if( modelElementContains(x,y,120,40)){
			panel.addInspect(120,40,this,"outExternal");
			return true;
		}
		if( modelElementContains(x,y,100,50)){
			panel.addInspect(100,50,this,"in");
			return true;
		}
		return false;
	}
	/**
	 * Receives every entity taken from `in`, after `onExit` has run.
	 */
	public Port<Object,T> outExternal = new Port(this);

	/**
	 * Its `entityIsReady` calls this object's `onChange`, which is how upstream readiness reaches
	 * `inMonitor`.
	 */
	public InPort in = new InPort(this);

	private static final long serialVersionUID = 1165741479374L;
	/**
	 * Returns null for ports other than the two fields, without asking the superclass.
	 */
	public String getNameOf(Port<?,?> _p){
		if( _p == outExternal ) return "outExternal";
		if( _p == in ) return "in";
		return null;
	}
	public Exit(	com.xj.anylogic.engine.Engine engine, com.xj.anylogic.engine.ActiveObject owner,com.xj.anylogic.engine.ActiveObjectCollection<? extends Exit> collection){
		super(engine,owner,collection);
	}
	/**
	 * Initial conditions are assigned before the `onCreate` hook runs.
	 */
	public void create(){
		assignInitialConditions();
		onCreate();
	}
	/**
	 * The monitor is started before `onStartup` registers `in`.
	 */
	public void start(){
		inMonitor.start();
		onStartup();
	}
	public void onStartup() {
		in.register();
	}
	/**
	 * Forwards every change notification, including those raised by `in`, so `inMonitor`
	 * re-evaluates `in.isEntityReady()`.
	 */
	public void onChange() {
		inMonitor.onChange();
	}
	/**
	 * Superclass teardown comes first, then the monitor is destroyed and `in` unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
	}
	/**
	 * Custom data is written after the default fields, in the order `readObject` expects.
	 */
	private void writeObject(java.io.ObjectOutputStream _stream) throws java.io.IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	/**
	 * Default fields must be read first; the ports and monitor are then re-attached to this
	 * instance before `finishReadObject_xjal` completes the read.
	 */
	private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		outExternal.restoreOwner(this);
		in.restoreOwner(this);
        inMonitor.restoreOwner(this);
		finishReadObject_xjal(_stream,Exit.class);
	}

}
