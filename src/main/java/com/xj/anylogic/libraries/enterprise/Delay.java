package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.DynamicEvent;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.analysis.StatisticsContinuous;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Delay element: when an entity enters the object via <b>in</b> port, delay time is
 * calculated, and after it the entity exits via <b>out</b> port.
 * Available properties:
 * <table border=1>
 * <tr><td> capacity</td>		<td> capacity of delay</td> </tr>
 * <tr><td> delayTime(Entity entity)</td>		<td> delay time of entity</td> </tr>
 * <tr><td> animationType</td>	<td> defines how entities are animated within delay element</td> </tr>
 * <tr><td> animationGuide</td>	<td> defines animation guide for the animation type</td> </tr>
 * <tr><td> animationForward</td> <td> animation direction along the path guide</td> </tr>
 * <tr><td> in</td>		<td> input port, where entities enter element</td> </tr>
 * <tr><td> out</td>		<td> output port, where entities exit element</td> </tr>
 * <tr><td> enableStats</td> 	<td> enables collecting element utilization statistics</td> </tr>
 * <tr><td> onEnter(Entity entity, double delayTime)</td>	<td> fires when entity enters element</td> </tr>
 * <tr><td> onExit (Entity entity)</td>	<td> fires just before entity exits element</td> </tr>
 * </table>
 */
public class Delay <T extends Entity> extends ActiveObject {

	//Private:
	private Animator animator;

	/**
	 * This stays null unless enableStats was true at startup.
	 */
	public StatisticsContinuous statsUtilization;


	/* -- Parameters --*/
	
	/**
	 * Is delay time defined by path? Default is false.
	 */
	public boolean delayTimeDefinedByPath;

	/**
	 * Evaluates to the defaultValue
	 */
	public boolean _delayTimeDefinedByPath_DefaultValue_xjal() { return false; }
	
	/**
	 * Sets the value of delayTimeDefinedByPath parameter
	 */
	public void set_delayTimeDefinedByPath(boolean delayTimeDefinedByPath) {
		// Setting the same value again returns early, so the onChange hooks fire only on a real
		// change.
		if (delayTimeDefinedByPath == this.delayTimeDefinedByPath) return;
		this.delayTimeDefinedByPath = delayTimeDefinedByPath;
		onChange_delayTimeDefinedByPath();
		onChange();
	}
	
	/**
	 * Method called when delayTimeDefinedByPath parameter value is changed
	 */
	void onChange_delayTimeDefinedByPath() {
	}


	/**
	 * Function that calculates the time required to pass the delay element for the specified entity.
	 * default implementation returns a random number from triangular distribution with parameters (0.5,1,1.5).
	 */
	public double delayTime(T entity) { return triangular(0.5,1,1.5); }
	
	/**
	 * The default speed is used only when delayTimeDefinedByPath is true.
	 */
	public double speed(T entity) { return 10.0; }
	

	/**
	 * Maximum number of entities which can be in the element at the same time.
	 * Must be greater than 0. Default value is 1.
	 */
	public int capacity;

	/**
	 * Evaluates to the defaultValue
	 */
	public int _capacity_DefaultValue_xjal() { return 1; }
	
	/**
	 * Sets the value of capacity parameter
	 */
	public void set_capacity(int capacity) {
		// The new capacity is not validated here; the greater-than-0 check runs only in onStartup.
		if (capacity == this.capacity) return;
		this.capacity = capacity;
		onChange_capacity();
		onChange();
	}
	
	/**
	 * Method called when capacity parameter value is changed
	 */
	void onChange_capacity() {
	}


	/**
	 * Sets the capacity to Integer.MAX_VALUE
	 */
	public boolean maximumCapacity;

	/**
	 * Evaluates to the defaultValue
	 */
	public boolean _maximumCapacity_DefaultValue_xjal() { return false; }
	
