/*
 * Passes entities from its `in` port to its `out` port, and holds them back while blocked.
 * Readiness flows downstream: `in.entityIsReady` forwards to `out` only when unblocked, and
 * `setBlocked(false)` re-sends that signal if an upstream entity is waiting. Entities move when a
 * downstream port calls `out.getEntity`. That call returns nothing while blocked; otherwise it
 * takes one entity from `in`, calls `onEnter`, counts it and refreshes `out`'s ready flag.
 * `blocked` is false after `create`, copied from `initiallyBlocked` in `onStartup` and then
 * changed only by `setBlocked`. `isShapeVisible` shows a triangle while open and a red circle with
 * a white bar while blocked.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Port;

import java.awt.Color;
import java.awt.Font;

/**
 * Hold
 * AnyLogic model object
 *
 */
public class Hold<T extends Entity> extends ActiveObject
{
	/**
	 * Called for each entity as `out` hands it downstream, before `out`'s count grows; the default
	 * body does nothing.
	 */
	public void onEnter(T entity){}
 

	/**
	 * Default for `initiallyBlocked`: not blocked.
	 */
	public boolean _initiallyBlocked_DefaultValue_xjal(){
		return false;
	}
	/** 
	 *  <html>Indicates whether hold object will be block at the beginning of simulation.</html>
	 */            

	public boolean	initiallyBlocked;
	
	/**
	 * Equal values are ignored; otherwise the field is stored and both change hooks run. Only
	 * `onStartup` reads it, so changing it later leaves `blocked` as it is.
	 */
	public void set_initiallyBlocked( boolean newValue ) {
		if ( newValue == initiallyBlocked ) return;
		initiallyBlocked = newValue;
		onChange_initiallyBlocked();
		onChange();
	}
	/**
	 * Empty hook run by `set_initiallyBlocked` before the general `onChange`.
	 */
	void onChange_initiallyBlocked() {}
	/**
	 * Blocks or unblocks Hold object.
	 */

	 public void setBlocked(boolean isBlocked) {
		 // Blocking only sets the flag; the next `out.getEntity` then returns null and clears
		 // `out.ready`.
		 if (isBlocked)
			// blocks hold object  
			blocked = true;
		else {
			// unblock the object and release waiting entity, if any
			blocked = false;
			// Readiness signals that arrived while blocked were dropped by `in.entityIsReady`, so
			// a waiting entity is announced again here.
			if (in.isEntityReady()) out.entityIsReady(); 
		}
	}
	/**
	 * @return whether hold object is blocked.
	 */

	 public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Gate state shared by both port overrides, `isShapeVisible` and `toString`.
	 */
	private boolean blocked;

	/**
	 * Lists the two port summaries and then the state, e.g. ending with "State:\t\tblocked".
	 */
	public String toString(){
	  	String s = getFullName()+": Hold\n";
	  	s+="  in:\t\t"+in+"\n";
	  	s+="  out:\t\t"+out+"\n";
	  	s+="State:\t\t"+(blocked ? "blocked" : "not blocked"); 
	    return s;
	}
	
	static final Font _textOutCount_Font = new Font("SansSerif",Font.PLAIN,8);
	/**
	 * Both counters use the same `Font` instance.
	 */
	static final Font _textInCount_Font = _textOutCount_Font;
	
	static final int textOutCount = 1;
	static final int textInCount = 2;
	static final int line = 3;
	static final int poly = 4;
	static final int oval = 5;
	static final int rect = 6;
	static final int clickSensitiveArea = 7;
	static final int presentation = 0;
	
