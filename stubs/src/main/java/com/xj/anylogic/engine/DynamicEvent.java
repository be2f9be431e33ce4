// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * Stand-in for the host engine's dynamic event: scheduled at creation at now + dt and kept in the
 * owner's getDynamicEvents() until it executes or is reset.
 */
public abstract class DynamicEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private ActiveObject owner;
	private Engine.Pending pending;

	public DynamicEvent(ActiveObject owner, double dt) {
		this.owner = owner;
		owner.addDynamicEvent(this);
		pending = owner.getEngine().schedule(dt, owner, new Engine.Pending() {
			private static final long serialVersionUID = 1L;

			boolean fire() {
				pending = null;
				execute();
				return true;
			}
		});
	}

	/** Takes the event out of the owner's dynamic events; subclasses call it first. */
	public void execute() {
		owner.getDynamicEvents().remove(this);
	}

	/** Cancels the event and takes it out of the owner's dynamic events. */
	public void reset() {
		if (pending != null)
			pending.cancelled = true;
		pending = null;
		owner.getDynamicEvents().remove(this);
	}

	/** The time left until it occurs, infinite when none is pending. */
	public double getRest() {
		return pending == null ? Double.POSITIVE_INFINITY : pending.time - owner.time();
	}

	public ActiveObject getActiveObject() {
		return owner;
	}
}