	/**
	 * Sets the value of maximumCapacity parameter
	 */
	public void set_maximumCapacity(boolean maximumCapacity) {
		if (maximumCapacity == this.maximumCapacity) return;
		this.maximumCapacity = maximumCapacity;
		onChange_maximumCapacity();
		onChange();
	}
	
	/**
	 * Method called when maximumCapacity parameter value is changed
	 */
	void onChange_maximumCapacity() {
	}


	/*-- Actions --*/

	/**
	 * Called when entity enters the element.
	 * @param entity    entity entering the element.
	 * @param delayTime entity delay time
	 */
	public void onEnter(T entity, double delayTime) { }
	/**
	 * Called just before entity exits element.
	 * @param entity entity exiting the element.
	 */
	public void onExit(T entity) { }


	/*-- Animation --*/


	/**
	 * Shape that represents path, bag or other animation guide.
	 * If null, entities are not animated.
	 */
	public Shape animationGuide;

	/**
	 * Evaluates to the defaultValue
	 */
	public Shape _animationGuide_DefaultValue_xjal() { return null; }
	
	/**
	 * Sets the value of animationGuide parameter
	 */
	public void set_animationGuide(Shape animationGuide) {
		if (animationGuide == this.animationGuide) return;
		this.animationGuide = animationGuide;
		onChange_animationGuide();
		onChange();
	}
	
	/**
	 * Method called when animationGuide parameter value is changed
	 */
	void onChange_animationGuide() {
		// The old animator is destroyed before a new one is built. With a null guide,
		// setupAnimator leaves animator null and animation stops.
		if (animator != null) {
			animator.onDestroy();
			animator = null;
		}
		setupAnimator();
	}


	/**
	 * How to animate entities inside the element:
	 * 0 - single, 1 - path, 2 - bag, 3 - arranged, 4 - set.
	 */
	public int animationType;

	/**
	 * Evaluates to the defaultValue
	 */
	public int _animationType_DefaultValue_xjal() { return Animator.PATH; }
	
	/**
	 * Sets the value of animationType parameter
	 */
	public void set_animationType(int animationType) {
		if (animationType == this.animationType) return;
		this.animationType = animationType;
		onChange_animationType();
		onChange();
	}
	
	/**
	 * Method called when animationType parameter value is changed
	 */
	void onChange_animationType() {
	}


	/**
	 * Animation direction along the path guide
	 */
	public boolean animationForward;

	/**
	 * Evaluates to the defaultValue
	 */
	public boolean _animationForward_DefaultValue_xjal() { return true; }
	
	/**
	 * Sets the value of animationForward parameter
	 */
	public void set_animationForward(boolean animationForward) {
		if (animationForward == this.animationForward) return;
		this.animationForward = animationForward;
		onChange_animationForward();
		onChange();
	}
	
	/**
	 * Method called when animationForward parameter value is changed
	 */
	void onChange_animationForward() {
	}


	/*-- Statistics --*/

	/**
	 * Collect the statistics on the delay element utilization
	 * (number of entities in the element / capacity).
	 */
	public boolean enableStats;

	/**
	 * Evaluates to the defaultValue
	 */
	public boolean _enableStats_DefaultValue_xjal() { return false; }
	
	/**
	 * Sets the value of enableStats parameter
	 */
	public void set_enableStats(boolean enableStats) {
		if (enableStats == this.enableStats) return;
		this.enableStats = enableStats;
		onChange_enableStats();
		onChange();
	}
	
	/**
	 * Method called when enableStats parameter value is changed
	 */
	void onChange_enableStats() {
	}


	// Event conditions.
	/**
	 * Default delay logic
	 */
	public EventCondition inMonitor = new EventCondition(this);
	public String getNameOf(EventCondition event) { if (event == inMonitor) return "inMonitor"; return super.getNameOf(event); }


