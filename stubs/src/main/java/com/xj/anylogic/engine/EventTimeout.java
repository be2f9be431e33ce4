// Stand-in for the host engine, written from the library's calls: not the engine itself (see README.md).
package com.xj.anylogic.engine;

import java.io.Serializable;

/**
 * Stand-in for the host engine's timeout event. Every owner in the library answers getModeOf
 * with 3 (user control): it fires only after a restart, so start() schedules nothing.
 */
public class EventTimeout implements Serializable {
	private static final long serialVersionUID = 1L;
	private ActiveObject owner;
	private Engine.Pending pending;

	public EventTimeout(ActiveObject owner) {
		this.owner = owner;
	}

	public void start() {
	}

	/** Fires at now + the owner's evaluateTimeoutOf(this). */
	public void restart() {
		restart(owner.evaluateTimeoutOf(this));
	}

	/** Cancels, then fires at now + dt; an infinite dt leaves nothing pending. */
	public void restart(double dt) {
		reset();
		pending = owner.getEngine().schedule(dt, owner, new Engine.Pending() {
			private static final long serialVersionUID = 1L;

			boolean fire() {
				pending = null;
				owner.executeActionOf(EventTimeout.this);
				return true;
			}
		});
	}

	public void reset() {
		if (pending != null)
			pending.cancelled = true;
		pending = null;
	}

	public boolean isActive() {
		return pending != null;
	}

	/** The time left until it fires, infinite when it is not active. */
	public double getRest() {
		return pending == null ? Double.POSITIVE_INFINITY : pending.time - owner.time();
	}

	public void onDestroy() {
		reset();
	}

	public void restoreOwner(ActiveObject owner) {
		this.owner = owner;
	}
}
