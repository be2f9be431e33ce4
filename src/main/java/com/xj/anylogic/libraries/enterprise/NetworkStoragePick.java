/*
 * Picks an entity out of a storage and carries it to a destination node. The work is done by a
 * chain of embedded blocks that the entity passes through from the in port to the out port. On
 * entry, the storage, cell, resources and delay time are evaluated once and kept per entity in
 * entityToParamsMap, which every later stage reads. Depending on useResources and useDelay, the
 * entity may be seized with resources, held in a delay, attached, moved off the storage and
 * finally released. The map entry is dropped on whichever branch the entity leaves by, and the
 * icon shapes are drawn from counters of the embedded blocks.
 */
package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.ActiveObjectCollection;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeRectangle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * T is the entity kind and every embedded block is typed with the same T. The callbacks below
 * (storage, destination, resources, delayTime and the on... events) return null, a default or
 * nothing here; an instance that overrides them supplies the real values. The embedded blocks
 * reach them through the _xjal bridge methods.
 */
public class NetworkStoragePick<T extends Entity> extends ActiveObject {
	/**
	 * When true, the entity goes through seize, attach and release. When false, the three
	 * SelectOutput blocks that test !useResources send it past those stages, and resources(agent)
	 * is never evaluated.
	 */
	public boolean useResources;
	
	public StorageAccess<T> storage(T agent) {
		// Called once per entity from evaluateParameters. A null result there leads to the
		// "storage evaluated to null" error, so an instance must return the storage that currently
		// holds the agent.
		return null;
	}
	
	/**
	 * <b>Description:</b>
	* This parameter determines where the picked element will be delivered.
	 */
	
	public ShapeRectangle destination(T agent) {
		// Read through _moveToDest_destinationNode_xjal as the node moveToDest heads for, at the
		// moment moveToDest asks for it.
		return null;
	}
	
	/**
	 * <b>Description:</b>
	* Are resources required at the pick stage (this one).
	 */
	
	public boolean _useResources_DefaultValue_xjal() {
		// Initial value used for useResources: resources are off unless set otherwise.
		return false;
	}
	
	public void set_useResources(boolean useResources) {
		// Returns early when the value is unchanged, so the callbacks fire only on a real change.
		// Otherwise it stores the value, then runs the per-parameter callback before the general
		// onChange.
		if (useResources == this.useResources)
			return;
		this.useResources = useResources;
		onChange_useResources();
		onChange();
	}
	
	// Callback is called on a parameter value change
	
	void onChange_useResources() {
		// is called every time useResources value changes
	}
	
	public NetworkResourcePool[] resources(T agent) {
		// Only called when useResources is true, from evaluateParameters. The result is cached in
		// Parameters and the same array is handed to seize, attach and release through
		// getResources.
		return null;
	}
	
	public boolean _resourcesGoHome_DefaultValue_xjal() {
		// Initial value used for resourcesGoHome.
		return true;
	}
	
	public void set_resourcesGoHome(boolean resourcesGoHome) {
		if (resourcesGoHome == this.resourcesGoHome)
			return;
		// The store must happen before onChange_resourcesGoHome, because that callback reads the
		// field to update release.movingGoHome.
		this.resourcesGoHome = resourcesGoHome;
		onChange_resourcesGoHome();
		onChange();
	}
	
	// Callback is called on a parameter value change
	
	void onChange_resourcesGoHome() {
		// is called every time resourcesGoHome value changes
		release.set_movingGoHome(resourcesGoHome);
	}
	
	public boolean _useDelay_DefaultValue_xjal() {
		// Initial value used for useDelay: the delay stage is skipped unless set otherwise.
		return false;
	}
	
	public void set_useDelay(boolean useDelay) {
		if (useDelay == this.useDelay)
			return;
		// Same change-only pattern as the other setters; the callback for this parameter does
		// nothing extra.
		this.useDelay = useDelay;
		onChange_useDelay();
		onChange();
	}
	
	// Callback is called on a parameter value change
	
	void onChange_useDelay() {
		// is called every time useDelay value changes
	}
	
	/**
	 * <b>Description:</b>
	* This parameter defines the delay time.
	 */
	
	public double delayTime(T agent, StorageAccess storage, int row, int position, int level) {
		// Evaluated once per entity, in evaluateParameters, and only when useDelay is true, with
		// the cell where the entity was found. The default draws a random sample from a triangular
		// distribution built from 0.5, 1 and 1.5.
		return triangular(0.5,1,1.5);
	}
	
	/**
	 * When true, entities wait in the delay block for the time cached in their Parameters; when
	 * false, needDelay sends them straight to needAttach.
	 */
	public boolean useDelay;
	
	/**
	 * Chooses where seized resources are sent and where the entity is placed. True sends resources
	 * to the entity's current network location. False sends them to the aisle spot of the entity's
	 * cell, and needAttach's onEnter also moves the entity there.
	 */
	public boolean moveAllTheWay;
	/**
	 * <b>Description:</b>
	* Does the resource(s) sent over come to the node where they were waiting, or directly to
	*the spot in the aisle, at the front of the waiting entity
	 */
	
	public boolean _moveAllTheWay_DefaultValue_xjal() {
		// Initial value used for moveAllTheWay.
		return true;
	}
	
	public void set_moveAllTheWay(boolean moveAllTheWay) {
		if (moveAllTheWay == this.moveAllTheWay)
			return;
		// Stored before onChange so the listener sees the new value.
		this.moveAllTheWay = moveAllTheWay;
		onChange_moveAllTheWay();
		onChange();
	}
	
	// Callback is called on a parameter value change
	
	void onChange_moveAllTheWay() {
		// is called every time moveAllTheWay value changes
	}
	