	/**
	 * True for inMonitor when an entity is ready at the input and can enter.
	 */
	public boolean testConditionOf(EventCondition event) {
		if (event == inMonitor) {
			// Entry needs both an entity waiting at the in port and a free slot, meaning size() <
			// capacity.
			if (this.in.isEntityReady() && canEnter()) return true;
		} else return super.testConditionOf(event);
		return false;
	}


	/**
	 * Delayed entity
	 */
	public static class DelayedEntity extends DynamicEvent {
		/**
		 * Entity being delayed
		 */
		public Entity entity;

		/**
		 * Total delay time
		 */
		public double totalTime;

		/**
		 * Constructor
		 */
		public DelayedEntity(Delay owner, double dt, Entity entity, double totalTime) {
			super(owner, dt);
			this.entity = entity;
			this.totalTime = totalTime;
		}

		/**
		 * Delayed entity action
		 */
		public void execute() {
			// The base event handling runs before the owner's exit handler is called.
			super.execute();
			((Delay)getActiveObject()).on_DelayedEntity_xjal(entity, totalTime);
		}
	}

	/**
	 * Action code of the event
	 */
	public void executeActionOf(EventCondition event) {
		if(event == inMonitor){
			// The unchecked cast assumes the in port delivers entities of type T.
			T entity = (T) this.in.getEntity();
			if(entity != null){
				double delayTimeValue;
				if(delayTimeDefinedByPath){
					// Path-defined delay needs the path animator for the length. It exists only
					// when animationGuide is set and animationType is Animator.PATH.
					if (animator == null || !(animator instanceof AnimatorPath))
						error("Animation type must be set to Path and Animation guide shape must be provided\n" +
								"when delay time is defined as Path length / speed");
					AnimatorPath ap = (AnimatorPath)animator;
					// With delay time defined by path, the time is the path length divided by
					// speed. For example, a path of length 50 at the default speed 10 gives a
					// delay of 5.
					delayTimeValue = ap.getPathLength() / speed(entity);
				} else
					delayTimeValue = delayTime(entity);
				// Zero is accepted and means the entity leaves on the next event. Only negative
				// values are rejected.
				if(delayTimeValue < 0)
					error("delay time evaluated to negative value: "+format(delayTimeValue));

				// The event is created before animator.add so the path animator's getFractionOf
				// can already find the entity's event. dt and totalTime start equal; dt counts
				// down as the remaining time, while totalTime stays fixed for the progress
				// fraction.
				create_DelayedEntity(delayTimeValue, entity, delayTimeValue);
				if(animator != null) animator.add(entity);
				onEnter(entity, delayTimeValue);
				// Stats are recorded after the new event exists, so the sample already counts the
				// entering entity.
				updateStats();
			}
			// The monitor is restarted after every firing, even when no entity was taken, so it
			// keeps re-testing the input and the capacity.
			inMonitor.restart();
		} else super.executeActionOf(event);
	}

	/**
	 * Creates new delayed entity
	 */
	public DelayedEntity create_DelayedEntity(double dt, Entity entity, double totalTime) {
		return new DelayedEntity(this, dt, entity, totalTime);
	}

	/**
	 * Delayed entity finished delaying; send it via output port
	 */
	public void on_DelayedEntity_xjal(Entity entity, double totalTime) {
		// The order is: drop the entity from the animation, run the user's onExit, then push it
		// through out, then record stats.
		if(animator != null) animator.remove(entity);
		onExit((T)entity);
		this.out.take(entity);
		updateStats();
	}

	/**
	 * Returns the number of entities in the element.
	 */
	public int size() {
		// Each entity inside the element owns exactly one pending DelayedEntity event, so the
		// count of dynamic events is the count of entities. There are no events before the first
		// entry, and then this returns 0.
		return getDynamicEvents() == null ? 0 : getDynamicEvents().size();
	}

	/**
	 * Returns true if element can accept an entity at the moment.
	 */
	public boolean canEnter() {
		if(size() < capacity) return true;
		return false;
	}

