/*
 * Routes each incoming entity through a fixed chain of embedded blocks that carries it to a
 * storage cell and places it there. An entity enters through needSeize, optionally waits in seize
 * for network resources, travels in moveToCell, optionally waits in delay, and leaves through
 * needRelease or through release when resources were seized. On entry, evaluateParameters stores
 * the entity's storage, cell coordinates, resources and delay in entityToParamsMap. The later
 * blocks read that record through the delegating methods, and it is removed when the entity exits.
 * create() must run before start(), because it builds, configures and wires the blocks that
 * start() and onDestroy() assume exist.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.Shape;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeRectangle;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Moves an entity into a storage cell via the network, optionally using resources and a delay.
 *
 */
public class NetworkStoragePut<T extends Entity> extends ActiveObject {

	// ------ Miscellanea ------
	private class Parameters implements Serializable {

		/**
		 * Access to the entity's storage
		 */
		StorageAccess<T> storage;

		/**
		 * Filled only when useResources is on at the moment the entity is evaluated; otherwise it
		 * stays null and no block reads it, because both SelectOutputs then bypass seize and
		 * release.
		 */
		NetworkResourcePool[] resources;

		/**
		 * Row, position and level identify the target cell. They come from storage.getFreeCell
		 * when autoChooseCell is on, and from the row, position and level callbacks otherwise.
		 */
		int row;
		int position;
		int level;

		/** The actual delay time */
		double delay;

