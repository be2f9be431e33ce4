/*
 * Seizes resource units for entities. Arriving entities wait in an embedded Queue that create()
 * builds; its overridden callbacks forward the queue's events back into this block. When the queue
 * reports an entity at its exit, the block asks a ResourcePool for quantity(e) units, using
 * resourcePool(e) or, if that is null, the pool reached through the access port. granted() then
 * pops the queue head and hands it to the out port. Timeout and preemption exits leave through the
 * queue's own ports, mapped to outTimeout and outPreempted, and withdraw the pending request
 * first. Parameter setters forward each change to the queue, so they need create() to have run.
 * The rest describes the icon shapes and port layout.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/** The Seize block requests resource units from a ResourcePool for each entity.
 * Entities wait in an embedded queue until the request is granted, optionally
 * with timeout and preemption.
 */
public class Seize<T extends Entity> extends ActiveObject
{

	/**
	 * Per-entity hooks meant to be overridden. quantity is evaluated at request time, and the
	 * default asks for one unit.
	 */
	public int quantity (T e) { return 1; }
	public void onEnter (T e) {}
	/**
	 * Called from granted() with the quantity and pool exactly as the pool passed them, just
	 * before the entity goes to out.
	 */
	public void onExit (T e, int numberSeized, ResourcePool resourcePool) {}
	/**
	 * Returning null, the default, makes requestResource and cancelRequest fall back to the pool
	 * connected to the access port.
	 */
	public ResourcePool resourcePool (T e) { return null; }

	// parameter: capacity
	/** the capacity parameter determines the maximum number of entities in the queue */
	public int capacity;
	public int _capacity_DefaultValue_xjal() { return ( 100 ); }
	/**
	 * An equal value returns early, so neither the queue nor onChange() is notified. Otherwise the
	 * value is stored, forwarded to the queue and then onChange() runs. The forward dereferences
	 * queue, so this and the other setters only work after create(). The remaining set_ methods
	 * follow the same pattern.
	 */
	public void set_capacity(int _p) {
		if ( _p==capacity ) return;
		capacity = _p;
		onChange_capacity();
		onChange();
	}
	void onChange_capacity() {
		queue.set_capacity(capacity);
	}

	// parameter: maximumCapacity
	/** maximum capacity flag, passed on to the embedded queue */
	public boolean maximumCapacity;
	public boolean _maximumCapacity_DefaultValue_xjal() { return ( false ); }
	public void set_maximumCapacity(boolean _p) {
		if ( _p==maximumCapacity ) return;
		maximumCapacity = _p;
		onChange_maximumCapacity();
		onChange();
	}
	void onChange_maximumCapacity() {
		queue.set_maximumCapacity(maximumCapacity);
	}

	// parameter: enableTimeout
	/** the enableTimeout parameter determines if timeout for entities is enabled */
	public boolean enableTimeout;
	public boolean _enableTimeout_DefaultValue_xjal() { return ( false ); }
	public void set_enableTimeout(boolean _p) {
		if ( _p==enableTimeout ) return;
		enableTimeout = _p;
		onChange_enableTimeout();
		onChange();
	}
	void onChange_enableTimeout() {
		queue.set_enableTimeout(enableTimeout);
	}
	/**
	 * The queue reads this through _queue_timeout_xjal. The default of positive infinity gives an
	 * entity no finite deadline.
	 */
	public double timeout (T e) { return Double.POSITIVE_INFINITY; }
	public void onExitTimeout (T e) {}

	// parameter: enablePreemption
	/** the enablePreemption parameter determines if preemption is enabled */
	public boolean enablePreemption;
	public boolean _enablePreemption_DefaultValue_xjal() { return ( false ); }
	public void set_enablePreemption(boolean _p) {
		if ( _p==enablePreemption ) return;
		enablePreemption = _p;
		onChange_enablePreemption();
		onChange();
	}
	void onChange_enablePreemption() {
		queue.set_enablePreemption(enablePreemption);
	}
	/**
	 * The queue reads this through _queue_priority_xjal. All entities get 0 by default, so none
	 * ranks above another.
	 */
	public double priority (T e) { return 0; }
	public void onExitPreempted (T e) {}