	/**
	 * Copied into release.movingGoHome at setup, and again on each change made through
	 * set_resourcesGoHome.
	 */
	public boolean resourcesGoHome;
	
	/**
	 * <b>Description:</b>
	* This event may be used to track the moment when an agent is entering the block.
	 */
	
	public void onEnter(T agent) {}
	
	/**
	 * <b>Description:</b>
	* This event will be evaluated when the resources arrive.  The resources will be captured
	*before the call and will be released after the call
	 */
	
	public void onResourcesArrived(T agent, StorageAccess storage, int row, int position, int level) {}
	
	/**
	 * Called from the delay block's onEnter, with the delay time the block will use and the cell
	 * cached at entry.
	 */
	public void onDelayStarts(T agent, double delayTime, StorageAccess storage, int row, int position, int level) {}
	
	/**
	 * Called from the delay block's onExit, so it only fires for entities that went through the
	 * delay (useDelay true).
	 */
	public void onDelayEnds(T agent) {}
	
	public String getNameOf(ActiveObject object) {
		// Matches embedded blocks by identity, not equals. Any object that is not one of the nine
		// fields gives null.
		if (object == release) return "release";
		if (object == needRelease) return "needRelease";
		if (object == moveToDest) return "moveToDest";
		if (object == seize) return "seize";
		if (object == needSeize) return "needSeize";
		if (object == delay) return "delay";
		if (object == needDelay) return "needDelay";
		if (object == needAttach) return "needAttach";
		if (object == attach) return "attach";
		return null;
	}
	
	public String getNameOf(ActiveObjectCollection<?> activeObjectsCollection) {
		// Always null; no embedded collections are declared in this class.
		return null;
	}
	
	// object <release>
	
	public void onExit(T agent) {}
	