		private static final long serialVersionUID = 1L;
	}
	/**
	 * The default fields are written first and writeCustomData appends the extra state, so
	 * readObject must read in the same order.
	 */
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		//  store variables
		_stream.defaultWriteObject();
		//  custom data
		writeCustomData(_stream);
	 }

	 /**
	  * After the default read, each embedded block and port gets its owner pointer restored to
	  * this deserialized instance before finishReadObject_xjal completes the read.
	  */
	 private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		  //  read in variables
		_stream.defaultReadObject();
		//  custom extra fields
		release.restoreOwner(this);
		moveToCell.restoreOwner(this);
		needRelease.restoreOwner(this);
		needSeize.restoreOwner(this);
		seize.restoreOwner(this);
		needDelay.restoreOwner(this);
		delay.restoreOwner(this);
		in.restoreOwner(this);
		out.restoreOwner(this);
		//  final part
		finishReadObject_xjal(_stream, NetworkStoragePut.class);
	}

	// ------ Parameters ------
	public boolean autoChooseCell;
	/**
	 * Passed to storage.getFreeCell as its search preference and used only while autoChooseCell is
	 * on. toString reports it as choosing the cell closest to the front or to the back.
	 */
	public boolean closeToFront;
	/**
	 * Read by both needSeize and needRelease conditions, so one flag decides both whether seize is
	 * entered and whether release is the exit. Changing it while entities are in flight can send
	 * an entity that skipped seize into release, or the reverse.
	 */
	public boolean useResources;
	/**
	 * Copied into release.movingGoHome when the blocks are set up, and again by
	 * onChange_resourcesGoHome whenever it changes.
	 */
	public boolean resourcesGoHome;
	/**
	 * Chosen per entity in _moveToCell_destinationNode_xjal: true targets the cell location, false
	 * targets its aisle location.
	 */
	public boolean moveAllTheWay;
	/**
	 * Read by needDelay when the entity arrives and by evaluateParameters when it enters. An
	 * entity evaluated with the flag off keeps delay 0 even if the flag is switched on before it
	 * reaches needDelay.
	 */
	public boolean useDelay;

	// ------ Animation Parameters ------
	public Shape animationGuideQueue;
	/**
	 * The three queue animation settings are not used here directly. They are copied to seize at
	 * setup and on every change through the matching onChange methods.
	 */
	public int animationTypeQueue;
	public boolean animationForwardQueue;

	// -------------------------------

	private HashMap<T, Parameters> entityToParamsMap;

	// ------ Embedded objects ------
	public NetworkRelease<T> release;
	/**
	 * The seven blocks are created in create() and wired there into the path described above.
	 * getNameOf, getEmbeddedObjects, start and onDestroy each list all seven.
	 */
	public NetworkMoveTo<T> moveToCell;
	public SelectOutput<T> needRelease;
	public SelectOutput<T> needSeize;
	public NetworkSeize<T> seize;
	public SelectOutput<T> needDelay;
	public Delay<T> delay;

	// ------ User defined functions -----
	/**
	 * Returns the storage for the given entity
	 */
	public StorageAccess<T> storage(T entity) {
		// Base version returns null, which makes evaluateParameters report "The storage evaluated
		// to null" for every entity unless this method is overridden.
		return null;
	}

	/**
	 * The setters here return early when the value is unchanged, so the specific onChange hook and
	 * the general onChange() run only on a real change.
	 */
	public boolean _autoChooseCell_DefaultValue_xjal(){return true;}
	public void set_autoChooseCell(boolean _autoChooseCell) {
		if(_autoChooseCell==autoChooseCell) return;
		autoChooseCell = _autoChooseCell;
		onChange_autoChooseCell();
		onChange();
	}
	void onChange_autoChooseCell() {
	}

	/**
	 * All these methods are evaluated only if 'autoChooseCell' is disabled.
	 */
	public int row(T entity) {
		// Base versions return 0, so without an override every entity gets cell (0, 0, 0) when
		// autoChooseCell is off.
		return 0;
	}
	public int position(T entity) {
		return 0;
	}
	public int level(T entity) {
		return 0;
	}

	public boolean _closeToFront_DefaultValue_xjal(){return true;}
	public void set_closeToFront(boolean _closeToFront) {
		if(_closeToFront==closeToFront) return;
		closeToFront = _closeToFront;
		onChange_closeToFront();
		onChange();
	}
	void onChange_closeToFront() {
	}

	public boolean _useResources_DefaultValue_xjal(){return false;}
	public void set_useResources(boolean _useResources) {
		if(_useResources==useResources) return;
		useResources = _useResources;
		onChange_useResources();
		onChange();
	}
	void onChange_useResources() {
	}

	/**
	 * the resources required to move the object
	 */
	public NetworkResourcePool[] resources(T entity) {
		return null;
	}

	public boolean _resourcesGoHome_DefaultValue_xjal(){return true;}
	public void set_resourcesGoHome(boolean _resourcesGoHome) {
		if(_resourcesGoHome==resourcesGoHome) return;
		resourcesGoHome = _resourcesGoHome;
		onChange_resourcesGoHome();
		onChange();
	}
	void onChange_resourcesGoHome() {
		// Pushes the new value into the embedded release block, so later releases follow the
		// updated setting.
		release.set_movingGoHome(resourcesGoHome); 
	}

	public boolean _moveAllTheWay_DefaultValue_xjal(){return true;}
	public void set_moveAllTheWay(boolean _moveAllTheWay) {
		if(_moveAllTheWay==moveAllTheWay) return;
		moveAllTheWay = _moveAllTheWay;
		onChange_moveAllTheWay();
		onChange();
	}
	void onChange_moveAllTheWay() {
	}

	public boolean _useDelay_DefaultValue_xjal(){return false;}
	public void set_useDelay(boolean _useDelay) {
		if(_useDelay==useDelay) return;
		useDelay = _useDelay;
		onChange_useDelay();
		onChange();
	}
	void onChange_useDelay() {
	}

	/**
	 * The delay time, applied after the entity arrives at the storage cell
	 */
	public double delayTime(T entity, StorageAccess storage, int row, int position, int level) {
		// Called once per entity from evaluateParameters, before it moves, with the chosen cell
		// coordinates. The stored result is what delay later uses. The base returns a triangular
		// sample with minimum 0.5, mode 1 and maximum 1.5.
		return triangular(0.5, 1, 1.5); 
	}

	/**
	 * Invoked from needSeize's onEnter just before evaluateParameters, so no cell or storage has
	 * been chosen yet when it runs.
	 */
	public void onEnter(T entity) {
	}

	/**
	 * Invoked when the entity leaves seize, after resources have been obtained.
	 */
	public void onResourcesArrived(T entity) {
	}

	/**
	 * Receives the stored delay time and the cell data from the entity's parameter record.
	 */
	public void onDelayStarts(T entity, double delayTime, StorageAccess storage, int row, int position, int level) {
	}

	public void onDelayEnds(T entity) {
	}

	/**
	 * Called from either exit path after the entity's record has been removed from
	 * entityToParamsMap, with the values taken from that removed record.
	 */
	public void onExit(T entity, StorageAccess storage, int row, int position, int level) {
	}

	public Shape _animationGuideQueue_DefaultValue_xjal(){return null;}
	public void set_animationGuideQueue(Shape _animationGuideQueue) {
		if(_animationGuideQueue==animationGuideQueue) return;
		animationGuideQueue = _animationGuideQueue;
		onChange_animationGuideQueue();
		onChange();
	}
	void onChange_animationGuideQueue() {
		// Forwards the new guide to seize, which draws the resource queue.
		seize.set_animationGuide(animationGuideQueue);
	}

	public int _animationTypeQueue_DefaultValue_xjal(){return Animator.PATH;}
	public void set_animationTypeQueue(int _animationTypeQueue) {
		if(_animationTypeQueue==animationTypeQueue) return;
		animationTypeQueue = _animationTypeQueue;
		onChange_animationTypeQueue();
		onChange();
	}
	void onChange_animationTypeQueue() {
		seize.set_animationType(animationTypeQueue);
	}

	public boolean _animationForwardQueue_DefaultValue_xjal(){return true;}
	public void set_animationForwardQueue(boolean _animationForwardQueue) {
		if(_animationForwardQueue==animationForwardQueue) return;
		animationForwardQueue = _animationForwardQueue;
		onChange_animationForwardQueue();
		onChange();
	}
	void onChange_animationForwardQueue() {
		seize.set_animationForward(animationForwardQueue);
	}

	@Override
	public String getNameOf(ActiveObject ao) {
		// Compares by identity against each embedded block and returns null for any other object,
		// including blocks of other instances.
		if (ao == release)
			return "release";
		if (ao == moveToCell)
			return "moveToCell";
		if (ao == needRelease)
			return "needRelease";
		if (ao == needSeize)
			return "needSeize";
		if (ao == seize)
			return "seize";
		if (ao == needDelay)
			return "needDelay";
		if (ao == delay)
			return "delay";
		return null;
	}

	@Override
	public String getNameOf(ActiveObjectCollection<?> aolist) {
		return null;
	}

	// ------------ Object instantiators ------------
	private NetworkRelease<T> instantiate_release_xjal() {
			// The anonymous subclass overrides only the callbacks and forwards them to this outer
			// instance, so release reads the resources stored for the entity and triggers the
			// outer exit handling.
			NetworkRelease<T> object = new NetworkRelease<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433857L;
				
				//xjal$function conditionless
				@Override
				public NetworkResourcePool[] resources(T entity){ 
					return NetworkStoragePut.this._release_resources_xjal(entity);
				}
				//xjal$function conditionless
				@Override
				public void onExit(T entity){ 
					NetworkStoragePut.this._release_onExit_xjal(entity);
				}
			};
		return object;
	}

	private void setupParameters_release_xjal(NetworkRelease<T> object) {
		object.releaseAll = object._releaseAll_DefaultValue_xjal();
		// Takes the outer parameter rather than release's own default, so release starts
		// consistent with resourcesGoHome.
		object.movingGoHome = resourcesGoHome;
	}
	private void create_release_xjal(NetworkRelease<T> object) {
		object.create();
	}

	private NetworkMoveTo<T> instantiate_moveToCell_xjal() {
			// destinationNode is forwarded so the target is computed per entity from the stored
			// cell and the moveAllTheWay flag.
			NetworkMoveTo<T> object = new NetworkMoveTo<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433859L;
				
				//xjal$function conditionless
				@Override
				public ShapeRectangle destinationNode(T entity){ 
					return NetworkStoragePut.this._moveToCell_destinationNode_xjal(entity);
				}
			};
		return object;
	}

	private void setupParameters_moveToCell_xjal(NetworkMoveTo<T> object) {
		object.destinationIsNode = object._destinationIsNode_DefaultValue_xjal();
	}
	private void create_moveToCell_xjal(NetworkMoveTo<T> object) {
		object.create();
	}

	private SelectOutput<T> instantiate_needRelease_xjal() {
			SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433861L;
				
				//xjal$function conditionless
				@Override
				public boolean condition(T entity){ 
					return NetworkStoragePut.this._needRelease_condition_xjal(entity);
				}
				//xjal$function conditionless
				@Override
				public void onEnter(T entity){ 
					NetworkStoragePut.this._needRelease_onEnter_xjal(entity);
				}
				//xjal$function conditionless
				@Override
				public void onExitTrue(T entity){ 
					NetworkStoragePut.this._needRelease_onExitTrue_xjal(entity);
				}
			};
		return object;
	}

	private void setupParameters_needRelease_xjal(SelectOutput<T> object) {
		// The condition is deterministic, so condition() decides the branch as a plain boolean:
		// true leaves through outT, false through outF.
		object.conditionIsProbabilistic = false;
	}
	private void create_needRelease_xjal(SelectOutput<T> object) {
		object.create();
	}

	private SelectOutput<T> instantiate_needSeize_xjal() {
			SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433863L;
				
				//xjal$function conditionless
				@Override
				public boolean condition(T entity){ 
					return NetworkStoragePut.this._needSeize_condition_xjal(entity);
				}
				//xjal$function conditionless
				@Override
				public void onEnter(T entity){ 
					NetworkStoragePut.this._needSeize_onEnter_xjal(entity);
				}
			};
		return object;
	}

	private void setupParameters_needSeize_xjal(SelectOutput<T> object) {
		object.conditionIsProbabilistic = false;
	}
	private void create_needSeize_xjal(SelectOutput<T> object) {
		object.create();
	}

	private NetworkSeize<T> instantiate_seize_xjal() {
			NetworkSeize<T> object = new NetworkSeize<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433865L;
				
				//xjal$function conditionless
				@Override
				public NetworkResourcePool[] resources(T entity){ 
					return NetworkStoragePut.this._seize_resources_xjal(entity);
				}
				//xjal$function conditionless
				@Override
				public void onExit(T entity){ 
					NetworkStoragePut.this._seize_onExit_xjal(entity);
				}
			};
		return object;
	}

	/**
	 * Seize is set to send the seized resources to the entity (DEST_ENTITY) and attach them, and
	 * it takes the queue animation settings from this object. Capacity, timeout, preemption and
	 * statistics keep seize's own defaults.
	 */
	private void setupParameters_seize_xjal(NetworkSeize<T> object) {
		object.capacity = object._capacity_DefaultValue_xjal();
		object.maximumCapacity = true;
		object.enableTimeout = object._enableTimeout_DefaultValue_xjal();
		object.enablePreemption = object._enablePreemption_DefaultValue_xjal();
		object.sendResources = true;
		object.destinationType = NetworkSendTo.DEST_ENTITY;
		object.attachResources = true;
		object.animationGuide = animationGuideQueue;
		object.animationType = animationTypeQueue;
		object.animationForward = animationForwardQueue;
		object.enableStats = object._enableStats_DefaultValue_xjal();
	}
	private void create_seize_xjal(NetworkSeize<T> object) {
		object.create();
	}

	private SelectOutput<T> instantiate_needDelay_xjal() {
			SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433867L;
				
				//xjal$function conditionless
				@Override
				public boolean condition(T entity){ 
					return NetworkStoragePut.this._needDelay_condition_xjal(entity);
				}
			};
		return object;
	}

	private void setupParameters_needDelay_xjal(SelectOutput<T> object) {
		object.conditionIsProbabilistic = false;
	}
	private void create_needDelay_xjal(SelectOutput<T> object) {
		object.create();
	}

	private Delay<T> instantiate_delay_xjal() {
			Delay<T> object = new Delay<T>(getEngine(), this, null) {
				private static final long serialVersionUID = 1208782433869L;
				
				//xjal$function conditionless
				@Override
				public double delayTime(T entity){ 
					return NetworkStoragePut.this._delay_delayTime_xjal(entity);
				}
				//xjal$function conditionless
				@Override
				public void onEnter(T entity, double delayTime){ 
					NetworkStoragePut.this._delay_onEnter_xjal(entity, delayTime);
				}
				//xjal$function conditionless
				@Override
				public void onExit(T entity){ 
					NetworkStoragePut.this._delay_onExit_xjal(entity);
				}
			};
		return object;
	}

	private void setupParameters_delay_xjal(Delay<T> object) {
		// Delay keeps all its own defaults apart from maximumCapacity, so it holds any number of
		// entities; its time comes from _delay_delayTime_xjal rather than from a path.
		object.delayTimeDefinedByPath = object._delayTimeDefinedByPath_DefaultValue_xjal();
		object.capacity = object._capacity_DefaultValue_xjal();
		object.maximumCapacity = true;
		object.animationGuide = object._animationGuide_DefaultValue_xjal();
		object.animationType = object._animationType_DefaultValue_xjal();
		object.animationForward = object._animationForward_DefaultValue_xjal();
		object.enableStats = object._enableStats_DefaultValue_xjal();
	}
	private void create_delay_xjal(Delay<T> object) {
		object.create();
	}

	// ----------------------- Object events -----------------------
	//
	public NetworkResourcePool[] _release_resources_xjal(T entity){ 
			// Release frees the same pool array that seize used, read from the entity's stored
			// record.
			return getResources(entity);
	}

	public void _release_onExit_xjal(T entity){ 
			// Moves the entity's network location onto the cell rectangle unless it is already
			// there, which covers the case where moveAllTheWay stopped it at the aisle. The record
			// is removed before onExit, so onExit gets the final values and the map no longer
			// holds the entity.
			ShapeRectangle celllocation = getLocation(entity);
			if(entity.getNetworkLocation()!=celllocation)
				entity.setNetworkLocation(celllocation);
			Parameters params = entityToParamsMap.remove(entity);
			onExit(entity, params.storage, params.row, params.position, params.level);
	}

	public ShapeRectangle _moveToCell_destinationNode_xjal(T entity){ 
		  // For example, with moveAllTheWay off the entity stops at the aisle rectangle for its
		  // row and position, and the exit handlers later set its location to the cell itself.
		  return moveAllTheWay ? getLocation(entity) : 
		  		                 getLocationInAisle(entity);
	}

	public boolean _needRelease_condition_xjal(T entity){ 
		// True (no resources) sends the entity to outT, which is mapped straight to the out port;
		// false sends it to release first.
		return !useResources; 
	}

	public void _needRelease_onEnter_xjal(T entity){ 
			// cell coordinates were evaluated before
			Parameters params = entityToParamsMap.get(entity);
			params.storage.put(params.row, params.position, params.level, entity);
	}

	public void _needRelease_onExitTrue_xjal(T entity){ 
			// Same exit handling as _release_onExit_xjal, for entities that had no resources to
			// release.
			ShapeRectangle celllocation = getLocation(entity);
			if(entity.getNetworkLocation()!=celllocation)
				entity.setNetworkLocation(celllocation);
			Parameters params = entityToParamsMap.remove(entity);
			onExit(entity, params.storage, params.row, params.position, params.level);
	}

	public boolean _needSeize_condition_xjal(T entity){ 
		// True skips seize and goes straight to moveToCell; false routes the entity through seize
		// first.
		return !useResources;
	}

	public void _needSeize_onEnter_xjal(T entity){ 
		// The record created here is the one that seize, moveToCell, delay and needRelease read
		// later through the get... helpers.
		onEnter(entity);
		evaluateParameters(entity);
	}

	public NetworkResourcePool[] _seize_resources_xjal(T entity){ 
		return getResources(entity);
	}

	public void _seize_onExit_xjal(T entity){ 
		onResourcesArrived(entity);
	}

	public boolean _needDelay_condition_xjal(T entity){ 
		// True skips the delay block; false sends the entity through delay. Both branches rejoin
		// at needRelease.
		return !useDelay;
	}

	public double _delay_delayTime_xjal(T entity){ 
		// Returns the value computed in evaluateParameters rather than sampling again when the
		// entity enters delay.
		return getDelayTime(entity);
	}

	public void _delay_onEnter_xjal(T entity, double delayTime){ 
			// Reads without removing, because needRelease and the exit handlers still need the
			// record afterwards.
			Parameters params = entityToParamsMap.get(entity);
			onDelayStarts(entity, delayTime, params.storage, params.row, params.position, params.level);
	}

	public void _delay_onExit_xjal(T entity){ 
		onDelayEnds(entity);
	}

	/**
	 * Builds the per-entity record in a fixed order: resources, storage, cell, then delay, because
	 * delayTime needs the storage and the cell. Example: with autoChooseCell on and getFreeCell
	 * returning {2, 5, 0}, the record gets row 2, position 5 and level 0, and that cell is
	 * reserved.
	 */
	private void evaluateParameters(T entity) {
		Parameters params = new Parameters();

		if (useResources)
			params.resources = resources(entity);

		params.storage = storage(entity);
		// error is called with a message here, and the cell is then looked up on the returned
		// storage.
		if (params.storage == null) {
			error("The storage evaluated to null");
		}

		if (autoChooseCell) {
			int[] cell = params.storage.getFreeCell(closeToFront);
			// The message names the storage through its full name, which requires the storage
			// object to be an ActiveObject for the cast.
			if (cell == null)
				error("There are no empty cells in storage " + ((ActiveObject) params.storage).getFullName());
			params.row = cell[0];
			params.position = cell[1];
			params.level = cell[2];
			// Reserves the cell as soon as it is chosen, while the entity is still on its way. The
			// cell is filled later by put when the entity enters needRelease.
			params.storage.reserve(params.row, params.position, params.level);
		} else {
			// When cells are given explicitly, nothing is reserved here, and the coordinates go
			// straight to put later.
			params.row = row(entity);
			params.position = position(entity);
			params.level = level(entity);
		}

		if (useDelay)
			params.delay = delayTime(entity, params.storage, params.row, params.position, params.level);

		// The map is keyed by the entity. A second entry for an entity already in flight replaces
		// the first record, and the first exit then removes the record for both.
		entityToParamsMap.put(entity, params);
	}

	private NetworkResourcePool[] getResources(T entity) {
		Parameters params = entityToParamsMap.get(entity);
		// A missing record means the entity reached this point without passing evaluateParameters,
		// or its record was already removed; the message points to a duplicate entry.
		if (params == null) {
			error("Cannot find the info about the entity " + entity + "\n" +
				  "possibly two instances were added to this object simultaneously");
		}
		return params.resources;
	}

	private ShapeRectangle getLocation(T entity) {
		Parameters params = entityToParamsMap.get(entity);
		if (params == null) {
			error("Cannot find the info about the entity " + entity + "\n" +
				  "possibly two instances were added to this object simultaneously");
		} 
		// Only row and position select the rectangle; level does not affect the returned location.
		return params.storage.getLocationOfCell(params.row, params.position);
	}

	/**
	 * The number of entities currently in the seize block.
	 */
	public int queueSize() {
		// Counts the entities held by the seize block, which the icon shows in the green text near
		// the queue bar.
		return seize.size();
	}

	private double getDelayTime(T entity) {
		Parameters params = entityToParamsMap.get(entity);
		if (params == null) {
			error("Cannot find the info about the entity " + entity + "\n" +
				  "possibly two instances were added to this object simultaneously");
		}
		return params.delay;
	}

	@Override
	public String toString() {
		// Builds a multi-line summary, for example "Resources: not used" and "Delay: off", then
		// the in and out ports and current counts. The seize-queue and delay counts appear only
		// when the matching flag is on.
		String s = getFullName() + ": NetworkStoragePut\n";
		s += "  Cell to put:\t" + (autoChooseCell ? "is chosen closest to " + (closeToFront ? "front" : "back") : "specified explicitly") + "\n";
		s += "  Resources:\t" + (useResources ? "used" : "not used") + "\n";
		s += "  Delay:\t" + (useDelay ? "on" : "off") + "\n";
		s += "  in:\t\t" + needSeize.in + "\n";
		// Reports whichever outlet currently feeds the out port under the present useResources
		// value.
		s += "  out:\t\t" + (useResources ? release.out : needRelease.outT) + "\n";
		if (useResources)
			s += "Seize queue contains:\t" + format(seize.queue.size()) + "\n";
		s += "Moving entities:\t" + format(moveToCell.size()) + "\n";
		if (useDelay)
			s += "Delay contains:\t" + format(delay.size()) + "\n";
		return s;
	}

	private ShapeRectangle getLocationInAisle(T entity) {
		Parameters params = entityToParamsMap.get(entity);
		if (params == null) {
			error("Cannot find the info about the entity " + entity + "\n" +
				  "possibly two instances were added to this object simultaneously");
		}
		// Uses the same row and position as getLocation, but asks the storage for the aisle point
		// in front of the cell.
		return params.storage.getLocationInAisle(params.row, params.position);
	}

	/******************************************************************
	 * Graphics section
	 ******************************************************************
	 */

   	// ------ Internal fonts ------
	static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	/**
	 * The four text shapes share one 8-point plain sans-serif font object.
	 */
	static final Font _textInCount_Font = _textOutCount_Font;
	static final Font _textSizeQueue_Font = _textOutCount_Font;
	static final Font _textSize_Font = _textOutCount_Font;
	/**
	 * All six outline colors are built from the same ARGB integer with alpha enabled.
	 */
	static final Color _rectangle4_LineColor = new Color(-14990678, true);
	static final Color _line2_LineColor = new Color(-14990678, true);
	static final Color _line_LineColor = new Color(-14990678, true);
	static final Color _rectangle2_LineColor = new Color(-14990678, true);
	static final Color _rectangle1_LineColor = new Color(-14990678, true);
	static final Color _line3_LineColor = new Color(-14990678, true);
	/**
	 * Shape identifiers 1 to 18 serve as the switch keys in every getShape... method and are
	 * listed in the icon group in create().
	 */
	static final int rectFill = 1;
	static final int rectangle4 = 2;
	static final int line2 = 3;
	static final int line = 4;
	static final int rectangle2 = 5;
	static final int rectangle1 = 6;
	static final int line3 = 7;
	static final int polyline = 8;
	static final int polyline1 = 9;
	static final int textOutCount = 10;
	static final int textInCount = 11;
	static final int poly = 12;
	static final int line4 = 13;
	static final int line1 = 14;
	static final int textSizeQueue = 15;
	static final int cannotExitIndicator = 16;
	static final int clickSensitiveArea = 17;
	static final int textSize = 18;

	// ------ Flags ------
	static final int _presentation=0;
	/**
	 * Keys for getPersistentShape: -1 selects the icon group and 0 the presentation group.
	 */
	static final int _icon=-1;

	// ------ Model shapes ------
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		// Clicks on the click-sensitive area are consumed here; every other shape falls through to
		// the superclass.
		switch(_shape) {
			case clickSensitiveArea:
				return true;
		}
		return super.onShapeClick(_shape, index, clickx, clicky); 
	}
	public String getNameOfShape(int _shape) {
		switch(_shape) {
			case rectFill : return "rectFill";
			case rectangle4 : return "rectangle4";
			case line2 : return "line2";
			case line : return "line";
			case rectangle2 : return "rectangle2";
			case rectangle1 : return "rectangle1";
			case line3 : return "line3";
			case polyline : return "polyline";
			case polyline1 : return "polyline1";
			case textOutCount : return "textOutCount";
			case textInCount : return "textInCount";
			case poly : return "poly";
			case line4 : return "line4";
			case line1 : return "line1";
			case textSizeQueue : return "textSizeQueue";
			case cannotExitIndicator : return "cannotExitIndicator";
			case clickSensitiveArea : return "clickSensitiveArea";
			case textSize : return "textSize";
		}
		return super.getNameOfShape(_shape);
	}
	public int getShapeType(int _shape) {
		switch(_shape) {
			case rectFill : return 6;
			case rectangle4 : return 6;
			case line2 : return 2;
			case line : return 2;
			case rectangle2 : return 6;
			case rectangle1 : return 6;
			case line3 : return 2;
			case polyline : return 3;
			case polyline1 : return 3;
			case textOutCount : return 9;
			case textInCount : return 9;
			case poly : return 3;
			case line4 : return 2;
			case line1 : return 2;
			case textSizeQueue : return 9;
			case cannotExitIndicator : return 8;
			case clickSensitiveArea : return 7;
			case textSize : return 9;
		}
		return super.getShapeType(_shape);
	}
	public boolean isShapeVisible(int _shape) {
		switch(_shape) {
			case cannotExitIndicator : {
				// Shown only while either possible exit, the direct outT path or the release
				// output, reports a time violation.
				if (needRelease.outT.timeViolation() || release.out.timeViolation())
					return true;
				else
					return false;
			}
		}
		return super.isShapeVisible(_shape);
	}
	public double getShapeX(int _shape, int index) {
		switch(_shape) {
			case rectFill : return 64.0;
			case rectangle4 : return 86.0;
			case line2 : return 82.0;
			case line : return 80.0;
			case rectangle2 : return 86.0;
			case rectangle1 : return 80.0;
			case line3 : return 88.0;
			case polyline : return 77.0;
			case polyline1 : return 71.0;
			case textOutCount : return 90.0;
			case textInCount : return 60.0;
			case poly : return 61.0;
			case line4 : return 64.0;
			case line1 : return 55.0;
			case textSizeQueue : return 70.0;
			case cannotExitIndicator : return 100.0;
			case clickSensitiveArea : return 55.0;
			case textSize : return 72.0;
		}
		return super.getShapeX(_shape, index);
	}
	public double getShapeY(int _shape, int index) {
		switch(_shape) {
			case rectFill : return 46.0;
			case rectangle4 : return 43.0;
			case line2 : return 49.0;
			case line : return 50.0;
			case rectangle2 : return 53.0;
			case rectangle1 : return 53.0;
			case line3 : return 47.0;
			case polyline : return 42.0;
			case polyline1 : return 49.0;
			case textOutCount : return 56.0;
			case textInCount : return 56.0;
			case poly : return 46.0;
			case line4 : return 46.0;
			case line1 : return 50.0;
			case textSizeQueue : return 36.0;
			case cannotExitIndicator : return 50.0;
			case clickSensitiveArea : return 40.0;
			case textSize : return 33.0;
		}
		return super.getShapeY(_shape, index);
	}
	public Color getShapeLineColor(int _shape, int index) {
		switch(_shape) {
			case rectFill : return null;
			case rectangle4 : return _rectangle4_LineColor;
			case line2 : return _line2_LineColor;
			case line : return _line_LineColor;
			case rectangle2 : return _rectangle2_LineColor;
			case rectangle1 : return _rectangle1_LineColor;
			case line3 : return _line3_LineColor;
			case polyline : return null;
			case cannotExitIndicator : return UtilitiesColor.red;
			case clickSensitiveArea : return null;
		}
		return super.getShapeLineColor(_shape, index);
	}
	public Color getShapeFillColor(int _shape, int index) {
		switch(_shape) {
			// For example, an empty seize queue gives white, 3 entities with capacity 10 give
			// light sky blue, and a queue that has reached its capacity gives gold.
			case rectFill : return seize.queue.size() == 0 ? UtilitiesColor.white : seize.queue.size() < seize.queue.capacity ? UtilitiesColor.lightSkyBlue : UtilitiesColor.gold;
			case rectangle4 : return UtilitiesColor.lightSkyBlue;
			case rectangle2 : return null;
			case rectangle1 : return null;
			case polyline : return UtilitiesColor.black;
			case polyline1 : return null;
			case textOutCount : return UtilitiesColor.royalBlue;
			case textInCount : return UtilitiesColor.royalBlue;
			case poly : return null;
			case textSizeQueue : return UtilitiesColor.green;
			case cannotExitIndicator : return null;
			case clickSensitiveArea : return null;
			case textSize : return UtilitiesColor.green;
		}
		return super.getShapeFillColor(_shape, index);
	}
	public int getShapeLineStyle(int _shape, int index) {
		switch(_shape) {
			case rectFill : return 0;
			case rectangle4 : return 0;
			case line2 : return 0;
			case line : return 0;
			case rectangle2 : return 0;
			case rectangle1 : return 0;
			case line3 : return 0;
			case polyline : return 0;
			case polyline1 : return 0;
			case poly : return 0;
			case line4 : return 0;
			case line1 : return 0;
			case cannotExitIndicator : return 0;
			case clickSensitiveArea : return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	public double getShapeLineWidth(int _shape, int index) {
		switch(_shape) {
			case cannotExitIndicator : return 3.0;
		}
		return super.getShapeLineWidth(_shape, index);
	}
	public double getShapeLineDx(int _shape, int index) {
		switch(_shape) {
			case line2 : return 0.0;
			case line : return 14.0;
			case line3 : return 0.0;
			case line4 : return 0.0;
			case line1 : return 6.0;
		}
		return super.getShapeLineDx(_shape, index);
	}
	public double getShapeLineDy(int _shape, int index) {
		switch(_shape) {
			case line2 : return 4.0;
			case line : return 0.0;
			case line3 : return 6.0;
			case line4 : return 8.0;
			case line1 : return 0.0;
		}
		return super.getShapeLineDy(_shape, index);
	}
	public double getShapeWidth(int _shape, int index) {
		switch(_shape) {
			case rectFill : return 5.0;
			case rectangle4 : return 4.0;
			case rectangle2 : return 4.0;
			case rectangle1 : return 4.0;
			case cannotExitIndicator : return 20.0;
			case clickSensitiveArea : return 40.0;
		}
		return super.getShapeWidth(_shape, index);
	}
	public double getShapeHeight(int _shape, int index) {
		switch(_shape) {
			case rectFill : return 8.0;
			case rectangle4 : return 4.0;
			case rectangle2 : return 4.0;
			case rectangle1 : return 4.0;
			case cannotExitIndicator : return 20.0;
			case clickSensitiveArea : return 20.0;
		}
		return super.getShapeHeight(_shape, index);
	}
	public double getShapeRadiusX(int _shape, int index) {
		switch(_shape) {
			case cannotExitIndicator : return 10.0;
			case clickSensitiveArea : return 5.0;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	public double getShapeRadiusY(int _shape, int index) {
		switch(_shape) {
			case cannotExitIndicator : return 10.0;
			case clickSensitiveArea : return 5.0;
		}
		return super.getShapeRadiusY(_shape, index);
	}
	public int getShapeNPoints(int _shape, int index) {
		switch(_shape) {
			case polyline : return 3;
			case polyline1 : return 3;
			case poly : return 4;
		}
		return super.getShapeNPoints(_shape, index);
	}
	static final double[] _polyline_pointsDX = {0.0,5.0,0.0,};
	static final double[] _polyline_pointsDY = {0.0,4.0,8.0,};
	static final double[] _polyline1_pointsDX = {0.0,3.0,7.0,};
	static final double[] _polyline1_pointsDY = {0.0,-3.0,-3.0,};
	static final double[] _poly_pointsDX = {0.0,8.0,8.0,0.0,};
	static final double[] _poly_pointsDY = {0.0,0.0,8.0,8.0,};
	public double[] getShapePointsDx(int _shape, int index) {
		switch(_shape) {
			case polyline : return _polyline_pointsDX;
			case polyline1 : return _polyline1_pointsDX;
			case poly : return _poly_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}
	public double[] getShapePointsDy(int _shape, int index) {
		switch(_shape) {
			case polyline : return _polyline_pointsDY;
			case polyline1 : return _polyline1_pointsDY;
			case poly : return _poly_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}
	public Object getShapeText(int _shape, int index) {
		switch(_shape) {
			// The outgoing count is read from whichever block feeds out under the current
			// useResources value, so switching the flag switches the counter shown.
			case textOutCount : return (useResources ? release.out.count() : needRelease.outT.count());
			case textInCount : return (needSeize.in.count());
			case textSizeQueue : return (seize.queue.size());
			// Adds the entities travelling in moveToCell to those held in delay, so the label
			// shows everything between seize and exit.
			case textSize : return (moveToCell.size() + delay.size());
		}
		return super.getShapeText(_shape, index);
	}
	public Font getShapeFont(int _shape, int index) {
		switch(_shape) {
			case textOutCount : return _textOutCount_Font;
			case textInCount : return _textInCount_Font;
			case textSizeQueue : return _textSizeQueue_Font;
			case textSize : return _textSize_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	public int getShapeTextAlignment(int _shape, int index) {
		switch(_shape) {
			case textOutCount : return 0;
			case textInCount : return 2;
			case textSizeQueue : return 2;
			case textSize : return 0;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	/**
	 * Returns null for any key other than the two flags.
	 */
	public Object getPersistentShape(int _shape) {
		switch (_shape) {
			case _icon:
				return icon;
			case _presentation:
				return presentation;
		}
		return null;
	}
	ShapeGroup presentation;
	ShapeGroup icon;
	// ------ Model elements drawing ------
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly) {
		// The in port is drawn at (50, 50) and the out port at (100, 50). The two parameter
		// markers are drawn only when private elements are shown.
		drawPort(_panel, _g, 50, 50, -20, 10, null, in);
		drawPort(_panel, _g, 100, 50, 10, 10, null, out);
		if(!_publicOnly) drawParameter(_panel, _g, 700, 450, 10, 0, "resourcesGoHome", resourcesGoHome, false);
		if(!_publicOnly) drawParameter(_panel, _g, 700, 500, 10, 0, "moveAllTheWay", moveAllTheWay, false);
	}
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly) {
		// Private parameter markers are tested before the ports, and the first hit opens an
		// inspect window and ends the search.
		if(!publicOnly && modelElementContains(x, y, 700.0, 450.0)) { panel.addInspect(700.0, 450.0, this, "resourcesGoHome"); return true; }
		if(!publicOnly && modelElementContains(x, y, 700.0, 500.0)) { panel.addInspect(700.0, 500.0, this, "moveAllTheWay"); return true; }
		if(modelElementContains(x, y, 50.0, 50.0)) { panel.addInspect(50.0, 50.0, this, "in"); return true; }
		if(modelElementContains(x, y, 100.0, 50.0)) { panel.addInspect(100.0, 50.0, this, "out"); return true; }
		return false;
	}

	// ------ Active object defines the following ports ------
	public Port<Object, Object> in = new Port<Object, Object>(this);
	public Port<Object, Object> out = new Port<Object, Object>(this);
	private static final long serialVersionUID = 1210421280700L;
	@Override
	public String getNameOf(Port<?, ?> _p) {
		if (_p == in)
			return "in";
		if (_p == out)
			return "out";
		return null;
	}

	// ------ Object constructor ------
	public NetworkStoragePut(Engine engine, ActiveObject _owner, ActiveObjectCollection<? extends NetworkStoragePut> _ownerCollection)
		{ super(engine, _owner, _ownerCollection); }

	// ------ Object lifecycle --------
	public void create() {
		// All blocks are instantiated before any is configured or created, so every field is
		// non-null by the time the anonymous callbacks could run.
		release = instantiate_release_xjal();
		moveToCell = instantiate_moveToCell_xjal();
		needRelease = instantiate_needRelease_xjal();
		needSeize = instantiate_needSeize_xjal();
		seize = instantiate_seize_xjal();
		needDelay = instantiate_needDelay_xjal();
		delay = instantiate_delay_xjal();
		// The map is created here rather than at declaration, so it exists only after create() has
		// run.
		entityToParamsMap = new HashMap<T, Parameters>();

		presentation = new ShapeGroup(this, true, 0, 0, 0); 
		// The icon group holds all 18 shapes, while the presentation group holds none.
		icon = new ShapeGroup(this, true, 0, 0, 0, rectFill, rectangle4, line2, line, rectangle2, rectangle1, line3,
				polyline, polyline1, textOutCount, textInCount, poly, line4, line1, textSizeQueue, cannotExitIndicator,
				clickSensitiveArea, textSize);

		// Each block gets its parameters before its own create(), so values such as movingGoHome
		// and the seize animation settings are in place when the block builds itself.
		setupParameters_release_xjal(release);
		create_release_xjal(release);
		setupParameters_moveToCell_xjal(moveToCell);
		create_moveToCell_xjal(moveToCell);
		setupParameters_needRelease_xjal(needRelease);
		create_needRelease_xjal(needRelease);
		setupParameters_needSeize_xjal(needSeize);
		create_needSeize_xjal(needSeize);
		setupParameters_seize_xjal(seize);
		create_seize_xjal(seize);
		setupParameters_needDelay_xjal(needDelay);
		create_needDelay_xjal(needDelay);
		setupParameters_delay_xjal(delay);
		create_delay_xjal(delay);

		// linking connector: moveToCell -> needDelay
		moveToCell.out.connect(needDelay.in);
		// linking port: in -> needSeize
		in.map(needSeize.in);
		// linking port: out <- release
		out.map(release.out);
		// linking connector: needRelease -> release
		needRelease.outF.connect(release.in);
		// linking port: out <- needRelease 
		out.map(needRelease.outT);
		// linking connector: needSeize -> seize
		needSeize.outF.connect(seize.in);
		// linking connector: seize -> moveToCell
		seize.out.connect(moveToCell.in);
		// linking connector: needSeize -> moveToCell
		needSeize.outT.connect(moveToCell.in);
		// linking connector: needDelay -> needRelease
		needDelay.outT.connect(needRelease.in);
		// linking connector: needDelay -> delay
		needDelay.outF.connect(delay.in);
		// linking connector: delay -> needRelease
		delay.out.connect(needRelease.in);

		// Assign initial conditions to parameters
		assignInitialConditions();
		// The hook runs only after every connector and port mapping above is in place and the
		// initial parameter conditions are assigned.
		onCreate();
	}

	public void start() {
		// Starts each embedded block before this object's own onStartup hook.
		release.start();
		moveToCell.start();
		needRelease.start();
		needSeize.start();
		seize.start();
		needDelay.start();
		delay.start();
		onStartup();
	}

public List<Object> getEmbeddedObjects() {
	// Returns a new list of the seven blocks in declaration order on each call.
	LinkedList<Object> list = new LinkedList<Object>();
	list.add(release);
	list.add(moveToCell);
	list.add(needRelease);
	list.add(needSeize);
	list.add(seize);
	list.add(needDelay);
	list.add(delay);
	return list;
}

	@Override
	public void onDestroy() {
		// The superclass teardown runs first, then each embedded block is destroyed in the same
		// order as in start().
		super.onDestroy();
		release.onDestroy();
		moveToCell.onDestroy();
		needRelease.onDestroy();
		needSeize.onDestroy();
		seize.onDestroy();
		needDelay.onDestroy();
		delay.onDestroy();
	}

}