	// parameter: animationGuide
	/** animation guide shape, passed on to the embedded queue */
	public Shape animationGuide;
	public Shape _animationGuide_DefaultValue_xjal() { return ( null ); }
	public void set_animationGuide(Shape _p) {
		if ( _p==animationGuide ) return;
		animationGuide = _p;
		onChange_animationGuide();
		onChange();
	}
	void onChange_animationGuide() {
		queue.set_animationGuide(animationGuide);
	}

	// parameter: animationType
	/** the animation behavior type for this block */
	public int animationType;
	/**
	 * The default animation type is Animator.PATH.
	 */
	public int _animationType_DefaultValue_xjal() { return ( Animator.PATH ); }
	public void set_animationType(int _p) {
		if ( _p==animationType ) return;
		animationType = _p;
		onChange_animationType();
		onChange();
	}
	void onChange_animationType() {
		queue.set_animationType(animationType);
	}

	// parameter: animationForward
	/** animation direction flag, passed on to the embedded queue */
	public boolean animationForward;
	public boolean _animationForward_DefaultValue_xjal() { return ( true ); }
	public void set_animationForward(boolean _p) {
		if ( _p==animationForward ) return;
		animationForward = _p;
		onChange_animationForward();
		onChange();
	}
	void onChange_animationForward() {
		queue.set_animationForward(animationForward);
	}

	// parameter: enableStats
	/** statistics collection flag, passed on to the embedded queue */
	public boolean enableStats;
	public boolean _enableStats_DefaultValue_xjal() { return ( false ); }
	public void set_enableStats(boolean _p) {
		if ( _p==enableStats ) return;
		enableStats = _p;
		onChange_enableStats();
		onChange();
	}
	void onChange_enableStats() {
		queue.set_enableStats(enableStats);
	}


	/**
	 * Only the embedded queue has a name here. Any other child, including null, gets null.
	 */
	public String getNameOf( ActiveObject _child )
	{
		if ( _child == queue ) return "queue";
		return null;
	}


	/**
	 * The block declares no dynamic child collections, so every collection gets null.
	 */
	public String getNameOf( ActiveObjectCollection<?> _dynamicchild )
	{
		return null;
	}



	/**
	 * Null until create() runs. Setters, toString, get, size and the shape methods all dereference
	 * it.
	 */
	public Queue<T> queue;