	private NetworkRelease<T> instantiate_release_xjal() {
		
		// An anonymous subclass routes resources and onExit back to this block. As a result,
		// release frees the same cached pools that seize took for this entity.
		NetworkRelease<T> object = new NetworkRelease<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433704L;
			
			@Override
			public NetworkResourcePool[] resources(T agent) {
				return NetworkStoragePick.this._release_resources_xjal(agent);
			}
			
			@Override
			public void onExit(T agent) {
				NetworkStoragePick.this._release_onExit_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_release_xjal(NetworkRelease<T> object) {
		// releaseAll keeps the release block's own default, while movingGoHome mirrors this
		// block's resourcesGoHome.
		object.releaseAll = object._releaseAll_DefaultValue_xjal();
		object.movingGoHome = this.resourcesGoHome;
	}
	
	private void create_release_xjal(NetworkRelease<T> object) {
		object.create();
	}
	
	public NetworkRelease<T> release;
	
	public NetworkResourcePool[] _release_resources_xjal(T agent) {
		// Returns the array cached at entry rather than calling resources(agent) again, so seize
		// and release use matching pools.
		return getResources(agent);
	}
	
	public void _release_onExit_xjal(T agent) {
		// Exit path for entities that used resources. The Parameters entry is dropped before
		// onExit, so the map holds no entries for entities that have left.
		entityToParamsMap.remove(agent);
		onExit(agent);
	}
	
	// object <needRelease>
	
	private SelectOutput<T> instantiate_needRelease_xjal() {
		
		// Routes entities at the end of the chain: condition decides between leaving directly and
		// going through release.
		SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433706L;
			
			@Override
			public boolean condition(T agent) {
				return NetworkStoragePick.this._needRelease_condition_xjal(agent);
			}
			
			@Override
			public void onExitTrue(T agent) {
				NetworkStoragePick.this._needRelease_onExitTrue_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_needRelease_xjal(SelectOutput<T> object) {
		// The branch is decided by the boolean condition rather than by a probability. The same
		// setting is used for every SelectOutput in this class.
		object.conditionIsProbabilistic = false;
	}
	
	private void create_needRelease_xjal(SelectOutput<T> object) {
		object.create();
	}
	
	public SelectOutput<T> needRelease;
	
	public boolean _needRelease_condition_xjal(T agent) {
		// True (no resources) leaves through outT, which is mapped to this block's out port; false
		// goes to release.in.
		return !useResources;
	}
	
	public void _needRelease_onExitTrue_xjal(T agent) {
		// Exit path for entities that skipped resources. It mirrors _release_onExit_xjal, so each
		// entity's map entry is removed on whichever branch it leaves by.
		entityToParamsMap.remove(agent);
		onExit(agent);
	}
	
	// object <moveToDest>
	
	private NetworkMoveTo<T> instantiate_moveToDest_xjal() {
		
		// The move block takes its destination from destination(agent) and signals this block when
		// an entity starts moving.
		NetworkMoveTo<T> object = new NetworkMoveTo<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433708L;
			
			@Override
			public ShapeRectangle destinationNode(T agent) {
				return NetworkStoragePick.this._moveToDest_destinationNode_xjal(agent);
			}
			
			@Override
			public void onEnter(T agent) {
				NetworkStoragePick.this._moveToDest_onEnter_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_moveToDest_xjal(NetworkMoveTo<T> object) {
		// destinationIsNode keeps the move block's own default.
		object.destinationIsNode = object._destinationIsNode_DefaultValue_xjal();
	}
	private void create_moveToDest_xjal(NetworkMoveTo<T> object) {
		object.create();
	}
	
	public NetworkMoveTo<T> moveToDest;
	
	public ShapeRectangle _moveToDest_destinationNode_xjal(T agent) {
		// Evaluated per entity when the move block asks, not cached in Parameters.
		return destination(agent);
	}
	
	public void _moveToDest_onEnter_xjal(T agent) {
		// Takes the entity out of its storage only when it starts moving to the destination, after
		// any seize, delay and attach, so its cell stays occupied during those stages. The
		// Parameters entry is still present here because it is removed only at exit.
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		params.storage.remove(agent);
	}
	
	// object <seize>
	
	private NetworkSeize<T> instantiate_seize_xjal() {
		
		// Overrides resources, onExit and destinationNode, so the seize block uses the cached
		// pools, reports back when the entity leaves, and sends resources to the spot chosen by
		// moveAllTheWay.
		NetworkSeize<T> object = new NetworkSeize<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433710L;
			
			@Override
			public NetworkResourcePool[] resources(T agent) {
				return NetworkStoragePick.this._seize_resources_xjal(agent);
			}
			
			@Override
			public void onExit(T agent) {
				NetworkStoragePick.this._seize_onExit_xjal(agent);
			}
			
			// Gives the seize block the node to which seized resources are sent.
			public ShapeRectangle destinationNode(T agent) {
				return NetworkStoragePick.this._seize_destinationNode_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_seize_xjal(NetworkSeize<T> object) {
		object.capacity = object._capacity_DefaultValue_xjal();
		// Only maximumCapacity and sendResources are fixed here; every other seize setting keeps
		// the seize block's default.
		object.maximumCapacity = true;
		object.enableTimeout = object._enableTimeout_DefaultValue_xjal();
		object.enablePreemption = object._enablePreemption_DefaultValue_xjal();
		// With sendResources true, seized resources travel to the node from destinationNode.
		object.sendResources = true;
		object.destinationType = object._destinationType_DefaultValue_xjal();
		object.attachResources = object._attachResources_DefaultValue_xjal();
		object.animationGuide = object._animationGuide_DefaultValue_xjal();
		object.animationType = object._animationType_DefaultValue_xjal();
		object.animationForward = object._animationForward_DefaultValue_xjal();
		object.enableStats = object._enableStats_DefaultValue_xjal();
	}
	
	private void create_seize_xjal(NetworkSeize<T> object) {
		object.create();
	}
	
	public NetworkSeize<T> seize;
	
	public NetworkResourcePool[] _seize_resources_xjal(T agent) {
		// Cached pools from entry, the same array that attach and release receive.
		return getResources(agent);
	}
	
	public void _seize_onExit_xjal(T agent) {
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		// Fires onResourcesArrived with the cached cell when the entity leaves the seize block,
		// which happens only on the useResources path.
		onResourcesArrived(agent, params.storage, params.row, params.position, params.level);
		
	}
	
	public ShapeRectangle _seize_destinationNode_xjal(T agent) {
		// Example: with moveAllTheWay true, resources go to wherever the entity currently sits in
		// the network. With false, they go to storage.getLocationInAisle(row, position) for the
		// cached row and position.
		return moveAllTheWay ? agent.getNetworkLocation() : getLocationInAisle(agent);
	}
	// object <needSeize>
	
	private SelectOutput<T> instantiate_needSeize_xjal() {
		
		// First embedded block behind the in port. Its onEnter runs before the routing decision,
		// which is what lets it prepare the per-entity data.
		SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433712L;
			
			@Override
			public boolean condition(T agent) {
				return NetworkStoragePick.this._needSeize_condition_xjal(agent);
			}
			
			@Override
			public void onEnter(T agent) {
				NetworkStoragePick.this._needSeize_onEnter_xjal(agent);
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
	
	public SelectOutput<T> needSeize;
	
	public boolean _needSeize_condition_xjal(T agent) {
		// True (no resources) sends the entity straight to needDelay; false sends it into seize.
		return !useResources;
	}
	
	public void _needSeize_onEnter_xjal(T agent) {
		// The user onEnter runs first, then evaluateParameters. The evaluation must happen here,
		// at the first stage, because every later stage looks the entity up in entityToParamsMap.
		NetworkStoragePick.this.onEnter(agent);
		evaluateParameters(agent);
	}
	
	// object <delay>
	
	private Delay<T> instantiate_delay_xjal() {
		
		// The delay block takes its time from the value cached at entry and reports start and end
		// through this block's events.
		Delay<T> object = new Delay<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433714L;
			
			@Override
			public double delayTime(T agent) {
				return NetworkStoragePick.this._delay_delayTime_xjal(agent);
			}
			
			@Override
			public void onEnter(T agent, double delayTime) {
				NetworkStoragePick.this._delay_onEnter_xjal(agent, delayTime);
			}
			
			@Override
			public void onExit(T agent) {
				NetworkStoragePick.this._delay_onExit_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_delay_xjal(Delay<T> object) {
		object.delayTimeDefinedByPath = object._delayTimeDefinedByPath_DefaultValue_xjal();
		object.capacity = object._capacity_DefaultValue_xjal();
		// maximumCapacity is forced true; the other delay settings keep the block's defaults.
		object.maximumCapacity = true;
		object.animationGuide = object._animationGuide_DefaultValue_xjal();
		object.animationType = object._animationType_DefaultValue_xjal();
		object.animationForward = object._animationForward_DefaultValue_xjal();
		object.enableStats = object._enableStats_DefaultValue_xjal();
	}
	
	private void create_delay_xjal(Delay<T> object) {
		object.create();
	}
	
	public Delay<T> delay;
	
	public double _delay_delayTime_xjal(T agent) {
		// Returns the value cached at entry, so delayTime(...) is not evaluated a second time when
		// the delay block asks.
		return getDelayTime(agent);
	}
	
	public void _delay_onEnter_xjal(T agent, double delayTime) {
		// Passes the cached storage and cell along with the delay time to the public onDelayStarts
		// event.
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		NetworkStoragePick.this.onDelayStarts(agent, delayTime, params.storage, params.row, params.position,
				params.level);
	}
	
	public void _delay_onExit_xjal(T agent) {
		// Only forwards to onDelayEnds; the entity then moves on to needAttach.
		NetworkStoragePick.this.onDelayEnds(agent);
	}
	
	// object <needDelay>
	
	private SelectOutput<T> instantiate_needDelay_xjal() {
		
		SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433716L;
			
			@Override
			public boolean condition(T agent) {
				return NetworkStoragePick.this._needDelay_condition_xjal(agent);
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
	
	public SelectOutput<T> needDelay;
	
	public boolean _needDelay_condition_xjal(T agent) {
		// True (no delay) sends the entity to needAttach; false sends it through the delay block,
		// whose exit also leads to needAttach.
		return !useDelay;
	}
	
	// object <needAttach>
	
	private SelectOutput<T> instantiate_needAttach_xjal() {
		
		SelectOutput<T> object = new SelectOutput<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433718L;
			
			@Override
			public boolean condition(T agent) {
				return NetworkStoragePick.this._needAttach_condition_xjal(agent);
			}
			
			@Override
			public void onEnter(T agent) {
				NetworkStoragePick.this._needAttach_onEnter_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_needAttach_xjal(SelectOutput<T> object) {
		object.conditionIsProbabilistic = false;
	}
	
	private void create_needAttach_xjal(SelectOutput<T> object) {
		object.create();
	}
	
	public SelectOutput<T> needAttach;
	
	public boolean _needAttach_condition_xjal(T agent) {
		// True (no resources) skips attach and goes straight to moveToDest; false attaches the
		// seized resources first.
		return !useResources;
	}
	
	public void _needAttach_onEnter_xjal(T agent) {
		// Runs for every entity before routing, whether or not resources are used. Example: with
		// moveAllTheWay false, an entity at cell row 2, position 5 is placed at
		// storage.getLocationInAisle(2, 5) before moving on.
		if (!moveAllTheWay) {
			agent.setNetworkLocation(getLocationInAisle(agent));
		}
	}
	
	// object <attach>
	
	private NetworkAttach<T> instantiate_attach_xjal() {
		
		// Attaches the pools returned by _attach_resources_xjal to the entity before moveToDest.
		NetworkAttach<T> object = new NetworkAttach<T>(getEngine(), this, null) {
			
			private static final long serialVersionUID = 1208782433720L;
			
			@Override
			public NetworkResourcePool[] resources(T agent) {
				return NetworkStoragePick.this._attach_resources_xjal(agent);
			}
			
		};
		return object;
	}
	
	private void setupParameters_attach_xjal(NetworkAttach<T> object) {
		// attachAll keeps the attach block's own default.
		object.attachAll = object._attachAll_DefaultValue_xjal();
	}
	
	private void create_attach_xjal(NetworkAttach<T> object) {
		object.create();
	}
	
	public NetworkAttach<T> attach;
	
	public NetworkResourcePool[] _attach_resources_xjal(T agent) {
		// Cached pools from entry, so attach works on exactly the resources that seize took.
		return getResources(agent);
	}
	
	// read-only
	public int queueSize() {
		// Counts entities inside the seize block, which receives entities only when useResources
		// is true.
		return seize.size();
	}
	
	private NetworkResourcePool[] getResources(T agent) {
		// Called only from seize, attach and release, and these receive entities only when
		// useResources is true, so resources were cached at entry. A missing entry leads to the
		// error call below.
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		if (params == null)
			error("Cannot find the info about the entity " + agent + "\n"
					+ "possibly two instances were added to this object simultaneously");
		return params.resources;
	}
	
	private double getDelayTime(T agent) {
		// Called only by the delay block, which receives entities only when useDelay is true, so
		// params.delay was filled in at entry.
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		if (params == null)
			error("Cannot find the info about the entity " + agent + "\n"
					+ "possibly two instances were added to this object simultaneously");
		return params.delay;
	}
	
	private void evaluateParameters(T agent) {
		// A fresh Parameters object is built for every entry; later stages read it and never
		// change it.
		NetworkStoragePick<T>.Parameters params = new Parameters();
		// Resources stay null when useResources is false; no stage that reads them is reached
		// then.
		if (useResources)
			params.resources = resources(agent);
		
		params.storage = storage(agent);
		if (params.storage == null)
			error("The storage evaluated to null");
		// getCellOf locates the agent in the storage; a null result leads to the error naming the
		// storage.
		int[] cell = params.storage.getCellOf(agent);
		if (cell == null)
			error("The storage " + ((ActiveObject) params.storage).getFullName() + " does not contain the entity");
		// Cell layout is [row, position, level]. Example: a cell of {2, 5, 0} gives row 2,
		// position 5 and level 0.
		params.row = cell[0];
		params.position = cell[1];
		params.level = cell[2];
		
		// When useDelay is false, delay keeps the field default 0.0 and is never read.
		if (useDelay)
			params.delay = delayTime(agent, params.storage, params.row, params.position, params.level);
		// HashMap.put replaces any existing entry for an equal entity key, so a second entry of
		// the same entity overwrites the first one's data.
		entityToParamsMap.put(agent, params);
	}
	
	/**
	 * Per-entity data shared by all stages. It is created in create(), filled on entry in
	 * evaluateParameters, and emptied on exit through either exit callback.
	 */
	private HashMap<T, NetworkStoragePick<T>.Parameters> entityToParamsMap;
	
	/**
	 * Non-static inner class, so each instance is tied to its enclosing block. It is Serializable
	 * so the map can be written with the block.
	 */
	private class Parameters implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		NetworkResourcePool[] resources;
		StorageAccess<T> storage;
		int row;
		int position;
		int level;
		double delay;
	}
	
	public String toString() {
		// Example: with resources used and delay off, the text lists "used" and "off", the out
		// line shows release.out, adds the seize queue size, and omits the delay line.
		String s = getFullName() + ": NetworkStoragePick\n";
		s += "  Resources:\t" + (useResources ? "used" : "not used") + "\n";
		s += "  Delay:\t" + (useDelay ? "on" : "off") + "\n";
		s += "  in:\t\t" + needSeize.in + "\n";
		// Shows the port entities actually leave by: release.out with resources, needRelease.outT
		// without.
		s += "  out:\t\t" + (useResources ? release.out : needRelease.outT) + "\n";
		if (useResources)
			s += "Seize queue contains:\t" + format(seize.queue.size()) + "\n";
		s += "Moving entities:\t" + format(moveToDest.size()) + "\n";
		if (useDelay)
			s += "Delay contains:\t" + format(delay.size()) + "\n";
		return s;
	}
	
	private com.xj.anylogic.engine.presentation.ShapeRectangle getLocationInAisle(T agent) {
		// Same lookup and error as getResources, but it uses only row and position; level is not
		// passed to the storage.
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		if (params == null)
			error("Cannot find the info about the entity " + agent + "\n"
					+ "possibly two instances were added to this object simultaneously");
		// Aisle location for the cached cell; both seize's destinationNode and needAttach's
		// onEnter rely on it when moveAllTheWay is false.
		return params.storage.getLocationInAisle(params.row, params.position);
	}
	
	private com.xj.anylogic.engine.presentation.ShapeRectangle getLocation(T agent) {
		NetworkStoragePick<T>.Parameters params = entityToParamsMap.get(agent);
		if (params == null)
			error("Cannot find the info about the entity " + agent + "\n"
					+ "possibly two instances were added to this object simultaneously");
		return params.storage.getLocationOfCell(params.row, params.position);
	}
	
	/**
	 * All four text shapes share one font instance.
	 */
	static final java.awt.Font _textInCount_Font = new java.awt.Font("SansSerif",0,8);
	static final java.awt.Font _textOutCount_Font = _textInCount_Font;
	static final java.awt.Font _textSizeQueue_Font = _textInCount_Font;
	static final java.awt.Font _textSize_Font = _textInCount_Font;
	
	static final java.awt.Color _line_LineColor = new java.awt.Color(-14990678,true);
	static final java.awt.Color _rectangle4_LineColor = new java.awt.Color(-14990678,true);
	static final java.awt.Color _line3_LineColor = new java.awt.Color(-14990678,true);
	static final java.awt.Color _rectangle3_LineColor = new java.awt.Color(-14990678,true);
	static final java.awt.Color _rectangle2_LineColor = new java.awt.Color(-14990678,true);
	static final java.awt.Color _line4_LineColor = new java.awt.Color(-14990678,true);
	
	/**
	 * Integer ids of the icon shapes. The switch methods below return each shape's properties by
	 * id, and create() lists the same ids in the icon group.
	 */
	static final int rectFill = 1;
	static final int line = 2;
	static final int rectangle4 = 3;
	static final int polyline1 = 4;
	static final int line3 = 5;
	static final int rectangle3 = 6;
	static final int rectangle2 = 7;
	static final int polyline = 8;
	static final int line4 = 9;
	static final int textInCount = 10;
	static final int textOutCount = 11;
	static final int line1 = 12;
	static final int line5 = 13;
	static final int textSizeQueue = 14;
	static final int poly = 15;
	static final int cannotExitIndicator = 16;
	static final int clickSensitiveArea = 17;
	static final int textSize = 18;
	/**
	 * Ids used by getPersistentShape to return the presentation and icon groups.
	 */
	static final int _presentation = 0;
	static final int _icon = -1;
	
	public boolean onShapeClick(final int _shape, final int index, double clickx, double clicky) {
		// A click on clickSensitiveArea returns true; any other shape falls through to the parent.
		switch ( _shape ) {
			
		case clickSensitiveArea:
			return true;
		}
		
		// handle the parent object
		return super.onShapeClick(_shape, index, clickx, clicky);
	}
	
	public String getNameOfShape(final int _shape) {
		// Maps shape ids back to their names; unknown ids go to the parent.
		switch ( _shape ) {
		case rectFill : return "rectFill";
		case line : return "line";
		case rectangle4 : return "rectangle4";
		case polyline1 : return "polyline1";
		case line3 : return "line3";
		case rectangle3 : return "rectangle3";
		case rectangle2 : return "rectangle2";
		case polyline : return "polyline";
		case line4 : return "line4";
		case textInCount : return "textInCount";
		case textOutCount : return "textOutCount";
		case line1 : return "line1";
		case line5 : return "line5";
		case textSizeQueue : return "textSizeQueue";
		case poly : return "poly";
		case cannotExitIndicator : return "cannotExitIndicator";
		case clickSensitiveArea : return "clickSensitiveArea";
		case textSize : return "textSize";
		}
		// handle the parent object
		return super.getNameOfShape(_shape);
	}
	
	public int getShapeType(final int _shape) {
		switch ( _shape ) {
		case rectFill : return 6; // rectangle
		case line : return 2; // line
		case rectangle4 : return 6; // rectangle
		case polyline1 : return 3; // polyline
		case line3 : return 2; // line
		case rectangle3 : return 6; // rectangle
		case rectangle2 : return 6; // rectangle
		case polyline : return 3; // polyline
		case line4 : return 2; // line
		case textInCount : return 9; // text
		case textOutCount : return 9; // text
		case line1 : return 2; // line
		case line5 : return 2; // line
		case textSizeQueue : return 9; // text
		case poly : return 3; // polyline
		case cannotExitIndicator : return 8; // ellipse
		case clickSensitiveArea : return 7; // rectangleRounded
		case textSize : return 9; // text
	
		}
		return super.getShapeType(_shape);
	}
	
	public boolean isShapeVisible(final int _shape) {
		// The indicator hides only when neither needRelease.outT nor release.out reports a
		// timeViolation; a violation on either exit shows it.
		switch ( _shape ) {
		case cannotExitIndicator :
			{
				if ( !needRelease.outT.timeViolation() && !release.out.timeViolation() ) {
					return false;
				}
			}
			return true;
		}
		return super.isShapeVisible(_shape);
	}
	
	public double getShapeX(final int _shape, final int index) {
		// Fixed icon positions; for example, textInCount sits at x 60 and textOutCount at x 90.
		switch ( _shape ) {
		case rectFill : return 64;
		case line : return 71;
		case rectangle4 : return 73;
		case polyline1 : return 79;
		case line3 : return 75;
		case rectangle3 : return 79;
		case rectangle2 : return 73;
		case polyline : return 90;
		case line4 : return 81;
		case textInCount : return 60;
		case textOutCount : return 90;
		case line1 : return 55;
		case line5 : return 64;
		case textSizeQueue : return 70;
		case poly : return 61;
		case cannotExitIndicator : return 100;
		case clickSensitiveArea : return 55;
		case textSize : return 72;
		}
		return super.getShapeX(_shape, index);
	}
	
	public double getShapeY(final int _shape, final int index) {
		switch ( _shape ) {
		case rectFill : return 46;
		case line : return 50;
		case rectangle4 : return 43;
		case polyline1 : return 45;
		case line3 : return 47;
		case rectangle3 : return 53;
		case rectangle2 : return 53;
		case polyline : return 46;
		case line4 : return 49;
		case textInCount : return 56;
		case textOutCount : return 56;
		case line1 : return 50;
		case line5 : return 46;
		case textSizeQueue : return 36;
		case poly : return 46;
		case cannotExitIndicator : return 50;
		case clickSensitiveArea : return 40;
		case textSize : return 33;
		}
		return super.getShapeY(_shape, index);
	}
	
	public java.awt.Color getShapeLineColor(final int _shape, final int index) {
		switch ( _shape ) {
		case rectFill : return null;
		case line : return _line_LineColor;
		case rectangle4 : return _rectangle4_LineColor;
		case line3 : return _line3_LineColor;
		case rectangle3 : return _rectangle3_LineColor;
		case rectangle2 : return _rectangle2_LineColor;
		case polyline : return null;
		case line4 : return _line4_LineColor;
		case cannotExitIndicator : return com.xj.anylogic.engine.presentation.UtilitiesColor.red;
		case clickSensitiveArea : return null;
		}
		
		return super.getShapeLineColor(_shape, index);
	}
	
	public java.awt.Color getShapeFillColor(final int _shape, final int index) {
		// Example: an empty seize queue paints white; a queue below capacity paints light sky
		// blue; a queue at or above capacity paints gold.
		switch ( _shape ) {
		case rectFill : return (( seize.queue.size() == 0 ) ? (com.xj.anylogic.engine.presentation.UtilitiesColor.white) : (( seize.queue.size() < seize.queue.capacity ) ? (com.xj.anylogic.engine.presentation.UtilitiesColor.lightSkyBlue) : (com.xj.anylogic.engine.presentation.UtilitiesColor.gold)));
		case rectangle4 : return com.xj.anylogic.engine.presentation.UtilitiesColor.lightSkyBlue;
		case polyline1 : return null;
		case rectangle3 : return null;
		case rectangle2 : return null;
		case polyline : return com.xj.anylogic.engine.presentation.UtilitiesColor.black;
		case textInCount : return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
		case textOutCount : return com.xj.anylogic.engine.presentation.UtilitiesColor.royalBlue;
		case textSizeQueue : return com.xj.anylogic.engine.presentation.UtilitiesColor.green;
		case poly : return null;
		case cannotExitIndicator : return null;
		case clickSensitiveArea : return null;
		case textSize : return com.xj.anylogic.engine.presentation.UtilitiesColor.green;
		}
		
		return super.getShapeFillColor(_shape, index);
	}
	
	public int getShapeLineStyle(final int _shape, final int index) {
		switch ( _shape ) {
		case rectFill : return 0;
		case line : return 0;
		case rectangle4 : return 0;
		case polyline1 : return 0;
		case line3 : return 0;
		case rectangle3 : return 0;
		case rectangle2 : return 0;
		case polyline : return 0;
		case line4 : return 0;
		case line1 : return 0;
		case line5 : return 0;
		case poly : return 0;
		case cannotExitIndicator : return 0;
		case clickSensitiveArea : return 0;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	
	public double getShapeLineWidth(final int _shape, final int index) {
		switch ( _shape ) {
		// Only the indicator gets a thicker outline, 3; other shapes use the parent's width.
		case cannotExitIndicator : return 3;
		}
		return super.getShapeLineWidth(_shape, index);
	}
	
	public double getShapeLineDx(final int _shape, final int index) {
		// Line extents along x; line runs 13 across and 0 down, while line3 runs 0 across and 6
		// down (per getShapeLineDy).
		switch ( _shape ) {
		case line : return 13;
		case line3 : return 0;
		case line4 : return 0;
		case line1 : return 6;
		case line5 : return 0;
		
		}
		return super.getShapeLineDx(_shape, index);
	}
	
	public double getShapeLineDy(final int _shape, final int index) {
		switch ( _shape ) {
		case line : return 0;
		case line3 : return 6;
		case line4 : return 4;
		case line1 : return 0;
		case line5 : return 8;
		
		}
		return super.getShapeLineDy(_shape, index);
	}
	
	public double getShapeWidth(final int _shape, final int index) {
		switch ( _shape ) {
		// rectFill is 5 by 8, the indicator 20 by 20 and the click area 40 by 20 (per
		// getShapeHeight).
		case rectFill : return 5;
		case rectangle4 : return 4;
		case rectangle3 : return 4;
		case rectangle2 : return 4;
		case cannotExitIndicator : return 20;
		case clickSensitiveArea : return 40;
		}
		return super.getShapeWidth(_shape, index);
	}
	
	public double getShapeHeight(final int _shape, final int index) {
		switch ( _shape ) {
		case rectFill : return 8;
		case rectangle4 : return 4;
		case rectangle3 : return 4;
		case rectangle2 : return 4;
		case cannotExitIndicator : return 20;
		case clickSensitiveArea : return 20;
		}
		return super.getShapeHeight(_shape, index);
	}
	
	public double getShapeRadiusX(final int _shape, final int index) {
		switch ( _shape ) {
		case cannotExitIndicator : return 10;
		case clickSensitiveArea : return 5;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	
	public double getShapeRadiusY(final int _shape, final int index) {
		switch ( _shape ) {
		case cannotExitIndicator : return 10;
		case clickSensitiveArea : return 5;
		}
		return super.getShapeRadiusY(_shape, index);
	}
	
	public int getShapeNPoints(final int _shape, final int index) {
		switch ( _shape ) {
		case polyline1 : return 4;
		case polyline : return 3;
		case poly : return 4;
		}
		return super.getShapeNPoints(_shape, index);
	}
	
	/**
	 * Point offsets relative to each shape's position; poly's offsets trace an 8 by 8 square:
	 * (0,0), (8,0), (8,8), (0,8).
	 */
	static final double[] _polyline1_pointsDX = {0, 5, 8, 11};
	static final double[] _polyline1_pointsDY = {0, 0, 5, 5};
	static final double[] _polyline_pointsDX = {0, 5, 0};
	static final double[] _polyline_pointsDY = {0, 4, 8};
	static final double[] _poly_pointsDX = {0, 8, 8, 0};
	static final double[] _poly_pointsDY = {0, 0, 8, 8};
	
	public double[] getShapePointsDx(final int _shape, final int index) {
		switch ( _shape ) {
		case polyline1 : return _polyline1_pointsDX;
		case polyline : return _polyline_pointsDX;
		case poly : return _poly_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}
	
	public double[] getShapePointsDy(final int _shape, final int index) {
		switch ( _shape ) {
		case polyline1 : return _polyline1_pointsDY;
		case polyline : return _polyline_pointsDY;
		case poly : return _poly_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}
	
	public Object getShapeText(final int _shape, final int index) {
		switch ( _shape ) {
		// Counters shown in the icon: entities in, entities out through the exit in use, the seize
		// queue length, and the delay and moving entities combined.
		case textInCount : return needSeize.in.count();
		case textOutCount : return useResources ? release.out.count() : needRelease.outT.count();
		case textSizeQueue : return seize.queue.size();
		// Example: 2 entities in the delay and 3 moving gives 5.
		case textSize : return delay.size() + moveToDest.size();
		}
		return super.getShapeText(_shape, index);
	}
	
	public java.awt.Font getShapeFont(final int _shape, final int index) {
		switch ( _shape ) {
		case textInCount : return _textInCount_Font;
		case textOutCount : return _textOutCount_Font;
		case textSizeQueue : return _textSizeQueue_Font;
		case textSize : return _textSize_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	
	public int getShapeTextAlignment(final int _shape, final int index) {
		switch ( _shape ) {
		case textInCount : return 2;
		case textOutCount : return 0;
		case textSizeQueue : return 2;
		case textSize : return 0;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	
	// These fields contain corresponding presentation shapes
	ShapeGroup presentation;
	ShapeGroup icon;
	
	public Object getPersistentShape(final int _shape) {
		// Returns the groups built in create() for the _icon and _presentation ids; any other id
		// gives null.
		switch ( _shape ) {
		case _icon: return icon;
		case _presentation: return presentation;
		}
		return null;
	}
	
	public void drawModelElements(com.xj.anylogic.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly) {
		// The ports are drawn at fixed spots; the two parameters are drawn only when not limited
		// to public elements.
		drawPort(_panel, _g, 50,50, -20, 10, null, this.in);
		drawPort(_panel, _g, 100,50, 10, 10, null, this.out);
		if ( !_publicOnly )
			drawParameter(_panel, _g, 900,250, 10, 0, "resourcesGoHome", this.resourcesGoHome, false);
		if ( !_publicOnly )
			drawParameter(_panel, _g, 900,300, 10, 0, "moveAllTheWay", this.moveAllTheWay, false);
	}
	
	public boolean onClickModelAt(com.xj.anylogic.engine.presentation.Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly) {
		// Checks the same spots used in drawModelElements, parameters first. The first match adds
		// an inspect view at that spot and returns true.
		if ( !_publicOnly && modelElementContains(_x, _y, 900,250) ) {
			_panel.addInspect(900, 250, this, "resourcesGoHome");
			return true;
		}
		else if ( !_publicOnly && modelElementContains(_x, _y, 900,300) ) {
			_panel.addInspect(900, 300, this, "moveAllTheWay");
			return true;
		}
		else if ( modelElementContains(_x, _y, 50,50) ) {
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		else if ( modelElementContains(_x, _y, 100,50) ) {
			_panel.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}
	
	/**
	 * in is mapped to needSeize.in; out is mapped to both needRelease.outT and release.out, so
	 * entities from either exit leave here.
	 */
	public Port<Object,Object> in = new Port(this);
	public Port<Object,Object> out = new Port(this);
	
	public String getNameOf(Port<?,?> port) {
		// Matches ports by identity; any other port gives null.
		if(port == this.in) return "in";
		if(port == this.out) return "out";
		return null;
	}
	
	// Constructor of the class
	public NetworkStoragePick(Engine engine, ActiveObject owner, ActiveObjectCollection<? extends NetworkStoragePick> collection) {
		// Only passes the arguments to the parent. The embedded blocks, the map and the shapes are
		// built in create().
		super(engine, owner, collection);
		
	}
	
	public void create() {
		// Every embedded block is instantiated first, so the setup and wiring steps below can
		// refer to all of them.
		release = instantiate_release_xjal();
		
		needRelease = instantiate_needRelease_xjal();
		
		moveToDest = instantiate_moveToDest_xjal();
		
		seize = instantiate_seize_xjal();
		
		needSeize = instantiate_needSeize_xjal();
		
		delay = instantiate_delay_xjal();
		
		needDelay = instantiate_needDelay_xjal();
		
		needAttach = instantiate_needAttach_xjal();
		
		attach = instantiate_attach_xjal();
		
		// The map is created here, after the blocks and before any entity can enter.
		this.entityToParamsMap = new HashMap<T,NetworkStoragePick<T>.Parameters>();
		presentation = new ShapeGroup( this,true, 0.0, 0.000000, 0.0, new Object[0] );
		// The icon group holds all eighteen shape ids declared above.
		icon = new ShapeGroup( this,true, 0.0, 0.000000, 0.0, new Object[]{rectFill,line,rectangle4,polyline1,line3,rectangle3,rectangle2,polyline,line4,textInCount,textOutCount,line1,line5,textSizeQueue,poly,cannotExitIndicator,clickSensitiveArea,textSize} );
		
		// Each block gets its parameters set before its own create() runs.
		setupParameters_release_xjal(release);
		create_release_xjal(release);
		setupParameters_needRelease_xjal(needRelease);
		create_needRelease_xjal(needRelease);
		setupParameters_moveToDest_xjal(moveToDest);
		create_moveToDest_xjal(moveToDest);
		setupParameters_seize_xjal(seize);
		create_seize_xjal(seize);
		setupParameters_needSeize_xjal(needSeize);
		create_needSeize_xjal(needSeize);
		setupParameters_delay_xjal(delay);
		create_delay_xjal(delay);
		setupParameters_needDelay_xjal(needDelay);
		create_needDelay_xjal(needDelay);
		setupParameters_needAttach_xjal(needAttach);
		create_needAttach_xjal(needAttach);
		setupParameters_attach_xjal(attach);
		create_attach_xjal(attach);
		// Path: needSeize goes to seize or needDelay; needDelay goes to delay or needAttach;
		// needAttach goes to attach or moveToDest; moveToDest goes to needRelease, which goes to
		// release or straight out.
		needRelease.outF.connect( release.in );
		seize.out.connect( needDelay.in );
		moveToDest.out.connect( needRelease.in );
		needSeize.outF.connect( seize.in );
		needSeize.outT.connect( needDelay.in );
		// Port mapping happens after all blocks exist, so in and out forward to live ports.
		this.in.map( needSeize.in );
		this.out.map( needRelease.outT );
		this.out.map( release.out );
		delay.out.connect( needAttach.in );
		needDelay.outT.connect( needAttach.in );
		needDelay.outF.connect( delay.in );
		needAttach.outT.connect( moveToDest.in );
		needAttach.outF.connect( attach.in );
		attach.out.connect( moveToDest.in );
		
		// Initial conditions and onCreate run only after wiring is complete.
		assignInitialConditions();
		onCreate();
		
	}
	
	public void start() {
		// Starts every embedded block before this block's own onStartup.
		release.start();
		needRelease.start();
		moveToDest.start();
		seize.start();
		needSeize.start();
		delay.start();
		needDelay.start();
		needAttach.start();
		attach.start();
		
		onStartup();
	}
	
	public List<Object> getEmbeddedObjects() {
		
		// Lists the same nine blocks, in the order they are instantiated.
		LinkedList<Object> _list = new LinkedList<Object>();
		
		_list.add(release);
		_list.add(needRelease);
		_list.add(moveToDest);
		_list.add(seize);
		_list.add(needSeize);
		_list.add(delay);
		_list.add(needDelay);
		_list.add(needAttach);
		_list.add(attach);
		
		return _list;
	}
	
	/**
	 * The parent's teardown runs first, then each embedded block's onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		release.onDestroy();
		needRelease.onDestroy();
		moveToDest.onDestroy();
		seize.onDestroy();
		needSeize.onDestroy();
		delay.onDestroy();
		needDelay.onDestroy();
		needAttach.onDestroy();
		attach.onDestroy();
	}
	
	private static final long serialVersionUID = 1211606538503L;
	
	private void writeObject(ObjectOutputStream _stream) throws IOException {
		// Default fields first, then writeCustomData.
		_stream.defaultWriteObject();
		writeCustomData(_stream);
	}
	
	// restore custom serialized data: object/port owners, attributes and embedded objects
	private void readObject(ObjectInputStream _stream) throws IOException, ClassNotFoundException {
		// After the default read, the owner links of the embedded blocks and ports are set back to
		// this instance before finishReadObject_xjal.
		_stream.defaultReadObject();
		
		release.restoreOwner(this);
		needRelease.restoreOwner(this);
		moveToDest.restoreOwner(this);
		seize.restoreOwner(this);
		needSeize.restoreOwner(this);
		delay.restoreOwner(this);
		needDelay.restoreOwner(this);
		needAttach.restoreOwner(this);
		attach.restoreOwner(this);
		
		// Ports need their owner restored as well, since in and out are mapped to inner ports.
		in.restoreOwner(this);
		out.restoreOwner(this);
		
		// Finishes restoring custom data for this class.
		finishReadObject_xjal(_stream, NetworkStoragePick.class);
	}
}