	static final int[] _icon_content = {textOutCount,textInCount,line,poly,oval,rect,clickSensitiveArea};
	static final int icon = -1;
	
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
			case textOutCount: return "textOutCount";
			case textInCount: return "textInCount";
			case line: return "line";
			case poly: return "poly";
			case oval: return "oval";
			case rect: return "rect";
			case clickSensitiveArea: return "clickSensitiveArea";
		}
		return super.getNameOfShape(_shape);
	}	
	public int getShapeType(int _shape) {
		switch( _shape ) {
			case icon: return 0;
			case presentation: return 0;
			case textOutCount: return 9;
			case textInCount: return 9;
			case line: return 2;
			case poly: return 3;
			case oval: return 8;
			case rect: return 6;
			case clickSensitiveArea: return 7;
		}
		return super.getShapeType(_shape);
	}	
	/**
	 * Open shows only the triangle; blocked hides it and shows the circle and bar.
	 */
	public boolean isShapeVisible(int _shape) {
		switch( _shape ) {
			case poly: return !blocked; 
			case oval: return blocked;  
			case rect: return blocked;  
		}
		return super.isShapeVisible(_shape);
	}
	public double getShapeX(int _shape, int index) {
		switch( _shape ) {
			// The line runs from (55,50) by dx 20 to (75,50), between the ports drawn at (50,50)
			// and (80,50).
			case textOutCount: return 70.0;
			case textInCount: return 60.0;
			case line: return 55.0;
			case poly: return 63.0;
			case oval: return 65.0;
			case rect: return 63.0;
			case clickSensitiveArea: return 55.0;
		}
		return super.getShapeX(_shape, index);
	}
	public double getShapeY(int _shape, int index) {
		switch( _shape ) {
			case textOutCount: return 56.0;
			case textInCount: return 56.0;
			case line: return 50.0;
			case poly: return 46.0;
			case oval: return 50.0;
			case rect: return 49.0;
			case clickSensitiveArea: return 40.0;
		}
		return super.getShapeY(_shape, index);
	}
	public Color getShapeLineColor(int _shape, int index) {
		switch( _shape ) {
			case poly: return null;
			case oval: return null;
			case rect: return null;
			case clickSensitiveArea: return null;
		}
		return super.getShapeLineColor(_shape, index);
	}
	public Color getShapeFillColor(int _shape, int index) {
		switch( _shape ) {
			case textOutCount: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case textInCount: return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
			case poly: return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
			case oval: return com.xj.anylogic.engine.presentation.UtilitiesColor.red;
			case rect: return com.xj.anylogic.engine.presentation.UtilitiesColor.white;
			case clickSensitiveArea: return null;
		}
		return super.getShapeFillColor(_shape, index);
	}
	public int getShapeLineStyle(int _shape, int index) {
		switch( _shape ) {
			case line: return 0;
			case poly: return 0;
			case oval: return 0;
			case rect: return 0;
			case clickSensitiveArea: return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	public double getShapeLineDx(int _shape, int index) {
		switch( _shape ) {
			case line: return 20.0;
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
			case oval: return 8.0;
			case rect: return 4.0;
			case clickSensitiveArea: return 20.0;
		}
		return super.getShapeWidth(_shape, index);
	}
	public double getShapeHeight(int _shape, int index) {
		switch( _shape ) {
			case oval: return 8.0;
			case rect: return 2.0;
			case clickSensitiveArea: return 20.0;
		}
		return super.getShapeHeight(_shape, index);
	}
	public double getShapeRadiusX(int _shape, int index) {
		switch( _shape ) {
			case oval: return 4.0;
			case clickSensitiveArea: return 5.0;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	public double getShapeRadiusY(int _shape, int index) {
		switch( _shape ) {
			case oval: return 4.0;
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
	 * From the poly position (63,46) the vertices are (63,46), (69,50) and (63,54), a triangle
	 * pointing toward +x.
	 */
	static final double[] _poly_pointsDX = {0.0,6.0,0.0};
	static final double[] _poly_pointsDY = {0.0,4.0,8.0};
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
	 * `in.count` grows in `InPort.getEntity` and `out.count` in `out.getEntity`, so both advance
	 * for each entity that passes.
	 */
	public Object getShapeText(int _shape, int index) {
		switch( _shape ) {
			case textOutCount: return format(out.count);
			case textInCount: return format(in.count);
		}
		return super.getShapeText(_shape, index);
	}
	public java.awt.Font getShapeFont(int _shape, int index) {
		switch( _shape ) {
			case textOutCount: return _textOutCount_Font;
			case textInCount: return _textInCount_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	public int getShapeTextAlignment(int _shape, int index) {
		switch( _shape ) {
			case textOutCount: return 0;
			case textInCount: return 2;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	/**
	 * `in` is drawn at (50,50) and `out` at (80,50), the same points `onClickModelAt` tests.
	 */
	public void drawModelElements(
		com.xj.anylogic.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly){
		drawPort(_panel,_g,50,50,-10,-20,null,in);
		drawPort(_panel,_g,80,50,-10,-20,null,out);
	}
	/**
	 * `in`'s point is tested first; returns false when no port contains the click.
	 */
	public boolean onClickModelAt(
		com.xj.anylogic.engine.presentation.Panel panel, double x, double y, int clickCount, boolean publicOnly){
		if( modelElementContains(x,y,50,50)){
			panel.addInspect(50,50,this,"in");
			return true;
		}
		if( modelElementContains(x,y,80,50)){
			panel.addInspect(80,50,this,"out");
			return true;
		}
		return false;
	}
	public InPort in = new InPort(this) {
		private static final long serialVersionUID = 3899672731155574296L;
		// Upstream readiness reaches `out` only while unblocked; while blocked the signal is
		// dropped until `setBlocked(false)` repeats it.
		protected void entityIsReady() {
			if (!blocked) out.entityIsReady();		
		}	
	};

	/**
	 * @see com.xj.anylogic.libraries.enterprise.OutPort
	 */
	public OutPort out = new OutPort(this) {
		private static final long serialVersionUID = -5008371165038850606L;
		// Called by a downstream `InPort` to pull one entity through this object.
		protected Entity getEntity() {
			// Clearing `ready` makes downstream `isEntityReady` and the round-robin search skip
			// this port until it is signalled again.
			if (blocked) {
				// there is no ready entity if hold is blocked 
				ready = false;
				return null;
			}
			// `in.getEntity` picks from the upstream ports round-robin and returns null when none
			// yields an entity.
			T entity = (T)in.getEntity(); 
			if (entity != null) {
				// some call back when entity leaves hold
				onEnter(entity);
				count++;
				// `ready` stays true while another upstream port is ready; e.g. with two ready
				// upstream ports, taking one entity leaves `ready` true for the next pull.
				ready = in.isEntityReady();
				return entity;
			} else {
				ready = false;
				return null;
			}
		}
		// A port connected while an entity is already waiting is told at once, instead of waiting
		// for the next upstream signal.
		protected void addConnectedPort(EnterpriseLibraryPort connectedport) {
			super.addConnectedPort(connectedport);
			if (ready)
				entityIsReady();
		}
	};

	private static final long serialVersionUID = 1164144612365L;
	/**
	 * Returns null for ports other than the two fields, without asking the superclass.
	 */
	public String getNameOf(Port<?,?> _p){
		if( _p == in ) return "in";
		if( _p == out ) return "out";
		return null;
	}
	public Hold(	com.xj.anylogic.engine.Engine engine, com.xj.anylogic.engine.ActiveObject owner,com.xj.anylogic.engine.ActiveObjectCollection<? extends Hold> collection){
		super(engine,owner,collection);
	}
	/**
	 * `blocked` is reset before initial conditions are assigned; `initiallyBlocked` takes effect
	 * only in `onStartup`.
	 */
	public void create(){
		blocked=false;
		assignInitialConditions();
		onCreate();
	}
	public void start(){
		onStartup();
	}
	/**
	 * Both ports are registered before `blocked` takes its initial value.
	 */
	public void onStartup() {
		in.register();
		out.register();
		// initial block status
		blocked = initiallyBlocked;

	}
	/**
	 * Returns the owner when it is a `RestrictedAreaStart`, otherwise null.
	 */
	public RestrictedAreaStart get_RestrictedAreaStart(){
		Object owner = getOwner();
		if (owner instanceof RestrictedAreaStart){	
			return (RestrictedAreaStart)owner;
		} 
		return null;
	}
	/**
	 * Superclass teardown runs before both ports are unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		in.unregister();
		out.unregister();
	}
	private void writeObject(java.io.ObjectOutputStream _stream) throws java.io.IOException {
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	/**
	 * After default reading, both ports are re-attached to this instance before
	 * `finishReadObject_xjal` completes the read.
	 */
	private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException, ClassNotFoundException {
		_stream.defaultReadObject();
		in.restoreOwner(this);
		out.restoreOwner(this);
		finishReadObject_xjal(_stream,Hold.class);
	}

}