	// block: queue
	private Queue<T> instantiate_queue_xjal() {
		// Anonymous Queue subclass. Each overridden callback forwards to a public _queue_*_xjal
		// method of this block, which is how queue events reach Seize's hooks and the resource
		// pool.
		Queue<T> p = new Queue<T>( getEngine(), this, null ) {
			private static final long serialVersionUID =
	        1163150440815L;
        public void onEnter(T e) {
			_queue_onEnter_xjal(e);
		}
		public void onAtExit(T e) {
			_queue_onAtExit_xjal(e);
		}
		public double timeout(T e) {
			return _queue_timeout_xjal(e);
		}
		public void onExitTimeout(T e) {
			_queue_onExitTimeout_xjal(e);
		}
		public double priority(T e) {
			return _queue_priority_xjal(e);
		}
		public void onExitPreempted(T e) {
			_queue_onExitPreempted_xjal(e);
		}
		};
		return p;
	}
	/**
	 * Writes the queue's fields directly rather than through its set_ methods, so no change
	 * handlers fire. create() runs this before p.create(), so the queue is created with these
	 * values.
	 */
	private void setupParameters_queue_xjal(Queue<T> p) {
		p.capacity = capacity;
		p.maximumCapacity = maximumCapacity;
		p.enableTimeout = enableTimeout;
		p.enablePreemption = enablePreemption;
		p.animationGuide = animationGuide;
		p.animationType = animationType;
		p.animationForward = animationForward;
		p.enableStats = enableStats;
	}
	private void create_queue_xjal(Queue<T> p) {
		p.create();
	}
	/**
	 * The user hook sees the entity before any other entity's request is withdrawn by the
	 * preemption check.
	 */
	public void _queue_onEnter_xjal(T e) {
		onEnter(e);
		cancelRequestPreempted(e);
		
	}
	/**
	 * The request is made when the queue reports e at its exit, not on entry. Until the pool
	 * answers through granted(), e stays in the queue.
	 */
	public void _queue_onAtExit_xjal(T e) {
		requestResource(e);
	}
	public double _queue_timeout_xjal(T e) {
		return timeout(e);
	}
	/**
	 * The request is cancelled before the user hook runs. The pool then no longer holds a request
	 * for an entity already leaving through outTimeout.
	 */
	public void _queue_onExitTimeout_xjal(T e) {
		cancelRequest(e);
		onExitTimeout(e);
	}
	public double _queue_priority_xjal(T e) {
		return priority(e);
	}
	/**
	 * Same order as the timeout case. The request is withdrawn first, then onExitPreempted is
	 * called.
	 */
	public void _queue_onExitPreempted_xjal(T e) {
		cancelRequest(e);
		onExitPreempted(e);
	}
	/**
	 * Takes the queue head rather than looking up a particular entity, so the grant goes to
	 * whichever entity is first at this moment. The entity is removed before onExit and out.take,
	 * so size() no longer counts it during those calls.
	 */
	void granted(int quantity, ResourcePool resourcePool) {
		T e = queue.removeFirst();
		onExit(e, quantity, resourcePool);
		out.take(e);
	}
	/**
	 * The parameter wins over the port. For example, if resourcePool(e) returns pool A while the
	 * access port connects pool B, the request goes to A; only a null from resourcePool(e)
	 * consults the port. With both null, error is raised with a message.
	 */
	private void requestResource(T e) {
		ResourcePool _resourcePool = resourcePool(e);
		if ( _resourcePool == null ) _resourcePool = access.getResourcePool();
		if ( _resourcePool == null )
			error("ResourcePool object is not connected, and resourcePool parameter is null.\nCannot seize resource unit");
		_resourcePool.request(this, e, quantity(e));
	}
	/**
	 * Resolves the pool by the same rule as requestResource, but at cancel time. If
	 * resourcePool(e) now returns a different pool than when the request was made, the cancel goes
	 * to that different pool.
	 */
	private void cancelRequest(T e) {
		ResourcePool _resourcePool = resourcePool(e);
		if ( _resourcePool == null ) _resourcePool = access.getResourcePool();
		if ( _resourcePool == null )
			error("ResourcePool object is not connected, and resourcePool parameter is null.\nCannot seize resource unit");
		_resourcePool.cancel(e);
	}
	/**
	 * Returns a formatted string which contains information about the element's state.
	 * @return string describing the element's state
	 */
	public String toString() {
		// The report shows the queue's own capacity, its in port and the block's out port. The
		// outTimeout and outPreempted lines appear only when their feature is enabled.
		String s = getFullName() + ": " + "Seize\n";
		s+= "  Capacity:\t" + format(queue.capacity) + "\n"; 
		s+= "  Timeout:\t" + (enableTimeout ? "enabled" : "disabled") + "\n"; 
		s+= "  Preemption:\t" + (enablePreemption ? "enabled" : "disabled") + "\n";
		s+= "  in:\t\t" + queue.in + "\n";
		s+= "  out:\t\t" + out + "\n";  
		if (enableTimeout)
			s+= "  outTimeout:\t" + queue.outTimeout + "\n";  
		if (enablePreemption) 
			s+= "  outPreempted:\t" + queue.outPreempted + "\n";  
		s += "Contains:\t" + format( queue.size() ) + "\n";
		// At most 100 entities are listed, in the queue's iteration order. With 250 queued, 100
		// lines are printed, followed by "  ..." because size() exceeds 100.
		int count = 0;
		for (T entity : queue.queue) {
			s += "  " + entity + "\n";
			if (++count >= 100) break;
		}
		if (queue.size() > 100)
			s += "  ...";
		return s;
	}
	/**
	 * @return entity at given index within the Seize queue
	 */
	public T get( int index ) {
		// Index 0 is the queue head, the entity that granted() would take next.
		return queue.get(index);
	}
	/**
	 * Returns whatever queue.remove returns. The request is withdrawn only when an entity was
	 * actually removed, so a non-member leaves every request untouched and yields the queue's
	 * non-removal result.
	 */
	public T remove( T entity ) {	
		T e = queue.remove(entity);
		if (e != null)
			cancelRequest(e);
		return e;
	}
	public int size() {
		return queue.size();
	}
	// when preemption is enabled and a new entity becomes first, the previous first entity's request is withdrawn
	private void cancelRequestPreempted(T e) {
		// Example: the queue holds B, whose request is pending. A enters with higher priority and
		// becomes head, giving [A, B], so B's request at index 1 is cancelled. If A lands behind
		// B, or the queue holds only A, nothing is cancelled.
		if (!enablePreemption) return;
		if (e != queue.get(0)) return;
		if (queue.size() <= 1) return;  
		cancelRequest(queue.get(1));
	}
	//! font for _text1
	static final Font _text1_Font = new Font( "SansSerif", Font.PLAIN, 7);
	//! font for _text
	static final Font _text_Font = _text1_Font;
	//! font for _textOutCount
	static final Font _textOutCount_Font = new Font( "SansSerif", Font.PLAIN, 8);
	//! font for _textInCount
	static final Font _textInCount_Font = _textOutCount_Font;
	//! font for _textSize
	static final Font _textSize_Font = _textOutCount_Font;
	//! font for _textOutTimeoutCount
	static final Font _textOutTimeoutCount_Font = _textOutCount_Font;
	//! font for _textOutPreemptedCount
	static final Font _textOutPreemptedCount_Font = _textOutCount_Font;	
	// shapes:
	//! shape _text1 index 1. 
	static final int _text1 = 1;
	//! shape _text index 2. 
	static final int _text = 2;
	//! shape rectFill index 3. 
	static final int rectFill = 3;
	//! shape line index 4. 
	static final int line = 4;
	//! shape line1 index 5. 
	static final int line1 = 5;
	//! shape textOutCount index 6. 
	static final int textOutCount = 6;
	//! shape textInCount index 7. 
	static final int textInCount = 7;
	//! shape textSize index 8. 
	static final int textSize = 8;
	//! shape poly index 9. 
	static final int poly = 9;
	//! shape line3 index 10. 
	static final int line3 = 10;
	//! shape line4 index 11. 
	static final int line4 = 11;
	//! shape oval index 12. 
	static final int oval = 12;
	//! shape poly1 index 13. 
	static final int poly1 = 13;
	//! shape textOutTimeoutCount index 14. 
	static final int textOutTimeoutCount = 14;
	//! shape clickSensitiveArea index 15. 
	static final int clickSensitiveArea = 15;
	//! shape cannotExitIndicator index 16. 
	static final int cannotExitIndicator = 16;
	//! shape textOutPreemptedCount index 17. 
	static final int textOutPreemptedCount = 17;
	//! shape presentation index 0. 
	static final int presentation = 0;
	//! content of group icon
	static final int[] _icon_content = {
		_text1,  _text,  rectFill,  line,  line1,  textOutCount,  textInCount,  textSize,  poly,  line3,  line4,  oval,  poly1,  textOutTimeoutCount,  clickSensitiveArea,  cannotExitIndicator,  textOutPreemptedCount
		};
	/**
	 * Group index for the icon, distinct from the shape indices 0 to 17. getShapeGroupContent maps
	 * it to _icon_content, which lists shapes 1 through 17 but not presentation (0).
	 */
	static final int icon = -1;

