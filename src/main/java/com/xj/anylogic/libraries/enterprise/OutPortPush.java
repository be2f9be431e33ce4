package com.xj.anylogic.libraries.enterprise;

import com.xj.anylogic.engine.ActiveObject;
import com.xj.anylogic.engine.Utilities;

import java.util.LinkedList;

/**
 * OutPort implementation that can push entities to another ActiveObject 
 * which has an InPort.
 * <p>
 * Invoke take(Entity) to place an entity into the port queue;
 * the connected InPorts are notified when the queue becomes non-empty.
 * </p>
 * <p>
 * If an entity stays in the queue for positive time, it implies
 * time violation and the error() method is invoked.
 * </p>
 */
public class OutPortPush<T extends Entity> extends OutPort {

	private static final long serialVersionUID = 8082210871416703515L;

	public OutPortPush(ActiveObject _activeObject) {
		super(_activeObject);
	}

	/**
	 * Passes an entity from the owner ActiveObject to the port queue. 
	 */
	public void take (Entity entity) {
		queue.addLast(entity);
		// The head timestamp is taken only when the queue goes from empty to one entity; later
		// entities are checked against it instead.
		if( queue.size() == 1 ) {
			// got a single entity, time constraint is perfect
			// The timestamp is set before entityIsReady, so a receiver that takes the entity at
			// once finds the queue's time in order.
			queueHeadTime = getActiveObject().time();
			entityIsReady();
		}
		else {
			// 2+ entities in the port, check the time constraint
			checkTimestamp();
		}
	}

	/**
	 * Removes and returns the first entity of the queue, or null if the queue is empty.
	 */
	protected Entity getEntity() {
		// An empty queue clears ready, so a caller seeing null knows nothing is pending.
		if( queue.isEmpty() ) {
			ready = false;
			return null;
		}
		// The head is checked before removal, so an entity that waited for positive time raises an
		// error when it is finally taken.
		checkTimestamp();
		Entity e = queue.removeFirst();
		++count;
		if( queue.isEmpty() )
			ready = false;
		return e;
	}

	/**
	 * An entity stays in the queue for positive time.
	 */
	public boolean timeViolation() {
		if( queue.isEmpty() )
			return false;
		// Only the time of the entity that entered an empty queue counts; it is not reset when
		// later entities become the head.
		return getActiveObject().time() > queueHeadTime;
	}

	/**
	 * Returns number of entities in the queue.
	 */
	public int pending() {
		return queue.size();
	}

	@Override
	public String toString() {
		String s = Utilities.format(count);
		if( queue.size() > 0 ) {
			s += " [";
			s += Utilities.format(queue.size());
			s += " ready]";
		}
		if( timeViolation() )
			s += " !!! error: time spent at the port > 0";
		return s;
	}

	private void checkTimestamp() {
		if( timeViolation() )
			error("An entity was not able to leave this port\n" +
			"Consider increasing capacities and/or throughputs of the subsequent object(s)");
	}

	/**
	 * The queue that stores entities waiting to leave the port.
	 */
	LinkedList<Entity> queue = new LinkedList<Entity>();
	private double queueHeadTime;
}