	/**
	 * Sets up animator
	 */
	private void setupAnimator() {
		// There is no guide, so there is no animator; every animator use in this class checks for
		// null.
		if(animationGuide == null) return;
		switch (animationType){
			case Animator.SINGLE:
				// Draws every entity inside the element; an empty element draws nothing.
				animator = new AnimatorSingle(animationGuide){
					private static final long serialVersionUID = 4013579204420231980L;
					public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
						if(Delay.this.getDynamicEvents() == null || Delay.this.getDynamicEvents().size() == 0) return;
						for (DynamicEvent dyne : Delay.this.getDynamicEvents())
							drawItem(panel, g, xform, publicOnly, ((DelayedEntity) dyne).entity);
					}
				};
				break;
			case Animator.PATH:
				if(!(animationGuide instanceof ShapePolyLine))
					error("animationGuide for PATH type must be a ShapePolyLine");
				animator = new AnimatorPath((ShapePolyLine)animationGuide, animationForward){
					private static final long serialVersionUID = 4013579204420231980L;
					public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
						if(Delay.this.getDynamicEvents() == null) return;
						for (DynamicEvent dyne : Delay.this.getDynamicEvents()){
							DelayedEntity de = (DelayedEntity) dyne;
							// Progress along the path is the elapsed share of the delay. For
							// example, totalTime 4 and getRest() 1 give 1 - 1/4 = 0.75 of the
							// path; a zero delay is at the end.
							drawItem(panel, g, xform, publicOnly, de.entity, 1 - Utilities.zidz(de.getRest(), de.totalTime));
						}
					}

					// The fraction for an entity that has no pending event here is 0, the start of
					// the path.
					double getFractionOf(AnimatableItem item){
						if(Delay.this.getDynamicEvents() == null) return 0;
						for (DynamicEvent dyne : Delay.this.getDynamicEvents()){
							DelayedEntity de = (DelayedEntity) dyne;
							if(de.entity == item) return 1 - Utilities.zidz(de.getRest(), de.totalTime);
						}
						return 0;
					}
				};
				break;
			case Animator.BAG:
				if(!(animationGuide instanceof ShapeRectangle))
					error("animationGuide for BAG type must be a ShapeRectangle");
				animator = new AnimatorBag((ShapeRectangle)animationGuide){
					private static final long serialVersionUID = 4013579204420231980L;
					public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
						if(Delay.this.getDynamicEvents() == null) return;
						for (DynamicEvent dyne : Delay.this.getDynamicEvents())
							drawItem(panel, g, xform, publicOnly, ((DelayedEntity) dyne).entity);
					}
				};
				break;
			case Animator.ARRANGED:
				if(!(animationGuide instanceof ShapeRectangle))
					error("animationGuide for ARRANGED type must be a ShapeRectangle");
				// The arranged animator is sized by the capacity value current at setup time.
				animator = new AnimatorArranged((ShapeRectangle)animationGuide, capacity);
				break;
			case Animator.SET:
				if(!(animationGuide instanceof ShapePolyLine))
					error("animationGuide for SET type must be a ShapePolyLine");
				animator = new AnimatorSet((ShapePolyLine)animationGuide);
				break;
			default:
				error("Unsupported animation type: "+animationType);
		}
	}

	/**
	 * Returns the n-th entity. Index is zero based.
	 */
	public T get(int index) {
		// Returns null for any index outside 0..size()-1. Otherwise it walks the events in the
		// order getDynamicEvents returns them.
		if (index < 0) return null;
		if(getDynamicEvents() == null) return null;
		if(index >= getDynamicEvents().size()) return null;
		int i=0;
		for(DynamicEvent dyne : getDynamicEvents()) {
			if(i == index){
				DelayedEntity de = (DelayedEntity) dyne;
				return (T) de.entity;
			}
			i++;
		}
		return null;
	}

	/**
	 * If the specified entity is in the element - removes it and returns. Otherwise does nothing and returns null.
	 */
	public T remove(T entity){
		if(getDynamicEvents() == null) return null;
		for(DynamicEvent dyne : getDynamicEvents())	{
			DelayedEntity de = (DelayedEntity) dyne;
			if(de.entity == entity){
				// Resetting the event cancels the scheduled exit, so a removed entity never
				// reaches out or onExit. The method returns at the first match.
				de.reset();
				if(animator != null) animator.remove(entity);
				updateStats();
				// A slot has been freed, so the monitor is told to re-test whether a waiting
				// entity can now enter.
				onChange();
				return entity;
			}
		}
		return null;
	}

	public String toString(){
		String s = getFullName()+": Delay"+"\n";
		s += "  Capacity:\t"+format(capacity)+"\n";
		s += "  in:\t\t"+in+"\n";
		s += "  out:\t\t"+out+"\n";
		if(enableStats && statsUtilization != null) s += "  Utilization:\t"+format(statsUtilization.mean())+"\n";

		s += "Contains:\t"+format(size())+"\n";
		if(size() == 0) return s;

		// At most 100 entities are listed, each with its remaining time. A trailing "..." marks
		// that more exist.
		int count = 0;
		for(DynamicEvent dyne : getDynamicEvents()) {
			DelayedEntity de = (DelayedEntity) dyne;
			s += "  "+format(de.getRest())+"\t"+de.entity+"\n";
			if(++count >= 100) break;
		}
		if(size() > 100) s += "  ...";
		return s;
	}

	/**
	 * Resets the statistics of delay.
	 */
	public void resetStats() {
		if(statsUtilization != null) statsUtilization.reset();
	}

	/**
	 * Records the current utilization (size / capacity) if statistics are collected.
	 */
	void updateStats(){
		if(statsUtilization == null) return;
		// Utilization is size over capacity. For example, 3 entities with capacity 4 give 0.75. A
		// zero capacity records 0 instead of dividing.
		double utilization = capacity == 0 ? 0 : (double)size() / (double)capacity;
		statsUtilization.add(utilization, time());
	}

	/**
	 * Returns the remaining time for processing associated with the entity.
	 * The index is 0 based
	 */
	public double getRemainingTime(int index) {
		// Returns -1 for an index outside 0..size()-1. A real remaining time is never negative,
		// because negative delays are rejected on entry.
		if (index < 0) return -1;
                if(getDynamicEvents() == null) return -1;
                if(index >= getDynamicEvents().size()) return -1;
                int i=0;
		for(DynamicEvent dyne : getDynamicEvents()) {
			if(i == index){
				DelayedEntity de = (DelayedEntity) dyne;
				return de.getRest();
                }
			i++;
		}
		return -1;
	}




	/* --- Presentation --- */

	// Indexed font declarations
	static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * All three counters share one font instance.
	 */
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Font _textSize_Font = _textOutCount_Font;

	/*
	  Constant declarations
	*/
	static final int ovalFill = 1;
	static final int line = 2;
	static final int line1 = 3;
	static final int textOutCount = 4;
	static final int textInCount = 5;
	static final int textSize = 6;
	static final int line2 = 7;
	static final int line3 = 8;
	static final int clickSensitiveArea = 9;
	static final int cannotExitIndicator = 10;
	static final int presentation = 0;
	/**
	 * These shapes are the children of the icon group, id -1.
	 */
	static final int[] _icon_content = {ovalFill, line, line1, textOutCount, textInCount, textSize, line2, line3, clickSensitiveArea, cannotExitIndicator};
	static final int icon = -1;

	/**
	 * Handles a click on a shape; the click sensitive area consumes the click.
	 */
	@Override
	public boolean onShapeClick(int id, int typeIndex, double clickX, double clickY)  {
		switch (id) {
			// A click on the sensitive area is consumed here and not passed to the superclass.
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(id, typeIndex, clickX, clickY);
		}
	}
	

	/**
	 * Returns the child shapes of a group shape.
	 */
	@Override
	public int[] getShapeGroupContent(int id)  {
		switch (id) {
			case icon: return _icon_content;
			default: return super.getShapeGroupContent(id);
		}
	}
	

	/**
	 * Returns the name of the shape.
	 */
	@Override
	public String getNameOfShape(int id)  {
		switch (id) {
			case ovalFill: return "ovalFill";
			case line: return "line";
			case line1: return "line1";
			case textOutCount: return "textOutCount";
			case textInCount: return "textInCount";
			case textSize: return "textSize";
			case line2: return "line2";
			case line3: return "line3";
			case clickSensitiveArea: return "clickSensitiveArea";
			case cannotExitIndicator: return "cannotExitIndicator";
			default: return super.getNameOfShape(id);
		}
	}
	

	/**
	 * Returns the type code of the shape.
	 */
	@Override
	public int getShapeType(int id)  {
		switch (id) {
			case icon: return 0;
			case presentation: return 0;
			case ovalFill: return 8;
			case line: return 2;
			case line1: return 2;
			case textOutCount: return 9;
			case textInCount: return 9;
			case textSize: return 9;
			case line2: return 2;
			case line3: return 2;
			case clickSensitiveArea: return 7;
			case cannotExitIndicator: return 8;
			default: return super.getShapeType(id);
		}
	}
	

	/**
	 * Returns the visibility of the shape; the exit indicator shows when the out port cannot push.
	 */
	@Override
	public boolean isShapeVisible(int id)  {
		switch (id) {
			// The red indicator shows whenever the out port reports a time violation.
			case cannotExitIndicator: return out.timeViolation();
			default: return super.isShapeVisible(id);
		}
	}
	

	/**
	 * Returns the x-coordinate of the shape.
	 */
	@Override
	public double getShapeX(int id, int index)  {
		switch (id) {
			case ovalFill: return 75;
			case line: return 55;
			case line1: return 85;
			case textOutCount: return 90;
			case textInCount: return 60;
			case textSize: return 75;
			case line2: return 75;
			case line3: return 79;
			case clickSensitiveArea: return 55;
			case cannotExitIndicator: return 100;
			default: return super.getShapeX(id, index);
		}
	}
	

	/**
	 * Returns the y-coordinate of the shape.
	 */
	@Override
	public double getShapeY(int id, int index)  {
		switch (id) {
			case ovalFill: return 50;
			case line: return 50;
			case line1: return 50;
			case textOutCount: return 56;
			case textInCount: return 56;
			case textSize: return 30;
			case line2: return 51;
			case line3: return 51;
			case clickSensitiveArea: return 40;
			case cannotExitIndicator: return 50;
			default: return super.getShapeY(id, index);
		}
	}
	

	/**
	 * Returns the line color of the shape.
	 */
	@Override
	public Color getShapeLineColor(int id, int index)  {
		switch (id) {
			case clickSensitiveArea: return null;
			case cannotExitIndicator: return UtilitiesColor.red;
			default: return super.getShapeLineColor(id, index);
		}
	}
	

	/**
	 * Returns the fill color of the shape.
	 */
	@Override
	public Color getShapeFillColor(int id, int index)  {
		switch (id) {
			// The fill is white when empty, khaki when partly filled, and orange when at capacity.
			case ovalFill: return size()==0?UtilitiesColor.WHITE:size()<capacity?UtilitiesColor.KHAKI:UtilitiesColor.ORANGE;
			case textOutCount: return UtilitiesColor.royalBlue;
			case textInCount: return UtilitiesColor.royalBlue;
			case textSize: return UtilitiesColor.green;
			case clickSensitiveArea: return null;
			case cannotExitIndicator: return null;
			default: return super.getShapeFillColor(id, index);
		}
	}
	

	/**
	 * Returns the line style of the shape.
	 */
	@Override
	public int getShapeLineStyle(int id, int index)  {
		switch (id) {
			case ovalFill: return 0;
			case line: return 0;
			case line1: return 0;
			case line2: return 0;
			case line3: return 0;
			case clickSensitiveArea: return 0;
			case cannotExitIndicator: return 0;
			default: return super.getShapeLineStyle(id, index);
		}
	}
	

	/**
	 * Returns the line width of the shape.
	 */
	@Override
	public double getShapeLineWidth(int id, int index)  {
		switch (id) {
			case cannotExitIndicator: return 3;
			default: return super.getShapeLineWidth(id, index);
		}
	}
	

	/**
	 * Returns the x-extent of the line shape.
	 */
	@Override
	public double getShapeLineDx(int id, int index)  {
		switch (id) {
			case line: return 10;
			case line1: return 10;
			case line2: return 1;
			case line3: return -5;
			default: return super.getShapeLineDx(id, index);
		}
	}
	

	/**
	 * Returns the y-extent of the line shape.
	 */
	@Override
	public double getShapeLineDy(int id, int index)  {
		switch (id) {
			case line: return 0;
			case line1: return 0;
			case line2: return -8;
			case line3: return -1;
			default: return super.getShapeLineDy(id, index);
		}
	}
	

	/**
	 * Returns the width of the shape.
	 */
	@Override
	public double getShapeWidth(int id, int index)  {
		switch (id) {
			case ovalFill: return 20;
			case clickSensitiveArea: return 40;
			case cannotExitIndicator: return 20;
			default: return super.getShapeWidth(id, index);
		}
	}
	

	/**
	 * Returns the height of the shape.
	 */
	@Override
	public double getShapeHeight(int id, int index)  {
		switch (id) {
			case ovalFill: return 20;
			case clickSensitiveArea: return 20;
			case cannotExitIndicator: return 20;
			default: return super.getShapeHeight(id, index);
		}
	}
	

	/**
	 * Returns the x-radius of the shape.
	 */
	@Override
	public double getShapeRadiusX(int id, int index)  {
		switch (id) {
			case ovalFill: return 10;
			case clickSensitiveArea: return 5;
			case cannotExitIndicator: return 10;
			default: return super.getShapeRadiusX(id, index);
		}
	}
	

	/**
	 * Returns the y-radius of the shape.
	 */
	@Override
	public double getShapeRadiusY(int id, int index)  {
		switch (id) {
			case ovalFill: return 10;
			case clickSensitiveArea: return 5;
			case cannotExitIndicator: return 10;
			default: return super.getShapeRadiusY(id, index);
		}
	}
	

	/**
	 * Returns the text of the shape.
	 */
	@Override
	public Object getShapeText(int id, int index)  {
		switch (id) {
			case textOutCount: return format(out.count);
			case textInCount: return format(in.count);
			case textSize: return this.getDynamicEvents()==null?"0": format(this.getDynamicEvents().size());
			default: return super.getShapeText(id, index);
		}
	}
	

	/**
	 * Returns the font of the shape's text.
	 */
	@Override
	public Font getShapeFont(int id, int index)  {
		switch (id) {
			case textOutCount: return _textOutCount_Font;
			case textInCount: return _textInCount_Font;
			case textSize: return _textSize_Font;
			default: return super.getShapeFont(id, index);
		}
	}
	

	/**
	 * Returns the alignment code of the shape's text.
	 */
	@Override
	public int getShapeTextAlignment(int id, int index)  {
		switch (id) {
			case textOutCount: return 0;
			case textInCount: return 2;
			case textSize: return 1;
			default: return super.getShapeTextAlignment(id, index);
		}
	}
	


	/* --- Model elements --- */

	/**
	 * Draws the ports of the element.
	 */
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly)  {
		drawPort(panel, g, 50, 50, -10, -20, null, in);
		drawPort(panel, g, 100, 50, -10, -20, null, out);
	}
	

	/**
	 * Opens an inspect window for a port when it is clicked.
	 */
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly)  {
		// A click within a port's area opens an inspect window for that port and consumes the
		// click.
		if(modelElementContains(x, y, 50, 50)){
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if(modelElementContains(x, y, 100, 50)){
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}
	

	// Ports declaration:
	/**
	 * Entities arrive into the node via this port.
	 */
	public InPort in = new InPort(this);  
	
	/** 
	 * Entities exit the node via this port.
	 */
	public OutPortPush out = new OutPortPush(this);

	/**
	 * Ports other than in and out get null rather than the superclass's name.
	 */
	public String getNameOf(Port<?,?> port) {
		if(port == in) return "in";
		if(port == out) return "out";
		return null;
	}
	private static final long serialVersionUID = 1163262786956L;


	/**
	 * Prepares an instance of this class (a new model element <i>Delay</i>).
	 */
	public Delay(Engine engine, ActiveObject parent, ActiveObjectCollection<? extends Delay> collection) {
		super(engine, parent, collection);
	}


	public void create(){
		// Initial parameter values are assigned before onCreate runs.
		assignInitialConditions();
		onCreate();
	}

	public void start(){
		// The monitor is started before onStartup registers the ports and builds the animator.
		inMonitor.start();
		onStartup();
	}

	/**
	 * Implicitly startup.
	 */
	public void onStartup(){
		in.register();
		out.register();
		// The animator is built before the override above, so an arranged animator receives the
		// capacity parameter as set, not Integer.MAX_VALUE.
		setupAnimator();
		// The maximumCapacity override is applied before the capacity check. Capacity 0 with
		// maximumCapacity set therefore passes, since it becomes Integer.MAX_VALUE.
		if(maximumCapacity) capacity = Integer.MAX_VALUE;
		if(capacity <= 0) error("capacity parameter must be greater than 0");
		// statsUtilization is created only here. Turning enableStats on later does not create it,
		// and updateStats then stays a no-op.
		if(enableStats){
			statsUtilization = new StatisticsContinuous();
			updateStats();
		}
	}


	/**
	* Returns Service containing this element or null if the element is not in a Service.
	*/
	public Service get_Service() {
		ActiveObject parent = getOwner();
		if(parent instanceof Service) return (Service) parent;
		return null;
	}

	/**
	* Returns NetworkStoragePick containing this element or null if the element is not in a NetworkStoragePick.
	*/
	public NetworkStoragePick get_NetworkStoragePick() {
		ActiveObject parent = getOwner();
		if(parent instanceof NetworkStoragePick) return (NetworkStoragePick) parent;
		return null;
	}

	/**
	* Returns NetworkStoragePut containing this element or null if the element is not in a NetworkStoragePut.
	*/
	public NetworkStoragePut get_NetworkStoragePut() {
		ActiveObject parent = getOwner();
		if(parent instanceof NetworkStoragePut) return (NetworkStoragePut) parent;
		return null;
	}


	/**
	 * Method called by the engine after finishing the modification to any property of the element.
	 */
	public void onChange(){
		// Any property change, such as a larger capacity, makes the entry condition get
		// re-evaluated.
		inMonitor.onChange();
	}

	public void onDestroy(){
		// The superclass is torn down first, then the monitor, the port registrations and any
		// animator.
		super.onDestroy();
		inMonitor.onDestroy();
		in.unregister();
		out.unregister();
		if(animator != null) animator.onDestroy();
	}


	private void writeObject(ObjectOutputStream s) throws IOException {
		// Custom data is written after the default fields; finishReadObject_xjal in readObject
		// reads the counterpart.
		s.defaultWriteObject();	// Write other fields.
		writeCustomData(s);
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();	// Read other fields.
		// After default deserialization, the ports and the monitor are pointed back at this
		// instance as their owner.
		in.restoreOwner(this);
		out.restoreOwner(this);
		inMonitor.restoreOwner(this);
		finishReadObject_xjal(s, Delay.class);
	}
}
