package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.EventCondition;
import com.xj.anylogic.engine.EventTimeout;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapePolyLine;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

/**
 * Conveyor element: entities enter at the 'in' port, move along the 
 * conveyor keeping at least 'space' between each other, and leave 
 * at the 'out' port.
 * <p>
 * An entity may enter only when the entry of the conveyor is clear. 
 * On an accumulating conveyor entities that reach the stopped entity 
 * ahead stop while the others keep moving; on a non-accumulating 
 * conveyor no entity enters while the entities on it are stopped.
 * <p>
 * Changing parameters 'length', 'space', and 'accumulating' at 
 * run time is forbidden. The speed may be changed at run time with 
 * set_speed(...); it must be positive or 0 (conveyor stops).
 */
@SuppressWarnings({"unused"})
public class Conveyor<T extends Entity> extends ActiveObject {


	// <editor-fold defaultstate="expanded" desc="Properties parameters: boolean lengthDefinedByPath = false;{value}; ">
	public boolean lengthDefinedByPath;
	/**
	 * Default value of the parameter.
	 * <p>
	 * Do not change this parameter at run time.
	 */
	public boolean _lengthDefinedByPath_DefaultValue_xjal() { return false; }
	public void set_lengthDefinedByPath(boolean lengthDefinedByPath) {
	if(lengthDefinedByPath == this.lengthDefinedByPath) return;
	this.lengthDefinedByPath = lengthDefinedByPath;
	onChange_lengthDefinedByPath();
	onChange();
	}
	void onChange_lengthDefinedByPath() { 
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Properties parameters: double length = 100;{value}; ">
	public double length;
	/**
	 * Default value of the parameter.
	 * <p>
	 * Do not change this parameter at run time.
	 */
	public double _length_DefaultValue_xjal() { return 100; }
	public void set_length(double length) {
	// When the value is unchanged the setter returns before the error, so setting the same value
	// at run time is allowed.
	if(length == this.length) return;
	this.length = length;
	onChange_length();
	onChange();
	}
	void onChange_length() {
	error("length cannot be changed dynamically");
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Properties parameters: double space = 10;{value}; ">
	public double space;
	/**
	 * Default value of the parameter.
	 * <p>
	 * Do not change this parameter at run time.
	 */
	public double _space_DefaultValue_xjal() { return 10; }
	public void set_space(double space) {
	if(space == this.space) return;
	this.space = space;
	onChange_space();
	onChange();
	}
	void onChange_space() {
	error("space cannot be changed dynamically");
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Properties parameters: double speed = 10;{value}; ">
	public double speed;
	public double _speed_DefaultValue_xjal() { return 10; }
	public void set_speed(double speed) {
	if(speed == this.speed) return;
	this.speed = speed;
	onChange_speed();
	onChange();
	}
	void onChange_speed() {
	if(speed < 0) error("speed cannot be negative");
	// entities are moving
	if(firstMovingAtTarget.isActive()) {
	if(oldSpeed == 0) error("[INTERNAL ERROR] entities were moving when speed was 0");
	// get the current position of the lead entity
	spaces[indexFirstMoving] = 
	firstMovingAtTarget.getRest()*oldSpeed + (indexFirstMoving == 0 ? 0 : space);
	if(speed > 0) {
	// restart the timer to acount for change in velocity
	firstMovingAtTarget.restart(
	(spaces[indexFirstMoving] - (indexFirstMoving == 0 ? 0 : space))/speed);
	// adjust entryClears
	if(!entryIsClear)
	entryClears.restart(
	Math.max(0, space - (length - distanceFromExit(contents.size()-1)))/speed);
	}
	else {
	// At speed 0 both timers stop. The frozen position stays in spaces[indexFirstMoving], written
	// above.
	firstMovingAtTarget.reset();
	entryClears.reset();
	}
	}
	// entities are not moving - conveyor is being turned on and there are entities 
	// on the conveyor
	if(oldSpeed == 0 && speed > 0 && contents.size() > 0) {
	indexFirstMoving = 0;
	// Restarting from index 0 sets the whole line in motion. Entities behind the mover keep their
	// gaps, so only the mover's gap shrinks. If spaces[0] is 0 the timer fires at once.
	firstMovingAtTarget.restart(spaces[indexFirstMoving]/speed);
	if(!entryIsClear)
	entryClears.restart(
	Math.max(0, space - (length - distanceFromExit(contents.size()-1)))/speed);
	}
	// Remembers the speed the timers were computed with. The next change needs it to turn the
	// remaining time into distance.
	oldSpeed = speed;
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Properties parameters: boolean accumulating = true;{value}; ">
	public boolean accumulating;
	/**
	 * Default value of the parameter.
	 * <p>
	 * Do not change this parameter at run time.
	 */
	public boolean _accumulating_DefaultValue_xjal() { return true; }
	public void set_accumulating(boolean accumulating) {
	if(accumulating == this.accumulating) return;
	this.accumulating = accumulating;
	onChange_accumulating();
	onChange();
	}
	void onChange_accumulating() {
	error("accumulating cannot be changed dynamically");
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Activation: public void onEnter(T entity){}; ">
	/**
	 * Called when an entity enters the conveyor
	 * @param entity entity to enter the conveyor
	 */
	public void onEnter(T entity){
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Activation: public void onAtExit(T entity){}; ">
	/**
	 * Called when the lead entity comes to the exit
	 * @param entity entity at the exit
	 */
	public void onAtExit(T entity){
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Activation: public void onExit(T entity){}; ">
	/**
	 * Called when an entity leaves the conveyor through the 'out' port
	 * @param entity entity to leave the conveyor
	 */
	public void onExit(T entity){
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Property: animationGuide">
	public Shape animationGuide;
	public Shape _animationGuide_DefaultValue_xjal() { return null; }
	public void set_animationGuide(Shape animationGuide) {
	if(animationGuide == this.animationGuide) return;
	this.animationGuide = animationGuide;
	onChange_animationGuide();
	onChange();
	}
	void onChange_animationGuide() {
	// The old animator is destroyed before a new one is built from the new guide.
	if(animator != null) {
	animator.onDestroy();
	animator = null;
	}
	setupAnimator();
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Property: animationForward">
	public boolean animationForward;
	public boolean _animationForward_DefaultValue_xjal() { return true; }
	public void set_animationForward(boolean animationForward) {
	if(animationForward == this.animationForward) return;
	this.animationForward = animationForward;
	onChange_animationForward();
	onChange();
	}
	void onChange_animationForward() { 
	}
	// </editor-fold>

	/// <editor-fold defaultstate="expanded" desc="State Variables">
	private Animator animator;
	/**
	 * Space ahead of each entity of the conveyor, by index
	 */
	private double[] spaces;
	/**
	 * Index of the lead entity on the conveyor that is moving
	 */
	private int indexFirstMoving;
	/**
	 * Keeps track if entry to the conveyor is clear
	 */
	private boolean entryIsClear;
	/**
	 * Keeps track of the previous 'speed'
	 */
	private double oldSpeed;
	/// </editor-fold>

	/// <editor-fold defaultstate="expanded" desc="State Variables: LinkedList<T> contents; ">
	@SuppressWarnings("unchecked")
	// entities on the conveyor, the one nearest to the exit first
	LinkedList<T> contents = new LinkedList();
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Events: EventCondition inMonitor; ">
	/**
	 * Event that continuously monitors in port and reacts to an 
	 * entity becoming ready at in port
	 */
	public EventCondition inMonitor = new EventCondition(this);
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Events: EventTimeout firstMovingAtTarget; ">
	/**
	 * Event to occur when the lead entity moving along the conveyor 
	 * reaches the target
	 */
	public EventTimeout firstMovingAtTarget = new EventTimeout(this);
	/// </editor-fold>

	/// <editor-fold defaultstate="expanded" desc="Events: EventTimeout entryClears; ">
	/**
	 * Event to occur when entry of the conveyor becomes 
	 * clear and it is possible to accept an entity from 'in' port
	 */
	public EventTimeout entryClears = new EventTimeout(this);
	/// </editor-fold>

/// <editor-fold defaultstate="collapsed" desc="Standard event and transition names">
	public String getNameOf(EventTimeout _e) {
		if ( _e == firstMovingAtTarget ) return "firstMovingAtTarget";
		if ( _e == entryClears ) return "entryClears";
		return super.getNameOf(_e);
	}

	public int getModeOf(EventTimeout _e) {
		if ( _e == firstMovingAtTarget ) return 3;
		if ( _e == entryClears ) return 3;
		return super.getModeOf(_e);
	}

	public double getFirstOccurrenceTime(EventTimeout _e) {
		if ( _e == firstMovingAtTarget ) return time();
		if ( _e == entryClears ) return time();
		return super.getFirstOccurrenceTime(_e);
	}

	public double evaluateTimeoutOf(EventTimeout _e) {
		if ( _e == firstMovingAtTarget ) return 1.0;
		if ( _e == entryClears ) return 1.0;
		return super.evaluateTimeoutOf(_e);
	}

	public void executeActionOf(EventTimeout _e) {
		if ( _e == firstMovingAtTarget ) {
	if(speed <= 0) error("[INTERNAL ERROR] entity is moving when speed == 0");
	// first item is at the exit
	if(indexFirstMoving == 0){
	T entity = contents.get(0);
	// Snaps to exactly 0 to remove rounding residue. removeFirst() requires spaces[0] == 0
	// exactly, and out.getEntity() refuses values above 0.
	spaces[0] = 0;
	onAtExit(entity);
	out.entityIsReady();
	}
	else {
	// snap to a position one 'space' away from the item ahead
	if(!accumulating) error("[INTERNAL ERROR] some entities are moving while some " +
	"are not on non-accumulating conveyor");
	// Snaps to exactly 'space'. The search below uses a strict '>', so an entity snapped here is
	// not picked again.
	spaces[indexFirstMoving] = space;
	}
	// select the next entity to move (accumulate)
	if(accumulating){
	// Only on an accumulating conveyor does movement pass to the first entity behind that still
	// has more than 'space' ahead. Entities already closed up stay stopped. On a non-accumulating
	// conveyor everything stops when the lead reaches the exit.
	for(int i = indexFirstMoving+1; i< contents.size(); i++){
	if(spaces[i] > space){
	indexFirstMoving = i;
	// Travel remaining until the gap shrinks to 'space'. Example: gap 25, space 10, speed 5 gives
	// 3.
	firstMovingAtTarget.restart((spaces[i]-space)/speed);
	break;
	}
	}
	}
	// With nothing moving, the entry gap can no longer grow, so the pending entry timer is
	// dropped. It is restarted when movement resumes, in onChange_speed(), remove() and
	// removeFirst().
	if(!entryIsClear && !firstMovingAtTarget.isActive())
	entryClears.reset();
		} else
		if ( _e == entryClears ) {
	entryIsClear = true;
		} else {
		super.executeActionOf(_e);
		}
	}

	public String getNameOf(EventCondition _e) {
		if ( _e == inMonitor ) return "inMonitor";
		return super.getNameOf(_e);
	}

	public boolean testConditionOf(EventCondition _e) {
	if ( _e == inMonitor ) {
	return in.isEntityReady() && canEnter();
	}
		return super.testConditionOf(_e);
	}

	public void executeActionOf(EventCondition _e) {
		if ( _e == inMonitor ) {;
	// entered
	@SuppressWarnings("unchecked") 
	T entity = (T)in.getEntity();
	// the in port may deliver no entity
	if(entity != null){
	if(speed <= 0) error("[INTERNAL  ERROR] entity entering when speed == 0");
	// calculate the space ahead of the new entity
	int n = contents.size(); 
	// extend containers if necessary
	while(spaces.length < n+1) {
	double[] tmp = spaces;
	spaces = new double[tmp.length*2];
	System.arraycopy(tmp, 0, spaces, 0, tmp.length);
	}
	// The gap ahead of the new entity is the free length behind the last entity, or the full
	// length on an empty conveyor.
	spaces[n] = n == 0 ? length : length - distanceFromExit(n-1);
	// Absorbs rounding from the timer arithmetic. Example: with space 10, a gap of 9.9999995
	// becomes 10, and the check below does not fail.
	if(space-1E-6 < spaces[n] && spaces[n] < space) spaces[n] = space;
	if(spaces[n] < space)
	error("[INTERNAL  ERROR] entity entering when space ahead (" + spaces[n] +
	") is less than minimum: " + space);
	contents.addLast(entity);
	// restart timeout if the already entered item is not moving
	if(!firstMovingAtTarget.isActive()){
	indexFirstMoving = n;
	firstMovingAtTarget.restart((n == 0 ? spaces[n] : spaces[n] - space)/speed);
	}
	// restart timeout for the entry
	entryIsClear = false;
	// The entry frees up after the new entity has travelled 'space'. Example: space 10 at speed 2
	// clears after 5.
	entryClears.restart(space/speed);
	onEnter(entity);
	// add to animator
	if (animator != null)
	animator.add(entity);
	}
	// Re-arms the monitor so it keeps watching the in port. This runs even when no entity was
	// delivered.
	inMonitor.restart();
		} else 
		super.executeActionOf(_e);
	}

	/**
	 * Check if it is possible to enter a new entity on the conveyor. 
	 * @return true if an entity can enter the conveyor, false otherwise
	 */
	public boolean canEnter(){
	// entry is not yet available for another entity
	if(!entryIsClear) return false;
	// conveyor is not accumulating and the entities on it are not moving
	if(!accumulating && contents.size() > 0 && !firstMovingAtTarget.isActive()) 
	return false;
	// conveyor is not moving
	if(speed == 0) return false;
	// all checks passed - can enter the conveyor
	return true;
	}

	/**
	 * Remove the specified entity from the conveyor. 
	 * @param entity entity to remove
	 * @return the removed entity, or null if the  specified entity 
	 *         was not on this conveyor.
	 */
	@SuppressWarnings("unchecked")
	public T remove(T entity){
	// find entity
	int n = contents.indexOf(entity);
	// entity is not in the conveyor
	if(n < 0) return null;
	// cancel first movement and determine if the conveyor moved
	boolean wasmoving = false;
	if(firstMovingAtTarget.isActive()){
	wasmoving = true;
	// Stores the mover's current gap before its timer is cancelled. After reset the time-based
	// position would be lost.
	spaces[indexFirstMoving] = spaceAhead(indexFirstMoving);
	firstMovingAtTarget.reset();
	}
	// reset the timeout for entry
	entryClears.reset();
	// The entry state is set blocked here and re-derived below from the new gaps.
	entryIsClear = false;	
	// remove the entity
	contents.remove(n);
	// The removed entity's gap is merged into the gap of the entity behind it. Example: gaps 5,
	// 10, 12 with index 1 removed become 5, 22. This must happen before the shift below.
	if(n<contents.size()) spaces[n+1] += spaces[n];
	// Shifts the gaps behind n one place forward. contents.size() is already the reduced count
	// here.
	System.arraycopy(spaces, n+1, spaces, n, contents.size()-n);
	if(contents.isEmpty()) 
	entryIsClear = true;
	// restart conveyor movement
	if(speed > 0){
	// the moving entity was ahead of the removed one - continue its movement
	if(wasmoving && (indexFirstMoving < n)) {
	double d = indexFirstMoving == 0 ? spaces[0] : spaces[indexFirstMoving] - space;
	firstMovingAtTarget.restart(Math.max(d, 0)/speed);
	}
	// find first moving entity
	else { 
	// Looks for the first entity that can move. Index 0 qualifies unless it already sits at the
	// exit, where onAtExit() has been called for it. A later entity qualifies only on an
	// accumulating conveyor and only with more than 'space' ahead.
	for(int i = 0; i < contents.size(); i++){
	if(i == 0 && spaces[i] > 0 || 
	i > 0 && spaces[i] > space && accumulating){
	indexFirstMoving = i;
	firstMovingAtTarget.restart(
	(i == 0 ? spaces[i] : spaces[i] - space)/speed);
	break;
	}
	}
	}
	if(!contents.isEmpty()) {
	// Free length between the entry and the last entity.
	double d = length - distanceFromExit(contents.size()-1);
	// If the conveyor is stopped, the entry stays blocked until movement is restarted elsewhere.
	if(d > space)
	entryIsClear = true;
	else // restart timeout if the gap to the last entity is small and
	if(firstMovingAtTarget.isActive()) //conveyor is moving
	entryClears.restart((space - d)/speed);
	}
	}
	// remove the item from animator
	if (animator != null)
	animator.remove(entity);
	// Lets inMonitor re-evaluate canEnter() after the change.
	onChange();
	return entity;
	}

	/**
	 * Get the specified entity from the conveyor. 
	 * @param index index of the entity to get
	 * @return the entity, or null if index is outside of [0, size()-1] range
	 */
	public T get(int index){
	// An out-of-range index returns null instead of throwing.
	if(index >= 0 && index < contents.size()) return contents.get(index);
	else return null;
	}

	// set up animator
	private void setupAnimator(){
	if(animationGuide != null){
	if(! ( animationGuide instanceof ShapePolyLine )){
	error("animationGuide must be a ShapePolyLine");
	}
	animator = new AnimatorPath((ShapePolyLine)animationGuide, animationForward) {
	private static final long serialVersionUID = 4075192432974892072L;

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
	int index = 0;
	double d = 0;
	for(Entity e : contents){
	d += spaceAhead(index);
	// Converts distance from the exit into a fraction along the path from the entry. Example:
	// length 100 at distance 25 gives 0.75.
	drawItem(panel, g, xform, publicOnly, e, (length - d)/length);
	index++;
	}
	}

	@Override
	double getFractionOf(AnimatableItem item) {
	int index = 0;
	double d = 0;
	for(Entity e : contents){
	d += spaceAhead(index);
	if(e == item) return (length - d)/length;
	index++;
	} 
	// An item that is not on the conveyor is placed at fraction 0.
	return 0;
	}
	};
	}
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public String toString(){ library template specific">
	public String toString(){
	String s = getFullName() + ": Conveyor\n";
	s += "  Length:\t" + format(length) + "\n";
	s += "  Space:\t" + format(space) + "\n";
	s += "  Speed:\t" + format(speed) + "\n";
	s += "  Accumulating:\t" + (accumulating ? "yes" : "no") + "\n";
	s += "  in:\t\t" + in + "\n";
	s += "  out:\t\t" + out + "\n";
	s += "Contains:\t" + format(size()) + "\n";
	int index = 0;
	// max number of elements listed
	int maxElements = 100; 
	for(Entity e : contents) {
	s += (firstMovingAtTarget.isActive() && 
	index == indexFirstMoving ? " *" : "  ");
	s += format(spaceAhead(index)) + "\t" + e + "\n";
	// limit the number of lines
	if(++index >= maxElements) break;
	}
	// The listing stops at 100 entities.
	if(size() > maxElements) s += "  ...";
	return s;
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public int size(){ library template specific">
	public int size(){
	return contents.size();
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: private T removeFirst(){ library template specific">
	// private method - for internal use only
	@SuppressWarnings("unchecked")
	private T removeFirst(){
	// all checks have been done in getEntity()
	if(speed <= 0) error("[INTERNAL ERROR] entity exiting when speed == 0");
	if(firstMovingAtTarget.isActive() && indexFirstMoving == 0) 
	error("[INTERNAL ERROR] exiting entity is still moving");
	// The exact comparison relies on the snap to 0 when the lead reached the exit.
	if(spaces[0] != 0) error("[INTERNAL ERROR] exiting entity is not at the exit");
	// cancel any pending movement
	if(firstMovingAtTarget.isActive()){
	// Freezes a mover further back before the line is restarted from the new head.
	spaces[indexFirstMoving] = spaceAhead(indexFirstMoving);
	firstMovingAtTarget.reset();
	}
	T entity = contents.removeFirst();
	// Shifts the gaps forward. The new head keeps its own gap to the exit.
	System.arraycopy(spaces, 1, spaces, 0, contents.size());
	// new exit
	if(contents.size() > 0) {
	indexFirstMoving = 0;
	// Moving the new head moves every entity behind it, including ones that had closed up on an
	// accumulating conveyor.
	firstMovingAtTarget.restart(spaces[0]/speed);
	// Movement has resumed, so the time until the entry clears is computed again.
	if(!entryIsClear)
	entryClears.restart(
	Math.max(0, space - (length - distanceFromExit(contents.size()-1)))/speed);
	}
	else 
	entryIsClear = true;
	onExit(entity);
	// remove the item from animator
	if (animator != null){
	animator.remove(entity);
	}
	onChange();
	return entity;
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public double distanceFromExit(int index){ library template specific">
	public double distanceFromExit(int index){
	// Sums the gaps from the exit up to and including 'index'. Example: gaps 5, 10, 12 give 15 for
	// index 1. An index past the end yields the total.
	double d = 0;
	int i = 0;
	for(Entity e : contents) {
	d += spaceAhead(i);
	if(i == index) break;
	i++;
	}
	return d;
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public double spaceAhead(int index){ library template specific">
	public double spaceAhead(int index){
	// For the moving entity the gap is derived from the remaining time. Example: 3 left at speed 2
	// with space 10 gives 16. All other entries in spaces hold fixed values.
	if(index == indexFirstMoving && firstMovingAtTarget.isActive()){
	return firstMovingAtTarget.getRest()*speed + (index == 0 ? 0 : space);
	}
	else return spaces[index];
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public boolean isMoving(){ library template specific">
	/**
	 * Determines if the conveyor is moving
	 * @return true if some entities on the conveyor are moving or the 
	 * 		conveyor is empty and its speed is positive, false otherwise
	 */
	public boolean isMoving(){
	// some items in the line are moving
	if(firstMovingAtTarget.isActive()) return true;
	// no items in the line but the conveyor is rotating
	if(contents.size() == 0 && speed > 0) return true;
	// all entities are stopped or the conveyor is stopped
	return false;
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="Presentation: Shapes; ">
	static final Font _textOutCount_Font = new Font( "SansSerif", 0, 8);
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Font _textSize_Font = _textOutCount_Font;
	static final int rectFill = 1;
	static final int line = 2;
	static final int line1 = 3;
	static final int textOutCount = 4;
	static final int textInCount = 5;
	static final int textSize = 6;
	static final int line4 = 7;
	static final int clickSensitiveArea = 8;
	static final int line5 = 9;
	static final int poly = 10;
	static final int presentation = 0;
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch (_shape) {
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(_shape, index, clickx, clicky);
		}
	}

	public int[] getShapeGroupContent(int _shape) {
		switch (_shape) {
			case icon: return _icon_content;
			default: return super.getShapeGroupContent(_shape);
		}
	}

	public String getNameOfShape(int _shape) {
		switch (_shape) {
			case rectFill: return "rectFill";
			case line: return "line";
			case line1: return "line1";
			case textOutCount: return "textOutCount";
			case textInCount: return "textInCount";
			case textSize: return "textSize";
			case line4: return "line4";
			case clickSensitiveArea: return "clickSensitiveArea";
			case line5: return "line5";
			case poly: return "poly";
			default: return super.getNameOfShape(_shape);
		}
	}

	public int getShapeType(int _shape) {
		switch (_shape) {
			case rectFill: return 6;
			case line: return 2;
			case line1: return 2;
			case textOutCount: return 9;
			case textInCount: return 9;
			case textSize: return 9;
			case line4: return 2;
			case clickSensitiveArea: return 7;
			case line5: return 2;
			case poly: return 3;
			case icon : return 0;
			case presentation : return 0;
			default: return super.getShapeType(_shape);
		}
	}

	public double getShapeX(int _shape, int index) {
		switch (_shape) {
			case rectFill: return 61;
			case line: return 55;
			case line1: return 90;
			case textOutCount: return 90;
			case textInCount: return 60;
			case textSize: return 75;
			case line4: return 90;
			case clickSensitiveArea: return 55;
			case line5: return 90;
			// Offset of the moving chevron on the icon. It cycles through [0, 23) in step with
			// real time while the conveyor is moving.
			case poly: return 62 + (isMoving() ? ((8 *(time() /getEngine().getRealTimeScale())) % (23)) : 0);
			default: return super.getShapeX(_shape, index);
		}
	}

	public double getShapeY(int _shape, int index) {
		switch (_shape) {
			case rectFill: return 45;
			case line: return 50;
			case line1: return 50;
			case textOutCount: return 56;
			case textInCount: return 56;
			case textSize: return 33;
			case line4: return 45;
			case clickSensitiveArea: return 40;
			case line5: return 55;
			case poly: return 48;
			default: return super.getShapeY(_shape, index);
		}
	}

	public Color getShapeLineColor(int _shape, int index) {
		switch (_shape) {
			case rectFill: return null;
			case clickSensitiveArea: return null;
			default: return super.getShapeLineColor(_shape, index);
		}
	}

	public Color getShapeFillColor(int _shape, int index) {
		switch (_shape) {
			// White when the conveyor is empty, khaki when it can accept an entity, orange when it
			// is blocked.
			case rectFill: return (size() == 0 ? UtilitiesColor.WHITE : (canEnter() ? UtilitiesColor.KHAKI : UtilitiesColor.ORANGE));
			case textOutCount: return UtilitiesColor.royalBlue;
			case textInCount: return UtilitiesColor.royalBlue;
			case textSize: return UtilitiesColor.green;
			case clickSensitiveArea: return null;
			case poly: return null;
			default: return super.getShapeFillColor(_shape, index);
		}
	}

	public int getShapeLineStyle(int _shape, int index) {
		switch (_shape) {
			case rectFill: return 0;
			case line: return 0;
			case line1: return 0;
			case line4: return 0;
			case clickSensitiveArea: return 0;
			case line5: return 0;
			case poly: return 0;
			default: return super.getShapeLineStyle(_shape, index);
		}
	}

	public double getShapeLineDx(int _shape, int index) {
		switch (_shape) {
			case line: return 5;
			case line1: return 5;
			case line4: return -30;
			case line5: return -30;
			default: return super.getShapeLineDx(_shape, index);
		}
	}

	public double getShapeLineDy(int _shape, int index) {
		switch (_shape) {
			case line: return 0;
			case line1: return 0;
			case line4: return 0;
			case line5: return 0;
			default: return super.getShapeLineDy(_shape, index);
		}
	}

	public double getShapeWidth(int _shape, int index) {
		switch (_shape) {
			case rectFill: return 28;
			case clickSensitiveArea: return 40;
			default: return super.getShapeWidth(_shape, index);
		}
	}

	public double getShapeHeight(int _shape, int index) {
		switch (_shape) {
			case rectFill: return 10;
			case clickSensitiveArea: return 20;
			default: return super.getShapeHeight(_shape, index);
		}
	}

	public double getShapeRadiusX(int _shape, int index) {
		switch (_shape) {
			case clickSensitiveArea: return 5;
			default: return super.getShapeRadiusX(_shape, index);
		}
	}

	public double getShapeRadiusY(int _shape, int index) {
		switch (_shape) {
			case clickSensitiveArea: return 5;
			default: return super.getShapeRadiusY(_shape, index);
		}
	}

	public int getShapeNPoints(int _shape, int index) {
		switch (_shape) {
			case poly: return 3;
			default: return super.getShapeNPoints(_shape, index);
		}
	}

	static final double[] _poly_pointsDX = {0, 2, 0};
	static final double[] _poly_pointsDY = {0, 2, 4};
	public double[] getShapePointsDx(int _shape, int index) {
		switch (_shape) {
			case poly: return _poly_pointsDX;
			default: return super.getShapePointsDx(_shape, index);
		}
	}

	public double[] getShapePointsDy(int _shape, int index) {
		switch (_shape) {
			case poly: return _poly_pointsDY;
			default: return super.getShapePointsDy(_shape, index);
		}
	}

	@Override public Object getShapeText(int _shape, int index) {
		switch (_shape) {
			case textOutCount: return format(out.count);
			case textInCount: return format(in.count);
			case textSize: return format(contents.size());
			default: return super.getShapeText(_shape, index);
		}
	}

	@Override public Font getShapeFont(int _shape, int index) {
		switch (_shape) {
			case textOutCount: return _textOutCount_Font;
			case textInCount: return _textInCount_Font;
			case textSize: return _textSize_Font;
			default: return super.getShapeFont(_shape, index);
		}
	}

	@Override public int getShapeTextAlignment(int _shape, int index) {
		switch (_shape) {
			case textOutCount: return 0;
			case textInCount: return 2;
			case textSize: return 1;
			default: return super.getShapeTextAlignment(_shape, index);
		}
	}

	static final int[] _icon_content = {
	rectFill, 
	line, 
	line1, 
	textOutCount, 
	textInCount, 
	textSize, 
	line4, 
	clickSensitiveArea, 
	line5, 
	poly};
	static final int icon = -1;
	
	public void drawModelElements(Panel panel, Graphics2D _g, boolean publicOnly) {
		drawPort(panel, _g, 50, 50, -10, -20, null, in);
		drawPort(panel, _g, 100, 50, -10, -20, null, out);
	}

	public boolean onClickModelAt( Panel panel, double x, double y, int clickCount, boolean publicOnly ) {
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}

	// </editor-fold>

	// Port:
	public InPort in = new InPort(this);
	public OutPort out = new OutPort(this) {
		private static final long serialVersionUID = 7298976621796921098L;

		protected Entity getEntity() {
		// do not pass entities when the conveyor is stopped, empty or the first entity is not at the exit
		// (or is still moving there: its timer calls entityIsReady() when it arrives)
		if(speed == 0 || contents.size() == 0 || spaces[0] > 0 ||
		(firstMovingAtTarget.isActive() && indexFirstMoving == 0)) return null;
		T entity = removeFirst();
		// reset the exit state and update number of items passed	
		count++;
		ready = false;
		return entity;
		}
		
		protected void addConnectedPort(EnterpriseLibraryPort connectedport) {
		super.addConnectedPort(connectedport);
		// trigger connected ports if entity is ready
		if(ready) entityIsReady();
		}
	};
	
	public String getNameOf(Port<?, ? > _p) {
		if (_p == in) return "in";
		if (_p == out) return "out";
		return null;
	}

	private static final long serialVersionUID = 1170414439110L;

	public Conveyor(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends Conveyor> collection) {
	super(engine, owner, collection);
	}

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public void create(){ internal libraries function">
	public void create(){
	// initialize state variables at their starting values 
	entryIsClear = true;
	// Seeds oldSpeed so the first set_speed() call compares against the starting speed.
	oldSpeed = speed;
	assignInitialConditions();
	onCreate();
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public void start(){ internal libraries function">
	public void start(){
	inMonitor.start();
	firstMovingAtTarget.start();
	entryClears.start();
	onStartup();
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public void onStartup(){ internal libraries function">
	public void onStartup(){
	// enable ports
	in.register();
	out.register();
	setupAnimator();
	if(lengthDefinedByPath){
	if(animator == null){
	error("Animation path must be specified when length is defined by path");
	}
	// The path length replaces the parameter before the checks below, so those checks apply to it.
	// setupAnimator() must run first.
	length = ((AnimatorPath)animator).getPathLength();
	}
	// error diagnostics
	if(length <= 0) error("length parameter must be greater than 0");
	if(space <= 0) error("space parameter must be greater than 0");
	// state initialization
	spaces = new double[10];
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public void onChange(){ internal libraries function">
	public void onChange(){
	inMonitor.onChange();
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: public void onDestroy(){ internal libraries function">
	public void onDestroy(){
	super.onDestroy();
	inMonitor.onDestroy();
	firstMovingAtTarget.onDestroy();
	entryClears.onDestroy();
	in.unregister();
	out.unregister();
	if (animator != null) animator.onDestroy();
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: private void writeObject(ObjectOutputStream _stream) throws IOException { internal libraries function">
	private void writeObject(ObjectOutputStream _stream) throws IOException {
	_stream.defaultWriteObject();
	writeCustomData(_stream);
	}
	// </editor-fold>

	// <editor-fold defaultstate="expanded" desc="ActiveObject: private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException { internal libraries function">
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
	_stream.defaultReadObject();
	// The ports and events get their owner back after default deserialization, before the
	// remaining data is read.
	in.restoreOwner(this);
	out.restoreOwner(this);
	inMonitor.restoreOwner(this);
	firstMovingAtTarget.restoreOwner(this);
	entryClears.restoreOwner(this);
	finishReadObject_xjal(_stream, Conveyor.class);
	}
	// </editor-fold>
}