	/**
	 * A click on clickSensitiveArea is reported as handled without further action. Every other
	 * shape goes to the superclass.
	 */
	public boolean onShapeClick(int _shape, int _index, double x, double y) {
		switch( _shape ) {
		case clickSensitiveArea:
			return true;
		default:
			return super.onShapeClick(_shape,_index,x,y);
		}
	}
	public int[] getShapeGroupContent(int _shape) {
		switch(_shape) {
		case icon:
			return _icon_content;
		default:
			return super.getShapeGroupContent(_shape);
		}
	}
	public String getNameOfShape( int _shapeIndex ) { 
			switch( _shapeIndex ) {
		case rectFill:
			return "rectFill";
		case line:
			return "line";
		case line1:
			return "line1";
		case textOutCount:
			return "textOutCount";
		case textInCount:
			return "textInCount";
		case textSize:
			return "textSize";
		case poly:
			return "poly";
		case line3:
			return "line3";
		case line4:
			return "line4";
		case oval:
			return "oval";
		case poly1:
			return "poly1";
		case textOutTimeoutCount:
			return "textOutTimeoutCount";
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case cannotExitIndicator:
			return "cannotExitIndicator";
		case textOutPreemptedCount:
			return "textOutPreemptedCount";
		default:
			return super.getNameOfShape(_shapeIndex); 
		}
	}
	/**
	 * Shapes of the same kind share a type code. The four lines all return 2, the five count texts
	 * return 9, and icon and presentation both return 0.
	 */
	public int getShapeType(int _shape) {
		switch( _shape ) {
		case icon:
			return 0;
		case presentation:
			return 0;
		case rectFill:
			return 6;
		case line:
			return 2;
		case line1:
			return 2;
		case textOutCount:
			return 9;
		case textInCount:
			return 9;
		case textSize:
			return 9;
		case poly:
			return 3;
		case line3:
			return 2;
		case line4:
			return 2;
		case oval:
			return 8;
		case poly1:
			return 3;
		case textOutTimeoutCount:
			return 9;
		case clickSensitiveArea:
			return 7;
		case cannotExitIndicator:
			return 8;
		case textOutPreemptedCount:
			return 9;
		default:
			return super.getShapeType(_shape); 
		}
	}
	/**
	 * The timeout and preemption counters appear or disappear together with the queue's matching
	 * counters. The cannotExitIndicator is shown only while out.timeViolation() is true.
	 */
	public boolean isShapeVisible( int _shapeIndex ) {
		switch ( _shapeIndex ) {
		case textOutTimeoutCount:
			// Shown or hidden together with the queue's matching count.
			return queue.isShapeVisible(Queue.textOutTimeoutCount);
		case cannotExitIndicator:
			return out.timeViolation();
		case textOutPreemptedCount:
			return queue.isShapeVisible(Queue.textOutPreemptedCount);
		default:
			return super.isShapeVisible(_shapeIndex);
		}
	}
	/**
	 * Coordinates are in the block's presentation frame. The counters sit around the ports drawn
	 * by drawModelElements at x 50 to 100, y 40 to 70.
	 */
	public double getShapeX( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return 66;
		case line:
			return 55;
		case line1:
			return 83;
		case textOutCount:
			return 90;
		case textInCount:
			return 60;
		case textSize:
			return 70;
		case poly:
			return 63;
		case line3:
			return 66;
		case line4:
			return 71;
		case oval:
			return 80;
		case poly1:
			return 76;
		case textOutTimeoutCount:
			return 86;
		case clickSensitiveArea:
			return 55;
		case cannotExitIndicator:
			return 100;
		case textOutPreemptedCount:
			return 54;
		default:
			return super.getShapeX(_shapeIndex,_index ); 
		}
	}
	public double getShapeY( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return 46;
		case line:
			return 50;
		case line1:
			return 50;
		case textOutCount:
			return 56;
		case textInCount:
			return 56;
		case textSize:
			return 28;
		case poly:
			return 46;
		case line3:
			return 46;
		case line4:
			return 46;
		case oval:
			return 50;
		case poly1:
			return 63;
		case textOutTimeoutCount:
			return 32;
		case clickSensitiveArea:
			return 40;
		case cannotExitIndicator:
			return 50;
		case textOutPreemptedCount:
			return 32;
		default:
			return super.getShapeY(_shapeIndex,_index ); 
		}
	}
	/**
	 * The cannotExitIndicator gets a red outline, drawn with line width 3 from getShapeLineWidth
	 * and a null fill from getShapeFillColor.
	 */
	public Color getShapeLineColor( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return null;
		case poly1:
			return null;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return UtilitiesColor.red;
		default:
			return super.getShapeLineColor(_shapeIndex,_index); 
		}
	}
	/**
	 * rectFill takes whatever fill the embedded queue computes for its own rectFill, so this icon
	 * follows the queue's state. The in, out, timeout and preempted counts are royal blue and the
	 * size count is green.
	 */
	public Color getShapeFillColor( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return queue.getShapeFillColor(Queue.rectFill);
		case textOutCount:
			return UtilitiesColor.royalBlue;
		case textInCount:
			return UtilitiesColor.royalBlue;
		case textSize:
			return UtilitiesColor.green;
		case poly:
			return null;
		case oval:
			return UtilitiesColor.white;
		case poly1:
			return UtilitiesColor.red;
		case textOutTimeoutCount:
			return UtilitiesColor.royalBlue;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return null;
		case textOutPreemptedCount:
			return UtilitiesColor.royalBlue;
		default:
			return super.getShapeFillColor(_shapeIndex,_index); 
		}
	}
	public int getShapeLineStyle( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return  0;
		case line:
			return  0;
		case line1:
			return  0;
		case poly:
			return  0;
		case line3:
			return  0;
		case line4:
			return  0;
		case oval:
			return  0;
		case poly1:
			return  0;
		case clickSensitiveArea:
			return  0;
		case cannotExitIndicator:
			return  0;
		default:
			return super.getShapeLineStyle(_shapeIndex,_index); 
		}
	}
	public double getShapeLineWidth( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case cannotExitIndicator:
			return 3;
		default:
			return super.getShapeLineWidth(_shapeIndex,_index); 
		}
	}
	/**
	 * line and line1 are horizontal, with dy 0 and lengths 6 and 12; for example, line runs from
	 * (55,50) to (61,50). line3 and line4 are vertical, each 8 units down from y 46.
	 */
	public double getShapeLineDx( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case line:
			return 6;
		case line1:
			return 12;
		case line3:
			return 0;
		case line4:
			return 0;
		default:
			return super.getShapeLineDx(_shapeIndex,_index ); 
		}
	}
	public double getShapeLineDy( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case line:
			return 0;
		case line1:
			return 0;
		case line3:
			return 8;
		case line4:
			return 8;
		default:
			return super.getShapeLineDy(_shapeIndex,_index ); 
		}
	}
	/**
	 * Width and height are used only by the shapes listed. For example, clickSensitiveArea covers
	 * 40 by 20 from (55,40), with corner radii of 5.
	 */
	public double getShapeWidth( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return 10;
		case oval:
			return 6;
		case clickSensitiveArea:
			return 40;
		case cannotExitIndicator:
			return 20;
		default:
			return super.getShapeWidth(_shapeIndex,_index); 
		}
	}
	public double getShapeHeight( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case rectFill:
			return 8;
		case oval:
			return 6;
		case clickSensitiveArea:
			return 20;
		case cannotExitIndicator:
			return 20;
		default:
			return super.getShapeHeight(_shapeIndex,_index); 
		}
	}
	public double getShapeRadiusX( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case oval:
			return 3;
		case clickSensitiveArea:
			return 5;
		case cannotExitIndicator:
			return 10;
		default:
			return super.getShapeRadiusX(_shapeIndex,_index); 
		}
	}
	public double getShapeRadiusY( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case oval:
			return 3;
		case clickSensitiveArea:
			return 5;
		case cannotExitIndicator:
			return 10;
		default:
			return super.getShapeRadiusY(_shapeIndex,_index); 
		}
	}
	/**
	 * The point counts must match the lengths of the offset arrays below: 4 for poly and 3 for
	 * poly1.
	 */
	public int getShapeNPoints( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case poly:
			return 4;
		case poly1:
			return 3;
		default:
			return super.getShapeNPoints(_shapeIndex,_index); 
		}
	}
	/**
	 * poly's offsets trace a 13 by 8 rectangle from (63,46) to (76,54). poly1 is a triangle based
	 * at (76,63) whose middle point is (80,58), that is 76+4 and 63-5.
	 */
	static final double[] _poly_pointsDX = {0,13,13,0,};
	static final double[] _poly_pointsDY = {0,0,8,8,};
	static final double[] _poly1_pointsDX = {0,4,8,};
	static final double[] _poly1_pointsDY = {0,-5,0,};
	/**
	 * Returns the shared static arrays themselves, so a caller that writes into them changes the
	 * shape for every instance.
	 */
	public double[] getShapePointsDx( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case poly:
			return _poly_pointsDX;
		case poly1:
			return _poly1_pointsDX;
		default:
			return super.getShapePointsDx(_shapeIndex,_index); 
		}
	}
	public double[] getShapePointsDy( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case poly:
			return _poly_pointsDY;
		case poly1:
			return _poly1_pointsDY;
		default:
			return super.getShapePointsDy(_shapeIndex,_index); 
		}
	}
	/**
	 * The out count is formatted from this block's out port, and the size from queue.size(). The
	 * in, timeout and preempted counts reuse the texts the queue already produces.
	 */
	public Object getShapeText( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case textOutCount:
			return format(out.count);
		case textInCount:
			return queue.getShapeText(Queue.textInCount);
		case textSize:
			return format( queue.size() );
		case textOutTimeoutCount:
			return queue.getShapeText(Queue.textOutTimeoutCount);
		case textOutPreemptedCount:
			return queue.getShapeText(Queue.textOutPreemptedCount);
		default:
			return super.getShapeText(_shapeIndex,_index); 
		}
	}
	public Font getShapeFont( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case textOutCount:
			return _textOutCount_Font;
		case textInCount:
			return _textInCount_Font;
		case textSize:
			return _textSize_Font;
		case textOutTimeoutCount:
			return _textOutTimeoutCount_Font;
		case textOutPreemptedCount:
			return _textOutPreemptedCount_Font;
		default:
			return super.getShapeFont(_shapeIndex,_index); 
		}
	}
	public int getShapeTextAlignment( int _shapeIndex, int _index ) {
		switch ( _shapeIndex ) {
		case textOutCount:
			return  0;
		case textInCount:
			return  2;
		case textSize:
			return  1;
		case textOutTimeoutCount:
			return  0;
		case textOutPreemptedCount:
			return  2;
		default:
			return super.getShapeTextAlignment(_shapeIndex,_index); 
		}
	}

	//! shape _text1 index 1. 
	ShapeText text1 = new ShapeText( true, 63, 29, Math.PI*0/180, UtilitiesColor.dimGray, "P", _text1_Font, 1 );
	//! shape _text index 2. 
	ShapeText text = new ShapeText( true, 77, 29, Math.PI*0/180, UtilitiesColor.dimGray, "T", _text_Font, 1 );

	/**
	 * The "P" and "T" labels are single ShapeText instances created with the block and returned on
	 * every call. Every other index has no persistent object and gets null.
	 */
	public Object getPersistentShape(int _shape) {
		switch ( _shape ) {
		case _text1:
			return text1;
		case _text:
			return text;
		default:
			return null;
		}
	}

	public void drawModelElements( Panel _panel, Graphics2D _g, boolean _publicOnly )
	{
		// Each port is drawn at the same point that onClickModelAt tests, so clicking a drawn port
		// opens its inspector.
		drawPort( _panel, _g, 50, 50, -10, -20, null, in );
		drawPort( _panel, _g, 100, 50, -10, -20, null, out );
		drawPort( _panel, _g, 80, 70, 5, 10, null, access );
		drawPort( _panel, _g, 80, 40, 10, 0, null, outTimeout );
		drawPort( _panel, _g, 60, 40, -80, -15, null, outPreempted );
	}

	public boolean onClickModelAt( Panel panel, double x, double y, int clicks, boolean publicOnly )
	{
		// The points are tested in the same order as they are drawn, and the first hit wins and
		// opens an inspector for that port. A click on none of them returns false, leaving it to
		// the caller.
		if ( modelElementContains( x, y, 50, 50 ) ) {
			panel.addInspect( 50, 50, this, "in" );
			return true;
		}
		if ( modelElementContains( x, y, 100, 50 ) ) {
			panel.addInspect( 100, 50, this, "out" );
			return true;
		}
		if ( modelElementContains( x, y, 80, 70 ) ) {
			panel.addInspect( 80, 70, this, "access" );
			return true;
		}
		if ( modelElementContains( x, y, 80, 40 ) ) {
			panel.addInspect( 80, 40, this, "outTimeout" );
			return true;
		}
		if ( modelElementContains( x, y, 60, 40 ) ) {
			panel.addInspect( 60, 40, this, "outPreempted" );
			return true;
		}
		return false;
	}
	/**
	 * in, outTimeout and outPreempted are mapped onto the queue's ports in create(). out and
	 * access belong to this block and are registered in onStartup.
	 */
	public Port<Object,Object> in = new Port<Object,Object>(this);
	public OutPortPush out = new OutPortPush(this);
	public ResourceAccessPort access = new ResourceAccessPort(this);
	public Port<Object,Object> outTimeout = new Port<Object,Object>(this);
	public Port<Object,Object> outPreempted = new Port<Object,Object>(this);
	/**
	 * Compares by identity, so only these five port objects get names. Any other port, including
	 * null, yields null.
	 */
	public String getNameOf( Port<?,?> _p ) {
		if ( _p == in ) return "in";
		if ( _p == out ) return "out";
		if ( _p == access ) return "access";
		if ( _p == outTimeout ) return "outTimeout";
		if ( _p == outPreempted ) return "outPreempted";
		return null;
	}
	private static final long serialVersionUID =
	        1163951836662L;

	public Seize( Engine _engine, ActiveObject _owner, ActiveObjectCollection<? extends Seize> _collection )
	{
		super( _engine, _owner, _collection );
	}
	/**
	 * The queue must be instantiated, configured and created before its ports exist to be mapped.
	 * out is not mapped, because entities reach it only through granted(). assignInitialConditions
	 * and onCreate run last, once the queue is wired.
	 */
	public void create() {
		//! create block queue  
		queue = instantiate_queue_xjal();
		setupParameters_queue_xjal(queue);
		create_queue_xjal(queue);
		//! map the outer ports to the queue's ports
		in.map( queue.in );
		outTimeout.map( queue.outTimeout );
		outPreempted.map( queue.outPreempted );
		assignInitialConditions();
		onCreate();
	}
	/**
	 * The queue starts before the out and access ports are registered by onStartup.
	 */
	public void start() {
		queue.start();
		onStartup();
	}
	/**
	 * These registrations are undone by the matching unregister calls in onDestroy.
	 */
	public void onStartup() {
		out.register();
		access.register();
	}
	/**
	 * Returns the owner only when it is a Service, and null for any other owner or none.
	 */
	public Service get_Service() {
		ActiveObject p = getOwner();
		if ( p instanceof Service )
			return (Service) p;
		return null;
	}
	/**
	 * A fresh list on each call, holding only the embedded queue.
	 */
	public List<Object> getEmbeddedObjects() {
		LinkedList<Object> result = new LinkedList<Object>();
		result.add( queue );
		return result;
	}
	/**
	 * The queue is destroyed after the superclass cleanup, then the two ports registered in
	 * onStartup are unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		queue.onDestroy();
		out.unregister();
		access.unregister();
	}
	/**
	 * Default field serialization followed by the custom data that writeCustomData appends.
	 */
	private void writeObject( ObjectOutputStream _stream ) throws IOException
	{
		_stream.defaultWriteObject();
		writeCustomData( _stream );
	}
	/**
	 * After default deserialization, the queue and the five ports get their owner link back to
	 * this block before finishReadObject completes the restore.
	 */
	private void readObject( ObjectInputStream _stream ) throws IOException, ClassNotFoundException
	{
		_stream.defaultReadObject();
		queue.restoreOwner( this );
		in.restoreOwner( this );
		out.restoreOwner( this );
		access.restoreOwner( this );
		outTimeout.restoreOwner( this );
		outPreempted.restoreOwner( this );
		finishReadObject_xjal( _stream, Seize.class );
	}
}
