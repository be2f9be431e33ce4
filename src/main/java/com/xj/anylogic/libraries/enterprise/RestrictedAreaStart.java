/*
 * Limits how many entities can be inside an area by wrapping an embedded Hold block whose in and
 * out ports serve as this block's own ports. Each entity the hold lets through is counted and
 * passed to onEnter, and entityExited lowers the count. After either change, check blocks or
 * unblocks the hold so that it is blocked while count is at least capacity. create must run before
 * start and before any capacity change, because both use hold. The remaining methods draw an icon
 * whose shapes and texts follow the blocked state and the counters.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

public class RestrictedAreaStart<T extends Entity> extends ActiveObject {

	/*
	* Parameters
	*/
	public  int capacity;
	/**
	 * Supplies 10 as the default value of capacity.
	 */
	public  int _capacity_DefaultValue_xjal() {return 10;}

	/*
	* Set function
	*/
	public  void set_capacity( int capacity ) { if( capacity == this.capacity){return;} this.capacity = capacity; onChange_capacity();  onChange(); } 
	/*
	* onChange functions
	*/
	void onChange_capacity() { 
		// After the negative check, check() brings the live blocked state in line with the new
		// capacity, and initiallyBlocked is set to the same answer. Example: with 3 entities
		// inside and the hold blocked at capacity 3, raising capacity to 5 unblocks it; lowering
		// it to 2 from an open state blocks it while all 3 are still inside.
		if( capacity<0 ) error("capacity parameter cannot be negative"); check(); hold.set_initiallyBlocked(count >= capacity);  }


	/*
	* Callback function onEnter
	*/
	/** Action to perform in response to the event of entity entering the area. By default, nothing is done.*/   
	public  void onEnter(T entity){} 

	/**
	 * Names the embedded hold for the engine; any other object gets null.
	 */
	public  String getNameOf(ActiveObject ao) {
		if (ao == hold) return "hold";
		return null;
	}

	public  String getNameOf(ActiveObjectCollection<?> aolist) {
		return null;
	}

	/*
	* Nested objects
	*/
		/**
	 * Restricted area block
	 */
	public   Hold<T> hold;


	/**
	 * Changes the hold only when its state disagrees with the count, so repeated calls do nothing
	 * extra. Example with capacity 2: the second entry makes count 2 and blocks the hold; one exit
	 * makes count 1 and unblocks it.
	 */
	private void check() {
	
		if( hold.isBlocked() && count<capacity ) {
			// the area was full, and one entity has exited
			hold.setBlocked( false );
		}
		else if( !hold.isBlocked() && count>=capacity ) {
			// the new entity took the last available position
			// block the arrival of subsequent entities
			hold.setBlocked( true );
		}
	}
	
	/**
	 * Say if the block is active. Based on whether the number of people in the restricted area is less then the capacity
	 * @return true if the block is active, false otherwise.
	 */
	public   boolean isBlocked() {
		// Delegates to the hold; no separate blocked flag is kept here.
		return hold.isBlocked();
	}
  
	public  String toString() {
		String s = getFullName() + ": RestrictedAreaStart\n";
		s += "  capacity:\t"       + format( capacity ) + "\n";
		s += "  in:\t\t" + hold.in + "\n";
		s += "  out:\t\t" + hold.out + "\n";
		s += "State:\t\t"   + ( isBlocked() ? "blocked" : "not blocked" ) + "\n";
		s += "Entities inside:\t"   + format( count );
		return s;
		}

	/**
	 * Returns the number of entities in the area
	 * @return the number of entities in the area
	 */
	public int entitiesInside(){
		return count;
	}
	
	/**
	 * The only place count is lowered; check then unblocks the hold if the area was full.
	 */
	void entityExited(){
		count--;
		
		check(); // check block condition
	}
	
	/**
	 * Entities currently inside: reset to 0 in create, raised in _hold_onEnter_xjal and lowered in
	 * entityExited; shown by the textSize text and returned by entitiesInside.
	 */
	private int count;
	
	/**
	 * All three texts share one 8-point plain sans-serif font.
	 */
	static final Font _textSize_Font = new Font( "SansSerif", Font.PLAIN, 8 );
	static final Font _textInCount_Font = _textSize_Font;
	static final Font _textInCount1_Font = _textSize_Font;
	/**
	 * Identifiers of the icon's shapes, used as switch keys by every getShape method below;
	 * presentation is 0 and icon is -1, so neither collides with the shapes numbered 1 to 11.
	 */
	static final int 	line			= 1,
						poly			= 2,
						textSize		= 3,
						textInCount		= 4,
						textInCount1	= 5,
						poly1			= 6,
						poly2			= 7,
						poly3			= 8,
						oval			= 9,
						rect			= 10,
						clickSensitiveArea = 11,
						presentation	= 0;
	/**
	 * Members of the icon group, returned by getShapeGroupContent for icon; presentation is not
	 * among them.
	 */
	static final int[] _icon_content = 
	{
		line,
		poly, 
		textSize, 
		textInCount, 
		textInCount1, 
		poly1, 
		poly2, 
		poly3, 
		oval, 
		rect, 
		clickSensitiveArea 
	};
	static final int icon = -1;
	/**
	 * Claims clicks on clickSensitiveArea, a 20 by 20 shape placed at 55,40, by returning true;
	 * every other shape defers to the superclass.
	 */
	public  boolean onShapeClick(int _shape, int _index, double _x, double _y) 
	{ 
		switch(_shape) {
		case clickSensitiveArea: return true;
		default: return super.onShapeClick(_shape, _index, _x, _y); 
		}
	}
	public  int[] getShapeGroupContent(int _shape) 
	{ 
		switch(_shape) {
		case icon:return _icon_content;
		default: return super.getShapeGroupContent(_shape); 
		}
	}
	public  String getNameOfShape(int _shape) 
	{ 
		switch(_shape) {
		case line: return "line";
		case poly: return "poly";
		case textSize: return "textSize";
		case textInCount: return "textInCount";
		case textInCount1: return "textInCount1";
		case poly1: return "poly1";
		case poly2: return "poly2";
		case poly3: return "poly3";
		case oval: return "oval";
		case rect: return "rect";
		case clickSensitiveArea: return "clickSensitiveArea";
		default: return super.getNameOfShape(_shape); 
		}
	}
	public  int getShapeType(int _shape) 
	{ 
		switch(_shape) {
		case icon: return 0;
		case presentation: return 0;
		case line: return 2;
		case poly: return 3;
		case textSize: return 9;
		case textInCount: return 9;
		case textInCount1: return 9;
		case poly1: return 3;
		case poly2: return 3;
		case poly3: return 3;
		case oval: return 8;
		case rect: return 6;
		case clickSensitiveArea: return 7;
		default: return super.getShapeType(_shape); 
		}
	}
	/**
	 * Two alternative pictures follow the hold state: poly, oval and rect appear only while it is
	 * blocked, and poly1, poly2 and poly3 only while it is open. The line and the texts fall
	 * through to the superclass.
	 */
	public  boolean isShapeVisible(int _shape) 
	{ 
		switch(_shape) {
		case poly: return hold.isBlocked();
		case poly1: return !hold.isBlocked();
		case poly2: return !hold.isBlocked();
		case poly3: return !hold.isBlocked();
		case oval: return hold.isBlocked();
		case rect: return hold.isBlocked();
		default: return super.isShapeVisible(_shape); 
		}
	}
	public  double getShapeX(int _shape, int _index) 
	{ 
		switch(_shape) {
		// The line runs from 55,50 to 65,50 (dx 10, dy 0), between the ports drawn at 50,50 and
		// 80,50.
		case line: return 55.;
		case poly: return 75.;
		case textSize: return 77.;
		case textInCount: return 60.;
		case textInCount1: return 77.;
		case poly1: return 75.;
		case poly2: return 75.;
		case poly3: return 64.;
		case oval: return 64.;
		case rect: return 62.;
		case clickSensitiveArea: return 55.;
		default: return super.getShapeX(_shape, _index); 
		}
	}
	public  double getShapeY(int _shape, int _index) 
	{ 
		switch(_shape) {
		case line: return 50.;
		case poly: return 40.;
		case textSize: return 35.;
		case textInCount: return 56.;
		case textInCount1: return 56.;
		case poly1: return 40.;
		case poly2: return 60.;
		case poly3: return 45.;
		case oval: return 50.;
		case rect: return 49.;
		case clickSensitiveArea: return 40.;
		default: return super.getShapeY(_shape, _index); 
		}
	}
	public  Color getShapeLineColor(int _shape, int _index) 
	{ 
		switch(_shape) {
		case poly: return UtilitiesColor.black;
		case poly3: return null;
		case oval: return null;
		case rect: return null;
		case clickSensitiveArea: return null;
		default: return super.getShapeLineColor(_shape, _index); 
		}
	}
	/**
	 * While blocked, the icon shows a red oval and a white rect; while open, it shows the
	 * royal-blue triangle poly3.
	 */
	public  Color getShapeFillColor(int _shape, int _index) 
	{ 
		switch(_shape) {
		case poly: return null;
		case textSize: return UtilitiesColor.green;
		case textInCount: return UtilitiesColor.royalBlue;
		case textInCount1: return UtilitiesColor.royalBlue;
		case poly1: return null;
		case poly2: return null;
		case poly3: return UtilitiesColor.royalBlue;
		case oval: return UtilitiesColor.red;
		case rect: return UtilitiesColor.white;
		case clickSensitiveArea: return null;
		default: return super.getShapeFillColor(_shape, _index); 
		}
	}
	public  int getShapeLineStyle(int _shape, int _index) 
	{ 
		switch(_shape) {
		case line: return 0;
		case poly: return 0;
		case poly1: return 0;
		case poly2: return 0;
		case poly3: return 0;
		case oval: return 0;
		case rect: return 0;
		case clickSensitiveArea: return 0;
		default: return super.getShapeLineStyle(_shape, _index); 
		}
	}
	public  double getShapeLineWidth(int _shape, int _index) 
	{ 
		switch(_shape) {
		case poly: return 2.0;
		case poly1: return 2;
		case poly2: return 2;
		default: return super.getShapeLineWidth(_shape, _index); 
		}
	}
	public  double getShapeLineDx(int _shape, int _index) 
	{ 
		switch(_shape) {
		case line: return 10.;
		default: return super.getShapeLineDx(_shape, _index); 
		}
	}
	public  double getShapeLineDy(int _shape, int _index) 
	{ 
		switch(_shape) {
		case line: return 0.;
		default: return super.getShapeLineDy(_shape, _index); 
		}
	}
	public  double getShapeWidth(int _shape, int _index) 
	{ 
		switch(_shape) {
		case oval: return 8.0;
		case rect: return 4.;
		case clickSensitiveArea: return 20;
		default: return super.getShapeWidth(_shape, _index); 
		}
	}
	public  double getShapeHeight(int _shape, int _index) 
	{ 
		switch(_shape) {
		case oval: return 8.;
		case rect: return 2.;
		case clickSensitiveArea: return 20.;
		default: return super.getShapeHeight(_shape, _index); 
		}
	}
	public  double getShapeRadiusX(int _shape, int _index) 
	{ 
		switch(_shape) {
		case oval: return 4;
		case clickSensitiveArea: return 5;
		default: return super.getShapeRadiusX(_shape, _index); 
		}
	}
	public  double getShapeRadiusY(int _shape, int _index) 
	{ 
		switch(_shape) {
		case oval: return 4.;
		case clickSensitiveArea: return 5.;
		default: return super.getShapeRadiusY(_shape, _index); 
		}
	}
	public  int getShapeNPoints(int _shape, int _index) 
	{ 
		switch(_shape) {
		case poly: return 4;
		case poly1: return 3;
		case poly2: return 3;
		case poly3: return 3;
		default: return super.getShapeNPoints(_shape, _index); 
		}
	}
	/**
	 * Point offsets relative to each polyline's x,y from getShapeX and getShapeY; each array
	 * length must equal getShapeNPoints (4 for poly, 3 for the others). Example: poly at 75,40
	 * runs to 70,40, then 70,60, then 75,60, a bracket 20 high.
	 */
	static final double[] _poly_pointsDX = {0.0, -5.0, -5.0, 0.0};
	static final double[] _poly_pointsDY = {0.0, 0., 20.0, 20.0};
	static final double[] _poly1_pointsDX = {0.0, -5.0, -5.0};
	static final double[] _poly1_pointsDY = {0.0, 0., 6.0};
	static final double[] _poly2_pointsDX = {0.0, -5.0, -5.0};
	static final double[] _poly2_pointsDY = {0.0, 0., -6.0};
	static final double[] _poly3_pointsDX = {0.0, 0., 6.0};
	static final double[] _poly3_pointsDY = {0.0, 10., 5.0};
	public  double[] getShapePointsDx(int _shape, int _index) 
	{ 
		switch(_shape) {
		case poly: return _poly_pointsDX;
		case poly1: return _poly1_pointsDX;
		case poly2: return _poly2_pointsDX;
		case poly3: return _poly3_pointsDX;
		default: return super.getShapePointsDx(_shape, _index); 
		}
	}
	public  double[] getShapePointsDy(int _shape, int _index) 
	{ 
		switch(_shape) {
		case poly: return _poly_pointsDY;
		case poly1: return _poly1_pointsDY;
		case poly2: return _poly2_pointsDY;
		case poly3: return _poly3_pointsDY;
		default: return super.getShapePointsDy(_shape, _index); 
		}
	}
	/**
	 * textSize shows the live count, not the capacity; the other two texts reuse the hold's own in
	 * and out counter texts, so they change only through the hold.
	 */
	public  Object getShapeText(int _shape, int _index) 
	{ 
		switch(_shape) {
		case textSize: return format(count);
		case textInCount: return hold.getShapeText(Hold.textInCount);
		case textInCount1: return hold.getShapeText(Hold.textOutCount);
		default: return super.getShapeText(_shape, _index); 
		}
	}
	public  Font getShapeFont(int _shape, int _index) 
	{ 
		switch(_shape) {
		case textSize: return _textSize_Font;
		case textInCount: return _textInCount_Font;
		case textInCount1: return _textInCount1_Font;
		default: return super.getShapeFont(_shape, _index); 
		}
	}
	public  int getShapeTextAlignment(int _shape, int _index) 
	{ 
		switch(_shape) {
		case textSize: return 0;
		case textInCount: return 2;
		case textInCount1: return 0;
		default: return super.getShapeTextAlignment(_shape, _index); 
		}
	}
  
  
	/**
	 * These port positions must match the ones tested in onClickModelAt, so that a click on a
	 * drawn port adds an inspect for that port.
	 */
	public   void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) { 
		drawPort (_panel, _g, 50,50, 10, 0,  null, in  ); 
		drawPort (_panel, _g, 80,50, 10, 0,  null, out  ); 
	}
	public   boolean onClickModelAt( Panel _panel, double _x, double _y, int clickCount , boolean _publicOnly) {
		if( modelElementContains(_x, _y,  50,50) ) { _panel.addInspect( 50,50, this, "in" ); return true; }
		if( modelElementContains(_x, _y,  80,50) ) { _panel.addInspect( 80,50, this, "out" ); return true; }
		return false;
	}
	/**
	 * Both ports are mapped onto the hold's ports in create, so entities that arrive here are
	 * handled by the hold.
	 */
	public Port<Object,Object> in = new Port<Object,Object>(this);
	public Port<Object,Object> out = new Port<Object,Object>(this);
	private static final long serialVersionUID = 1169940099970L;
	public  String getNameOf(Port<?,?> p) {
	
	      if (p == in ) return "in";
	      if (p == out ) return "out";
	
	      return null;
	  }
	      
	/**
	 *  A Restricted area on the route thorough which entities move. 
	 * <p> The block limits the number of entities in the area of agent. When the number of entities reaches the
	 * capacity, the block will stop other entities from entering the area until a current entity leaves the area.</p>
	 * @param engine
	 * @param owner
	 * @param collection
	 */
	 public  RestrictedAreaStart( Engine     engine, ActiveObject     owner, ActiveObjectCollection <? extends RestrictedAreaStart> collection ) {
		super( engine, owner, collection );
	}

	/**
	 * The order matters. count is zeroed before the hold's parameters are set, so initiallyBlocked
	 * is computed from the fresh count: capacity 0 gives true, and the hold starts blocked. The
	 * ports are mapped only after hold.create, and onCreate runs last, once everything is wired.
	 */
	public void create() {
		hold = instantiate_hold_xjal();
		count=0;
		setupParameters_hold_xjal(hold);
		create_hold_xjal(hold);
	

		/*   map the ports to the embedded hold block */	
		this.in.map(hold.in);
		this.out.map(hold.out);
		assignInitialConditions();
	
		onCreate(); 
	}
	
	/**
	 * Starts the embedded hold first, then onStartup repeats the capacity check for the value
	 * present at startup.
	 */
	public void start(){ 
		hold.start();
		onStartup();
		}


	/**
	 * Called when the model is started
	 * Override this method if you have custom start-up parameter checking
	 */
	public  void onStartup() { 
		if( capacity<0 ) error("capacity parameter cannot be negative"); }

	/*
	* Embedded objects and destruction
	*/
	 public List<Object> getEmbeddedObjects() {
		// Lists the hold as the only embedded object, consistent with getNameOf.
		LinkedList<Object> list = new LinkedList<Object >();
		list.add( hold );
		return list;
	}
	public  void onDestroy() {
		// The hold is destroyed after this block's own teardown.
		super.onDestroy();
		hold.onDestroy();
		}

	private Hold<T> instantiate_hold_xjal() {
		// The anonymous Hold subclass routes its onEnter back to _hold_onEnter_xjal, which is how
		// this block learns of each entering entity; the collection argument is null.
		Hold<T> _hold = new Hold<T>( getEngine(), this, null ){private static final long serialVersionUID = 1168340261198L; public   void onEnter(T entity) {_hold_onEnter_xjal(entity);}};return _hold;
	}

	private void setupParameters_hold_xjal(Hold<T> hold) {
		hold.initiallyBlocked = count >= capacity;
	}

	private void create_hold_xjal(Hold<T> hold) {
		hold.create();
	}

	/**
	 * onEnter runs before count++, so inside onEnter entitiesInside still excludes the entering
	 * entity; check afterwards blocks the hold if this entity filled the last place.
	 */
	public  void _hold_onEnter_xjal( T entity)  {
		onEnter(entity);
		count++;
		check();
	}


	private void writeObject(ObjectOutputStream _stream) throws IOException {
		_stream.defaultWriteObject();
		writeCustomData( _stream );
	}

	private void readObject( ObjectInputStream _stream ) throws IOException, ClassNotFoundException{
		_stream.defaultReadObject();
		
		// After default deserialization, the hold and both ports get this block back as their
		// owner before finishReadObject_xjal completes the restore for this class.
		hold.restoreOwner( this );
		in.restoreOwner( this );
		out.restoreOwner( this );
		finishReadObject_xjal( _stream, RestrictedAreaStart.class);
	}
	}
